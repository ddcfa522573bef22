/*
 * Intercepts POST requests whose body is a form. It rebuilds the form, encrypting the values of
 * chosen field names with ContentCipher under the given key, and sends the new request down the
 * chain. On a successful status it decrypts the whole response body with the same key and returns
 * a copy of the response carrying the plain text. Requests that are not POSTs, and POSTs with any
 * other body type, pass through in both directions with no changes.
 */
package com.welvetec.opendoor.module.http.secure;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.util.ContentCipher;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 加密解密拦截器
 */
public class EncryptAndDecryptInterceptor implements Interceptor {
    private final String key;
    private final List<String> encryptNames;
    private final List<String> passthroughNames;

    /**
     * A null encryptNames leaves every field unencrypted. Arrays.asList wraps the caller's arrays
     * without copying them, so later writes to those arrays show through here.
     */
    public EncryptAndDecryptInterceptor(String[] encryptNames, String[] passthroughNames, String key) {
        this.encryptNames = encryptNames != null ? Arrays.asList(encryptNames) : null;
        this.passthroughNames = passthroughNames != null ? Arrays.asList(passthroughNames) : null;
        this.key = key;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Only POSTs are examined, so GET query parameters are never encrypted.
        if ("POST".equals(originalRequest.method())) {
            RequestBody requestBody = originalRequest.body();
            if (requestBody instanceof FormBody) {
                FormBody body = (FormBody) requestBody;
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Fields are copied in their original order, duplicate names included. For
                // example, with encryptNames {"a"} and a form a=1&b=2, only the value of a is
                // replaced by its ciphertext.
                for (int i = 0, size = body.size(); i < size; i++) {
                    String name = body.name(i);
                    String content = body.value(i);
                    if (encryptNames != null && encryptNames.contains(name)) {
                        String encodeContent = ContentCipher.encrypt(content, key);
                        Logdeal.D("EncryptAndDecryptInterceptor", "request...["+ name + "]encode_content:" + encodeContent);
                        formBuilder.add(name, encodeContent);
                    } else {
                        formBuilder.add(name, content);
                    }
                }
                body = formBuilder.build();
                // post() swaps in the rebuilt body, while URL and headers carry over from the
                // original request.
                originalRequest = originalRequest.newBuilder().post(body).build();
                Response response = chain.proceed(originalRequest);
                // Decryption runs only for 2xx responses. Other statuses are returned exactly as
                // received.
                if (response.isSuccessful()) {
                    // string() consumes the body, so the response can't be returned as is and a
                    // fresh body has to be built below.
                    String encodeBody = response.body().string();
                    Logdeal.D("EncryptAndDecryptInterceptor", "response...encode_content:" + encodeBody);
                    Response.Builder builder = response.newBuilder();
                    String plainBody = ContentCipher.decrypt(encodeBody, key);
                    // The original media type is kept, and the decrypted text is encoded as UTF-8
                    // bytes.
                    builder.body(ResponseBody.create(response.body().contentType(), plainBody.getBytes("UTF-8")));
                    return builder.build();
                }
                return response;
            }
        }
        // Non-POST requests and POSTs without a FormBody reach here, including a null body, which
        // fails the instanceof check.
        return chain.proceed(originalRequest);
    }
}
