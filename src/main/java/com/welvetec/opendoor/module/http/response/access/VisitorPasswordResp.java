/*
 * Holds a password and a visitor id parsed from JSON. There are no setters, so Gson's parsing
 * fills these package-private fields.
 */
package com.welvetec.opendoor.module.http.response.access;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 * @Description 临时密码回复
 */
public class VisitorPasswordResp extends BaseResponse {

    @SerializedName("password")
    String password;
    @SerializedName("visitor_id")
    String visitorId;

    public String getPassword() {
        return password;
    }

    public String getVisitorId() {
        return visitorId;
    }

}
