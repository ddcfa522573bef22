/*
 * Turns HttpCallback results into a single ApiResult for the caller. On success it wraps the
 * parsed object with code 0 and "success"; on error it carries the server's code and message with
 * no data. Both paths log against the request URL.
 */
package com.taldabex.qdingsmart.network

import com.taldabex.extend.log
import com.taldabex.extend.toJson
import com.taldabex.qdingsmart.network.http.client.HttpCallback
import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.model.base.ResponseMarker

/**
 * 自定义响应回调
 */
class ResponseCallback<T : ResponseMarker>(dataClass: Class<T>, private val url: String, private val callback: (ApiResult<T>) -> Unit) :
    HttpCallback<T>(dataClass) {

    override fun onSuccess(res: T) {
        log(this, "$url onSuccess ${res.toJson()}")
        callback(ApiResult<T>().apply {
            data = res
            code = 0
            msg = "success"
        })
    }

    override fun onError(errCode: Int, errMsg: String?) {
        log(this, "$url onFail errCode $errCode, errMsg $errMsg")
        callback(ApiResult<T>().apply {
            msg = errMsg
            code = errCode
        })
    }
}
