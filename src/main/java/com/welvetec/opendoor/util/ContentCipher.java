package com.welvetec.opendoor.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求字段"body"的加密与响应的解密。
 * <p>
 * key is an AES-128 key as standard Base64 without line wrap (SecureProvider.build_AES128_Key).
 * The encrypted text is key + ":" + Base64(AES/ECB/PKCS5Padding(content as UTF-8)), so it carries
 * its key and the server can read it. The server replies in the same format under the same key.
 */
public class ContentCipher {

    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String content, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return key + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * 解密text中第一个":"之后的部分；密钥不对或内容不是密文时抛出IOException
     */
    public static String decrypt(String text, String key) throws IOException {
        try {
            byte[] encrypted = Base64.decode(text.substring(text.indexOf(':') + 1), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
        return cipher;
    }
}
