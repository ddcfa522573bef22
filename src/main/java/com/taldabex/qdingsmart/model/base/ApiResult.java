package com.taldabex.qdingsmart.model.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        ApiResult result = new ApiResult();
        JsonElement code = object.get("code");
        if (code != null && !code.isJsonNull()) {
            result.code = code.getAsInt();
        }
        JsonElement msg = object.get("msg");
        if (msg != null && !msg.isJsonNull()) {
            result.msg = msg.getAsString();
        }
        JsonElement data = object.get("data");
        if (data != null && !data.isJsonNull()) {
            result.data = new Gson().fromJson(data, dataClass);
        }
        return result;
    }
}
