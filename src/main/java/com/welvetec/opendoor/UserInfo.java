/*
 * Gson-serialised user record holding the external user id, two numeric inner ids and a room list;
 * UserInfoManager persists it as JSON and hands out copies of it.
 */
package com.welvetec.opendoor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * The one-letter JSON keys are what UserInfoManager writes to preferences, so changing them
     * stops previously saved records from loading into these fields.
     */
    @SerializedName("a")
    private String mOuterAppUserId;
    @SerializedName("b")
    private long mInnerAppUserIdV2;
    @SerializedName("c")
    private long mInnerAppUserIdV4;
    @SerializedName("d")
    private List<String> mRoomList;

    public UserInfo() {
    }

    public UserInfo(String outerUserId, long innerUserIdV2, long innerUserIdV4, List<String> roomList) {
        mOuterAppUserId = outerUserId;
        mInnerAppUserIdV2 = innerUserIdV2;
        mInnerAppUserIdV4 = innerUserIdV4;
        mRoomList = roomList;
    }

    public UserInfo(String outerUserId, List<String> roomList) {
        // Both inner ids start at 0, which getUserInfoCopy treats as a missing V2 id.
        this(outerUserId, 0, 0, roomList);
    }

    public UserInfo(UserInfo userInfo) {
        // Copies the fields, but the room list reference is shared, so changes to that list show
        // in both objects.
        this(userInfo.mOuterAppUserId, userInfo.mInnerAppUserIdV2, userInfo.mInnerAppUserIdV4, userInfo.mRoomList);
    }

    public String getOuterAppUserId() {
        return mOuterAppUserId;
    }

    public void setOuterAppUserId(String outerAppUserId) {
        mOuterAppUserId = outerAppUserId;
    }

    public long getInnerAppUserIdV2() {
        return mInnerAppUserIdV2;
    }

    public void setInnerAppUserIdV2(long innerAppUserIdV2) {
        mInnerAppUserIdV2 = innerAppUserIdV2;
    }

    public long getInnerAppUserIdV4() {
        return mInnerAppUserIdV4;
    }

    public void setInnerAppUserIdV4(long innerAppUserIdV4) {
        mInnerAppUserIdV4 = innerAppUserIdV4;
    }

    public List<String> getRoomList() {
        return mRoomList;
    }

    public void setRoomList(List<String> roomList) {
        mRoomList = roomList;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "mOuterAppUserId='" + mOuterAppUserId + '\'' +
                ", mInnerAppUserIdV2=" + mInnerAppUserIdV2 +
                ", mInnerAppUserIdV4=" + mInnerAppUserIdV4 +
                ", mRoomList=" + mRoomList +
                '}';
    }
}
