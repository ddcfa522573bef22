/*
 * Reads one integer from the project key into a boxed Integer, which stays null when the key is
 * absent.
 */
package com.welvetec.opendoor.module.http.response.device;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 * @Description Project项目常量Resp
 */
public class ProjectResp extends BaseResponse {

    @SerializedName("project")
    private Integer project;

    public Integer getProject() {
        return project;
    }

    public void setProject(Integer project) {
        this.project = project;
    }

}
