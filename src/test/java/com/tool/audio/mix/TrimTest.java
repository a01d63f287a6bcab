/*
 * Drives the song-edit popup of the real activity over two ffmpeg-made songs. It drags the
 * markers, types start and end times, plays the selection and applies or cancels, then checks the
 * popup's fields, the marker positions, the clip's stored columns and the row's waveform image.
 * The geometry in the constant comment drives the arithmetic: column c has a start marker at left
 * 4c and an end marker at left 4c + 32. The play cursor and the selected columns are read back as
 * pixels from real drawing.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.customview.MyWaveformView;
import com.tool.audio.mix.utils.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes drawing produce real pixels, which cursorColumn and count read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSleep.class)
public class TrimTest {
    // 320 px popup and rows, 32 px markers: 64 columns of 4 px; the 3.03 s song has 47.3 ms a column.
    private static final int SELECTED = 0xFF1E88E5;
    /**
     * Pixel colours with full alpha. count compares them exactly.
     */
    private static final int UNSELECTED = 0xFF9E9E9E;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @After
    public void destroy() {
        // Runs after every test, so an activity's receivers never reach the next test.
        TestSongs.destroy(activity);
    }

    @Test
    public void dragTypePlayAndApply() throws Exception {
        AudioClip song = (AudioClip) startWithTwoSongs().songs.get(0);
        View popup = open(0);
        assertEquals("a", text(popup, R.id.tvNameOfSong));
        assertTrue(popup.findViewById(R.id.adview) instanceof AdView);
        // The fields show seconds to one decimal and the markers show mm:ss.
        assertEquals("0.0 3.0 00:00 00:03", times(popup));

        // 130 px right is 32 whole columns: 1515 ms; 2.5 s typed is column 52.
        View startMarker = popup.findViewById(R.id.mmvMarkerStart);
        TestSongs.drag(startMarker, 130);
        TextView endEdit = (TextView) popup.findViewById(R.id.edtEnd);
        // The end field is tapped before its text is set, so it is the field in focus, as when a
        // user types.
        TestSongs.tap(endEdit);
        endEdit.setText("2.5");
        frame(popup);
        assertEquals("1.5 2.5 00:01 00:02", times(popup));
        // 32 * 4 = 128 for the start marker. The end marker sits one marker width further right:
        // 52 * 4 + 32 = 240. 2500 / 47.3 ≈ 52.9 is floored to column 52.
        assertEquals(32 * 4, startMarker.getLeft());
        assertEquals(52 * 4 + 32, popup.findViewById(R.id.mmvMarkerEnd).getLeft());

        // The cursor runs from the start column to the end column, then the player stops.
        TextView play = (TextView) popup.findViewById(R.id.btnPlay);
        play.performClick();
        List<Integer> cursor = new ArrayList<>();
        MyWaveformView waveform = (MyWaveformView) popup.findViewById(R.id.mwvView);
        // The 100-frame cap ends the loop even if playback never stops.
        do {
            frame(popup);
            cursor.add(cursorColumn(waveform));
        } while (song.isPlaying() && cursor.size() < 100);
        assertEquals("Play", play.getText().toString());
        // Leading zero readings are dropped, but at least one entry is always kept.
        while (cursor.size() > 1 && cursor.get(0) == 0) {
            cursor.remove(0); // frames before the first progress
        }
        int last = cursor.size() - 1;
        // The first reading must be at the start column (32 to 35) and the last must be 0, since
        // the cursor is gone after the stop. The one before it must be at the end column (49 to
        // 52), with more than six readings in all.
        assertTrue(cursor.toString(), cursor.get(0) >= 32 && cursor.get(0) < 36 && cursor.get(last) == 0
                && cursor.get(last - 1) >= 49 && cursor.get(last - 1) <= 52 && last > 6);
        // The cursor never moves backwards before the final zero.
        for (int i = 1; i < last; i++) {
            assertTrue(cursor.toString(), cursor.get(i) >= cursor.get(i - 1));
        }
        int stoppedAt = song.getPlayer().getCurrentPosition();
        // 52 * 47.3 = 2459.6 ms. The player must have stopped within 200 ms after the end column's
        // time.
        assertTrue("" + stoppedAt, stoppedAt > 52 * 47.3 && stoppedAt < 52 * 47.3 + 200);

        popup.findViewById(R.id.btnApply).performClick();
        assertFalse(TestSongs.popup().isShowing());
        // An always-true condition gives exactly one 100 ms step and one frame, so the row can
        // redraw after Apply.
        TestSongs.idle(activity, 1000, () -> true);
        assertEquals("32 52", song.getStartColumn() + " " + song.getEndColumn());
        ViewGroup waveformLayout = (ViewGroup) activity.songListView.getChildAt(0).findViewById(R.id.rlWaveformView);
        Bitmap image = ((BitmapDrawable) ((ImageView) waveformLayout.getChildAt(0)).getDrawable()).getBitmap();
        // Identity, not equality: the row shows the clip's own bitmap.
        assertTrue(image == song.getWaveformImage());
        // Column c is drawn at x = 32 + 4c; the marker views cover x 128-159 and 240-271. Only the
        // columns between the markers are drawn in the selected colour.
        assertEquals(0, count(image, 0, 128, SELECTED));
        assertTrue(count(image, 160, 240, SELECTED) > 0);
        assertEquals(0, count(image, 272, 320, SELECTED));
        assertTrue(count(image, 272, 320, UNSELECTED) > 0);
    }

    @Test
    public void markersStayInOrderAndApplyOrCancelReachTheClip() throws Exception {
        // b.wav lasts 2 s, so each of its 64 columns is 31.25 ms.
        AudioClip song = (AudioClip) startWithTwoSongs().songs.get(1);
        View popup = open(1);
        assertEquals("0.0 2.0 00:00 00:02", times(popup));
        View startMarker = popup.findViewById(R.id.mmvMarkerStart);
        View endMarker = popup.findViewById(R.id.mmvMarkerEnd);
        // The start marker stops at the end marker.
        TestSongs.drag(startMarker, 400);
        assertEquals("2.0 2.0 00:02 00:02", times(popup));
        // Typed times move a marker only if the start stays before the end and the end before
        // the song's end (2000 ms at 31.25 ms a column).
        TestSongs.tap(popup.findViewById(R.id.edtStart));
        ((TextView) popup.findViewById(R.id.edtStart)).setText("0.5");
        TextView endEdit = (TextView) popup.findViewById(R.id.edtEnd);
        TestSongs.tap(endEdit);
        // 2.5 s is past the song's end and 0.3 s is before the typed start of 0.5 s, so the end
        // marker stays at column 64, left 64 * 4 + 32 = 288.
        for (String typed : new String[] {"2.5", "0.3"}) {
            endEdit.setText(typed);
            frame(popup);
            assertEquals(64 * 4 + 32, endMarker.getLeft());
        }
        endEdit.setText("1.5");
        frame(popup);
        // 0.5 s / 31.25 ms = 16 columns, so left is 64. 1.5 s gives column 48, so left is 48 * 4 +
        // 32 = 224.
        assertEquals(16 * 4, startMarker.getLeft());
        assertEquals(48 * 4 + 32, endMarker.getLeft());

        // Apply keeps the typed markers for playing and cutting: columns 16 and 48.
        popup.findViewById(R.id.btnApply).performClick();
        assertEquals("16 48", song.getStartColumn() + " " + song.getEndColumn());

        // Cancel after a drag returns to the markers the popup opened with.
        popup = open(1);
        assertEquals("0.5 1.5 00:00 00:01", times(popup));
        // -40 px is 10 columns back: column 6, and 6 * 31.25 = 187.5 ms, shown as "0.2".
        TestSongs.drag(popup.findViewById(R.id.mmvMarkerStart), -40);
        assertEquals("0.2", text(popup, R.id.edtStart));
        popup.findViewById(R.id.btnCancel).performClick();
        assertFalse(TestSongs.popup().isShowing());
        assertEquals("16 48", song.getStartColumn() + " " + song.getEndColumn());
        popup = open(1);
        assertEquals("0.5 1.5 00:00 00:01", times(popup));

        // Play while the clip's columns are unknown (its row still loading) waits for them.
        AudioClip loading = new AudioClip();
        // Only the path is set, so the clip has no start or end columns yet.
        loading.setPath(song.getPath());
        new SongEditPopup(activity, loading, 100).playButton.performClick();
        assertFalse(loading.isPlaying());
    }

    private MainActivity startWithTwoSongs() throws Exception {
        File dir = folder.getRoot();
        // a.mp3 is a 3 s 440 Hz tone whose volume rises from 0.3 to 1.0. b.wav is a plain 2 s 660
        // Hz tone.
        activity = new JobRunner().start(TestSongs.make(dir, "a.mp3", "sine=f=440:d=3", "-af", "volume='0.3+0.7*t/3':eval=frame"),
                TestSongs.make(dir, "b.wav", "sine=f=660:d=2"));
        return activity;
    }

    /** Touches the row's waveform; returns the edit popup's content once its markers are laid out. */
    private View open(int row) throws Exception {
        TestSongs.tap(activity.songListView.getChildAt(row).findViewById(R.id.rlWaveformView));
        PopupWindow popup = TestSongs.popup();
        assertTrue(popup.isShowing());
        for (int i = 0; i < 3; i++) {
            frame(popup.getContentView());
        }
        return popup.getContentView();
    }

    /** 100 ms of the main looper, then a frame of the activity and of the popup. */
    private void frame(View popup) throws Exception {
        // drawn always returns true, so this is one 100 ms step and one activity frame, with the
        // popup drawn inside the condition.
        TestSongs.idle(activity, 1000, () -> drawn(popup));
    }

    private static boolean drawn(View popup) {
        // The popup's content lives in its own window, so its root is drawn separately from the
        // activity's decor view.
        TestSongs.draw(popup.getRootView());
        return true;
    }

    /** Start field, end field, start marker and end marker. */
    private static String times(View popup) {
        return text(popup, R.id.edtStart) + " " + text(popup, R.id.edtEnd) + " "
                + text(popup, R.id.mmvMarkerStart) + " " + text(popup, R.id.mmvMarkerEnd);
    }

    /** The cursor is the only full-height bar: the only ink on the top pixel row. */
    private static int cursorColumn(MyWaveformView waveform) {
        Bitmap image = AppUtils.captureView(waveform);
        // The top row is scanned left to right. The first pixel with nonzero alpha gives column x
        // / 4. A row with no ink gives 0, which is why leading and trailing zeros appear in the
        // readings.
        for (int x = 0; x < image.getWidth(); x++) {
            if (image.getPixel(x, 0) >>> 24 != 0) {
                return x / 4;
            }
        }
        return 0;
    }

    private static int count(Bitmap image, int x0, int x1, int color) {
        int count = 0;
        // Walks columns x0 to x1 - 1 over every row: i / height is x and i % height is y. For
        // example, with height 100 and x0 128, i starts at 12800, which is x 128, y 0.
        for (int i = x0 * image.getHeight(); i < x1 * image.getHeight(); i++) {
            count += image.getPixel(i / image.getHeight(), i % image.getHeight()) == color ? 1 : 0;
        }
        return count;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
