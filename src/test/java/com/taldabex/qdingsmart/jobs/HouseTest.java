package com.taldabex.qdingsmart.jobs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;
import com.taldabex.qdingsmart.frag.HouseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: My house lists the refreshed rooms under their group rows, and the devices tab the door positions. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    private static List<String> rows(MainActivity a, int id) {
        TestSupport.idle(100);
        RecyclerView list = a.findViewById(id);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> texts = new ArrayList<>();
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
        assertEquals(rooms.indexOf("Guangdong / Shenzhen / Harbour View") + 1, rooms.indexOf("Phase 2 / Block 3 / Unit 2 / 301"));
        assertEquals(rooms.indexOf("Guangdong / Shenzhen / Sunrise Garden") + 1, rooms.indexOf("Phase 1 / Block 1 / Unit 1 / 101"));

        a.navTitle.getTab().findViewById(R.id.tab_devies).performClick();
        assertEquals(List.of("Guangdong / Shenzhen", "Harbour View East Gate"), rows(a, R.id.postionRecyclerView));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.houseRecyclerView).getVisibility());
    }
}
