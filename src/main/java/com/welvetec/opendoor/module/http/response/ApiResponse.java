/*
 * A generic response envelope parsed by Gson.
 */
package com.welvetec.opendoor.module.http.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * SDK服务器的响应信封：{"code": int, "msg": string, "data": {...}}，code为0表示成功
 */
public class ApiResponse<T> {

    private int code;
    private String msg;
    private T data;

    /**
     * 解析信封，data按clazz读取
     */
    public static <T> ApiResponse<T> fromJson(String body, Class<T> clazz) {
        // TypeToken.getParameterized builds ApiResponse<clazz>, so Gson fills data as that class
        // instead of a generic map.
        return new Gson().fromJson(body, TypeToken.getParameterized(ApiResponse.class, clazz).getType());
    }

    public boolean isSuccess() {
        // A body without code deserializes to the int default 0 and so counts as success.
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
