/*
 * Runs the app's ffmpeg jobs end to end on real files that the host's ffmpeg makes: cut,
 * concatenate, convert, and the messages shown with no songs. Each test drives the menu and the
 * format popup through a JobRunner and waits for the rebuilt list in the job's output directory.
 * It then checks the output files by duration, codec, and Goertzel amplitudes at chosen seconds
 * and frequencies. DeviceSleep keeps the app's background loops in step with the test clock.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class FfmpegJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test method, so popups and statuses never carry over
     * from one test to the next.
     */
    private final JobRunner runner = new JobRunner();

    @Test
    public void cutThenConcatenateAsMp3() throws Exception {
        File dir = folder.getRoot();
        // a: 1 s of 220 Hz, then 3 s of 440 Hz; b: 3 s of 880 Hz.
        File a = new File(dir, "a.mp3");
        TestSongs.ffmpeg("-f", "lavfi", "-i", "sine=f=220:d=1", "-f", "lavfi", "-i", "sine=f=440:d=3",
                "-filter_complex", "[0][1]concat=n=2:v=0:a=1", a.getPath());
        MainActivity activity = runner.start(a, TestSongs.make(dir, "b.mp3", "sine=f=880:d=3"));
        // Stands for dragging the markers: a from 1 s to 3 s, b from 0 s to 2 s.
        trim(runner.clip(0), 1000, 3000);
        trim(runner.clip(1), 0, 2000);

        runner.menu(2);
        // A touch while the waveforms load ends the list's selection; the row is selected again.
        runner.run(5000, () -> activity.songListView.getSelectedItemPosition() == 0);
        activity.songListView.onTouchModeChanged(true);
        runner.awaitList(StoragePaths.CUT_DIR, 2);
        for (int i = 0; i < 2; i++) {
            // Each cut lasts 2000 ms within 100 ms, and row i shows clip i's title, so the list
            // keeps the clips' order.
            assertEquals(2000, TestSongs.durationMs(runner.clip(i).getPath()), 100);
            assertEquals(runner.clip(i).getTitle(), text(activity.songListView.getChildAt(i), R.id.tvNameOfSong));
        }
        String cutA = runner.clip(0).getPath();
        // At 0.1 s into cut a the 440 Hz tone is strong and 220 Hz is near silent, which shows the
        // cut skipped the source's first second.
        assertTrue(JobRunner.amplitude(cutA, 0.1, 440) > 1000 && JobRunner.amplitude(cutA, 0.1, 220) < 100);
        assertTrue(runner.statuses.toString(), runner.statuses.contains("Loading waveforms...") && runner.seen("Cutted song 2, completion: \\d+%"));
        // Cut asks for no format, so no format chooser may have opened.
        assertTrue("Cut ends with the list", runner.choosers().isEmpty());

        runner.menu(3);
        View chooser = runner.pickFormat(R.id.tvMP3);
        assertEquals("MP3 (output size is small)", text(chooser, R.id.tvMP3));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tvAAC).getVisibility());
        runner.awaitList(StoragePaths.CONCAT_DIR, 1);
        String joined = runner.clip(0).getPath();
        assertTrue(joined, joined.endsWith(".mp3"));
        // Two 2 s cuts give 4000 ms. At 0.5 s only a's 440 Hz sounds and at 2.8 s only b's 880 Hz,
        // so a comes first.
        assertEquals(4000, TestSongs.durationMs(joined), 200);
        assertTrue(JobRunner.amplitude(joined, 0.5, 440) > 1000 && JobRunner.amplitude(joined, 0.5, 880) < 100);
        assertTrue(JobRunner.amplitude(joined, 2.8, 880) > 1000 && JobRunner.amplitude(joined, 2.8, 440) < 100);
        assertTrue(runner.statuses.toString(), runner.seen("Concatenating, completion: \\d+%"));
    }

    @Test
    public void concatenateThatFfmpegRefusesKeepsTheSongs() throws Exception {
        File dir = folder.getRoot();
        runner.start(TestSongs.make(dir, "a.m4a", "sine=f=440:d=2"), TestSongs.make(dir, "b.m4a", "sine=f=880:d=2"));
        runner.menu(3);
        runner.pickFormat(R.id.tvMP3);
        // A stream copy cannot put AAC into an MP3 file.
        runner.run(60000, () -> ShadowToast.getTextOfLatestToast() != null || runner.activity.songs.size() != 2);
        assertEquals("Failed to concatenate songs!", ShadowToast.getTextOfLatestToast());
        // After the failure the list still holds the two cut songs.
        runner.awaitList(StoragePaths.CUT_DIR, 2);
        // A released player would no longer play on a device.
        for (int i = 0; i < 2; i++) {
            assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(runner.clip(i).getPlayer()).getState());
        }
        runner.menu(1);
        assertTrue(runner.clip(0).isPlaying() && runner.clip(0).getPlayer().isPlaying());
    }

    @Test
    public void convertToWavThenToM4a() throws Exception {
        File dir = folder.getRoot();
        runner.start(TestSongs.make(dir, "a.mp3", "sine=f=440:d=2"),
                TestSongs.make(dir, "b.m4a", "sine=f=880:d=2", "-ar", "22050"));
        String[] formats = {"wav", "m4a"};
        int[] picks = {R.id.tvWAV, R.id.tvAAC};
        for (int f = 0; f < 2; f++) {
            // Clearing both lists means choosers().get(0) and seen() in the second round look only
            // at that round's popups and texts.
            runner.statuses.clear();
            runner.popups.clear();
            runner.menu(4);
            View chooser = runner.pickFormat(picks[f]);
            assertEquals("WAV (faster, output size is large)", text(chooser, R.id.tvWAV));
            runner.awaitList(StoragePaths.CONVERTED_DIR, 2);
            for (int i = 0; i < 2; i++) {
                String path = runner.clip(i).getPath();
                assertTrue(path, path.endsWith("." + formats[f]));
                assertEquals((f == 0 ? "pcm_s16le" : "aac") + ",44100,2", JobRunner.probe(path));
                assertEquals(2000, TestSongs.durationMs(path), 150);
            }
            assertTrue(runner.statuses.toString(), runner.seen("Converting file 2, completion: \\d+%"));
        }
    }

    @Test
    public void eachJobWithoutSongsSaysSo() throws Exception {
        runner.activity = TestSongs.start();
        String[] actions = {"cut", "concatenate", "convert", "mix"};
        for (int i = 0; i < actions.length; i++) {
            // Menu rows 2 to 5 follow the order of actions.
            runner.menu(2 + i);
            assertEquals("No songs to " + actions[i] + "!", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(runner.statuses.toString(), runner.statuses.isEmpty());
    }

    private static void trim(AudioClip clip, int startMs, int endMs) {
        // Markers are stored as waveform columns, so milliseconds are divided by ms per column and
        // truncated. At 47.3 ms a column, 1000 ms gives column 21.
        clip.setStartColumn((int) (startMs / clip.getMsPerColumn()));
        clip.setEndColumn((int) (endMs / clip.getMsPerColumn()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
