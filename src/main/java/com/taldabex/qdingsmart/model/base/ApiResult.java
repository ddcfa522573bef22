package com.taldabex.qdingsmart.model.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 接口返回数据的外层格式: {"code": int, "msg": string, "data": {...}}
 * code 0 表示成功; data 按调用方给出的类型反序列化.
 */
public class ApiResult<T> {

    private T data;
    private int code;
    private String msg;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * A missing code counts as 0 and a missing or null data stays null.
     */
    public static ApiResult fromJson(String json, Class dataClass) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ApiResult.class, dataClass).getType());
    }
}
