/*
 * Checks the BLE device list and its test page with one test door placed in reach. The door
 * appears as a row under its name, and the row's test button opens the test page for that door.
 * Opening the door there must store one pass on it. A second test checks that a refused location
 * permission is not requested again when the list resumes.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.test.DeviceListActivity;
import com.taldabex.qdingsmart.activity.test.OpenDoorTestActivity;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stub.door.Door;
import support.TestSupport;

import static com.taldabex.qdingsmart.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idle;

/** The BLE device list shows the doors seen; its test button opens one on the test page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    @Test
    public void listsDoorAndOpensItFromTestPage() {
        Steps.signedInHome("13800000001", 3);
        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:66");
        door.place(list);
        RecyclerView rows = list.findViewById(R.id.id_recyclerview_vertical);
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 1);
        // Gives the list time to lay out, so the row's view holder exists before it is looked up.
        idle(100);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        assertEquals("QD2A00000001", text(list, R.id.tv_name));

        row.itemView.findViewById(R.id.btn_test).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OpenDoorTestActivity.class.getName(), intent.getComponent().getClassName());
        Activity test = Robolectric.buildActivity(OpenDoorTestActivity.class, intent).setup().get();
        assertEquals("QD2A00000001", text(test, R.id.tv_mac));
        test.findViewById(R.id.btn_open).performClick();
        // Waits for the page to show a result with code 0, then checks that the door stored
        // exactly one pass.
        TestSupport.await(() -> text(test, R.id.tv_result).startsWith("code: 0"));
        assertEquals(1, door.passes.size());
    }

    @Test
    public void deniedLocationIsNotAskedAgainOnResume() {
        ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        // Answers the recorded permission request with a denial, under request code 100.
        c.get().onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        c.pause().resume();
        // The same request object still being the last one shows that resuming asked for nothing
        // new.
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }
}
