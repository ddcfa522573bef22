/*
 * Drives the in-app web pages opened from Home and Settings by calling the WebView's client
 * directly with action URLs in the qdzqvistoraction scheme. open clicks a button, idles the looper
 * and returns the webview; back sends backAction through the client. The test checks each page's
 * URL suffix under the backend address, the mixed-content setting and the getUserInfo JavaScript
 * answer to RecordAction. It also checks that a foreign link is not loaded and that the kept
 * WebView stays on a linked page after navigating away and back.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.welvetec.opendoor.bean.QDProjectType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records page (RecordAction) and the help and privacy pages, opened from Home and Settings. */
@RunWith(RobolectricTestRunner.class)
public class RecordsH5Test {
    /**
     * Assigned once the test builds MainActivity; open and back read it, so they cannot be used
     * before that.
     */
    private Activity main;

    private WebView open(int viewId) {
        main.findViewById(viewId).performClick();
        // Idling lets the click's navigation commit, so the lookup finds the webview of the newly
        // shown page.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.webview);
    }

    private void back(WebView web) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qdzqvistoraction://backAction");
        // Idling after backAction lets the resulting navigation finish before the next open clicks
        // a button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsHelpAndPrivacyPages() throws Exception {
        String h5 = TestSupport.backend().url() + "/";
        assertTrue(Steps.signIn("13800000001", "123456"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Records: the page asks for the user, the app answers with the inner id and the project type (V2 + V4 rooms).
        WebView web = open(R.id.btn_records);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(h5) && url.endsWith("APP_Visitor_Record_Current"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qdzqvistoraction://RecordAction");
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:getUserInfo("));
        // The JSON argument is the text between the first '(' and the last ')', e.g.
        // getUserInfo({...}) yields {...}.
        JSONObject info = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals(SessionManager.INSTANCE.getLoginResult().getInner_app_user_id(), info.getLong("inner_user_id"));
        // This user has both V2 and V4 rooms, so the expected project type is the MIX code.
        assertEquals(String.valueOf(QDProjectType.MIX.getCode()), info.getString("user_project_type"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals(js, shadowOf(web).getLastLoadedUrl()); // another site's page is not loaded
        // A link in the page, another screen and back: the kept WebView stays on the linked page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, h5 + "APP_Visitor_Record_History");
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        nav.navigate(R.id.action_to_commonH5Fragment);
        shadowOf(Looper.getMainLooper()).idle();
        nav.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView captured before navigating is checked, so this passes only if the fragment
        // kept that instance on the linked page.
        assertEquals(h5 + "APP_Visitor_Record_History", shadowOf(web).getLastLoadedUrl());
        back(web);

        // Help from Home (action 1), privacy from Settings (action 2).
        web = open(R.id.btn_help);
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(h5) && url.endsWith("APP_Visitor_Help"));
        back(web);
        // R.id.right opens Settings; the webview returned here is ignored.
        open(R.id.right);
        web = open(R.id.user_tips);
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(h5) && url.endsWith("APP_Visitor_PrivacyAgreement"));
    }
}
