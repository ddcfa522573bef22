/*
 * Runs card read, card write and standalone card jobs against one V2 door placed before each test.
 * Each callback is recorded as text in results, so the order of outcomes can be compared as a
 * single list. The idle waits between calls decide whether a card is at the reader when the door
 * is asked and whether a timeout has passed. The Door object's holdCard, cards, written and silent
 * members model the card at the reader, the door's card list, the data written per card and a door
 * that gives no reply.
 */
package com.welvetec.opendoor;

import static com.welvetec.opendoor.DoorRun.syncedAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.idle;

import android.app.Application;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;
import com.welvetec.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.opendoor.callback.IReadCardCallback;
import com.welvetec.opendoor.callback.IStandaloneCardCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stub.door.Door;
import support.TestSupport;

/** Card jobs over Bluetooth: the door's card list and reader, played by the door stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorCardTest {

    /**
     * Holds callbacks as text such as "request", "OK:42" or "1:OK:5", in arrival order, with a new
     * list for each test method.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private Door door;

    @Before
    public void setUp() {
        app = TestSupport.bluetoothOn();
        // The mac matches a door synced for resident 10001, so managers from syncedAs find it.
        door = new Door(ProtocolVersion.V2, "QD2A00000001", "11:22:33:44:55:21");
        door.place(app);
    }

    @Test
    public void readCardTimesOutWithoutACardThenReadsTheHeldCard() {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        IReadCardCallback callback = new IReadCardCallback() {
            @Override
            public void onRequestReadCard() {
                results.add("request");
            }

            @Override
            public void onReadCardResult(QDAccessResult result, String data) {
                results.add(result + ":" + data);
            }
        };
        // No card is held yet, so this read reports the request and then, after 6000 ms, a timeout
        // with empty data.
        manager.readCard(10000, callback);
        idle(6000); // the reply wait is half the timeout
        // Card 42 is held only after the first read has timed out, so only the second read sees
        // it.
        door.holdCard(42L);
        manager.readCard(10000, callback);
        idle(1000);

        // Reading a card does not add it to the door's list.
        assertEquals(Arrays.asList("request", "READ_CARD_RESULT_TIMEOUT:", "request", "OK:42"), results);
        assertTrue(door.cards.isEmpty());
    }

    @Test
    public void writeCardWritesTheNextCardUnlessCancelledAndTimesOutOnASilentDoor() {
        OpenDoorManager manager = syncedAs("10001", "QD2A00000001");
        // A mutable copy, because writeCard takes a HashMap; the door stores each entry as
        // key=value followed by a newline.
        HashMap<String, String> config = new HashMap<>(Collections.singletonMap("validity", "20301231"));
        manager.writeCard(config, 10000, (result, data) -> results.add(result + ":" + data));
        idle(1000); // the door waits for a card
        // Cancelled while the door still waits, so the card held afterwards is not written, and
        // the callback reports WRITE_CARD_FAIL with empty data.
        manager.cancelWriteCard();
        idle(1000);
        door.holdCard(7L);
        assertEquals(Collections.singletonList("WRITE_CARD_FAIL:"), results);
        assertTrue(door.cards.isEmpty());

        // Card 7 is still at the reader, so this write takes it within one second.
        manager.writeCard(config, 10000, (result, data) -> results.add(result + ":" + data));
        idle(1000);
        assertEquals("OK:7", results.get(1));
        assertEquals(Collections.singletonList(7L), door.cards);
        assertEquals("validity=20301231\n", door.written.get(7L));

        // The door stops replying, so a 10000 ms write ends with a receive timeout within 11000 ms
        // of idle.
        door.silent = true;
        manager.writeCard(config, 10000, (result, data) -> results.add(result + ":" + data));
        idle(11000);
        assertEquals("ERROR_RECEIVE_DATA_TIMEOUT:", results.get(2));
    }

    @Test
    public void standaloneCardReadsThenAddsAndDeletesCards() {
        // No resident is synced here, because the bundle names its door by mac.
        OpenDoorManager manager = new OpenDoorManager(app);
        IStandaloneCardCallback callback = (operation, result, cardNo) -> results.add(operation + ":" + result + ":" + cardNo);
        door.holdCard(5L);
        run(manager, 1, Collections.emptyList(), callback);
        assertTrue(door.cards.isEmpty()); // read only: the server has not approved the card yet
        // Operation 2 adds the given numbers, and the callback still reports card 5 from the
        // reader.
        run(manager, 2, Arrays.asList(5L, 8L, 9L), callback);
        assertEquals(Arrays.asList(5L, 8L, 9L), door.cards);
        // Operation 3 deletes the given numbers, leaving only 9.
        run(manager, 3, Arrays.asList(5L, 8L), callback);
        assertEquals(Collections.singletonList(9L), door.cards);

        // operation 1 at a door with no card at its reader ends after the bundle's 3 s, not the 5 s step default
        Door empty = new Door(ProtocolVersion.V2, "QD2A00000009", "11:22:33:44:55:22");
        empty.place(app);
        manager.executeStandaloneCard(new StandaloneCardBundle.StandaloneCardBundleBuilder().setOperation(1)
                .setMac("QD2A00000009").setTimeout(3000).build(), callback);
        idle(2000);
        // After 2000 ms the read is still running, so there are three results; after 4000 ms it
        // has ended, so the bundle's 3000 ms applies.
        assertEquals(3, results.size());
        idle(2000);

        // A read that finds no card reports card number 0.
        assertEquals(Arrays.asList("1:OK:5", "2:OK:5", "3:OK:5", "1:READ_CARD_RESULT_TIMEOUT:0"), results);
        assertTrue(empty.cards.isEmpty());
    }

    /**
     * Runs one standalone operation at the first door with a 3000 ms bundle timeout, then waits
     * 1000 ms for the door's answer.
     */
    private void run(OpenDoorManager manager, int operation, List<Long> cardNos, IStandaloneCardCallback callback) {
        manager.executeStandaloneCard(new StandaloneCardBundle.StandaloneCardBundleBuilder().setOperation(operation)
                .setMac("QD2A00000001").setTimeout(3000).setCardNos(cardNos).build(), callback);
        idle(1000);
    }
}
