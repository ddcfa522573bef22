/*
 * Turns OkHttp's asynchronous callbacks into two typed results: onSuccess with the parsed data
 * field, and onError with a code and message. A successful HTTP body is parsed by
 * ApiResult.fromJson using dataClass, and the result's own success flag picks which callback runs.
 * Network failures map to -99, read or parse exceptions map to -98, and non-2xx responses map to
 * their HTTP status code. The constructor fixes whether results are posted to the main thread.
 */
package com.taldabex.qdingsmart.network.http.client;

import android.os.Handler;
import android.os.Looper;

import com.taldabex.qdingsmart.AppLog;
import com.taldabex.qdingsmart.model.base.ApiResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 处理HTTP请求的回调定义
 * 按规范， 服务器返回的json应该是这种格式${ApiResult}，
 * 泛型Data也会根据Class做一次反序列化
 */

public abstract class HttpCallback<DataType> implements Callback {
    /**
     * Set from the constructing thread. When true, results that arrive on another thread are
     * posted to the main Looper. When false, onError and onSuccess run on whatever thread
     * delivered them.
     */
    private boolean callOnMainThread = true;

    protected boolean logBody = true;
    protected Class dataClass = null;

    /**
     * @param dataClass ApiResult格式定义中的Data字段数据类型
     */
    public HttpCallback(Class dataClass) {
        this.dataClass = dataClass;
        if (isRunMainThread()) {
            this.callOnMainThread = true;
        } else {
            callOnMainThread = false;
        }
    }

    /**
     * HTTP请求出错时，会调用
     *
     * @param errorCode 错误码（服务器返回或本地的 -99、-98）
     * @param errMsg 错误信息
     */
    public abstract void onError(int errorCode, String errMsg);

    /**
     * HTTP请求成功时，回调
     *
     * @param data 服务器返回的Data字段
     */
    public abstract void onSuccess(DataType data);


    @Override
    public final void onFailure(Call call, final IOException e) {
        if (callOnMainThread && !isRunMainThread()) {
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                public void run() {
                    onError(-99, e.getMessage());
                }
            });
        } else {
            onError(-99, e.getMessage());
        }
    }

    protected boolean isRunMainThread() {
        boolean isRunMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        AppLog.debugWithTag("HttpCallbackV4", "isRunMainThread == " + isRunMainThread);
        return isRunMainThread;
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        AppLog.debugWithTag("HttpCallbackV4", "onResponse code == " + code);

        if (response.isSuccessful()) {
            try {
                // string() reads the whole body into memory; any exception here or in parsing is
                // caught below and reported as -98.
                final String body = response.body().string();
                if (logBody) {
                    AppLog.debugWithTag("HttpCallbackV4", "body " + body);
                }
                final ApiResult result = ApiResult.fromJson(body, dataClass);
                if (result.isSuccess()) {
                    dispatchData((DataType) result.getData());
                } else {
                    dispatchError(result.getCode(), result.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                dispatchError(-98, "IOException " + e.toString());
            }
        } else {
            // For a non-2xx status, the status itself is passed as errorCode, e.g. 500 with the
            // message 服务器异常:500 followed by the reason phrase.
            dispatchError(code, "服务器异常:" + response.code() + "," + response.message());
        }
        // Reached after every branch, including a caught exception, so the response is released
        // each time.
        if (response != null) {
            response.close();
        }

    }

    /**
     * Posts to the main Looper only when the callback was created on the main thread and this call
     * is not already running there; otherwise onError runs in place.
     */
    private void dispatchError(final int code, final String message) {
        if (callOnMainThread && !isRunMainThread()) {
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    onError(code, message);
                }
            });
        } else {
            onError(code, message);
        }
    }

    private void dispatchData(DataType data) {
        if (callOnMainThread && !isRunMainThread()) {

            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(data);
                }
            });
        } else {
            onSuccess(data);
        }
    }
}
