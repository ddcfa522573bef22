package com.welvetec.opendoor;

import com.google.gson.JsonObject;
import com.welvetec.opendoor.bean.QDAccessResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/** OpenDoorManager.openDoorByQRcode: the server opens the scanned door for a user it serves. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorByQRcodeTest {
    /** The door QR code's address; the stand-in's 13800000001 (rooms 7101, 7301) is outer id 10001, inner 30001. */
    static final String QR = "https://portal.example/qdh-cloud-web/qdh-wx-mp/sentry/oauthBind?mac=";

    @Test
    public void scannedDoorOpensOnlyForItsResidents() {
        BackendServer server = backend();
        OpenDoorManager manager = signedIn();
        AtomicReference<QDAccessResult> invalid = new AtomicReference<>();
        manager.openDoorByQRcode(QR + "qd4c00000004", (mac, result) -> invalid.set(result));
        // Answered before the call returns: no request was made.
        assertEquals(QDAccessResult.ERROR_INVALID_QRCODE, invalid.get());

        assertEquals(QDAccessResult.OK, open(manager, "QD4C00000004"));
        // The SDK times one open at a time: let this one's record finish before the next starts.
        await(() -> server.stored("time_cost_v4").size() == 1);
        assertEquals(QDAccessResult.ERROR_QRCODE_OPENDOOR_FAILURE, open(manager, "QD4B00000002"));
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

    /** A manager after Home's door sync, which stores the user's V4 id the QR request carries. */
    static OpenDoorManager signedIn() {
        OpenDoorManager manager = new OpenDoorManager(RuntimeEnvironment.getApplication());
        manager.syncDeviceFromServer("10001", null);
        await(() -> UserInfoManager.getInstance().getUserInfoCopy().getInnerAppUserIdV4() == 30001L);
        return manager;
    }

    static QDAccessResult open(OpenDoorManager manager, String mac) {
        AtomicReference<QDAccessResult> result = new AtomicReference<>();
        manager.openDoorByQRcode(QR + mac, (door, r) -> result.set(r));
        await(() -> result.get() != null);
        return result.get();
    }
}
