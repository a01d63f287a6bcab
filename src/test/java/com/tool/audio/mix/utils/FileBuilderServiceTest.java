/*
 * Checks FileBuilderService's WAV mixing under Robolectric: prepareOutput must write a 44-byte
 * header followed by zeroed 16-bit stereo 44.1 kHz frames, addClip must add a clip's samples into
 * such a file at an offset and volume and saturate at the 16-bit limits, and a "cancel" local
 * broadcast must stop a running mix and leave no output file. Clips come from ffmpeg's sine
 * generator, so ffmpeg must be on the PATH, or from a silent file patched with constant samples.
 * Helpers read files as little-endian buffers and measure tone strength with a Goertzel filter, so
 * assertions compare sample values rather than raw bytes.
 */
package com.tool.audio.mix.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.*;

import com.tool.audio.mix.TestSongs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBuilderServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * addClip is an instance method, so one service is kept; JUnit builds a new test object, and
     * with it a new service, for every test.
     */
    private final FileBuilderService service = new FileBuilderService();

    @Before
    public void freshProcess() throws Exception {
        TestSongs.freshProcess();
    }

    @Test
    public void prepareOutputWritesSilentWavOfTheGivenLength() throws Exception {
        String path = tmp.getRoot() + "/out.wav";
        assertTrue(FileBuilderService.prepareOutput(1500, path));
        ByteBuffer b = read(path);
        // 1500 ms at 44100 Hz is 66150 frames, and 2 channels of 2 bytes make 4 bytes a frame,
        // after the 44-byte header.
        assertEquals(44 + 66150 * 4, b.capacity());
        assertEquals("RIFF WAVEfmt data", ascii(b, 0) + " " + ascii(b, 8) + ascii(b, 12) + ascii(b, 36));
        // The RIFF size field leaves out the 8 bytes of the tag and the field itself.
        assertEquals(b.capacity() - 8, b.getInt(4));
        assertEquals(66150 * 4, b.getInt(40));
        assertEquals(2, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(16, b.getShort(34));
        for (int i = 44; i < b.capacity(); i++) assertEquals(0, b.get(i));

        // A parent folder that does not exist must make prepareOutput return false rather than
        // throw.
        assertFalse(FileBuilderService.prepareOutput(1000, tmp.getRoot() + "/missing/out.wav"));
    }

    @Test
    public void addClipSumsTonesFromFfmpegWavs() throws Exception {
        // Tone files are named by frequency only, so two tones of the same frequency would
        // overwrite each other.
        String a = tone(440, 3), b = tone(660, 2);
        String out = tmp.getRoot() + "/mix.wav";
        assertTrue(FileBuilderService.prepareOutput(3000, out));
        service.addClip(out, 0, a, 0, 0, 100);        // stop 0: to the end
        // Into silence the clip's data comes out as is, not ffmpeg's LIST chunk before it
        byte[] clip = read(a).array(), mixed = read(out).array();
        assertNotEquals("data", new String(clip, 36, 4));
        // 3000 ms of output is 132300 frames, which is also the length of the 3 s tone.
        assertEquals(44 + 132300 * 4, mixed.length);
        // The clip's sample data is its last 132300 * 4 bytes, so it is compared with everything
        // after the output's header.
        assertArrayEquals(Arrays.copyOfRange(clip, clip.length - 132300 * 4, clip.length),
                Arrays.copyOfRange(mixed, 44, mixed.length));

        service.addClip(out, 0, b, 0, 9000, 100);     // stop past the end
        ByteBuffer m = read(out);
        // Both tones while both play, only 440 Hz once the 2 s tone is over
        assertTrue(amp(m, 0.5, 440) > 2000 && amp(m, 0.5, 660) > 2000);
        assertTrue(amp(m, 2.3, 440) > 2000);
        assertTrue(amp(m, 2.3, 660) < 100);
    }

    @Test
    public void addClipScalesByVolumeOffsetsAndClips() throws Exception {
        // A 1 s clip: left +20000, right -20000
        String dc = tmp.getRoot() + "/dc.wav";
        FileBuilderService.prepareOutput(1000, dc);
        ByteBuffer d = read(dc);
        // Each 4-byte frame gets +20000 in its left sample and -20000 in its right one.
        for (int i = 44; i < d.capacity(); i += 4) d.putShort(i, (short) 20000).putShort(i + 2, (short) -20000);
        Files.write(new File(dc).toPath(), d.array());

        String out = tmp.getRoot() + "/out.wav";
        FileBuilderService.prepareOutput(1000, out);
        // 100..600 ms of the clip, at 50%, placed at 250 ms: frames 11025..33074
        service.addClip(out, 250, dc, 100, 600, 50);
        ByteBuffer m = read(out);
        assertEquals(0, at(m, 11024, 0));
        assertEquals(10000, at(m, 11025, 0));
        assertEquals(-10000, at(m, 11025, 1));
        assertEquals(10000, at(m, 33074, 0));
        assertEquals(0, at(m, 33075, 0));

        service.addClip(out, 0, dc, 0, 0, 100);
        m = read(out);
        assertEquals(20000, at(m, 0, 0));
        // Frame 20000 falls inside the earlier span, so its right sample is -10000 + -20000.
        assertEquals(-30000, at(m, 20000, 1));

        service.addClip(out, 0, dc, 0, 0, 100);
        m = read(out);
        // 20000 + 20000 saturates to 32767, and -30000 + -20000 saturates to -32768.
        assertEquals(32767, at(m, 0, 0));
        assertEquals(-32768, at(m, 20000, 1));

        // Past the output's end nothing is added, so the header stays true
        service.addClip(out, 800, dc, 0, 0, 100);
        assertEquals(m.capacity(), new File(out).length());
    }

    @Test
    public void cancelBroadcastStopsTheMixAndLeavesNoOutput() throws Exception {
        // The service writes its result into StoragePaths.MIXED_DIR, so the folder has to exist.
        new File(StoragePaths.MIXED_DIR).mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        List<String> texts = new ArrayList<>();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // LocalBroadcastManager delivers on the main looper, so this runs only when a test
                // idles that looper.
                texts.add(i.getStringExtra("text"));
            }
        }, new IntentFilter("progress"));

        // Long enough that the cancel lands while clips are being added
        ArrayList<ClipEvent> events = new ArrayList<>();
        String[] clips = {tone(440, 30), tone(660, 20)};
        for (int i = 0; i < clips.length; i++) {
            // Clip 0 stops at 30000 ms and clip 1 at 20000 ms, matching the 30 s and 20 s tones.
            long end = 30000 - 10000 * i;
            events.add(new ClipEvent("" + i, ClipAction.PLAY, 0, clips[i], 100, 0, 0));
            events.add(new ClipEvent("" + i, ClipAction.STOP, end, clips[i], 100, 0, end));
        }
        Bundle data = new Bundle();
        data.putSerializable("DATA", events);
        Intent intent = new Intent(context, FileBuilderService.class)
                .putExtra("DURATION", 30000).putExtra("FILENAME", "a_b_mixed_test.wav")
                .putExtra("DATA", data).putExtra("PROGRESS", 2).putExtra("CONVERT", false);
        FileBuilderService started = Robolectric.buildService(FileBuilderService.class, intent)
                .create().startCommand(0, 1).get();

        waitFor(texts, "Mixing songs...");
        lbm.sendBroadcast(new Intent("cancel").putExtra("message", "cancel"));
        // Idling delivers the cancel broadcast to the service's receiver before the flags are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started.cancelled);
        assertTrue(shadowOf(started).isStoppedBySelf());

        waitFor(texts, "Completed Mixing!");
        assertFalse(started.running);
        // The mix thread deletes what a late addClip wrote again just after its last status.
        File output = new File(StoragePaths.MIXED_DIR, "a_b_mixed_test.wav");
        // Polls for up to about 5 s while the mix thread finishes and deletes the file.
        for (int i = 0; i < 500 && output.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(output.exists());
    }

    private static void waitFor(List<String> texts, String text) throws InterruptedException {
        // Waits up to 10000 rounds of 1 ms, idling the main looper each time so queued progress
        // broadcasts reach the receiver.
        for (int i = 0; i < 10000 && !texts.contains(text); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure the message lists every status text received.
        assertTrue(texts.toString(), texts.contains(text));
    }

    private String tone(int freq, int seconds) throws Exception {
        String path = tmp.getRoot() + "/tone" + freq + ".wav";
        // The lavfi sine source is resampled to 44100 Hz stereo, and inheritIO lets ffmpeg's
        // errors show in the test log.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=f=" + freq + ":d=" + seconds, "-ar", "44100", "-ac", "2", path)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return path;
    }

    private static ByteBuffer read(String path) throws Exception {
        // WAV fields and samples are little-endian.
        return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String ascii(ByteBuffer b, int at) {
        return new String(b.array(), at, 4);
    }

    private static int at(ByteBuffer b, int frame, int channel) {
        // Assumes the data starts at byte 44, which holds for files written by prepareOutput.
        return b.getShort(44 + frame * 4 + channel * 2);
    }

    /** Goertzel amplitude of freq in the left channel over 0.5 s from the given second. */
    private static double amp(ByteBuffer b, double from, double freq) {
        // 22050 samples are 0.5 s at 44100 Hz.
        int start = (int) (from * 44100), n = 22050;
        double c = 2 * Math.cos(2 * Math.PI * freq / 44100), s1 = 0, s2 = 0;
        for (int i = start; i < start + n; i++) {
            double s = at(b, i, 0) + c * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // Scaling by 2/n turns the Goertzel power into about the peak amplitude of a sine at freq,
        // so a full-scale tone gives about 32767.
        return 2 * Math.sqrt(s1 * s1 + s2 * s2 - c * s1 * s2) / n;
    }
}
