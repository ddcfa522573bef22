/*
 * Turns a request object into a JSON POST. The subclass fields become the body, wrapped under a
 * "body" key for V4 calls, and the URL joins the API or Tx base with the api path. The response
 * goes through ResponseCallback, which runs the optional preCallback before callback.
 */
package com.taldabex.qdingsmart.network

import com.taldabex.extend.log
import com.taldabex.extend.toJson
import com.taldabex.qdingsmart.network.http.env.Environment
import com.taldabex.qdingsmart.network.http.client.HttpClient
import com.taldabex.qdingsmart.model.base.ApiResult
import com.taldabex.qdingsmart.model.base.ResponseMarker
import org.json.JSONObject

/**
 * 通用请求体
 * 子类的字段会被序列化为请求体, @Transient 字段不参与序列化
 */
open class ApiRequest<R : ResponseMarker>(
    @Transient open val api: String,
    @Transient open val classOfT: Class<R>,
    @Transient open val callback: (ApiResult<R>) -> Unit,
    @Transient open val isV4: Boolean = true
) {

    @Transient
    private var SIMULATE_DATA: Boolean = false // 为 true 时不发送请求

    /** 前置回调, 在 callback 之前执行 */
    @Transient
    private var preCallback: ((ApiResult<R>) -> Unit)? = null


    /**
     * 虚假数据
     */
    fun preHandle(block: (Boolean) -> Unit): ApiRequest<R> {
        // Lets callers check whether sending is suppressed; the flag is private and starts as
        // false.
        block(SIMULATE_DATA)
        return this
    }

    fun addPreCallback(callback: (ApiResult<R>) -> Unit): ApiRequest<R> {
        preCallback = callback
        return this
    }

    /**
     * 将自身序列化为请求体并发送请求
     */
    fun execute() {
        // Example with isV4 set: fields {a:1} are sent as {"body":{"a":1}}.
        var data = JSONObject(this.toJson())
        if (isV4) {
            data = JSONObject().put("body", data)
        }
        val url = getFullUrl()
        log(this, " url = $url ,body 111== $data")
        // When SIMULATE_DATA is true, nothing is sent and neither callback runs.
        if (!SIMULATE_DATA) {
            httpClient.post(url, data, ResponseCallback(classOfT, url) {
                preCallback?.invoke(it)
                callback(it)
            })
        }
    }


    private val httpClient get() = HttpClient.getInstance()

    private fun getFullUrl() = if (isV4) Environment.getCurrent().getApiBase() + api else Environment.getCurrent().getTxBase() + api
}
