package com.taldabex.qdingsmart;

import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.device.VerifyCodeResult;
import com.taldabex.qdingsmart.model.base.ApiResult;
import com.taldabex.qdingsmart.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import stub.backend.BackendServer;

import static org.junit.Assert.*;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/** Issue 7: the backend's replies follow its state (SMS code, new account) through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class BackendStateTest {

    private static ApiResult<?> wait(AtomicReference<ApiResult<?>> ref) {
        await(() -> ref.get() != null);
        return ref.getAndSet(null);
    }

    @Test
    public void registerWithLoggedSmsCodeThenSignIn() {
        BackendServer server = backend();
        String phone = "13800000004", pwd = MD5Util.getMD5String("a12345");
        AtomicReference<ApiResult<?>> reply = new AtomicReference<>();

        SessionManager.INSTANCE.getAuthCode(phone, r -> { reply.set(r); return Unit.INSTANCE; });
        ApiResult<?> sms = wait(reply);
        assertTrue(sms.getMsg(), sms.isSuccess());
        String key = ((VerifyCodeResult) sms.getData()).getVerifyKey();
        String code = server.lastSmsCode(phone);
        assertNotNull(code);

        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        SessionManager.INSTANCE.regist(phone, pwd, wrong, key, r -> { reply.set(r); return Unit.INSTANCE; });
        ApiResult<?> refused = wait(reply);
        assertFalse(refused.isSuccess());
        assertEquals("验证码错误", refused.getMsg());

        SessionManager.INSTANCE.regist(phone, pwd, code, key, r -> { reply.set(r); return Unit.INSTANCE; });
        ApiResult<?> registered = wait(reply);
        assertTrue(registered.getMsg(), registered.isSuccess());

        SessionManager.INSTANCE.login(phone, pwd, r -> { reply.set(r); return Unit.INSTANCE; });
        ApiResult<?> login = wait(reply);
        assertTrue(login.getMsg(), login.isSuccess());
        assertEquals(phone, SessionManager.INSTANCE.getLoginResult().getAccount());
    }
}
