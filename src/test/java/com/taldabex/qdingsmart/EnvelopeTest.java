/*
 * Checks that ApiResult.fromJson turns the server's code/msg/data envelope into a typed result.
 * Code 0 counts as success, and on an error the message is kept and null data stays null. It also
 * checks that MD5Util gives lower-case hex.
 */
package com.taldabex.qdingsmart;

import com.taldabex.qdingsmart.device.LoginResult;
import com.taldabex.qdingsmart.model.base.ApiResult;
import com.taldabex.qdingsmart.utils.MD5Util;

import org.junit.Test;

import static org.junit.Assert.*;

/** The server envelope and the password digest. */
public class EnvelopeTest {

    @Test
    public void fromJsonReadsSuccessAndErrorEnvelopes() {
        ApiResult ok = ApiResult.fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":{\"account\":\"13800000001\","
                + "\"token\":\"t\",\"app_user_id\":\"u1\",\"inner_app_user_id\":7}}", LoginResult.class);
        assertTrue(ok.isSuccess());
        assertEquals(new LoginResult("13800000001", "t", "u1", 7), ok.getData());

        ApiResult err = ApiResult.fromJson("{\"code\":5,\"msg\":\"手机号或密码错误\",\"data\":null}", LoginResult.class);
        assertFalse(err.isSuccess());
        assertEquals(5, err.getCode());
        assertEquals("手机号或密码错误", err.getMsg());
        assertNull(err.getData());
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5String("123456"));
        // A non-ASCII input shows that the digest is taken over the string's UTF-8 bytes.
        assertEquals("aed1dfbc31703955e64806b799b67645", MD5Util.getMD5String("中"));
    }
}
