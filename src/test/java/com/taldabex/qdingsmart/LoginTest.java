/*
 * Drives the login screen under Robolectric. submit fills the account and password fields and
 * clicks submit, and each test then uses await for the asynchronous outcome. The tests cover a
 * sign-in through to a Home screen that keeps the session, a refused password shown as a toast,
 * and the thread on which HttpClient delivers failed responses.
 */
package com.taldabex.qdingsmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.navigation.Navigation;

import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.device.LoginResult;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.network.ResponseCallback;
import com.taldabex.qdingsmart.network.http.client.HttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/** Sign in from the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Sets up the backend before each test, since every test here sends requests.
        backend();
    }

    private Activity submit(String phone, String pwd) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        // performClick returns true only when a click listener ran, so this proves the button is
        // wired.
        assertTrue(login.findViewById(R.id.submit).performClick());
        return login;
    }

    @Test
    public void signInLandsOnHomeWithSessionSaved() {
        Activity login = submit("13800000001", "123456");
        // Sign-in completes asynchronously, so wait until an activity start is queued before
        // taking it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13800000001", SessionManager.INSTANCE.getLoginResult().getAccount());
        String saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.taldabex.qdingsmart.prefs", Context.MODE_PRIVATE).getString("KEY_LOGIN_RESULT", "");
        // The session is persisted in shared preferences, and the saved value must contain the
        // token.
        assertTrue(saved, saved.contains(SessionManager.INSTANCE.getLoginResult().getToken()));
        await(() -> SessionManager.INSTANCE.getRoomList().size() == 2); // rooms 7101 and 7301

        // Home keeps the session: after its login check it stays and does not send the user to Login
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Advances the main looper by a second so Home's delayed login check runs before its
        // destination is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.id.action_home, Navigation.findNavController(main, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Activity login = submit("13800000001", "654321");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the client's prefix with the message the server put in its envelope.
        assertEquals("登录失败:手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void errorsOfRequestsStartedOnMainThreadArriveOnIt() throws Exception {
        // A 404, and a 200 whose body is no JSON envelope
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /page gets 200 with an HTML body and every other path gets 404, so both requests fail:
        // one by its status and one by parsing.
        server.createContext("/", ex -> {
            byte[] page = "<html></html>".getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/page") ? 200 : 404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        // Callbacks may run on another thread, so the list must accept concurrent adds.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        for (String path : new String[]{"/missing", "/page"}) {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            // The callback only records its thread; the requests are started from the test thread,
            // which is the main looper's thread.
            HttpClient.getInstance().post(url, null, new ResponseCallback<>(LoginResult.class, url, r -> {
                threads.add(Thread.currentThread());
                return null;
            }));
        }
        await(() -> threads.size() == 2);
        server.stop(0);
        Thread main = Looper.getMainLooper().getThread();
        // Both deliveries, the 404 and the unparsable 200, must arrive on the main thread.
        assertEquals(Arrays.asList(main, main), threads);
    }
}
