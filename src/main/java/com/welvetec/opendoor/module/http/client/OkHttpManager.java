/*
 * Owns the single OkHttpClient that every ApiServiceImpl request goes through. The client is built
 * lazily on the first sendRequest, under a class lock, with fixed timeouts and an
 * EncryptAndDecryptInterceptor, then reused. If building throws, client stays null, each later
 * call tries again, and the request fails through its callback instead of throwing.
 */
package com.welvetec.opendoor.module.http.client;

import android.util.Log;

import com.welvetec.opendoor.module.http.secure.EncryptAndDecryptInterceptor;
import com.welvetec.opendoor.module.http.secure.SecureProvider;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpManager {
    private static final String TAG = OkHttpManager.class.getSimpleName();
    /**
     * Used for both the read and the write timeout (30 s); connecting gets 10 s.
     */
    private static int readTimeoutMs = 30 * 1000;
    private static int connectTimeoutMs = 10 * 1000;

    private OkHttpClient client;

    private OkHttpManager() {

    }

    private static class SingletonHolder {
        static OkHttpManager instance = new OkHttpManager();
    }

    public static OkHttpManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * When no client exists, onFailure runs synchronously on the caller's thread with a null Call;
     * with a null callback the failure is dropped.
     */
    public void sendRequest(Request request, Callback callback) {
        OkHttpClient okHttpClient = getClient();
        if (okHttpClient != null) {
            okHttpClient.newCall(request).enqueue(callback);
        } else if (callback != null) {
            callback.onFailure(null, new IOException("OkHttpClient init failure"));
        }
    }

    private OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpManager.class) {
                if (client == null) {
                    try {
                        client = createClient(new OkHttpClient());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return client;
    }

    /**
     * The interceptor gets the field name "body", matching the form field ApiServiceImpl posts,
     * and a SecureProvider key built from 16 seed bytes; since the client is built once, every
     * request shares that key.
     */
    private OkHttpClient createClient(OkHttpClient okHttpClient) throws KeyManagementException, NoSuchAlgorithmException {
        return okHttpClient.newBuilder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .addInterceptor(new EncryptAndDecryptInterceptor(
                        new String[]{"body"}, null,
                        SecureProvider.build_AES128_Key(new SecureRandom().generateSeed(16))))
                .build();
    }
}
