/*
 * Base for Gson-parsed responses: the status code comes from the JSON key result or flag, and
 * isSuccess accepts null, "1001" or "Y".
 */
package com.welvetec.opendoor.module.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * @Description /::~ 响应信息基类 ~::/
 */
public class BaseResponse {

    @SerializedName(value = "result", alternate = {"flag"})
    protected String result;

    public boolean isSuccess() {
        // 如果为空也视作成功
        return result == null || "1001".equals(result) || "Y".equals(result);
    }

    public String getResult() {
        return result;
    }

}
