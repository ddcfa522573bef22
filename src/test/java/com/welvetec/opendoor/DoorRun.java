package com.welvetec.opendoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.repository.DeviceRepository;
import com.welvetec.sqldatabase.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.TestSupport;

/**
 * Shared by the door tests: the phone's Bluetooth, the SDK as the app creates it with a resident's
 * door list synced from the backend stand-in, looper time and the app's pass log.
 * The stand-in gives its seeded residents the outer ids 10001, 10002, ... in seed order:
 * 10001 = 13800000001 (V2 and V4 doors), 10002 = 13800000002 (V4 door QD4B00000002),
 * 10004 = 13800000009 (no rooms, so no doors).
 */
final class DoorRun {

    private DoorRun() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth on and Bluetooth LE supported, so openDoor takes the Bluetooth route. */
    static Application bluetoothOn() {
        Application app = app();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return app;
    }

    /** A new OpenDoorManager (as DoorAccessManager makes it) once the resident's listed doors (macs) are synced. */
    static OpenDoorManager syncedAs(String outerId, String... macs) {
        TestSupport.backend();
        OpenDoorManager manager = new OpenDoorManager(app());
        manager.syncDeviceFromServer(outerId, null);
        TestSupport.await(() -> {
            UserInfo user = UserInfoManager.getInstance().getUserInfoCopy();
            List<String> listed = new ArrayList<>();
            for (DeviceInfo device : DeviceRepository.getInstance().getDevices(outerId, -80, 0)) {
                listed.add(device.getMac());
            }
            return outerId.equals(user.getOuterAppUserId()) && user.getInnerAppUserIdV4() != 0
                    && listed.containsAll(Arrays.asList(macs));
        });
        return manager;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app's pass log rows for a door, each as "recordindex/passmethod/passresultcode". */
    static List<String> passLog(String mac) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseManager.getInstance().rawQuery2(
                "select recordindex, passmethod, passresultcode from userpasslog where devicemac = ?", new String[]{mac})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2));
            }
        }
        return rows;
    }
}
