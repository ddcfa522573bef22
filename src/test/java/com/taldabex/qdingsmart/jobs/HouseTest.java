/*
 * Checks the house and device-position lists shown after sign-in, plus two RoomAdapter cases built
 * directly without an activity. rows idles 100 ms, asserts the list is visible and reads each
 * current child as a TextView, so it sees only rows that are laid out. The main test opens the
 * house screen from the title's left button and checks that each project's room row follows its
 * group row. It then switches to the devices tab and checks that the position list replaces the
 * room list.
 */
package com.taldabex.qdingsmart.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.frag.HouseFragment;
import com.taldabex.qdingsmart.frag.ItemType;
import com.taldabex.qdingsmart.frag.RoomAdapter;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My house lists the refreshed rooms under their group rows, and the devices tab the door positions. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    private static List<String> rows(MainActivity a, int id) {
        TestSupport.idle(100);
        RecyclerView list = a.findViewById(id);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> texts = new ArrayList<>();
        // Every child must be a TextView for the cast to hold; only attached children are counted,
        // not the adapter's full item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void roomsAndDoorPositions() {
        MainActivity a = Steps.signedInHome("13800000001", 3);
        a.navTitle.getLeft().performClick();
        assertTrue(Steps.screen(a) instanceof HouseFragment);

        List<String> rooms = rows(a, R.id.houseRecyclerView);
        assertEquals(4, rooms.size());
        // indexOf(group) + 1 must equal indexOf(room), so the room row has to come directly after
        // its group row; for example, a group at 2 requires the room at 3.
        assertEquals(rooms.indexOf("Guangdong / Shenzhen / Harbour View") + 1, rooms.indexOf("Phase 2 / Block 3 / Unit 2 / 301"));
        assertEquals(rooms.indexOf("Guangdong / Shenzhen / Sunrise Garden") + 1, rooms.indexOf("Phase 1 / Block 1 / Unit 1 / 101"));

        a.navTitle.getTab().findViewById(R.id.tab_devies).performClick();
        // List.of comparison checks order too: the group row must come before the position row,
        // and no other rows may be present.
        assertEquals(List.of("Guangdong / Shenzhen", "Harbour View East Gate"), rows(a, R.id.postionRecyclerView));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.houseRecyclerView).getVisibility());
    }

    /** A door position that two projects share is listed under each project. */
    @Test
    public void positionSharedByTwoProjects() {
        // The two infos differ only in the fifth field and the MAC. An item count of 4 means the
        // shared position yields a header and a row under each project rather than being merged.
        RoomAdapter positions = new RoomAdapter.DevicePositionAdapter(List.of(
                new UserDoorDeviceInfo("1", "", "Guangdong", "Shenzhen", "East", "m1", "", "", "", "", "Gate", ""),
                new UserDoorDeviceInfo("1", "", "Guangdong", "Shenzhen", "West", "m2", "", "", "", "", "Gate", "")));
        assertEquals(4, positions.getItemCount());
    }

    /** Rows wrap their text on a screen whose density is not 1. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void rowsWrapTheirText() {
        // Under xxhdpi the density is 3. The check is that the CHILD row's height is WRAP_CONTENT
        // rather than a fixed size.
        View row = new RoomAdapter(List.of()).createItemView(new FrameLayout(RuntimeEnvironment.getApplication()),
                ItemType.CHILD.ordinal()).itemView;
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
    }
}
