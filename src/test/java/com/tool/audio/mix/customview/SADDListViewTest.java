/*
 * Runs the real MainActivity with three path-only clips, A, B and C, and sends raw MotionEvents
 * straight to its SADDListView. It checks that dragging, swiping a row's delete button and
 * long-press multi-select keep the visible rows and the activity's song list in step. Time
 * advances only through the simulated main looper. Nothing is drawn, and no files are decoded.
 */
package com.tool.audio.mix.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.R;
import com.tool.audio.mix.clip.AudioClip;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the song list of the real activity with touch events: drag, swipe and multi-select.
 */
@RunWith(RobolectricTestRunner.class)
public class SADDListViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity activity;
	private SADDListView list;
	private long downTime;

	@Before
	public void setUp() throws Exception {
		// Without media info a shadowed MediaPlayer refuses the data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() creates, starts and resumes the activity. The 1500 ms that follow are simulated
		// time.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1500); // past the splash
		for (String name : new String[] {"A", "B", "C"}) {
			AudioClip clip = new AudioClip();
			clip.setTitle(name);
			clip.setArtist(name);
			// An extension no reader knows, so no waveform is decoded.
			clip.setPath(folder.newFile(name + ".clip").getPath());
			// Clips go straight into the activity's song list. Rows exist only after rebuildList.
			activity.getSongs().add(clip);
		}
		activity.rebuildList();
		list = (SADDListView) activity.findViewById(R.id.lvSongs);
		// Idling for 0 ms runs the tasks already due without moving the clock.
		idle(0);
	}

	@Test
	public void longPressAndMoveDragsRowToNewPlace() {
		int x = list.getWidth() / 2;
		int y = centerY(0);
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Holding for 1000 ms of simulated time is longer than Android's default long-press
		// timeout of 500 ms.
		idle(1000);
		// A short move first, then a move to row 2's centre, so the drag starts before the row is
		// carried.
		touch(MotionEvent.ACTION_MOVE, x, y + 20);
		touch(MotionEvent.ACTION_MOVE, x, centerY(2));
		touch(MotionEvent.ACTION_UP, x, centerY(2));
		idle(0);

		// A moves from first to last in both the rows and the songs.
		assertEquals("[B, C, A]", rowNames().toString());
		assertEquals("[B, C, A]", songNames().toString());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
		}
		// The drag leaves no selection behind, so a row's Delete works at once.
		assertEquals(0, list.getCountSelected());
		swipe(0, -100);
		tapDelete(0);
		assertEquals("[C, A]", songNames().toString());
	}

	@Test
	public void swipeShowsAndHidesDeleteButton() {
		swipe(1, -100);
		assertEquals(View.VISIBLE, deleteButton(1).getVisibility());
		swipe(1, 100);
		assertEquals(View.INVISIBLE, deleteButton(1).getVisibility());

		swipe(1, -100);
		tapDelete(1);

		assertEquals("[A, C]", songNames().toString());
		assertEquals("[A, C]", rowNames().toString());
	}

	@Test
	public void longPressSelectsRowsUntilModeEnds() {
		int x = list.getWidth() / 2;
		// Bottom padding of the row, where no child takes the touch.
		int y = list.getChildAt(0).getBottom() - 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(1000);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(0);
		// The action mode is read from the list's private field mChoiceActionMode.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		assertEquals("Selected (1)", mode.getTitle().toString());

		y = list.getChildAt(1).getBottom() - 2;
		// Once the mode is active, a plain tap adds a row to the selection.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
		assertEquals("Selected (2)", mode.getTitle().toString());
		assertEquals(2, list.getCountSelected());

		mode.finish();
		idle(0);
		assertEquals(0, list.getCountSelected());
	}

	/** A horizontal swipe over the row's waveform, by dx pixels. */
	private void swipe(int row, int dx) {
		// The start is offset by half the distance so the swipe is centred. E.g. dx -100 gives
		// DOWN at width/2 + 50, MOVE 33 px left of that, then UP at width/2 - 50.
		int x = list.getWidth() / 2 - dx / 2;
		int y = centerY(row);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx / 3, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y);
		touch(MotionEvent.ACTION_UP, x + dx, y);
		idle(0);
	}

	private void tapDelete(int row) {
		Rect r = new Rect();
		View button = deleteButton(row);
		button.getDrawingRect(r);
		// The button's rect is turned into list coordinates because the events are dispatched to
		// the list.
		list.offsetDescendantRectToMyCoords(button, r);
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle(500);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The last DOWN's time is kept, so later MOVE and UP events belong to the same gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void idle(long ms) {
		// Only the simulated clock moves, so no layout pass or drawing is forced here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int centerY(int row) {
		View child = list.getChildAt(row);
		return (child.getTop() + child.getBottom()) / 2;
	}

	private View deleteButton(int row) {
		return list.getChildAt(row).findViewById(R.id.imgvRightDelete);
	}

	private List<String> rowNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNameOfSong)).getText().toString());
		}
		return names;
	}

	private List<String> songNames() {
		List<String> names = new ArrayList<>();
		for (Object song : activity.getSongs()) {
			names.add(((AudioClip) song).getTitle());
		}
		return names;
	}
}
