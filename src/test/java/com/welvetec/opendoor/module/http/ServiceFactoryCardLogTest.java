package com.welvetec.opendoor.module.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvetec.opendoor.OpenDoorManager;
import com.welvetec.opendoor.module.http.api.ApiService;
import com.welvetec.sqldatabase.OpendoorRFCard.CardState;
import com.welvetec.sqldatabase.OpendoorRFCardLog;
import com.welvetec.sqldatabase.OpendoorRFCardLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.await;

/** commitRFCardStateOfList: pending card logs go out as one black/white list per door mac. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryCardLogTest {

    @Test
    public void pendingCardLogsAreGroupedByMac() throws Exception {
        new OpenDoorManager(RuntimeEnvironment.getApplication());
        OpendoorRFCardLogManager.getInstance().insertLogs(Arrays.asList(log("QD2A00000001", 1, CardState.CANCELED),
                log("QD2C00000003", 2, CardState.ACTIVIATED), log("QD2A00000001", 3, CardState.ACTIVIATED)));
        // The request is taken where it leaves ServiceFactory, in place of its one sender.
        AtomicReference<Object> sent = new AtomicReference<>();
        ApiService recorder = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("syncRFCardStateOfList")) {
                        sent.set(args[0]);
                    }
                    return null;
                });
        Field field = ServiceFactory.class.getDeclaredField("senders");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") List<ApiService> senders = (List<ApiService>) field.get(ServiceFactory.getInstance());
        senders.clear();
        senders.add(recorder);

        ServiceFactory.getInstance().uploadUserPassLogs("10001");
        await(() -> sent.get() != null);
        Map<String, String> groups = new HashMap<>();
        for (JsonElement e : new Gson().toJsonTree(sent.get()).getAsJsonObject().getAsJsonArray("operate_list")) {
            JsonObject op = e.getAsJsonObject();
            groups.merge(op.get("mac").getAsString(), op.get("black_card_no_list") + " " + op.get("white_card_no_list"),
                    (a, b) -> a + " | " + b);
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("QD2A00000001", "[1] [3]");
        expected.put("QD2C00000003", "[] [2]");
        assertEquals(expected, groups);
    }

    private static OpendoorRFCardLog log(String mac, long cardNo, CardState state) {
        OpendoorRFCardLog log = new OpendoorRFCardLog();
        log.setAppUserId("10001");
        log.setMac(mac);
        log.setCardNo(cardNo);
        log.setCardState(state);
        log.setCardTimestamp(1700000000L);
        log.setCreateTime(cardNo);
        return log;
    }
}
