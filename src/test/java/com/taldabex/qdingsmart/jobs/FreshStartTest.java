/*
 * Builds MainActivity with no sign-in beforehand and idles 500 ms so Home's delayed session check
 * can run. It then expects LoginActivity to be the next started activity and MainActivity to be
 * finishing.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;

import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher activity with no saved session sends the user to Login once Home's delayed check runs. */
@RunWith(RobolectricTestRunner.class)
public class FreshStartTest {
    @Test
    public void noSessionGoesToLogin() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500);
        // getNextStartedActivity returns null when nothing was started, so if the check has not
        // run yet this line throws instead of reporting a plain mismatch.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
