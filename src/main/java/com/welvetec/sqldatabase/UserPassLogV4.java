/*
 * Extends the pass-log record with eight more fields and stays Parcelable by writing them after
 * the parent's data. The Parcel constructor first lets UserPasslog read its ten fields, then reads
 * these eight in the order writeToParcel writes them, so both sides must change together. Equality
 * and hashing come from UserPasslog, which compares classes, so a V4 record never equals a plain
 * UserPasslog.
 */
package com.welvetec.sqldatabase;

import android.os.Parcel;

public class UserPassLogV4 extends UserPasslog {

    /**
     * Defaults to 0, as pass_id does, when not set.
     */
    public long inner_app_user_id;
    public long pass_id;
    public String pass_mode;
    public String app_version;
    public String device_model;
    public String platform;
    public String auto_switch;
    public String platform_version;

    public UserPassLogV4() {
        super();
    }

    public UserPassLogV4(Parcel parcel) {
        // Must come first, because the parent's fields sit at the start of the parcel.
        super(parcel);
        this.inner_app_user_id = parcel.readLong();
        this.pass_id = parcel.readLong();
        this.pass_mode = parcel.readString();
        this.app_version = parcel.readString();
        this.device_model = parcel.readString();
        this.platform = parcel.readString();
        this.auto_switch = parcel.readString();
        this.platform_version = parcel.readString();
    }

    /**
     * Hides UserPasslog.CREATOR, so unparcelling through this field yields a UserPassLogV4 with
     * all eighteen fields.
     */
    public static final Creator<UserPassLogV4> CREATOR = new Creator<UserPassLogV4>() {
        @Override
        public UserPassLogV4 createFromParcel(Parcel in) {
            return new UserPassLogV4(in);
        }

        @Override
        public UserPassLogV4[] newArray(int size) {
            return new UserPassLogV4[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first to match the read order in the Parcel constructor; the two longs
        // then precede the six strings.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.inner_app_user_id);
        dest.writeLong(this.pass_id);
        dest.writeString(this.pass_mode);
        dest.writeString(this.app_version);
        dest.writeString(this.device_model);
        dest.writeString(this.platform);
        dest.writeString(this.auto_switch);
        dest.writeString(this.platform_version);
    }


    public long getInner_app_user_id() {
        return inner_app_user_id;
    }

    public void setInner_app_user_id(long inner_app_user_id) {
        this.inner_app_user_id = inner_app_user_id;
    }

    public long getPass_id() {
        return pass_id;
    }

    public void setPass_id(long pass_id) {
        this.pass_id = pass_id;
    }

    public String getPass_mode() {
        return pass_mode;
    }

    public void setPass_mode(String pass_mode) {
        this.pass_mode = pass_mode;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAuto_switch() {
        return auto_switch;
    }

    public void setAuto_switch(String auto_switch) {
        this.auto_switch = auto_switch;
    }

    public String getPlatform_version() {
        return platform_version;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }
}
