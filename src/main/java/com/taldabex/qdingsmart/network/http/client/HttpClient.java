/*
 * Holds one process-wide, lazily created OkHttpClient that sends form-encoded POST requests
 * asynchronously. post flattens the top-level keys of a JSONObject into form fields and adds a
 * Cookie header when a cookie is held. It then enqueues the call, so the given Callback, such as
 * HttpCallback, receives the result on OkHttp's thread.
 */
package com.taldabex.qdingsmart.network.http.client;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class HttpClient {
    private final static String logTag = HttpClient.class.getSimpleName();
    private OkHttpClient client;

    private String cookie;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return SingletonHolder.instance;
    }


    public void post(String url, JSONObject param, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (param != null) {
            Iterator<String> iter = param.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each value is sent as its toString(): nested objects or arrays become their JSON
                // text, and JSONObject.NULL becomes "null".
                builder.add(key, param.opt(key).toString());
            }
        }
        FormBody formBody = builder.build();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.addHeader("Cookie", cookie);
        }
        requestBuilder.url(url).post(formBody);
        okhttp3.Request request = requestBuilder.build();
        getClient().newCall(request).enqueue(callback);
    }

    private OkHttpClient getClient() {
        if (client == null) {
            try {
                // default certificate and hostname verification
                client = new OkHttpClient();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, e.getMessage(), e);
            }
        }
        return client;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily without explicit locking.
     */
    private static class SingletonHolder {
        static HttpClient instance = new HttpClient();
    }

}
