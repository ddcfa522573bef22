package com.welvetec.opendoor;

import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.repository.DeviceRepository;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

/**
 * Shared by the door tests: the SDK as the app creates it with a resident's door list synced from the backend
 * stand-in, a door's QR code, and the app's pass log.
 * The stand-in gives its seeded residents the outer ids 10001, 10002, ... in seed order and inner ids 30001, ...:
 * 10001 = 13800000001 (V2 and V4 doors), 10002 = 13800000002 (V4 door QD4B00000002),
 * 10004 = 13800000009 (no rooms, so no doors).
 */
final class DoorRun {
    /** The door QR code's address, followed by the door's mac. */
    static final String QR = "https://portal.example/qdh-cloud-web/qdh-wx-mp/sentry/oauthBind?mac=";

    private DoorRun() {
    }

    /** A new OpenDoorManager (as DoorAccessManager makes it) once the resident's ids and listed doors (macs) are synced. */
    static OpenDoorManager syncedAs(String outerId, String... macs) {
        TestSupport.backend();
        OpenDoorManager manager = new OpenDoorManager(RuntimeEnvironment.getApplication());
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

    /** Opens the door of that mac by its QR code and waits for the result. */
    static QDAccessResult openByQr(OpenDoorManager manager, String mac) {
        AtomicReference<QDAccessResult> result = new AtomicReference<>();
        manager.openDoorByQRcode(QR + mac, (door, r) -> result.set(r));
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /** The app's pass log rows for a door, each as "recordindex/passmethod/passresultcode". */
    static List<String> passLog(String mac) {
        return TestSupport.rows("select recordindex, passmethod, passresultcode from userpasslog where devicemac = ?", mac);
    }
}
