/*
 * Tests the Mix job, which ends in FileBuilderService. startMix drives the app up to the point
 * where it asks for the service, then starts that service itself with the same intent, because
 * Robolectric only records started services. The texts the service broadcasts locally under the
 * "progress" action are collected in serviceTexts, while the runner records the activity's status
 * popups. The results are then checked in MIXED_DIR by format, duration and the tones present at
 * chosen seconds.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tool.audio.mix.utils.FileBuilderService;
import com.tool.audio.mix.utils.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class MixTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final JobRunner runner = new JobRunner();
    /**
     * Filled in broadcast order by the receiver that startMix registers.
     */
    private final List<String> serviceTexts = new ArrayList<>();

    @Test
    public void mixToWavHoldsBothTones() throws Exception {
        FileBuilderService service = startMix(R.id.tvWAV, 3, 2);
        runner.awaitList(StoragePaths.MIXED_DIR, 1);
        String mixed = runner.clip(0).getPath();
        assertTrue(mixed.endsWith(".wav"));
        assertEquals("pcm_s16le,44100,2", JobRunner.probe(mixed));
        assertEquals(3000, TestSongs.durationMs(mixed), 100);
        // Both tones sound at 0.5 s. The 660 Hz song lasts 2 s, so at 2.3 s only 440 Hz remains,
        // and the mix lasts as long as the longer song, 3000 ms.
        assertTrue(JobRunner.amplitude(mixed, 0.5, 440) > 1000 && JobRunner.amplitude(mixed, 0.5, 660) > 1000);
        assertTrue(JobRunner.amplitude(mixed, 2.3, 440) > 1000 && JobRunner.amplitude(mixed, 2.3, 660) < 100);
        assertTrue(runner.statuses.toString(), runner.seen("Reading data file 2: \\d+%"));
        assertEquals(Arrays.asList("Preparing file!", "Mixing songs...", "Saving file...", "Completed Mixing!"), serviceTexts);
        // The service stops itself once the mix is written.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mixToMp3LeavesNoTempWav() throws Exception {
        startMix(R.id.tvMP3, 3, 2);
        runner.awaitList(StoragePaths.MIXED_DIR, 1);
        String mixed = runner.clip(0).getPath();
        assertTrue(mixed.endsWith(".mp3"));
        assertEquals(3000, TestSongs.durationMs(mixed), 150);
        assertTrue(JobRunner.amplitude(mixed, 0.5, 660) > 1000);
        // After an mp3 mix, no .wav file may be left in BASE_DIR.
        assertEquals(0, new File(StoragePaths.BASE_DIR).list((dir, name) -> name.endsWith(".wav")).length);
    }

    @Test
    public void leavingTheAppCancelsTheMix() throws Exception {
        // Earlier tests of this process may have left mixes there.
        List<String> before = mixes();
        // Long songs, so that the mix is still running when the app is left.
        FileBuilderService service = startMix(R.id.tvWAV, 30, 20);
        // Pausing, stopping and destroying the activity stands for leaving the app while the
        // service is still running.
        TestSongs.controller.pause().stop().destroy();
        // The mix thread deletes what a late addClip wrote again just after its last status.
        runner.run(30000, () -> shadowOf(service).isStoppedBySelf() && serviceTexts.contains("Completed Mixing!")
                && mixes().equals(before));
    }

    @Test
    public void songWhoseFileIsGoneStopsTheMix() throws Exception {
        File dir = folder.getRoot();
        MainActivity activity = runner.start(TestSongs.make(dir, "a.mp3", "sine=f=440:d=2"),
                TestSongs.make(dir, "b.mp3", "sine=f=660:d=2"));
        // Deleting b after it was added leaves a row whose file is gone when Mix begins.
        new File(dir, "b.mp3").delete();
        runner.menu(5);
        runner.pickFormat(R.id.tvWAV);
        // The wait ends on either outcome, so a wrongly started service fails the assertions below
        // instead of timing out.
        runner.run(60000, () -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedService() != null);
        assertEquals("A song could not be converted for the mix!", ShadowToast.getTextOfLatestToast());
        // The job stopped before any service was started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    private static List<String> mixes() {
        String[] names = new File(StoragePaths.MIXED_DIR).list();
        // File.list gives no fixed order, and List.equals compares by position, so the names are
        // sorted before comparing.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Adds a 440 Hz and a 660 Hz song of the given seconds, picks Mix and the format, and starts the service
     * that the app asked for, as the system would.
     */
    private FileBuilderService startMix(int format, int seconds440, int seconds660) throws Exception {
        File dir = folder.getRoot();
        MainActivity activity = runner.start(TestSongs.make(dir, "a.mp3", "sine=f=440:d=" + seconds440),
                TestSongs.make(dir, "b.mp3", "sine=f=660:d=" + seconds660));
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serviceTexts.add(intent.getStringExtra("text"));
            }
        }, new IntentFilter("progress"));
        runner.menu(5);
        // The chooser is awaited first so that the files in CUT_DIR are there when their durations
        // are registered.
        runner.run(60000, () -> !runner.choosers().isEmpty());
        // The host's MediaMetadataRetriever knows only the durations it is given.
        TestSongs.registerDurations(new File(StoragePaths.CUT_DIR).listFiles());
        runner.pickFormat(format);
        runner.run(60000, () -> shadowOf(activity).peekNextStartedService() != null);
        Intent intent = shadowOf(activity).getNextStartedService();
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as the system
        // would.
        return Robolectric.buildService(FileBuilderService.class, intent).create().startCommand(0, 1).get();
    }
}
