/*
 * Drives Bluetooth door opening from Home against a Door placed on the activity, using the
 * tv_status text to tell when each attempt has finished. The first test opens once, then sets
 * refuse so the next two clicks fail, and expects the second failure to show an ActionSheetDialog
 * room picker. Picking the V2 room must fill tv_pwd with a password and store a visitor request
 * spanning one day. The second test navigates away before the result's delayed return and checks
 * that Home is not finishing.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.app.Dialog;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.dialog.ActionSheetDialog;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.door.Door;
import support.TestSupport;

import static com.taldabex.qdingsmart.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.TestSupport.idle;

/** Open the door by Bluetooth from Home; two failures within a minute lead to an access password. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorJobTest {

    @Test
    public void opensThenFallsBackToAccessPassword() {
        Activity home = Steps.signedInHome("13800000001", 3);
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:66");
        door.place(home);

        home.findViewById(R.id.btn_ble_opendoor).performClick();
        TestSupport.await(() -> text(home, R.id.tv_status).equals(home.getString(R.string.door_open_succes)));
        assertEquals(1, door.passes.size());
        idle(1000); // the result screen returns to Home

        // From here every attempt is refused. Only about a second of idle passes between the two
        // failures, which keeps them inside the one-minute window.
        door.refuse = true;
        home.findViewById(R.id.btn_ble_opendoor).performClick();
        TestSupport.await(() -> text(home, R.id.tv_status).equals(home.getString(R.string.door_open_fail)));
        idle(1000);
        home.findViewById(R.id.btn_ble_opendoor).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // The room picker lists the rooms; the QC202 (V2) room gets a temporary access password.
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The room list order is not fixed, so the picker position is chosen by project_type: 0 if
        // the type "1" room comes first, otherwise 1.
        int qc202 = "1".equals(SessionManager.INSTANCE.getRoomList().get(0).getProject_type()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(qc202).itemView.performClick();
        // The pattern accepts three digits, two spaces, three digits and optionally two trailing
        // spaces, e.g. "123  456" or "123  456  ".
        TestSupport.await(() -> text(home, R.id.tv_pwd).matches("\\d{3}  \\d{3}(  )?"));
        // The password is asked for one day (the SDK sends seconds).
        List<JsonObject> asked = TestSupport.backend().stored("visitor");
        // The last stored visitor request is the one this pick sent; 86400 seconds is 24 × 3600.
        JsonObject last = asked.get(asked.size() - 1);
        assertEquals(86400, last.get("end_time").getAsLong() - last.get("start_time").getAsLong());
    }

    /** A screen opened over the result before its delayed return leaves Home open. */
    @Test
    public void screenOverTheResultKeepsHome() {
        Activity home = Steps.signedInHome("13800000001", 3);
        new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:66").place(home);
        home.findViewById(R.id.btn_ble_opendoor).performClick();
        TestSupport.await(() -> text(home, R.id.tv_status).equals(home.getString(R.string.door_open_succes)));
        // Navigating before the 1000 ms idle means the result's delayed return runs while another
        // screen is on top.
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.action_to_commonH5Fragment);
        idle(1000);
        assertFalse(home.isFinishing());
    }
}
