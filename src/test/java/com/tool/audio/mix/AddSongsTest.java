/*
 * Drives the song chooser of MainActivity under Robolectric with real audio files produced in a
 * temp folder through TestSongs. Each test registers the files as the library, starts the
 * activity, opens the chooser popup from the first menu item and then checks what the OK button
 * adds. The tests cover the list's type and length labels, the waveform rows with their markers
 * and drawing, the limits of none or more than ten songs, and a song that MediaPlayer fails to
 * open being dropped with a toast. The helpers wait for layout, check that every clip has a column
 * scale and count the drawn pixel rows.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.customview.MyWaveformView;
import com.tool.audio.mix.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Native graphics makes the captured waveform bitmaps hold real pixels for inkedRows to inspect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddSongsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenSongsBecomeWaveformRows() throws Exception {
        File dir = folder.getRoot();
        TestSongs.amr(dir, "d.amr");
        // Copies the AMR stream unchanged into a 3GP container, giving a fourth library entry.
        TestSongs.ffmpeg("-i", new File(dir, "d.amr").getPath(), "-c", "copy", "-f", "3gp", new File(dir, "d.3gpp").getPath());
        TestSongs.library(
                TestSongs.make(dir, "a.mp3", "sine=f=440:d=2.5", "-af", TestSongs.LOUD_THEN_QUIET),
                TestSongs.make(dir, "b.wav", "sine=f=440:d=3.5", "-af", TestSongs.LOUD_THEN_QUIET),
                TestSongs.make(dir, "c.m4a", "sine=f=440:d=2.5", "-af", TestSongs.LOUD_THEN_QUIET),
                new File(dir, "d.3gpp"));
        MainActivity activity = TestSongs.start();

        ListView choices = openChooser(activity);
        // All four entries are listed, and the library cursor is closed once the list is filled.
        assertEquals(4, choices.getCount());
        assertTrue(TestSongs.Library.cursor.isClosed());
        View mp3Row = choices.getChildAt(0);
        assertEquals("MP3", text(mp3Row, R.id.tvTypeOfSong));
        assertEquals("00:02", text(mp3Row, R.id.tvTimeOfSong));
        assertEquals("AAC/M4A", text(choices.getChildAt(2), R.id.tvTypeOfSong));
        // Only the first three are chosen, so the 3GPP entry stays out of the songs.
        for (int i = 0; i < 3; i++) {
            choices.getChildAt(i).findViewById(R.id.cbIsChoosed).performClick();
        }
        TestSongs.popup().getContentView().findViewById(R.id.btnOK).performClick();
        assertEquals(3, activity.songs.size());
        assertFalse(TestSongs.popup().isShowing());

        ListView rows = activity.songListView;
        // Waits up to 20 seconds for three rows and a column scale on every song.
        TestSongs.idle(activity, 20000, () -> rows.getChildCount() == 3 && scalesSet(activity));
        // The end marker reads whole columns, so it may fall short of the duration by part of one.
        String[] ends = {"00:02", "00:03", "00:02"};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals("abc".substring(i, i + 1), text(row, R.id.tvNameOfSong));
            assertEquals(" - Artist " + "abc".charAt(i), text(row, R.id.tvNameOfArtist));
            assertEquals("00:00", text(row, R.id.mmvMarkerStart));
            assertEquals(ends[i], text(row, R.id.mmvMarkerEnd));
            // The loud first second draws taller columns than the quiet rest.
            MyWaveformView waveform = (MyWaveformView) row.findViewById(R.id.mwvView);
            assertTrue(waveform.getNumOfColumn() > 0);
            Bitmap image = AppUtils.captureView(waveform);
            int fifth = image.getWidth() / 5;
            // The tone is loud first and then quiet, so the leftmost fifth must ink more than
            // twice as many pixel rows as the rightmost fifth.
            assertTrue("row " + i, inkedRows(image, 0, fifth) > 2 * inkedRows(image, image.getWidth() - fifth, image.getWidth()));
        }
    }

    @Test
    public void noneOrMoreThanTenChosenAddsNothing() throws Exception {
        File dir = folder.getRoot();
        // Eleven files are one more than the limit of ten.
        File[] files = new File[11];
        files[0] = TestSongs.make(dir, "s0.wav", "sine=f=440:d=1");
        for (int i = 1; i < files.length; i++) {
            // Copies of one generated file avoid running the generator eleven times.
            files[i] = Files.copy(files[0].toPath(), new File(dir, "s" + i + ".wav").toPath()).toFile();
        }
        TestSongs.library(files);
        MainActivity activity = TestSongs.start();

        ListView choices = openChooser(activity);
        View ok = TestSongs.popup().getContentView().findViewById(R.id.btnOK);
        ok.performClick();
        assertEquals("No songs were selected!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < choices.getCount(); i++) {
            // Rows are built through the adapter, since a ListView lays out as children only the
            // rows that fit.
            choices.getAdapter().getView(i, null, choices).findViewById(R.id.cbIsChoosed).performClick();
        }
        ok.performClick();
        assertEquals("Over 10 songs!", ShadowToast.getTextOfLatestToast());
        // A refused choice leaves the popup open and adds no song.
        assertTrue(TestSongs.popup().isShowing());
        assertEquals(0, activity.songs.size());
    }

    @Test
    public void aSongThePlayerCannotOpenIsDroppedUnloaded() throws Exception {
        File dir = folder.getRoot();
        File bad = TestSongs.make(dir, "b.wav", "sine=f=440:d=1");
        TestSongs.library(TestSongs.make(dir, "a.wav", "sine=f=440:d=1"), bad);
        // Makes MediaPlayer throw when given this path, while a.wav loads normally.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        MainActivity activity = TestSongs.start();
        ListView choices = openChooser(activity);
        for (int i = 0; i < 2; i++) {
            choices.getChildAt(i).findViewById(R.id.cbIsChoosed).performClick();
        }
        TestSongs.popup().getContentView().findViewById(R.id.btnOK).performClick();
        // Taken before loading, since only one row remains afterwards.
        AudioClip dropped = (AudioClip) activity.songs.get(1);
        TestSongs.idle(activity, 20000, () -> activity.songListView.getChildCount() == 1 && scalesSet(activity));
        // A pause and a further idle let pending work finish before the latest toast is read.
        Thread.sleep(500);
        TestSongs.idle(activity, 1000, () -> true);
        assertEquals("Loading failed!", ShadowToast.getTextOfLatestToast());
        assertEquals("a", text(activity.songListView.getChildAt(0), R.id.tvNameOfSong));
        // Its row placed no markers for it.
        assertEquals(0, dropped.getEndColumn());
    }

    private static ListView openChooser(MainActivity activity) throws Exception {
        ListView menu = (ListView) activity.findViewById(R.id.lvMenu);
        // The first menu item opens the chooser popup.
        shadowOf(menu).performItemClick(0);
        ListView choices = (ListView) TestSongs.popup().getContentView().findViewById(R.id.lvSongsForChoose);
        TestSongs.idle(activity, 5000, () -> {
            // Draws the root view on each pass so the list lays out its rows.
            TestSongs.draw(choices.getRootView());
            return choices.getChildCount() > 0;
        });
        return choices;
    }

    private static boolean scalesSet(MainActivity activity) {
        for (Object song : activity.songs) {
            // A scale of zero or less means that song's waveform is not ready yet.
            if (((AudioClip) song).getMsPerColumn() <= 0) {
                return false;
            }
        }
        return true;
    }

    /** How many pixel rows of the columns x0..x1 hold any waveform colour. */
    private static int inkedRows(Bitmap image, int x0, int x1) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = x0; x < x1; x++) {
                // A nonzero alpha counts as ink, and the break counts each pixel row at most once.
                if (image.getPixel(x, y) >>> 24 != 0) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
