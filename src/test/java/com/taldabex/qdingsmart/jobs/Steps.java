package com.taldabex.qdingsmart.jobs;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.utils.MD5Util;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the job tests. */
final class Steps {
    private Steps() {
    }

    /** Puts a saved session in place the way LoginFragment does (SessionManager.login against the stand-in); true on success. */
    static boolean signIn(String phone, String pwd) {
        return signIn(phone, pwd, true);
    }

    /** As signIn; with rooms, waits for the room list the sign-in fetches (false for a resident without rooms). */
    static boolean signIn(String phone, String pwd, boolean rooms) {
        TestSupport.backend();
        AtomicReference<Boolean> ok = new AtomicReference<>();
        SessionManager.INSTANCE.login(phone, MD5Util.getMD5String(pwd), r -> {
            ok.set(r.isSuccess());
            return null;
        });
        TestSupport.await(() -> ok.get() != null && (!ok.get() || !rooms || !SessionManager.INSTANCE.getRoomList().isEmpty()));
        return ok.get();
    }

    /** Signs in phone (password 123456), grants location and camera, turns Bluetooth LE on, starts Home and waits for its door sync. */
    static MainActivity signedInHome(String phone, int doors) {
        assertTrue(signIn(phone, "123456", doors > 0));
        shadowOf(TestSupport.bluetoothOn()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500); // Home checks the session, refreshes the rooms and syncs the doors
        TestSupport.await(() -> SessionManager.INSTANCE.getDeviceList("").size() == doors
                && SessionManager.INSTANCE.getRoomList().isEmpty() == (doors == 0));
        return home;
    }

    /** The text of the activity's view with that id; "" while there is none. */
    static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The fragment the activity's nav host shows. */
    static Fragment screen(FragmentActivity a) {
        TestSupport.idle(0);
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
