/*
 * Covers the SMS-code password form reached from Login and from Settings. change drives the shared
 * path: request a code, submit it with 654321, wait for the result screen and press its button. It
 * then checks that Login starts and the activity finishes, that the old password is refused and
 * that the new one signs in. formFromSettings signs in first, so SessionManager holds the user
 * info that the rejected-reset test later reads.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.activity.BaseNavActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.frag.RetrievePwdFragment;
import com.taldabex.qdingsmart.frag.SettingsFragment;
import com.taldabex.qdingsmart.frag.ShowResultFragment;
import com.taldabex.qdingsmart.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset the password from Login, change it from Settings; both end on the result screen, then Login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /** On the password form: code, new password, result screen, its button leads to Login; the new password signs in. */
    private static void change(FragmentActivity a, String phone) {
        assertTrue(Steps.screen(a) instanceof RetrievePwdFragment);
        Steps.submit(a, Steps.requestCode(a, phone), "654321");
        TestSupport.await(() -> Steps.screen(a) instanceof ShowResultFragment);
        a.findViewById(R.id.return_button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // For a refused sign-in, signIn returns as soon as the answer arrives, because its wait
        // asks for rooms only after a success.
        assertFalse(Steps.signIn(phone, "123456"));
        assertTrue(Steps.signIn(phone, "654321"));
    }

    @Test
    public void resetFromLogin() {
        // Called only for its side effect before the activity is built; the return value is not
        // used here.
        TestSupport.backend();
        FragmentActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_retrieve_pwd).performClick();
        change(a, "13800000002");
    }

    /** Signed in as phone, from Home to Settings and on to the password form. */
    private static BaseNavActivity formFromSettings(String phone) {
        assertTrue(Steps.signIn(phone, "123456"));
        BaseNavActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.navTitle.getRight().performClick();
        assertTrue(Steps.screen(a) instanceof SettingsFragment);
        a.findViewById(R.id.modify_pwd).performClick();
        return a;
    }

    @Test
    public void changeFromSettings() {
        // The same phone is passed to both helpers, so the form is filled for the account that is
        // signed in.
        change(formFromSettings("13800000003"), "13800000003");
    }

    @Test
    public void rejectedResetKeepsSavedPassword() {
        BaseNavActivity a = formFromSettings("13800000001");
        assertTrue(Steps.screen(a) instanceof RetrievePwdFragment);
        String code = Steps.requestCode(a, "13800000001");
        // Picks a code that surely differs from the sent one: "1111" when the sent code is "0000",
        // otherwise "0000".
        Steps.submit(a, "0000".equals(code) ? "1111" : "0000", "654321");
        // String.valueOf turns a missing toast (null) into "null", so startsWith is simply false
        // while waiting instead of throwing.
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("重置密码失败"));
        // The saved password is still the MD5 of the old 123456 because the reset was refused.
        assertEquals(MD5Util.getMD5String("123456"), SessionManager.INSTANCE.getUserInfo().getPwd());
    }
}
