/*
 * Seeds local state first: one pending V4 pass record, two card logs not yet uploaded, and a door
 * stored for user 10002. It then runs syncDeviceFromServer for 10001 and 10002 back to back and
 * checks what lands in the local tables and on the server. The sync runs asynchronously, so
 * results are polled with await over SQL rows. A later sync for 10001 shows the uploaded card logs
 * coming back as stored card entries with their states.
 */
package com.welvetec.opendoor;

import android.content.Context;

import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.repository.DeviceRepository;
import com.welvetec.qdaccess.QDPassRecordEntity;
import com.welvetec.sqldatabase.OpendoorRFCard.CardState;
import com.welvetec.sqldatabase.OpendoorRFCardLog;
import com.welvetec.sqldatabase.OpendoorRFCardLogManager;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;
import com.welvetec.sqldatabase.UserPassLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.await;
import static support.TestSupport.backend;
import static support.TestSupport.rows;

/** Home's door sync: OpenDoorManager.syncDeviceFromServer against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncDeviceFromServerTest {
    /** The stand-in numbers seeded accounts in seed order: 13800000001 (rooms 7101, 7301) is outer id 10001. */
    private static final String USER = "10001", OTHER_USER = "10002";

    @Test
    public void syncStoresDoorsRoomsAndCardListsAndUploadsPendingLogs() {
        BackendServer server = backend();
        Context context = RuntimeEnvironment.getApplication();
        OpenDoorManager manager = new OpenDoorManager(context);
        // A pass record under mac QD4C00000004 that starts out not uploaded, so the sync has to
        // send it.
        QDPassRecordEntity pass = new QDPassRecordEntity();
        pass.app_user_id = "30001";
        pass.create_time = "1700000000";
        pass.passby_method = "1";
        pass.record_index = "7";
        UserPassLogManager.getInstance().addPassRecords("QD4C00000004", Collections.singletonList(pass));
        // Two card logs, one for a V2 door and one for a V4 door, which stay marked not uploaded
        // until a sync sends them.
        OpendoorRFCardLogManager.getInstance().insertLogs(Arrays.asList(
                cardLog("QD2A00000001", 111L, CardState.CANCELED), cardLog("QD4C00000004", 222L, CardState.ACTIVIATED)));
        // A door stored for another user: a sync for that user clears it at once.
        DeviceRepository.getInstance().saveDoorInfos(OTHER_USER, "V4", Collections.singletonList(new UserDoorDeviceInfo(
                OTHER_USER, "V4", null, null, null, "QD4B00000002", "5", "-75", "-85", "4.0.2", null, null)));

        // Both calls return before their work is done, so every later check either waits with
        // await or sees state from before the sync.
        manager.syncDeviceFromServer(USER, null);
        manager.syncDeviceFromServer(OTHER_USER, null);
        // The second call returned while the first runs: the other user's door is still there.
        assertEquals(1, DeviceRepository.getInstance().getDevices(OTHER_USER, -80, 0).size());

        // Waits for three doors and two room rows for USER, with every pass log and card log
        // uploaded.
        await(() -> rows("select source||' '||mac from userbluetoothdeviceinfo where app_user_id=?", USER).size() == 3
                && rows("select id from userroomlocationinfo where app_user_id=?", USER).size() == 2
                && rows("select status from userpasslog where status<>'uploaded'").isEmpty()
                && rows("select id from OpendoorRFCardLog where is_upload=0").isEmpty());
        // source||' '||mac joins the two columns with a space, as in "V2 QD2A00000001"; the rows
        // are compared as sets because their order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("V2 QD2A00000001", "V2 QD2C00000003", "V4 QD4C00000004")), new HashSet<>(
                rows("select source||' '||mac from userbluetoothdeviceinfo where app_user_id=?", USER)));
        assertEquals(new HashSet<>(Arrays.asList("6301", "6303")), new HashSet<>(rows(
                "select project_group_build_unit_id from userroomlocationinfo where app_user_id=?", USER)));
        // Open-door targets take each door's own signal threshold.
        for (DeviceInfo device : DeviceRepository.getInstance().getDevices(USER, -80, 0)) {
            // The call passes -80, yet each device reports its own threshold: -90 for QD2 macs and
            // -85 for the others.
            assertEquals(device.getMac().startsWith("QD2") ? -90 : -85, device.getRssi());
        }
        await(() -> server.stored("pass_log_v2").size() == 1 && server.stored("pass_log_v4").size() == 1);
        assertEquals("QD4C00000004", server.stored("pass_log_v4").get(0).get("mac").getAsString());

        // The card logs reached the server; the next sync brings them back as black and white lists.
        new OpenDoorManager(context).syncDeviceFromServer(USER, null);
        // Polls until both card numbers are stored for USER.
        await(() -> rows("select card_no from OpendoorRFCard where app_user_id=?", USER).size() == 2);
        // card_state is stored as the enum's ordinal, and ordering by card_no puts 111 before 222.
        assertEquals(Arrays.asList("111 " + CardState.CANCELED.ordinal(), "222 " + CardState.ACTIVIATED.ordinal()),
                rows("select card_no||' '||card_state from OpendoorRFCard where app_user_id=? order by card_no", USER));
    }

    /**
     * Builds a card log for USER with a fixed card timestamp in seconds and a creation time in
     * milliseconds.
     */
    private static OpendoorRFCardLog cardLog(String mac, long cardNo, CardState state) {
        OpendoorRFCardLog log = new OpendoorRFCardLog();
        log.setAppUserId(USER);
        log.setMac(mac);
        log.setCardNo(cardNo);
        log.setCardState(state);
        log.setCardTimestamp(1700000000L);
        log.setCreateTime(System.currentTimeMillis());
        return log;
    }
}
