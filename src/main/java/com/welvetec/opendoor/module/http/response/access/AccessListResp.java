/*
 * Holds two card-number record lists parsed by Gson from the black_list and white_list keys, along
 * with the result code from BaseResponse.
 */
package com.welvetec.opendoor.module.http.response.access;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.CardNoRecord;
import com.welvetec.opendoor.module.http.response.BaseResponse;

import java.util.List;

/**
 * @Description 卡号黑白名单返回
 */
public class AccessListResp extends BaseResponse {

    /**
     * Gson leaves this null, not empty, when the key is absent, so callers must check for null
     * before iterating.
     */
    @SerializedName("black_list")
    private List<CardNoRecord> black_list;

    /**
     * Gson also leaves this null when white_list is missing, independently of black_list.
     */
    @SerializedName("white_list")
    private List<CardNoRecord> white_list;

    public List<CardNoRecord> getBlack_list() {
        return black_list;
    }

    public void setBlack_list(List<CardNoRecord> black_list) {
        this.black_list = black_list;
    }

    public List<CardNoRecord> getWhite_list() {
        return white_list;
    }

    public void setWhite_list(List<CardNoRecord> white_list) {
        this.white_list = white_list;
    }

}
