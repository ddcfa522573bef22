/*
 * Signs in a resident with three doors, then empties the stored doors and the session's room list
 * and drives Home's SwipeRefreshLayout with synthetic touch events. The layout only calls its
 * refresh listener when the spinner animation ends, so the test reads the private mListener field
 * and calls onRefresh itself. It then waits until refreshing stops and three doors are stored.
 * Finally it compares the refetched room ids and the sorted door MACs with fixed strings.
 */
package com.taldabex.qdingsmart.jobs;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.model.RoomLocation;
import com.welvetec.opendoor.repository.DeviceRepository;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;
import com.welvetec.sqldatabase.UserDoorDeviceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signed in, Home's pull-to-refresh fetches the rooms and syncs the user's doors into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class HomeRefreshTest {
    /**
     * Set from the login result inside the test before doorMacs is first called; doorMacs reads it
     * from within the await condition.
     */
    private static String user;

    /**
     * A TreeSet makes toString sorted and duplicate-free, giving the stable order the final
     * assertion compares against.
     */
    private static Set<String> doorMacs() {
        Set<String> macs = new TreeSet<>();
        for (UserDoorDeviceInfo d : UserDoorDeviceInfoManager.getInstance().getUserDoorDeviceInfo(user)) {
            macs.add(d.getDeviceMAC());
        }
        return macs;
    }

    private static void drag(SwipeRefreshLayout swipe, int action, float y) {
        // Down time 0 and the current uptime as event time. x is the layout's horizontal centre,
        // so only y differs between the calls.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, swipe.getWidth() / 2f, y, 0);
        swipe.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullRefreshesRoomsAndDoors() throws Exception {
        MainActivity a = Steps.signedInHome("13800000001", 3);
        user = SessionManager.INSTANCE.getLoginResult().getApp_user_id();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) Steps.screen(a).getView();
        // Home's startup refresh has to be over before the data is cleared, or its results could
        // refill what the pull is meant to refetch.
        TestSupport.await(() -> !swipe.isRefreshing());

        // With both stores empty, the final rooms and doors can only have come from the
        // pull-triggered refresh.
        DeviceRepository.getInstance().clearDevices(user);
        SessionManager.INSTANCE.setRoomList(Collections.emptyList());
        drag(swipe, MotionEvent.ACTION_DOWN, 10);
        // Moves to 40 and then 600 pixels, far enough for the release to leave the layout
        // refreshing, as checked right after.
        for (int y : new int[]{40, 600}) {
            drag(swipe, MotionEvent.ACTION_MOVE, y);
        }
        drag(swipe, MotionEvent.ACTION_UP, 600);
        assertTrue(swipe.isRefreshing());
        // The layout tells its listener at the end of the spinner's view animation, which Robolectric never ends.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both conditions are needed: the spinner stopping and the door sync filling all three
        // MACs can finish at different times.
        TestSupport.await(() -> !swipe.isRefreshing() && doorMacs().size() == 3);
        Set<String> rooms = new TreeSet<>();
        for (RoomLocation r : SessionManager.INSTANCE.getRoomList()) {
            rooms.add(r.getBase_room_id());
        }
        assertEquals("[7101, 7301]", rooms.toString());
        assertEquals("[QD2A00000001, QD2C00000003, QD4C00000004]", doorMacs().toString());
    }
}
