/*
 * Opens each listed activity with an intent carrying a mac extra and checks that it builds a
 * window. For activities hosting a navigation graph, it navigates to every fragment destination of
 * that graph in turn. A destination counts as opened when the listener saw it, even if it is no
 * longer current, and exactly four hosts are required.
 */
package com.taldabex.qdingsmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;

import com.taldabex.qdingsmart.activity.LoginActivity;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.activity.OpendoorShortcutActivity;
import com.taldabex.qdingsmart.activity.ScanQrcodeActivity;
import com.taldabex.qdingsmart.activity.StandaloneActiveCardActivity;
import com.taldabex.qdingsmart.activity.VisitorInvitationActivity2;
import com.taldabex.qdingsmart.activity.test.DeviceListActivity;
import com.taldabex.qdingsmart.activity.test.OpenDoorTestActivity;
import com.taldabex.qdingsmart.wxshare.VisitorInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.backend;

/** Every activity starts and every fragment destination of each graph opens with its resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() {
        backend();
        Class<?>[] activities = {MainActivity.class, LoginActivity.class, OpendoorShortcutActivity.class,
                StandaloneActiveCardActivity.class, ScanQrcodeActivity.class, VisitorInvitationActivity.class,
                VisitorInvitationActivity2.class, DeviceListActivity.class, OpenDoorTestActivity.class};
        int graphs = 0;
        for (Class<?> cls : activities) {
            // Every activity gets the same mac extra, so the screens that read one start with a
            // door name.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("mac", "QD2A00000001");
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
            assertNotNull(cls.getName(), activity.getWindow().getDecorView());
            // Activities without a nav host are only checked for starting.
            if (activity.findViewById(R.id.nav_host_fragment) == null) continue;
            graphs++;
            NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
            List<Integer> reached = new ArrayList<>();
            nav.addOnDestinationChangedListener((c, dest, args) -> reached.add(dest.getId()));
            List<NavDestination> fragments = new ArrayList<>();
            // Iterating the graph yields its direct child destinations; only fragment destinations
            // are visited, not activities or nested graphs.
            for (NavDestination d : nav.getGraph()) {
                if (d instanceof FragmentNavigator.Destination) fragments.add(d);
            }
            for (NavDestination d : fragments) {
                nav.navigate(d.getId());
                // Idling the main looper lets the fragment transaction, and any work it posts, run
                // before the check.
                shadowOf(Looper.getMainLooper()).idle();
                // a screen may move on by itself (e.g. a refused server list shows the result screen)
                assertTrue(d.getDisplayName(), reached.contains(d.getId()));
            }
        }
        // Exactly four listed activities must host a graph, so an activity that lost its
        // nav_host_fragment fails here.
        assertEquals(4, graphs);
    }
}
