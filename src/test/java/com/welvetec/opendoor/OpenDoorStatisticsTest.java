/*
 * Opens a V4 door by QR code twice, first with no active network and then with it restored. While
 * offline, the open's time-cost record stays in TimeCostRecordCache and nothing is uploaded. Once
 * the network is back, both records reach the server and the cache is emptied.
 */
package com.welvetec.opendoor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.executor.ExecutorManager;
import com.welvetec.statistics.TimeCostRecordCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.concurrent.atomic.AtomicBoolean;

import stub.backend.BackendServer;

import static com.welvetec.opendoor.DoorRun.openByQr;
import static com.welvetec.opendoor.DoorRun.syncedAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/** Time-cost records of finished opens: cached, uploaded while the network is up, the cache cleared on success. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorStatisticsTest {

    @Test
    public void timeCostRecordStaysCachedUntilAnUploadSucceeds() {
        BackendServer server = backend();
        OpenDoorManager manager = syncedAs("10001");
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later; setting the active network info to null makes the SDK
        // see no connection.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);

        assertEquals(QDAccessResult.OK, openByQr(manager, "QD4C00000004"));
        await(() -> TimeCostRecordCache.getInstance().getRecords().size() == 1);
        AtomicBoolean drained = new AtomicBoolean();
        // Runs a marker task on the SDK executor and waits for it, so work queued there earlier
        // gets its turn before the server is checked.
        ExecutorManager.getInstance().execute(() -> drained.set(true));
        await(drained::get);
        assertTrue(server.stored("time_cost_v4").isEmpty());

        network.setActiveNetworkInfo(connected);
        assertEquals(QDAccessResult.OK, openByQr(manager, "QD4C00000004"));
        // Two records are expected: the one cached while offline and the new one.
        await(() -> server.stored("time_cost_v4").size() == 2 && TimeCostRecordCache.getInstance().getRecords().isEmpty());
        for (JsonObject record : server.stored("time_cost_v4")) {
            assertEquals("QD4C00000004", record.get("machine_mac").getAsString());
            assertEquals(30001L, record.get("inner_app_user_id").getAsLong());
            assertTrue(record.getAsJsonObject("pass_time_cost").has("51"));
        }
    }
}
