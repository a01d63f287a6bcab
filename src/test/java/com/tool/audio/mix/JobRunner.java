/*
 * Drives the app through its menu and popups while stepping Robolectric's paused main looper in
 * 100 ms slices. Every other wait is built on run: it advances the clock, runs queued tasks one at
 * a time, redraws the window and calls observe after each step. Because of this, every popup ever
 * shown is remembered and each change of a status text is recorded. awaitList and pickFormat build
 * their conditions on that record. probe and amplitude inspect output files with the host's
 * ffprobe and ffmpeg.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tool.audio.mix.clip.AudioClip;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the ffmpeg jobs: drives the app as a user would, through the menu and popups,
 * noting every status text shown on the way.
 */
public class JobRunner {
    /**
     * Holds every popup seen so far, in the order first seen, dismissed ones included.
     * statusShowing and choosers filter it by the views its content holds.
     */
    public final List<PopupWindow> popups = new ArrayList<>();
    /**
     * Status texts in the order shown, with back-to-back repeats dropped.
     */
    public final List<String> statuses = new ArrayList<>();
    public MainActivity activity;

    /** Starts the app and adds the songs through the chooser; returns once every row has its markers. */
    public MainActivity start(File... files) throws Exception {
        TestSongs.library(files);
        activity = TestSongs.start();
        menu(0);
        ListView choices = (ListView) TestSongs.popup().getContentView().findViewById(R.id.lvSongsForChoose);
        // The rows can only be clicked once they exist as child views, so each round draws the
        // popup's root until there is one row per file.
        run(5000, () -> {
            TestSongs.draw(choices.getRootView());
            return choices.getChildCount() == files.length;
        });
        for (int i = 0; i < files.length; i++) {
            choices.getChildAt(i).findViewById(R.id.cbIsChoosed).performClick();
        }
        TestSongs.popup().getContentView().findViewById(R.id.btnOK).performClick();
        // A null dir accepts rows from any path.
        awaitList(null, files.length);
        return activity;
    }

    public void menu(int position) {
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(position);
        // Observing straight after the click catches a popup that the click opened synchronously.
        observe();
    }

    /** Waits until the format popup shows, then picks the format with the given view id. */
    public View pickFormat(int id) throws Exception {
        run(60000, () -> !choosers().isEmpty() && choosers().get(0).isShowing());
        View chooser = choosers().get(0).getContentView();
        chooser.findViewById(id).performClick();
        assertFalse(choosers().get(0).isShowing());
        return chooser;
    }

    /** Waits until the list holds count rows from dir, loaded with their markers, and no status shows. */
    public void awaitList(String dir, int count) throws Exception {
        run(90000, () -> {
            if (activity.songs.size() != count || activity.songListView.getChildCount() != count || statusShowing()) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                AudioClip clip = clip(i);
                // A clip counts as loaded once its ms per column is positive. When dir is given,
                // its path must also start with dir and a slash.
                if (clip.getMsPerColumn() <= 0 || dir != null && !clip.getPath().startsWith(dir + "/")) {
                    return false;
                }
            }
            return true;
        });
        // A late progress update would reopen the status.
        run(5000, () -> true);
        // The real-time pause gives the background threads a chance to post a late update, which
        // the following run then executes.
        Thread.sleep(300);
        run(5000, () -> true);
        assertFalse(statuses.toString(), statusShowing());
    }

    /** As TestSongs.idle, but runs the looper's messages one by one, noting each status text. */
    public void run(long timeoutMs, BooleanSupplier until) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is in real time, not shadow time, because run itself moves the shadow
        // clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each round moves the paused clock 100 ms, so messages delayed into that window
            // become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            while (!looper.isIdle()) {
                looper.runOneTask();
                observe();
            }
            TestSongs.draw(activity.getWindow().getDecorView());
            observe();
            if (until.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; statuses " + statuses, System.currentTimeMillis() < end);
            // These 20 real milliseconds let background threads, which DeviceSleep holds to the
            // shadow clock, run before the next round.
            Thread.sleep(20);
        }
    }

    private void observe() {
        PopupWindow latest = TestSongs.popup();
        if (latest != null && !popups.contains(latest)) {
            popups.add(latest);
        }
        for (PopupWindow popup : popups) {
            // Only popups holding tvProcessing count as status popups.
            TextView status = (TextView) popup.getContentView().findViewById(R.id.tvProcessing);
            if (status != null && popup.isShowing()) {
                String text = status.getText().toString();
                // Only the last entry is compared, so a text that comes back after another is
                // recorded again: A, B, A stays three entries.
                if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(text)) {
                    statuses.add(text);
                }
            }
        }
    }

    private boolean statusShowing() {
        for (PopupWindow popup : popups) {
            if (popup.isShowing() && popup.getContentView().findViewById(R.id.tvProcessing) != null) {
                return true;
            }
        }
        return false;
    }

    public List<PopupWindow> choosers() {
        List<PopupWindow> found = new ArrayList<>();
        for (PopupWindow popup : popups) {
            // A popup holding tvWAV is taken to be the format chooser.
            if (popup.getContentView().findViewById(R.id.tvWAV) != null) {
                found.add(popup);
            }
        }
        return found;
    }

    public boolean seen(String regex) {
        for (String status : statuses) {
            if (status.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    public AudioClip clip(int index) {
        return (AudioClip) activity.songs.get(index);
    }

    /** codec,sample rate,channels of the file's first audio stream. */
    public static String probe(String path) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels", "-of", "csv=p=0", path).start();
        // The output is read before waitFor, so a full pipe cannot stall ffprobe. With csv=p=0 the
        // result looks like "aac,44100,2".
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /** Goertzel amplitude of freq over 0.5 s from the given second of the decoded file, left channel. */
    public static double amplitude(String path, double from, double freq) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-ss", String.valueOf(from),
                "-t", "0.5", "-f", "s16le", "-ac", "1", "-ar", "44100", "-").start();
        byte[] pcm = process.getInputStream().readAllBytes();
        process.waitFor();
        int n = pcm.length / 2;
        // This is the Goertzel recurrence. c is twice the cosine of the target's phase step per
        // sample; for 440 Hz that step is 2π·440/44100.
        double c = 2 * Math.cos(2 * Math.PI * freq / 44100), s1 = 0, s2 = 0;
        for (int i = 0; i < n; i++) {
            // The low byte is masked to unsigned and the high byte keeps its sign when shifted, so
            // the cast to short gives the signed sample.
            double s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) + c * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // The bin magnitude is scaled by 2/n, so a sine of peak A at freq reads about A. A tone of
        // peak 10000 gives roughly 10000, well clear of the tests' 1000 and 100 thresholds.
        return 2 * Math.sqrt(s1 * s1 + s2 * s2 - c * s1 * s2) / n;
    }
}
