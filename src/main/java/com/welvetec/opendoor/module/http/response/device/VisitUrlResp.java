/*
 * Exposes the visit_url value as url. ProjectPasswordResp subclasses this class to add further
 * fields.
 */
package com.welvetec.opendoor.module.http.response.device;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 @Description 获取跳转H5界面UrlResp
 */
public class VisitUrlResp extends BaseResponse {

    @SerializedName("visit_url")
    String url;

    public String getUrl() {
        return url;
    }

}
