/*
 * Holds a string id and a numeric innerUserId read from the JSON keys id and innerUserId, plus the
 * result code.
 */
package com.welvetec.opendoor.module.http.response.device;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.response.BaseResponse;

/**
 * @Description 获取内部用户ID的回复
 */
public class InnerUserIdResp extends BaseResponse {

    @SerializedName("id")
    private String id;

    /**
     * This is a boxed Long, so an absent key gives null rather than 0, and unboxing it then
     * throws.
     */
    @SerializedName("innerUserId")
    private Long innerUserId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getInnerUserId() {
        return innerUserId;
    }

    public void setInnerUserId(Long innerUserId) {
        this.innerUserId = innerUserId;
    }

    @Override
    public String toString() {
        // The result field is not printed here, and the trailing super.toString() adds only
        // Object's default text.
        return "GetInnerUserIdResq{" +
                "id='" + id + '\'' +
                ", innerUserId=" + innerUserId +
                "} " + super.toString();
    }
}
