package com.taldabex.qdingsmart.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.device.SessionManager;
import com.taldabex.qdingsmart.dialog.ActionSheetDialog;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.door.Door;
import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: open the door by Bluetooth from Home; two failures within a minute lead to an access password. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorJobTest {

    /** Signs in phone (with rooms unless doors is 0), enables Bluetooth LE, starts Home and waits for its door sync. */
    static Activity signedInHome(String phone, int doors) {
        TestSupport.backend();
        AtomicBoolean done = new AtomicBoolean();
        SessionManager.INSTANCE.login(phone, "e10adc3949ba59abbe56e057f20f883e", r -> { done.set(true); return null; });
        TestSupport.await(done::get);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500); // Home checks the session, refreshes the rooms and syncs the doors
        TestSupport.await(() -> SessionManager.INSTANCE.getDeviceList("").size() == doors
                && SessionManager.INSTANCE.getRoomList().isEmpty() == (doors == 0));
        return home;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void opensThenFallsBackToAccessPassword() {
        Activity home = signedInHome("13800000001", 3);
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:66");
        door.place(home);

        home.findViewById(R.id.btn_ble_opendoor).performClick();
        TestSupport.await(() -> text(home, R.id.tv_status).equals(home.getString(R.string.door_open_succes)));
        assertEquals(1, door.passes.size());
        idle(1000); // the result screen returns to Home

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
        int qc202 = "1".equals(SessionManager.INSTANCE.getRoomList().get(0).getProject_type()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(qc202).itemView.performClick();
        TestSupport.await(() -> text(home, R.id.tv_pwd).matches("\\d{3}  \\d{3}"));

        // The split happens once, also when both halves are the same.
        Bundle args = new Bundle();
        args.putString("password", "121121");
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.accessPwdFragment, args);
        idle(0);
        assertEquals("121  121", text(home, R.id.tv_pwd));
    }
}
