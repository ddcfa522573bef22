/*
 * Runs MainActivity under Robolectric with native graphics, navigates to the draw screen and
 * inspects the bitmap that the image view ends up holding. The first test counts darkish pixels
 * and compares the bitmap width with layout_pwd. The second counts the "loadBitmapFromView" log
 * lines produced by one forced relayout, then repeats the count after two pause/resume cycles and
 * expects the same number. Both idle the main looper after navigating, so the fragment's layout
 * and drawing have run before anything is asserted.
 */
package com.taldabex.qdingsmart.jobs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.navigation.Navigation;

import com.taldabex.qdingsmart.AppLog;
import com.taldabex.qdingsmart.R;
import com.taldabex.qdingsmart.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DrawFragment draws the laid-out password card into its image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFragmentTest {
    @Test
    public void passwordCardIsDrawnIntoTheImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.drawFragment);
        // The assertions below read the drawn bitmap, so the navigation commit and the layout pass
        // queued on the main looper must run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ImageView image = main.findViewById(R.id.image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int dark = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // A pixel counts as dark when its red component is under 200. White (red 255)
                // never counts, so dark > 100 needs more than 100 pixels of drawn content.
                if (Color.red(bmp.getPixel(x, y)) < 200) dark++;
            }
        }
        // The card's width and the glyphs of its texts ("访客密码", "123 456") are in the copy.
        assertTrue(bmp.getWidth() == main.findViewById(R.id.layout_pwd).getWidth() && dark > 100);
    }

    /** After pauses and resumes, one layout still draws the card as often as before them. */
    @Test
    public void resumesDoNotAddDrawings() {
        AppLog.setEnabled(true); // each drawing logs "loadBitmapFromView"
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Navigation.findNavController(controller.get(), R.id.nav_host_fragment).navigate(R.id.drawFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int once = drawingsOnLayout(controller.get());
        assertTrue(once > 0);
        // If each resume added drawing work for a relayout, the count taken after these two cycles
        // would be larger than once.
        controller.pause().resume().pause().resume();
        assertEquals(once, drawingsOnLayout(controller.get()));
    }

    private static int drawingsOnLayout(MainActivity main) {
        // Clearing the log first makes the count cover only the relayout triggered below.
        ShadowLog.clear();
        // requestLayout schedules a new layout of layout_pwd, and idling the looper runs it
        // together with any drawing it starts.
        main.findViewById(R.id.layout_pwd).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (int) ShadowLog.getLogs().stream().filter(l -> l.msg.contains("loadBitmapFromView")).count();
    }
}
