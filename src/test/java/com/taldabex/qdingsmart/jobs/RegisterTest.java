package com.taldabex.qdingsmart.jobs;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.BaseNavActivity;
import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.frag.LoginFragment;
import com.taldabex.qdingsmart.frag.RegistFragment;
import com.taldabex.qdingsmart.frag.ShowResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Register from Login with the SMS code the stand-in sent, then sign in; a three-digit or a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerWithSmsCode() {
        TestSupport.backend();
        FragmentActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_regist).performClick();
        assertTrue(Steps.screen(a) instanceof RegistFragment);
        String code = Steps.requestCode(a, "13800000004");

        Steps.submit(a, code.substring(1), "abc123");
        assertEquals("验证码位数不对", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.et_auth_code)).getText().toString());
        assertTrue(Steps.screen(a) instanceof RegistFragment);
        // The server refuses a code it did not send, and the form shows its message.
        Steps.submit(a, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), "abc123");
        TestSupport.await(() -> "注册失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Steps.screen(a) instanceof RegistFragment);

        Steps.submit(a, code, "abc123");
        TestSupport.await(() -> Steps.screen(a) instanceof ShowResultFragment);
        assertEquals(a.getString(R.string.register_success), ((TextView) a.findViewById(R.id.tips)).getText().toString());
        assertTrue(Steps.signIn("13800000004", "abc123"));
        assertEquals("13800000004", SessionManager.INSTANCE.getLoginResult().getAccount());
    }

    /** Leaving the form before the code request answers: the answer finds no view and is taken quietly. */
    @Test
    public void leaveBeforeTheCodeArrives() {
        TestSupport.backend();
        BaseNavActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_regist).performClick();
        RegistFragment form = (RegistFragment) Steps.screen(a);
        ((EditText) a.findViewById(R.id.et_account)).setText("13800000005");
        a.findViewById(R.id.tv_get_auth_code).performClick();
        a.navTitle.getLeft().performClick();
        form.getParentFragmentManager().executePendingTransactions(); // gone before the answer is handled
        TestSupport.await(() -> form.getVerifyCodeResult() != null);
        assertTrue(Steps.screen(a) instanceof LoginFragment);
    }
}
