/*
 * Signs a resident in, opens the invitation page from Home and drives it by handing action URLs to
 * the WebView's client, as the page's own navigation would. Each action's reply is read back from
 * the last javascript: URL the app loaded, parsed as the JSON argument of the named function. Each
 * test must set the shared web field before act or awaitJs is used. One test chains the house
 * list, password, link, SMS, image share and back actions, reusing the house list's ids in later
 * requests. The others check the raw project type in the launch intent, and that only the page's
 * own site loads in place while share thumbnails do not block the main thread.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.activity.VisitorInvitationActivity2;
import com.taldabex.qdingsmart.device.SessionManager;
import com.welvetec.opendoor.bean.QDProjectType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.net.URLEncoder;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visitor invitation page, opened from Home and driven by the H5 page's action URLs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitorInvitationTest {
    /**
     * The page's WebView, assigned by each test before act or awaitJs reads it.
     */
    private WebView web;

    /**
     * Offers the URL to the WebView client as a navigation and requires the client to claim it by
     * returning true, so the app handles the action instead of loading it; a false return fails
     * the test.
     */
    private void act(String url) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /** Waits for the app to call the page's function and returns the JSON argument it passed. */
    private JSONObject awaitJs(String function) throws Exception {
        String prefix = "javascript:" + function + "(";
        // Polls until the last loaded URL is a call to this function; an earlier call to a
        // different function does not end the wait.
        TestSupport.await(() -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
        String js = shadowOf(web).getLastLoadedUrl();
        // The argument runs from just after the opening parenthesis to the last closing one, so
        // parentheses inside the JSON do not cut it short: javascript:getHousePro({...}) yields
        // {...}.
        return new JSONObject(js.substring(prefix.length(), js.lastIndexOf(')')));
    }

    /**
     * Form-encodes the JSON so that it travels as a single query parameter value, with quotes and
     * braces escaped and spaces turned into plus signs.
     */
    private static String enc(JSONObject o) throws Exception {
        return URLEncoder.encode(o.toString(), "UTF-8");
    }

    @Test
    public void housesPasswordsLinkAndShares() throws Exception {
        assertTrue(Steps.signIn("13800000001", "123456"));

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_invitation).performClick();
        // Under Robolectric the click only records the start request, so the page is built from
        // that intent and receives Home's extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitorInvitationActivity2.class.getName(), intent.getComponent().getClassName());
        VisitorInvitationActivity2 page = Robolectric.buildActivity(VisitorInvitationActivity2.class, intent).setup().get();
        web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("APP_Visitor_Invitation_new"));

        // The page asks for the house list; the app hands it Home's user and rooms.
        act("qdzqvistoraction://HouseListPro");
        JSONObject houses = awaitJs("getHousePro");
        JSONArray rooms = houses.getJSONArray("room_array");
        // This resident has exactly two rooms, 7101 and 7301.
        assertEquals(2, rooms.length());
        // Numeric project types become the SDK's codes (7101: V2 community -> QC202, 7301: mixed -> MIX).
        for (int i = 0; i < 2; i++) {
            JSONObject room = rooms.getJSONObject(i);
            // Any room other than 7101 is expected to be mixed, and with two rooms that leaves
            // 7301.
            QDProjectType type = "7101".equals(room.getString("base_room_id")) ? QDProjectType.QC202 : QDProjectType.MIX;
            assertEquals(String.valueOf(type.getCode()), room.getString("project_type"));
        }
        // Times are sent in seconds, and the end time is one hour (3600 s) after the start.
        long now = System.currentTimeMillis() / 1000;

        // QC202 (V2 room 7101): the server's six-digit password comes back to the page.
        JSONObject req = new JSONObject().put("app_user_id", houses.getString("user_id")).put("room_id", "7101")
                .put("valid_num", 3).put("start_time", now).put("end_time", now + 3600).put("reason", "guest");
        act("qdzqvistoraction://QC202PasswordAction?QC202InvitationInfo=" + enc(req));
        JSONObject result = awaitJs("getQC202InvitationResult");
        assertEquals(0, result.getInt("code"));
        String pwd = result.getString("pwd");
        // The pattern accepts exactly six digits; the password is also passed as the failure
        // message.
        assertTrue(pwd, pwd.matches("\\d{6}"));

        // QC204 (V4 room 7301): the server's visitor link.
        req.remove("app_user_id");
        // The V4 request carries the numeric inner id in place of the outer app_user_id, so the
        // outer id is removed first; the count, times and reason are reused unchanged.
        req.put("inner_app_user_id", houses.getLong("inner_user_id")).put("room_id", "7301");
        act("qdzqvistoraction://QC204PasswordAction?QC204InvitationInfo=" + enc(req));
        result = awaitJs("getQC204InvitationResult");
        assertEquals(0, result.getInt("code"));
        // The link is built on the backend's own address, so it follows whichever server
        // TestSupport started.
        assertTrue(result.getString("visit_url").startsWith(TestSupport.backend().url() + "/qdh-sentry/visitor/"));

        // SMS share hands the text to an SMS app.
        act("qdzqvistoraction://AccessSMSShareAction?passInfo=" + URLEncoder.encode("密码 " + pwd, "UTF-8"));
        // The SMS action starts an activity rather than calling back into the page.
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("密码 " + pwd, sms.getStringExtra("sms_body"));

        // WeChat image share: the password card is filled and drawn, the request goes to the WeChat SDK.
        ShadowLog.clear();
        // The card's fields are plain text, and the password is the six digits returned above.
        JSONObject share = new JSONObject().put("roomName", "Block 1 101").put("validCount", "3")
                .put("validDate", "today").put("password", pwd);
        act("qdzqvistoraction://wxSharePwdAction?WxShareInfo=" + enc(share));
        String card = ((TextView) page.findViewById(R.id.tv_pwd)).getText().toString();
        // The card splits the six digits three and three, so 123456 is shown as "123 456".
        assertEquals(pwd.substring(0, 3) + " " + pwd.substring(3), card);
        assertTrue(((TextView) page.findViewById(R.id.info)).getText().toString().contains("Block 1 101"));
        // The log was cleared just before the share, so a MicroMsg-tagged entry can only come from
        // this request.
        assertNotNull(ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("MicroMsg")).findFirst().orElse(null));

        act("qdzqvistoraction://backAction");
        assertTrue(page.isFinishing());
    }

    /** A project type that is not all digits reaches the page unchanged. */
    @Test
    public void projectTypeWithLetters() {
        assertTrue(Steps.signIn("13800000001", "123456"));
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionManager.INSTANCE.getRoomList().get(0).setProject_type("1A");
        home.findViewById(R.id.btn_invitation).performClick();
        // The house list travels as a JSON string extra, and only its text is checked.
        String houses = shadowOf(home).getNextStartedActivity().getStringExtra("KEY_HOUSE_LIST");
        assertTrue(houses, houses.contains("\"project_type\":\"1A\""));
    }

    @Test
    public void keepsToItsOwnSiteAndSharesOffTheMainThread() throws Exception {
        // Starts the backend here because the page is built without Home or a sign-in.
        TestSupport.backend();
        web = Robolectric.buildActivity(VisitorInvitationActivity2.class).setup().get().findViewById(R.id.web_view);
        String own = shadowOf(web).getLastLoadedUrl();
        // A foreign host is claimed by the client but not loaded, so the last loaded URL stays the
        // page's own.
        act("https://elsewhere.example/page");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        // A path under the page's own URL is loaded in place.
        act(own + "/next");
        assertEquals(own + "/next", shadowOf(web).getLastLoadedUrl());

        // Web page share whose thumbnail server never answers: the main thread does not wait for it.
        ShadowLog.clear();
        // A bound port that never accepts: a connection can queue, but no reply ever arrives, so a
        // thumbnail fetch would hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            JSONObject share = new JSONObject().put("WxShareUrl", own)
                    .put("WxShareImageUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/thumb.png");
            long start = System.currentTimeMillis();
            act("qdzqvistoraction://wxShareAction?WxShareInfo=" + enc(share));
            // The action must return within one second even though the thumbnail never arrives.
            assertTrue(System.currentTimeMillis() - start < 1000);
        }
        // The share still shows up in the log afterwards, so it is carried out rather than
        // dropped.
        TestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("MicroMsg")));
    }
}
