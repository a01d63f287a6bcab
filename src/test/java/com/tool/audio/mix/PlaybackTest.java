/*
 * Checks playback timing on real audio files under the paused clock. It covers a row's play
 * button, menu row 1 playing the whole list between markers, a waveform tap that stops it, and a
 * song shorter than its row. steps moves time in 100 ms frames with a short real pause, so the
 * playback threads, held by DeviceSleep, keep pace. Each test's activity is passed to
 * TestSongs.destroy afterwards.
 */
package com.tool.audio.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tool.audio.mix.clip.AudioClip;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @After
    public void destroy() {
        TestSongs.destroy(activity);
    }

    @Test
    public void rowPlayButtonCountsSecondsUntilTappedAgain() throws Exception {
        startWithTwoSongs();
        View row = activity.songListView.getChildAt(0);
        List<String> shown = new ArrayList<>();
        ((TextView) row.findViewById(R.id.tvCurrentPlayTime)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only changes are kept, so a time redrawn with the same text is counted once.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(s.toString())) {
                    shown.add(s.toString());
                }
            }
        });
        View play = row.findViewById(R.id.imgvLeftPlay);
        play.performClick();
        // 25 frames are 2.5 s of test time, enough for 00:01 and 00:02 but not 00:03.
        steps(25);
        assertEquals(Arrays.asList("00:01", "00:02"), shown);
        play.performClick();
        steps(20);
        // No new time appears in the 2 s after the second tap, so the count has stopped.
        assertEquals(Arrays.asList("00:01", "00:02"), shown);
        // The row's tag holds its SongEditor, whose player must have stopped as well.
        assertFalse(((SongEditor) row.getTag()).player.isPlaying());
    }

    @Test
    public void menuPlayPlaysTheListMarkerToMarkerAndATouchStopsIt() throws Exception {
        startWithTwoSongs();
        AudioClip first = (AudioClip) activity.songs.get(0);
        AudioClip second = (AudioClip) activity.songs.get(1);
        // Marker columns as the edit popup's Apply leaves them: 473-1894 ms at 47.3 ms a column and
        // 500-1500 ms at 31.25 ms a column.
        first.setStartColumn(10);
        first.setEndColumn(40);
        second.setStartColumn(16);
        second.setEndColumn(48);
        ListView menu = (ListView) activity.findViewById(R.id.lvMenu);
        shadowOf(menu).performItemClick(1);
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            steps(1);
            for (AudioClip clip : new AudioClip[] {first, second}) {
                MediaPlayer player = clip.getPlayer();
                if (player.isPlaying()) {
                    // Positions are noted in tenths of a second: 473 ms is noted as "1@4".
                    heard.add((clip == first ? "1@" : "2@") + player.getCurrentPosition() / 100);
                }
            }
        }
        // Song 1 from its start marker, then song 2 from its own; each stops just past its end
        // marker, well before the file ends (3030 and 2000 ms).
        int switchAt = heard.indexOf(heard.stream().filter(h -> h.startsWith("2@")).findFirst().get());
        // Song 1 is first heard at 400-599 ms, near its 473 ms start marker. Song 2 first appears
        // at 500-699 ms, near its 500 ms marker.
        assertTrue(heard.toString(), heard.get(0).matches("1@[45]") && heard.get(switchAt).matches("2@[56]"));
        // All song 1 samples come before all song 2 samples, with no interleaving.
        assertTrue(heard.toString(), heard.subList(0, switchAt).stream().allMatch(h -> h.startsWith("1@"))
                && heard.subList(switchAt, heard.size()).stream().allMatch(h -> h.startsWith("2@")));
        int end1 = first.getPlayer().getCurrentPosition();
        int end2 = second.getPlayer().getCurrentPosition();
        // Each player stops within about 150 ms past its end marker, 1894 ms and 1500 ms.
        assertTrue(end1 + " " + end2, end1 > 1894 && end1 < 2050 && end2 > 1500 && end2 < 1650);

        // Touching a waveform stops the song playing and the rest of the list.
        shadowOf(menu).performItemClick(1);
        steps(3);
        assertTrue(first.getPlayer().isPlaying());
        TestSongs.tap(activity.songListView.getChildAt(1).findViewById(R.id.rlWaveformView));
        assertFalse(first.getPlayer().isPlaying());
        for (int i = 0; i < 30; i++) {
            steps(1);
            // 30 frames are 3 s, long enough for the list to reach song 2 if it had kept going.
            assertFalse(first.isPlaying() || second.isPlaying() || second.getPlayer().isPlaying());
        }
        assertTrue(TestSongs.popup().isShowing());
    }

    @Test
    public void aSongShorterThanItsRowEndsAtTheFileEnd() throws Exception {
        File dir = folder.getRoot();
        // 1.2 s gives 52 columns, but the untrimmed end marker sits at the row's column 64.
        activity = new JobRunner().start(TestSongs.make(dir, "blip.wav", "sine=f=900:d=1.2"),
                TestSongs.make(dir, "tone.mp3", "sine=f=300:d=2"));
        AudioClip blip = (AudioClip) activity.songs.get(0);
        AudioClip tone = (AudioClip) activity.songs.get(1);
        shadowOf((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(1);
        boolean toneHeard = false;
        for (int i = 0; i < 40; i++) {
            steps(1);
            // toneHeard shows the list moved on from blip even though blip's end marker lies
            // beyond its file.
            toneHeard |= tone.getPlayer().isPlaying();
        }
        assertTrue(toneHeard);
        // After 4 s of frames, both songs are done.
        assertFalse(blip.isPlaying() || tone.isPlaying());

        // The edit popup's Play too ends with the file.
        TestSongs.tap(activity.songListView.getChildAt(0).findViewById(R.id.rlWaveformView));
        View popup = TestSongs.popup().getContentView();
        steps(3);
        TextView play = (TextView) popup.findViewById(R.id.btnPlay);
        play.performClick();
        // 1.6 s covers blip's 1.2 s. The label going back to Play shows that playback ended at the
        // file's end.
        steps(16);
        assertEquals("Play", play.getText().toString());
        assertFalse(blip.isPlaying());
    }

    private void startWithTwoSongs() throws Exception {
        File dir = folder.getRoot();
        File[] files = {TestSongs.make(dir, "a.mp3", "sine=f=440:d=3"), TestSongs.make(dir, "b.wav", "sine=f=660:d=2")};
        activity = new JobRunner().start(files);
    }

    /** n frames of 100 ms, each with a little real time for the playback tasks' threads. */
    private void steps(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // An always-true condition makes each idle call one 100 ms frame. The 10 ms real sleep
            // gives the playback threads time to run.
            TestSongs.idle(activity, 1000, () -> true);
            Thread.sleep(10);
        }
    }
}
