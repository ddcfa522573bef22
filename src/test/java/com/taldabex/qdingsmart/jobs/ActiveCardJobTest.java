/*
 * Walks from a signed-in Home through Settings to the card activation screen twice. A user with no
 * doors must see the no-authority tip, and a user with three activates a card on a test door.
 * cardScreen returns the activity the click started, built from that same intent.
 */
package com.taldabex.qdingsmart.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.StandaloneActiveCardActivity;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.door.Door;
import support.TestSupport;

import static com.taldabex.qdingsmart.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idle;

/** Activate an access card from Settings; a user without authority gets the tip. */
@RunWith(RobolectricTestRunner.class)
public class ActiveCardJobTest {

    /** Home → Settings → activate card: the card screen as the click starts it. */
    private static Activity cardScreen(String phone, int doors) {
        Activity home = Steps.signedInHome(phone, doors);
        home.findViewById(R.id.right).performClick();
        // Lets the Settings screen settle before its activate-card entry is clicked.
        idle(0);
        home.findViewById(R.id.active_card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StandaloneActiveCardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StandaloneActiveCardActivity.class, intent).setup().get();
    }

    @Test
    public void activatesCardOnDoorAndRefusesUserWithoutRooms() {
        Activity refused = cardScreen("13800000009", 0);
        TestSupport.await(() -> text(refused, R.id.tips).equals(refused.getString(R.string.active_card_no_authority_tips)));

        Activity screen = cardScreen("13800000001", 3);
        Door door = new Door(ProtocolVersion.V2, "QD2C00000003", "11:22:33:44:55:77");
        // The door holds this card at its reader, so the activation has a card to take.
        door.holdCard(4200001L);
        door.place(screen);
        // Waits until the scan lists exactly this one door, then taps it.
        TestSupport.await(() -> screen.<ListView>findViewById(R.id.search_results) != null
                && screen.<ListView>findViewById(R.id.search_results).getCount() == 1);
        ListView found = screen.findViewById(R.id.search_results);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        TestSupport.await(() -> text(screen, R.id.tips).equals(screen.getString(R.string.active_card_success)));
        // The card must now be on the door's list, which proves the activation reached the door
        // and did not only show the tip.
        assertTrue(door.cards.contains(4200001L));
    }
}
