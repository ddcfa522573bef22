/*
 * Tests three behaviours of the SDK's HTTP layer: how pending card logs are grouped per door mac,
 * how a log's card timestamp is stored, and how a connection is reused after an error reply. The
 * grouping test puts a java.lang.reflect.Proxy recorder into ServiceFactory's private senders list
 * through reflection, so the upload request is captured instead of sent. The connection test runs
 * its own HttpServer answering 500 and points backend.url at it for the duration.
 */
package com.welvetec.opendoor.module.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.welvetec.opendoor.OpenDoorManager;
import com.welvetec.opendoor.module.http.api.ApiService;
import com.welvetec.opendoor.module.http.api.ApiServiceImpl;
import com.welvetec.opendoor.module.http.api.ResponseCallback;
import com.welvetec.opendoor.module.http.invite.OuterUserRequest;
import com.welvetec.sqldatabase.OpendoorRFCard.CardState;
import com.welvetec.sqldatabase.OpendoorRFCardLog;
import com.welvetec.sqldatabase.OpendoorRFCardLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.await;

/**
 * commitRFCardStateOfList: pending card logs go out as one black/white list per door mac; logs read back whole;
 * an error reply frees its connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryCardLogTest {

    @Test
    public void pendingCardLogsAreGroupedByMac() throws Exception {
        new OpenDoorManager(RuntimeEnvironment.getApplication());
        // Three pending logs for user 10001: card 1 canceled and card 3 activated on QD2A00000001,
        // card 2 activated on QD2C00000003. The expected groups put canceled cards on the black
        // list and activated ones on the white list.
        OpendoorRFCardLogManager.getInstance().insertLogs(Arrays.asList(log("QD2A00000001", 1, CardState.CANCELED),
                log("QD2C00000003", 2, CardState.ACTIVIATED), log("QD2A00000001", 3, CardState.ACTIVIATED)));
        // The request is taken where it leaves ServiceFactory, in place of its one sender.
        AtomicReference<Object> sent = new AtomicReference<>();
        // Every proxied method returns null. Only syncRFCardStateOfList is recorded, and only its
        // first argument.
        ApiService recorder = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("syncRFCardStateOfList")) {
                        sent.set(args[0]);
                    }
                    return null;
                });
        // The field is looked up by its private name, so renaming senders in ServiceFactory breaks
        // this test.
        Field field = ServiceFactory.class.getDeclaredField("senders");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") List<ApiService> senders = (List<ApiService>) field.get(ServiceFactory.getInstance());
        // Clearing first makes the recorder the list's only sender.
        senders.clear();
        senders.add(recorder);

        ServiceFactory.getInstance().uploadUserPassLogs("10001");
        // await runs the main looper until the request has been recorded.
        await(() -> sent.get() != null);
        Map<String, String> groups = new HashMap<>();
        // Gson serialises the captured request, so the JSON names read here must match the
        // request's serialised field names. merge joins a repeated mac with " | ", so a mac split
        // over two entries would fail the equality below.
        for (JsonElement e : new Gson().toJsonTree(sent.get()).getAsJsonObject().getAsJsonArray("operate_list")) {
            JsonObject op = e.getAsJsonObject();
            groups.merge(op.get("mac").getAsString(), op.get("black_card_no_list") + " " + op.get("white_card_no_list"),
                    (a, b) -> a + " | " + b);
        }
        Map<String, String> expected = new HashMap<>();
        // "[1] [3]" is the JSON text of the two arrays. For QD2C00000003 the black list must be
        // present but empty ("[]"); a missing field would show up as "null".
        expected.put("QD2A00000001", "[1] [3]");
        expected.put("QD2C00000003", "[] [2]");
        assertEquals(expected, groups);
    }

    @Test
    public void pendingCardLogsAreReadWithTheirCardTimestamp() {
        new OpenDoorManager(RuntimeEnvironment.getApplication());
        OpendoorRFCardLogManager.getInstance().insertLogs(Arrays.asList(log("QD2B00000002", 4, CardState.ACTIVIATED)));
        // The pending-log query must return the 1700000000 card timestamp that log() set.
        assertEquals(Long.valueOf(1700000000L),
                OpendoorRFCardLogManager.getInstance().getLogsByState("10001", false, 10).get(0).getCardTimestamp());
    }

    @Test
    public void aNon2xxReplyGivesItsConnectionBackForTheNextRequest() throws Exception {
        // A server answering 500 that notes the client port, hence the connection, of each request.
        Set<Integer> ports = ConcurrentHashMap.newKeySet();
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The client's port identifies its TCP connection, so the same port on both requests
            // means one reused connection.
            ports.add(ex.getRemoteAddress().getPort());
            // The request body is read fully before the reply is sent.
            ex.getRequestBody().readAllBytes();
            // The 5 declared here is the length of "error", the body written next.
            ex.sendResponseHeaders(500, 5);
            ex.getResponseBody().write("error".getBytes());
            ex.close();
        });
        server.start();
        // The previous value, or an empty string if the property was unset, is put back in
        // finally.
        String saved = System.getProperty("backend.url", "");
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
        AtomicInteger errors = new AtomicInteger();
        // The proxy callback only counts onError calls.
        ResponseCallback callback = (ResponseCallback) Proxy.newProxyInstance(ResponseCallback.class.getClassLoader(),
                new Class<?>[]{ResponseCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) {
                        errors.incrementAndGet();
                    }
                    return null;
                });
        try {
            for (int i = 1; i <= 2; i++) {
                new ApiServiceImpl().getInnerUserIdV4(new OuterUserRequest("10001"), callback);
                // An effectively final copy of i is needed for the lambda.
                int sent = i;
                // Waiting for the i-th error before the next loop means the second request goes
                // out only after the first error has been delivered.
                await(() -> errors.get() == sent);
            }
        } finally {
            System.setProperty("backend.url", saved);
            server.stop(0);
        }
        // A single client port means the second request went over the connection the first one
        // used.
        assertEquals(1, ports.size());
    }

    private static OpendoorRFCardLog log(String mac, long cardNo, CardState state) {
        OpendoorRFCardLog log = new OpendoorRFCardLog();
        log.setAppUserId("10001");
        log.setMac(mac);
        log.setCardNo(cardNo);
        log.setCardState(state);
        log.setCardTimestamp(1700000000L);
        // The create time takes the card number, so each log gets a distinct value: 1, 2 and 3 in
        // the grouping test.
        log.setCreateTime(cardNo);
        return log;
    }
}
