/*
 * Holds the status string of an API reply, which Gson reads from a "result" or "flag" key.
 */
package com.taldabex.qdingsmart.model.base;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 接口返回数据基类
 *
 */
public class BaseResult implements ResponseMarker{

    @SerializedName(value = "result", alternate = "flag")
    protected String data;

    /**
     * Null or any value other than these two counts as failure.
     */
    public boolean isSuccess() {
        return "1001".equals(data) || "Y".equals(data);
    }

    public String getData() {
      return data;
    }

}
