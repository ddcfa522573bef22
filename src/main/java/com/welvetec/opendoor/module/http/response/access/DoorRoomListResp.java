/*
 * Carries two lists parsed by Gson: device entries from door_list, and PasswordInfo entries from
 * room_info. Any list is null when its key is missing.
 */
package com.welvetec.opendoor.module.http.response.access;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.DeviceInfo;
import com.welvetec.opendoor.module.http.model.PasswordInfo;
import com.welvetec.opendoor.module.http.response.BaseResponse;

import java.util.List;

/**
 * @Description 门禁设备和房间列表回复
 */
public class DoorRoomListResp extends BaseResponse {

    /**
     * 门禁设备列表
     */
    @SerializedName("door_list")
    private List<DeviceInfo> doorList;

    /**
     * 房间列表
     */
    @SerializedName("room_info")
    private List<PasswordInfo> roomList;

    /**
     * Returns the list parsed from door_list, or null if that key was absent.
     */
    public List<DeviceInfo> getDoorList() {
        return doorList;
    }

    public void setDoorList(List<DeviceInfo> doorList) {
        this.doorList = doorList;
    }

    /**
     * The field is filled from the room_info key, not room_list, so the getter name and the JSON
     * key differ.
     */
    public List<PasswordInfo> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<PasswordInfo> roomList) {
        this.roomList = roomList;
    }

}
