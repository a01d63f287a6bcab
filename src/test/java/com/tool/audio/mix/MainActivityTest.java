/*
 * Covers the first launch. The view switcher moves from the splash child 0 to the main child 1,
 * the help popup follows, the four output directories exist by then, and the help stays closed on
 * a later launch. The second test opens the drawer with its button, checks the eight menu rows,
 * and opens help from row 6, which a back key then closes.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tool.audio.mix.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashThenMainScreenWithHelpOnFirstLaunchOnly() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.viewSwitcher.getDisplayedChild());
        TestSongs.idle(activity, 5000, () -> activity.viewSwitcher.getDisplayedChild() == 1);
        // The main screen shows at once; help follows 2 seconds later, the UI thread free meanwhile.
        assertNull(TestSongs.popup());
        TestSongs.idle(activity, 5000, () -> TestSongs.popup() != null);
        for (String dir : new String[] {StoragePaths.CUT_DIR, StoragePaths.CONCAT_DIR, StoragePaths.MIXED_DIR, StoragePaths.CONVERTED_DIR}) {
            assertTrue(dir, new File(dir).isDirectory());
        }

        PopupWindow help = TestSongs.popup();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.getContentView().findViewById(R.id.tvGuide1)).getText().length() > 0);
        help.getContentView().findViewById(R.id.imgvClose).performClick();
        assertFalse(help.isShowing());

        // The next launch keeps the help closed.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSongs.idle(again, 5000, () -> again.viewSwitcher.getDisplayedChild() == 1);
        // The latest popup is still the first launch's help, so the second activity opened none of
        // its own.
        assertSame(help, TestSongs.popup());
        assertFalse(help.isShowing());
    }

    @Test
    public void menuButtonOpensTheMenuAndHelpShowsFromIt() throws Exception {
        MainActivity activity = TestSongs.start();
        // Dismissing the start-up help first means the later isShowing check applies to the help
        // that the menu opens.
        TestSongs.popup().dismiss();

        activity.findViewById(R.id.btnMenu).performClick();
        TestSongs.idle(activity, 5000, () -> activity.drawerLayout.isDrawerOpen(Gravity.START));
        // The activity's drawerOpen flag must follow the drawer's real state, both on opening and
        // on closing.
        assertTrue(activity.drawerOpen);
        ListView menu = (ListView) activity.findViewById(R.id.lvMenu);
        assertEquals(8, menu.getCount());
        assertEquals("Add songs", menu.getItemAtPosition(0));
        assertEquals("Activate full features", menu.getItemAtPosition(7));

        shadowOf(menu).performItemClick(6);
        // Idling runs any work the item click posted before the wait for the drawer to close.
        shadowOf(Looper.getMainLooper()).idle();
        TestSongs.idle(activity, 5000, () -> !activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.drawerOpen);
        PopupWindow help = TestSongs.popup();
        assertTrue(help.isShowing());
        assertNotNull(help.getContentView().findViewById(R.id.tvGuide5));
        // A back key sent to the popup's content closes it, just as the close image does in the
        // first test.
        help.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(help.isShowing());
    }
}
