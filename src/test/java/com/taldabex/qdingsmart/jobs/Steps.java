package com.taldabex.qdingsmart.jobs;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.utils.MD5Util;

import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of jobs 1 and 3-7. */
final class Steps {
    private Steps() {
    }

    /** Puts a saved session in place the way LoginFragment does (SessionManager.login against the stand-in); true on success. */
    static boolean signIn(String phone, String pwd) {
        TestSupport.backend();
        AtomicReference<Boolean> ok = new AtomicReference<>();
        SessionManager.INSTANCE.login(phone, MD5Util.getMD5String(pwd), r -> {
            ok.set(r.isSuccess());
            return null;
        });
        TestSupport.await(() -> ok.get() != null && (!ok.get() || !SessionManager.INSTANCE.getRoomList().isEmpty()));
        return ok.get();
    }

    /** The fragment the activity's nav host shows. */
    static Fragment screen(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** On the SMS-code form: types the phone, asks for a code and returns the code the stand-in "sent". */
    static String requestCode(FragmentActivity a, String phone) {
        ((EditText) a.findViewById(R.id.et_account)).setText(phone);
        a.findViewById(R.id.tv_get_auth_code).performClick();
        TestSupport.await(() -> a.findViewById(R.id.submit).isEnabled());
        return TestSupport.backend().lastSmsCode(phone);
    }

    /** Fills code and password twice, ticks the privacy box and submits. */
    static void submit(FragmentActivity a, String code, String pwd) {
        ((EditText) a.findViewById(R.id.et_auth_code)).setText(code);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_pwd_confirm)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.privacy_check)).setChecked(true);
        a.findViewById(R.id.submit).performClick();
    }
}
