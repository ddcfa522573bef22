/*
 * Extends VisitUrlResp, so one parse yields result, visit_url, project_type and password together.
 */
package com.welvetec.opendoor.module.http.response.device;

import com.google.gson.annotations.SerializedName;

/**
 @Description 获取跳转H5界面Url以及默认临时密码Resp
 */
public class ProjectPasswordResp extends VisitUrlResp {

    /**
     * A boxed Integer, so this is null when project_type is missing.
     */
    @SerializedName("project_type")
    Integer projectType;

    @SerializedName("password")
    String password;

    public Integer getProjectType() {
        return projectType;
    }

    public String getPassword() {
        return password;
    }
}
