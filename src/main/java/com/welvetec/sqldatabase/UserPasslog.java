/*
 * Holds one door-opening log entry, makes it Parcelable and defines equality on a subset of its
 * fields. writeToParcel and the Parcel constructor handle the ten fields in one fixed order: a
 * long, eight strings, then an int. UserPassLogV4 writes its own fields after these, so it depends
 * on that order too. equals and hashCode use only app_user_id, device_mac, create_time and
 * pass_method. Two entries with different id or status but the same four values therefore count as
 * the same entry, for example in a HashSet.
 */
package com.welvetec.sqldatabase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户开门日志实体
 */
public class UserPasslog implements Parcelable {
    /**
     * Not part of equals or hashCode, like status, index, room_id, server_id and pass_result_code.
     */
    public long id;
    public String status;
    public String index;
    public String app_user_id;
    public String room_id;
    public String server_id;
    public String device_mac;
    public String create_time;
    public String pass_method;
    public int pass_result_code;

    public UserPasslog() {
    }

    /**
     * Must read exactly these ten values in write order, because the subclass constructor
     * continues reading from the position where this one stops.
     */
    public UserPasslog(Parcel in) {
        this.id = in.readLong();
        this.status = in.readString();
        this.index = in.readString();
        this.app_user_id = in.readString();
        this.room_id = in.readString();
        this.server_id = in.readString();
        this.device_mac = in.readString();
        this.create_time = in.readString();
        this.pass_method = in.readString();
        this.pass_result_code = in.readInt();
    }

    public static final Creator<UserPasslog> CREATOR = new Creator<UserPasslog>() {
        @Override
        public UserPasslog createFromParcel(Parcel in) {
            return new UserPasslog(in);
        }

        @Override
        public UserPasslog[] newArray(int size) {
            return new UserPasslog[size];
        }
    };

    @Override
    public String toString() {
        // id and pass_result_code print without quotes, as numbers.
        return "UserPasslog{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", index='" + index + '\'' +
                ", app_user_id='" + app_user_id + '\'' +
                ", room_id='" + room_id + '\'' +
                ", server_id='" + server_id + '\'' +
                ", device_mac='" + device_mac + '\'' +
                ", create_time='" + create_time + '\'' +
                ", pass_method='" + pass_method + '\'' +
                ", pass_result_code=" + pass_result_code +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getAppUserID() {
        return app_user_id;
    }

    public void setAppUserID(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public String getRoomID() {
        return room_id;
    }

    public void setRoomID(String room_id) {
        this.room_id = room_id;
    }

    public String getServerID() {
        return server_id;
    }

    public void setServerID(String server_id) {
        this.server_id = server_id;
    }

    public String getDeviceMac() {
        return device_mac;
    }

    public void setDeviceMac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getCreateTime() {
        return create_time;
    }

    public void setCreateTime(String create_time) {
        this.create_time = create_time;
    }

    public String getPassMethod() {
        return pass_method;
    }

    public void setPassMethod(String pass_method) {
        this.pass_method = pass_method;
    }

    public int getPass_result_code() {
        return pass_result_code;
    }

    public void setPass_result_code(int pass_result_code) {
        this.pass_result_code = pass_result_code;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the read order of UserPasslog(Parcel): the long id, eight strings, then the int
        // result code.
        dest.writeLong(this.id);
        dest.writeString(this.status);
        dest.writeString(this.index);
        dest.writeString(this.app_user_id);
        dest.writeString(this.room_id);
        dest.writeString(this.server_id);
        dest.writeString(this.device_mac);
        dest.writeString(this.create_time);
        dest.writeString(this.pass_method);
        dest.writeInt(this.pass_result_code);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        // Uses getClass rather than instanceof, so a UserPassLogV4 and a UserPasslog never compare
        // equal in either direction.
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        UserPasslog that = (UserPasslog) o;

        // Each check treats two nulls as equal and a null against a non-null value as different.
        if (app_user_id != null ? !app_user_id.equals(that.app_user_id) : that.app_user_id != null){
            return false;
        }
        if (device_mac != null ? !device_mac.equals(that.device_mac) : that.device_mac != null){
            return false;
        }
        if (create_time != null ? !create_time.equals(that.create_time) : that.create_time != null){
            return false;
        }
        return pass_method != null ? pass_method.equals(that.pass_method) : that.pass_method == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal entries hash alike. A null field
        // contributes 0: with only create_time set and its hash equal to 7, the result goes 0, 0,
        // 7, then 31*7+0 = 217.
        int result = app_user_id != null ? app_user_id.hashCode() : 0;
        result = 31 * result + (device_mac != null ? device_mac.hashCode() : 0);
        result = 31 * result + (create_time != null ? create_time.hashCode() : 0);
        result = 31 * result + (pass_method != null ? pass_method.hashCode() : 0);
        return result;
    }
}
