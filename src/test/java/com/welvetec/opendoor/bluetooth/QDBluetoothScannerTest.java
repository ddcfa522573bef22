/*
 * Tests that QDBluetoothScanner reports each door in range, including one placed after the scan
 * started, with its mac, rssi and address. It also checks that the scanner calls onScanStop once
 * after the 5000 ms duration, driven by moving the main looper's clock.
 */
package com.welvetec.opendoor.bluetooth;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.idle;

import android.app.Application;

import com.welvetec.opendoor.bean.ScanResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.door.Door;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class QDBluetoothScannerTest {

    @Test
    public void reportsEachDoorSeenThenStopsAfterTheDuration() {
        Application app = TestSupport.bluetoothOn();
        Door before = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:31");
        before.rssi = -60;
        before.place(app);
        List<String> events = new ArrayList<>();

        QDBluetoothScanner.getInstance().startScan(app, 5000, new QDBluetoothScanner.OnScanListener() {
            @Override
            public void onScanResult(ScanResult result) {
                events.add(result.mac + " " + result.rssi + " " + result.address);
            }

            @Override
            public void onScanStop() {
                events.add("stop");
            }
        });
        new Door(ProtocolVersion.V4, "QD4B00000002", "11:22:33:44:55:32").place(app);
        // At 4000 ms both doors have been reported and the 5000 ms duration has not yet run out,
        // so there is no stop yet.
        idle(4000);
        assertEquals(2, events.size());
        // Two more seconds pass the 5000 ms mark, which brings the single stop event.
        idle(2000);

        // The second door, whose rssi was never set, is expected at -50.
        assertEquals(Arrays.asList("QD2A00000001 -60 11:22:33:44:55:31", "QD4B00000002 -50 11:22:33:44:55:32", "stop"),
                events);
    }
}
