/*
 * Tests OpenDoorManager's visitor calls (password, link, union info) and checkProjectType against
 * the local backend that setUp starts. Each visitor call reports through a four-argument callback,
 * and result() turns it into the list [project type, password, url, message]. result() gets that
 * list by running the main looper until the callback fires. Each case depends on two things:
 * whether the room belongs to the user, and the type of the room's community. A password is
 * refused in a QC204 community and a link in a QC202 one.
 */
package com.welvetec.opendoor;

import com.welvetec.opendoor.bean.QDDataSource;
import com.welvetec.opendoor.bean.QDProjectType;
import com.welvetec.opendoor.callback.IGetVisitorInfoCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.backend;

/**
 * Visitor passwords and links and the project type, answered by the backend stand-in. Its seeded accounts are
 * numbered in seed order: outer ids 10001 (rooms 7101 of a QC202 community, 7301 of a mixed one), 10002 (room
 * 7201, QC204), 10003 (room 7101), 10004 (no room); inner ids are 30001.. in the same order.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorInfoTest {
    /**
     * A fixed one-hour visit window: END − BEGIN = 3 600 000 ms.
     */
    private static final long BEGIN = 1700000000000L, END = BEGIN + 3600000L;
    private OpenDoorManager manager;

    @Before
    public void setUp() {
        // The server starts once per JVM and sets backend.url before the manager below is built.
        // Its records, such as issued visitor passwords, carry over from one test to the next.
        backend();
        manager = new OpenDoorManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void visitorPasswordForOwnRoomOfQc202Community() {
        // User 10001 owns room 7101 in a QC202 community. It gets a six-digit password and a null
        // url, because such a community gives no link.
        List<Object> ok = result(cb -> manager.getVisitorPassword("10001", "7101", 1, BEGIN, END, "guest", cb));
        assertEquals(QDProjectType.QC202, ok.get(0));
        assertTrue(((String) ok.get(1)).matches("\\d{6}"));
        assertNull(ok.get(2));
        // Room 7201 belongs to 10002, not 10001, so the room check fails and the message is the
        // fourth element.
        assertEquals("无此房间权限",
                result(cb -> manager.getVisitorPassword("10001", "7201", 1, BEGIN, END, "guest", cb)).get(3));
        // 10002 does own 7201, but its QC204 community refuses passwords, so the password is null
        // and the refusal message comes back.
        List<Object> refused = result(cb -> manager.getVisitorPassword("10002", "7201", 1, BEGIN, END, "guest", cb));
        assertNull(refused.get(1));
        assertEquals("该小区不支持此访客方式", refused.get(3));
    }

    @Test
    public void visitorLinkByOuterOrInnerUserId() {
        // The String overload takes the outer user id. The long overload below takes the inner id,
        // and 30002 is 10002's inner id.
        List<Object> byOuter = result(cb -> manager.getVisitorLinkUrl("10002", "7201", 1, BEGIN, END, "guest",
                QDDataSource.TALDABEX_SHENZHEN, cb));
        assertEquals(QDProjectType.QC204, byOuter.get(0));
        // The link is the backend's base url, then /qdh-sentry/visitor/, then a UUID with its
        // dashes removed, which is 32 hex characters and so matches \w{32}.
        assertTrue(((String) byOuter.get(2)).matches("http://127\\.0\\.0\\.1:\\d+/qdh-sentry/visitor/\\w{32}"));
        List<Object> byInner = result(cb -> manager.getVisitorLinkUrl(30002L, "7201", 1, BEGIN, END, "guest",
                QDDataSource.TALDABEX_SHENZHEN, cb));
        assertTrue(((String) byInner.get(2)).startsWith("http://"));
        // 30003 is 10003, whose room 7101 lies in a QC202 community, so the link is refused. The
        // callback still reports QC204 as the type, as it does for the unknown user below.
        assertEquals(Arrays.asList(QDProjectType.QC204, null, null, "该小区不支持此访客方式"), result(cb ->
                manager.getVisitorLinkUrl(30003L, "7101", 1, BEGIN, END, "guest", QDDataSource.TALDABEX_SHENZHEN, cb)));
        // An unknown user fails at the inner-id lookup, and its message reaches the callback.
        assertEquals(Arrays.asList(QDProjectType.QC204, null, null, "用户不存在"), result(cb ->
                manager.getVisitorLinkUrl("99999", "7201", 1, BEGIN, END, "guest", QDDataSource.TALDABEX_SHENZHEN, cb)));
    }

    @Test
    public void unionInfoFollowsTheRoomsProjectType() {
        // Room 7301 lies in a mixed community, so one call yields both a six-digit password and a
        // link, with type MIX.
        List<Object> mixed = result(cb -> manager.getVisitorUnionInfo("10001", "7301", 1, BEGIN, END, "guest", cb));
        assertEquals(QDProjectType.MIX, mixed.get(0));
        assertTrue(((String) mixed.get(1)).matches("\\d{6}"));
        assertTrue(((String) mixed.get(2)).startsWith("http://"));
        // In 10003's QC202 room only the password is issued, so the url is null.
        List<Object> qc202 = result(cb -> manager.getVisitorUnionInfo("10003", "7101", 1, BEGIN, END, "guest", cb));
        assertEquals(QDProjectType.QC202, qc202.get(0));
        assertNull(qc202.get(2));
        // 7301 is not one of 10003's rooms, and on that failure the type reported is UNKNOWN.
        assertEquals(Arrays.asList(QDProjectType.UNKNOWN, null, null, "无此房间权限"),
                result(cb -> manager.getVisitorUnionInfo("10003", "7301", 1, BEGIN, END, "guest", cb)));
    }

    @Test
    public void projectTypeOfTheUsersRooms() {
        // 10001 has rooms in a QC202 and a mixed community. The backend answers "3" when a user's
        // room types differ, which gives MIX. 10004 has no room, so the lookup fails and gives
        // UNKNOWN.
        assertEquals(QDProjectType.MIX, projectType("10001"));
        assertEquals(QDProjectType.QC204, projectType("10002"));
        assertEquals(QDProjectType.UNKNOWN, projectType("10004"));
    }

    private QDProjectType projectType(String outerAppUserId) {
        // The wait ends only on a non-null type, so a callback delivering null would run into
        // await's 20 s AssertionError.
        AtomicReference<QDProjectType> type = new AtomicReference<>();
        manager.checkProjectType(outerAppUserId, type::set);
        await(() -> type.get() != null);
        return type.get();
    }

    /** Runs the call and waits for its callback's four arguments. */
    private static List<Object> result(Consumer<IGetVisitorInfoCallback> call) {
        AtomicReference<List<Object>> result = new AtomicReference<>();
        // Arrays.asList keeps null elements, so absent password, url or message stay in place. A
        // later second call of the callback would replace the recorded list.
        call.accept((type, password, url, msg) -> result.set(Arrays.asList(type, password, url, msg)));
        await(() -> result.get() != null);
        return result.get();
    }
}
