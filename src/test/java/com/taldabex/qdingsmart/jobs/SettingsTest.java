/*
 * Signs in and opens Settings from the title's right button, then checks the account and version
 * text, the shortcut button with and without pin support, and sign-out. Without pin support a
 * toast appears and no dialog; with it a dialog shows and the expected shortcut id is pinned. Exit
 * must start Login and clear the login result. The second test builds OpendoorShortcutActivity
 * with ACTION_CREATE_SHORTCUT and checks the result it sets for the launcher.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.activity.OpendoorShortcutActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.frag.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings shows account and version, adds the desktop shortcut, signs out; the shortcut activity answers the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void accountVersionShortcutSignOut() {
        assertTrue(Steps.signIn("13800000001", "123456"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.navTitle.getRight().performClick();
        assertTrue(Steps.screen(a) instanceof SettingsFragment);
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

        ShadowShortcutManager shortcuts = shadowOf(a.getSystemService(ShortcutManager.class));
        // Unsupported comes first, so the failure path runs while no dialog exists yet and
        // getLatestDialog can still be null.
        shortcuts.setIsRequestPinShortcutSupported(false);
        a.findViewById(R.id.add_shortcut).performClick();
        assertEquals("添加快捷方式失败，请打开创建桌面快捷方式权限后再试一次", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        shortcuts.setIsRequestPinShortcutSupported(true);
        a.findViewById(R.id.add_shortcut).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // get(0) assumes this is the only shortcut pinned during the test.
        assertEquals("快捷开门", a.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());

        a.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signing out must clear the session's login result, not only switch screens.
        assertNull(SessionManager.INSTANCE.getLoginResult());
    }

    @Test
    public void shortcutActivityAnswersCreateShortcut() {
        TestSupport.backend();
        Activity s = Robolectric.buildActivity(OpendoorShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // The activity answers the create request through setResult, so the result code and intent
        // are read from the shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals("快捷开门", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OpendoorShortcutActivity.class.getName(), target.getComponent().getClassName());
        // The default false in getBooleanExtra makes a missing isShortCut extra fail this check.
        assertTrue(target.getBooleanExtra("isShortCut", false));
    }
}
