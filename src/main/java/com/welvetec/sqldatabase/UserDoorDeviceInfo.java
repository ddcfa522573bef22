/*
 * Holds one door-access device entry for a user in public String fields and can be passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the eighteen
 * fields in the same order, because a Parcel carries no field names. Adding a field therefore
 * means adding it to both at the same position. UserDoorDeviceInfoManager.readDevices builds these
 * objects from table rows and saveDevices turns them back into rows, using different names for
 * some columns.
 */
package com.welvetec.sqldatabase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户门禁设备信息实体
 */
public class UserDoorDeviceInfo implements Parcelable {

    /**
     * Filled from the id column by readDevices; saveDevices does not write it.
     */
    public String id;
    public String province;
    public String city;
    public String project;
    public String roomid;
    /**
     * Stored in the mac column of the device table.
     */
    public String devicemac;
    public String description;
    /**
     * Neither readDevices nor saveDevices maps a column to ssid, so it reaches this object through
     * setSSID, direct assignment or a Parcel.
     */
    public String ssid;
    public String type;
    public String timer;
    /**
     * Stored in the wifirssi column.
     */
    public String wifi_rssi;
    /**
     * Stored in the bluetoothrssi column.
     */
    public String bluetooth_rssi;
    public String version;
    public String app_user_id;
    /**
     * Stored in the source column; deleteDevices filters on it together with app_user_id.
     */
    public String deviceSource;
    public String area_list;
    public String position_str;
    public String permission_type;

    /**
     * Leaves every field null; readDevices fills it through the setters.
     */
    public UserDoorDeviceInfo() {
    }

    /**
     * Sets twelve fields and leaves id, roomid, ssid, type, area_list and permission_type null.
     * The parameter order differs from the field order, with position_str before description, and
     * all are Strings, so swapped arguments still compile.
     */
    public UserDoorDeviceInfo(String app_user_id,String deviceSource,String province, String city, String project,String devicemac,String timer,String wifi_rssi,String bluetooth_rssi,String version,String position_str,String description){
        this.app_user_id = app_user_id;
        this.deviceSource = deviceSource;
        this.province = province;
        this.city = city;
        this.project = project;
        this.devicemac = devicemac;
        this.timer = timer;
        this.wifi_rssi = wifi_rssi;
        this.bluetooth_rssi = bluetooth_rssi;
        this.version = version;
        this.position_str = position_str;
        this.description = description;
    }

    public UserDoorDeviceInfo(String app_user_id,String deviceSource,String province, String city, String project,String devicemac,String timer,String wifi_rssi,String bluetooth_rssi,String version,String position_str,String description,String area_list, String permission_type){
        // Delegates the first twelve values, then adds area_list and permission_type; id, roomid,
        // ssid and type remain null.
        this(app_user_id, deviceSource, province, city, project, devicemac, timer, wifi_rssi, bluetooth_rssi, version, position_str, description);
        this.area_list = area_list;
        this.permission_type = permission_type;
    }


    /**
     * Reads in exactly the order writeToParcel writes: id first and permission_type last.
     */
    public UserDoorDeviceInfo(Parcel in) {
        this.id = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.project = in.readString();
        this.roomid = in.readString();
        this.devicemac = in.readString();
        this.description = in.readString();
        this.ssid = in.readString();
        this.type = in.readString();
        this.timer = in.readString();
        this.wifi_rssi = in.readString();
        this.bluetooth_rssi = in.readString();
        this.version = in.readString();
        this.app_user_id = in.readString();
        this.deviceSource = in.readString();
        this.area_list = in.readString();
        this.position_str = in.readString();
        this.permission_type = in.readString();
    }

    /**
     * The Parcelable machinery uses this static field to rebuild instances and arrays of them.
     */
    public static final Creator<UserDoorDeviceInfo> CREATOR = new Creator<UserDoorDeviceInfo>() {
        @Override
        public UserDoorDeviceInfo createFromParcel(Parcel in) {
            return new UserDoorDeviceInfo(in);
        }

        @Override
        public UserDoorDeviceInfo[] newArray(int size) {
            return new UserDoorDeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        // Null fields print inside the quotes as the text null, for example id='null'.
        return "UserDoorDeviceInfo{" +
                "id='" + id + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", project='" + project + '\'' +
                ", roomid='" + roomid + '\'' +
                ", devicemac='" + devicemac + '\'' +
                ", description='" + description + '\'' +
                ", ssid='" + ssid + '\'' +
                ", type='" + type + '\'' +
                ", timer='" + timer + '\'' +
                ", wifi_rssi='" + wifi_rssi + '\'' +
                ", bluetooth_rssi='" + bluetooth_rssi + '\'' +
                ", version='" + version + '\'' +
                ", app_user_id='" + app_user_id + '\'' +
                ", deviceSource='" + deviceSource + '\'' +
                ", area_list='" + area_list + '\'' +
                ", position_str='" + position_str + '\'' +
                ", permission_type='" + permission_type + '\'' +
                '}';
    }

    /**
     * These accessors use different capitalisation from their fields, such as getID for id, but
     * they read and write the same public fields.
     */
    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getRoomID() {
        return roomid;
    }

    public void setRoomID(String roomid) {
        this.roomid = roomid;
    }

    public String getDeviceMAC() {
        return devicemac;
    }

    public void setDeviceMAC(String devicemac) {
        this.devicemac = devicemac;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getWifiRssi() {
        return wifi_rssi;
    }

    public void setWifiRssi(String wifi_rssi) {
        this.wifi_rssi = wifi_rssi;
    }

    public String getBluetoothRssi() {
        return bluetooth_rssi;
    }

    public void setBluetoothRssi(String bluetooth_rssi) {
        this.bluetooth_rssi = bluetooth_rssi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getArea_list() {
        return area_list;
    }

    public void setArea_list(String area_list) {
        this.area_list = area_list;
    }

    public String getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(String deviceSource) {
        this.deviceSource = deviceSource;
    }

    public String getPosition_str() {
        return position_str;
    }

    public void setPosition_str(String position_str) {
        this.position_str = position_str;
    }

    public String getPermission_type() {
        return permission_type;
    }

    public void setPermission_type(String permission_type) {
        this.permission_type = permission_type;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout UserDoorDeviceInfo(Parcel) reads back; for example, the fifth
        // string is roomid and the sixth is devicemac.
        dest.writeString(this.id);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.project);
        dest.writeString(this.roomid);
        dest.writeString(this.devicemac);
        dest.writeString(this.description);
        dest.writeString(this.ssid);
        dest.writeString(this.type);
        dest.writeString(this.timer);
        dest.writeString(this.wifi_rssi);
        dest.writeString(this.bluetooth_rssi);
        dest.writeString(this.version);
        dest.writeString(this.app_user_id);
        dest.writeString(this.deviceSource);
        dest.writeString(this.area_list);
        dest.writeString(this.position_str);
        dest.writeString(this.permission_type);
    }

}
