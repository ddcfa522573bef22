/*
 * Two static helpers: a startup probe that the platform provides the request cipher, and the text
 * form of an AES key.
 */
package com.welvetec.opendoor.module.http.secure;

import android.content.Context;
import android.util.Base64;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.util.ContentCipher;

import javax.crypto.Cipher;

/**
 * 请求加密的密钥与算法
 */
public class SecureProvider {

    /**
     * 检查平台提供请求加密所用的算法（ContentCipher.TRANSFORMATION）；缺少时记录日志，之后的请求会失败
     */
    public static void register(Context context) {
        try {
            // Only availability is checked, and the Cipher instance is discarded. A failure is
            // logged rather than thrown, so startup continues.
            Cipher.getInstance(ContentCipher.TRANSFORMATION);
        } catch (Exception e) {
            Logdeal.E("SecureProvider", "cipher unavailable: " + e);
        }
    }

    /**
     * AES-128密钥：16个字节的标准Base64（不换行）
     */
    public static String build_AES128_Key(byte[] keyBytes) {
        // NO_WRAP leaves out line breaks, so 16 key bytes give a 24-character string.
        return Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    }
}
