package com.welvetec.opendoor;

import static com.welvetec.opendoor.DoorRun.passLog;
import static com.welvetec.opendoor.DoorRun.syncedAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.idle;

import android.app.Application;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.door.Door;
import support.TestSupport;

/** OpenDoorManager.openDoor on a phone with Bluetooth LE, against the door stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleOpenDoorTest {

    private final List<String> macs = new CopyOnWriteArrayList<>();
    private final List<QDAccessResult> results = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.bluetoothOn();
    }

    private void openDoor(OpenDoorManager manager) {
        manager.openDoor((mac, result) -> {
            macs.add(mac);
            results.add(result);
        });
    }

    @Test
    public void listedDoorOpensAndThePassIsStored() {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        Door door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:01");
        door.place(app);

        openDoor(manager);
        idle(1000);

        assertEquals(Collections.singletonList(QDAccessResult.OK), results);
        assertEquals("QD2A00000001", macs.get(0));
        assertEquals(1, door.passes.size());
        // the pass: Bluetooth, result 0
        assertTrue(passLog("QD2A00000001").toString(), passLog("QD2A00000001").contains("null/0/0"));
    }

    /** After the scan time: nothing seen, then only a door not listed, then also a listed door too weak. */
    @Test
    public void scanTimeoutTellsWhatTheScanSaw() {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        openDoor(manager);
        idle(11000);
        new Door(ProtocolVersion.V2, "QD2A99999999", "11:22:33:44:55:02").place(app);
        openDoor(manager);
        idle(11000);
        Door weak = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:03");
        weak.rssi = -95; // the list accepts -90 or better
        weak.place(app);
        openDoor(manager);
        idle(11000);

        assertEquals(Arrays.asList(QDAccessResult.ERROR_NO_FIND_DEVICE,
                QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE, QDAccessResult.ERROR_TOO_FAR_DEVICE), results);
        assertTrue(weak.passes.isEmpty());
    }

    @Test
    public void refusingV2DoorFails() {
        // another door than the success case's: the app's pass log outlives a test method
        OpenDoorManager manager = syncedAs("10001", "QD2C00000003");
        Door door = new Door(ProtocolVersion.V2, "QD2C00000003", "11:22:33:44:55:04");
        door.refuse = true;
        door.place(app);

        openDoor(manager);
        idle(6000);

        assertEquals(Collections.singletonList(QDAccessResult.ERROR_OPEN_DOOR_FAILURE), results);
        assertTrue(door.passes.isEmpty());
    }

    @Test
    public void residentWithoutDoorsGetsNoDeviceList() {
        OpenDoorManager manager = syncedAs("10004");
        openDoor(manager);

        assertEquals(Collections.singletonList(QDAccessResult.ERROR_BLEDEVICE_NULL), results);
        assertEquals("", macs.get(0));
    }

    /** A V4 door also opens through the server: its refusal is held back and only the server's OK reaches the caller. */
    @Test
    public void v4DoorAlsoOpensThroughTheServer() {
        OpenDoorManager manager = syncedAs("10002", "QD4B00000002");
        Door door = new Door(ProtocolVersion.V4, "QD4B00000002", "11:22:33:44:55:05");
        door.refuse = true;
        door.place(app);

        openDoor(manager);
        // the network open's record: type code 14, result 0
        TestSupport.await(() -> passLog("QD4B00000002").contains("null/14/0"));
        idle(6000);

        assertEquals(Collections.singletonList(QDAccessResult.OK), results);
        assertEquals("QD4B00000002", macs.get(0));
        assertTrue(door.passes.isEmpty());
    }
}
