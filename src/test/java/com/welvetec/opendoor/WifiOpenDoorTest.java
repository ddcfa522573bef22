/*
 * Tests OpenDoorManager opening a door over Wi-Fi, against a stub Door that places its network in
 * the Robolectric application while Bluetooth is left off. Results from the open callback collect
 * in a list that the assertions read afterwards. One case waits for the pass to appear in the
 * app's log. The other expects a connect timeout when the door stays silent.
 */
package com.welvetec.opendoor;

import static com.welvetec.opendoor.DoorRun.passLog;
import static com.welvetec.opendoor.DoorRun.syncedAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.idle;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.door.Door;
import support.TestSupport;

/** The Wi-Fi route of opening, taken on phones without Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class WifiOpenDoorTest {

    /**
     * A copy-on-write list, so the callback can append from any thread while the test thread reads
     * it.
     */
    private final List<QDAccessResult> results = new CopyOnWriteArrayList<>();

    @Test
    public void phoneWithoutBluetoothLeOpensOverTheDoorsNetwork() throws IOException {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:11");
        door.placeWifi(RuntimeEnvironment.getApplication());
        try {
            // No TestSupport.bluetoothOn() call is made, so openDoor is expected to take the Wi-Fi
            // route.
            manager.openDoor((mac, result) -> results.add(result));
            idle(1000); // the phone joins the door's network
            // the pass in the app's log: Wi-Fi, result 0
            TestSupport.await(() -> passLog("QD2A00000001").contains("null/1/0"));
        } finally {
            // Closing in finally releases the door even when the await fails.
            door.close();
        }
        assertEquals(Collections.singletonList(QDAccessResult.OK), results);
        assertEquals(1, door.passes.size());
        // The door's own record must carry "1" in its fourth comma-separated field. The record
        // itself serves as the failure message.
        assertTrue(door.passes.get(0), door.passes.get(0).split(",")[3].equals("1"));
    }

    @Test
    public void networkThatNeverComesUpTimesOut() throws IOException {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:12");
        // With silent set, the door never answers, and the test expects only a connect timeout.
        door.silent = true;
        door.placeWifi(RuntimeEnvironment.getApplication());

        manager.wifiOpenDoor((mac, result) -> results.add(result));
        // Eleven seconds of looper time must be enough for the timeout to fire exactly once.
        idle(11000);

        assertEquals(Collections.singletonList(QDAccessResult.ERROR_CONNECT_WIFI_TIMEOUT), results);
    }
}
