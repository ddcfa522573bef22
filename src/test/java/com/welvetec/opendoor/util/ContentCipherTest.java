/*
 * Tests ContentCipher with a key built by SecureProvider.build_AES128_Key: text encrypted under
 * that key must decrypt back to the same content. A key built from raw bytes differing only in the
 * first byte must make decrypt throw IOException.
 */
package com.welvetec.opendoor.util;

import com.welvetec.opendoor.module.http.secure.SecureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The "body" encryption: the text decrypts under its own key only. */
@RunWith(RobolectricTestRunner.class)
public class ContentCipherTest {

    @Test
    public void roundTripUnderTheKeyAndAWrongKeyFails() {
        byte[] raw = "0123456789abcdef".getBytes();
        String key = SecureProvider.build_AES128_Key(raw);
        // The raw bytes are changed after the first key is built, so the two keys come from inputs
        // differing only in their first byte.
        raw[0] = 'x';
        String wrongKey = SecureProvider.build_AES128_Key(raw);
        String content = "{\"reason\":\"访客\",\"valid_num\":1}";

        String text = ContentCipher.encrypt(content, key);
        assertEquals(content, decrypt(text, key));
        assertThrows(IOException.class, () -> ContentCipher.decrypt(text, wrongKey));
    }

    /**
     * Wraps the checked IOException as an AssertionError, so the round trip can be asserted in one
     * expression.
     */
    private static String decrypt(String text, String key) {
        try {
            return ContentCipher.decrypt(text, key);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
