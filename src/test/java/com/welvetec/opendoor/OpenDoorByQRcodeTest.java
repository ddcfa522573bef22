package com.welvetec.opendoor;

import com.google.gson.JsonObject;
import com.welvetec.opendoor.bean.QDAccessResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendServer;

import static com.welvetec.opendoor.DoorRun.QR;
import static com.welvetec.opendoor.DoorRun.openByQr;
import static com.welvetec.opendoor.DoorRun.syncedAs;
import static org.junit.Assert.assertEquals;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/** OpenDoorManager.openDoorByQRcode: the server opens the scanned door for a user it serves. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorByQRcodeTest {

    @Test
    public void scannedDoorOpensOnlyForItsResidents() {
        BackendServer server = backend();
        // 13800000001 (rooms 7101, 7301), outer id 10001, inner 30001; Home's door sync stores the V4 id the request carries
        OpenDoorManager manager = syncedAs("10001");
        AtomicReference<QDAccessResult> invalid = new AtomicReference<>();
        manager.openDoorByQRcode(QR + "qd4c00000004", (mac, result) -> invalid.set(result));
        // Answered before the call returns: no request was made.
        assertEquals(QDAccessResult.ERROR_INVALID_QRCODE, invalid.get());

        assertEquals(QDAccessResult.OK, openByQr(manager, "QD4C00000004"));
        // The SDK times one open at a time: let this one's record finish before the next starts.
        await(() -> server.stored("time_cost_v4").size() == 1);
        assertEquals(QDAccessResult.ERROR_QRCODE_OPENDOOR_FAILURE, openByQr(manager, "QD4B00000002"));
        // Both passes are recorded with their result and the user's V4 id, and uploaded.
        Set<String> passes = new HashSet<>();
        await(() -> {
            for (JsonObject pass : server.stored("pass_log_v4")) {
                passes.add(pass.get("mac").getAsString() + " " + pass.get("pass_result_code").getAsInt() + " "
                        + pass.get("inner_app_user_id").getAsLong());
            }
            return passes.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList("QD4C00000004 0 30001", "QD4B00000002 1005 30001")), passes);
    }
}
