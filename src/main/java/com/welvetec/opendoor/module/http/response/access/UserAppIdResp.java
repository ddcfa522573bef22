/*
 * Reads one numeric user id from the app_user_id key, alongside the result code.
 */
package com.welvetec.opendoor.module.http.response.access;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 * @Description 获取用户id回复
 */
public class UserAppIdResp extends BaseResponse {

    /**
     * The field is a primitive long, so a missing key leaves 0 rather than null.
     */
    @SerializedName("app_user_id")
    private long app_user_id;

    public long getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(long app_user_id) {
        this.app_user_id = app_user_id;
    }

    @Override
    public String toString() {
        // BaseResponse does not override toString, so the suffix is Object's class-name-and-hash
        // text.
        return "UserAppIdResp{" +
                "app_user_id=" + app_user_id +
                "} " + super.toString();
    }
}
