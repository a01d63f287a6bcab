package com.tool.audio.mix.task;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.widget.Toast;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.AudioSource;
import com.tool.audio.mix.utils.ClipAction;
import com.tool.audio.mix.utils.ClipEvent;
import com.tool.audio.mix.utils.FFmpegRunner;
import com.tool.audio.mix.utils.FileBuilderService;
import com.tool.audio.mix.utils.Mp3Reader;
import com.tool.audio.mix.utils.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prepares a mix of several AudioClips and hands it to FileBuilderService. On the background
 * thread, mixAll converts each clip whose label is not wav into a 44100 Hz stereo wav in BASE_DIR.
 * For each clip it records a PLAY event at 0 and a STOP event at the clip's length, extends the
 * mix name and tracks the longest clip. On the main thread, finishMix passes these to buildMix,
 * which checks every entry and then starts the service with the events, the name and the longest
 * length. Conversion progress arrives through MixProgressListener and the shared progress array.
 */
public class MixTask extends AsyncTask<Void, Integer[], Void>
{
    private MainActivity activity;
    private ArrayList songs;
    private String format;
    private ArrayList mixEntries;
    private FFmpegRunner converter;
    /**
     * The longest getAudioDuration seen in mixAll, truncated to int. It is sent to the service as
     * DURATION.
     */
    private int maxDuration;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the task.
     * The Messenger given to the service posts to it.
     */
    private Handler handler;
    private String mixName;
    /**
     * Slot 0 is the clip number, which stays 0 until the first clip starts. Slot 1 is the
     * conversion percent that MixProgressListener writes.
     */
    Integer[] progress = new Integer[2];

    public MixTask(MainActivity mainActivity, ArrayList songs, String format) {
        this.handler = new Handler();
        this.mixName = "";
        this.mixEntries = new ArrayList();
        this.activity = mainActivity;
        this.songs = songs;
        this.converter = FFmpegRunner.getInstance(activity);
        this.format = format;
        progress[0] = 0;
        progress[1] = 0;
    }

    private String convertToWav(String fileLocation, long totalLength) {
        File f = new File(fileLocation);
        // Drops the last four characters of the file name and adds .wav. For example, "song.mp3"
        // becomes BASE_DIR/song.wav.
        String fileName = StoragePaths.BASE_DIR + "/" + f.getName().substring(0, f.getName().length() - 4) + ".wav";
        AudioSource source = new AudioSource(fileLocation);

        try {
            // totalLength is the clip's getDuration, which MixProgressListener divides ffmpeg's
            // elapsed time by.
            converter.transcodeResample(source, fileName, 44100, 2, new MixProgressListener(this, totalLength));
        } catch (Exception e) {
            e.printStackTrace();
            // The empty path marks the failure, and buildMix checks for it and aborts.
            fileName = "";
        }

        return fileName;
    }

    /**
     * Runs from finishMix on the main thread, which the Toasts need. One rejected mp3, or one clip
     * that could not be converted, aborts the whole mix without starting the service.
     */
    private void buildMix(String mixName, int totalLength) {

        if(this.mixEntries.size() > 0) {
            for (ClipEvent entry : (ArrayList<ClipEvent>) this.mixEntries) {

                try {
                    String fileLocation = entry.fileLocation;
                    // convertToWav leaves the path empty for a clip it could not convert.
                    if(fileLocation.length() == 0) {
                        Toast.makeText(this.activity, "A song could not be converted for the mix!", Toast.LENGTH_LONG).show();
                        this.activity.dismissStatus();
                        return;
                    }
                    // Only paths ending in .mp3 have their first frame header checked. Every other
                    // entry passes without a check.
                    if(fileLocation.endsWith(".mp3")) {
                        FileInputStream inputStream = new FileInputStream(fileLocation);
                        Bitstream decoder = new Bitstream(inputStream);
                        Header header = decoder.readFrame();
                        Mp3Reader reader = new Mp3Reader();
                        File f = new File(fileLocation);
                        reader.loadFile(f);
                        // The mixer only handles 44.1 kHz input; readFrame gives null when no frame
                        // can be decoded.
                        if(header == null || header.frequency() != 44100) {
                            Toast.makeText(this.activity, "The \'SampleRate\' or \'Channel\' is not Supported", Toast.LENGTH_LONG).show();
                            Toast.makeText(this.activity, "SampleRate = 44100, Channel = 2", Toast.LENGTH_LONG).show();
                            decoder.close();
                            this.activity.dismissStatus();
                            return;
                        }

                        decoder.closeFrame();
                        decoder.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this.activity, "A song could not be read for the mix!", Toast.LENGTH_LONG).show();
                    this.activity.dismissStatus();
                    return;
                } catch (BitstreamException e) {
                    e.printStackTrace();
                    Toast.makeText(this.activity, "A song could not be read for the mix!", Toast.LENGTH_LONG).show();
                    this.activity.dismissStatus();
                    return;
                }
            }

            Intent intent = new Intent(this.activity, FileBuilderService.class);
            Messenger messenger = new Messenger(this.handler);
            Bundle bundle = new Bundle();
            // The event list travels in a Bundle under DATA. PROGRESS carries the clip count, and
            // CONVERT is true only when format is "mp3".
            bundle.putSerializable("DATA", mixEntries);
            intent.putExtra("DURATION", totalLength);
            intent.putExtra("FILENAME", mixName);
            intent.putExtra("MESSENGER", messenger);
            intent.putExtra("DATA", bundle);
            intent.putExtra("PROGRESS", songs.size());
            intent.putExtra("CONVERT", "mp3".equals(format));
            this.activity.startService(intent);
        } else {
            // Reached when mixAll added no entries. Each clip adds two, so this means songs was
            // empty.
            Toast.makeText(this.activity, "No songs were selected to mix!", Toast.LENGTH_LONG).show();
        }

    }
    
    /**
     * Each clip gets two events that share its index as id: PLAY at 0 and STOP at the clip's
     * length. The length is read from the source file, not from the wav, and volume is passed
     * through unchanged.
     */
    private void addEntries(String fileLocation, int index, int volume, String label, long totalLength) {
        String mixFile;
        if(!label.equals("wav")) {
            mixFile = this.convertToWav(fileLocation, totalLength);
        } else {
            mixFile = fileLocation;
        }

        ClipEvent clipEvent = new ClipEvent(String.valueOf(index), ClipAction.PLAY, 0L, mixFile, volume, 0L, 0L);
        mixEntries.add(clipEvent);
        clipEvent = new ClipEvent(String.valueOf(index), ClipAction.STOP, AppUtils.getAudioDuration(fileLocation), mixFile, volume, 0L, AppUtils.getAudioDuration(fileLocation));
        mixEntries.add(clipEvent);
    }

    protected Void mixAll(Void... params) {

        // Sent while slot 0 is still 0, which showProgress shows as "Start mixing...".
        this.publishProgress(new Integer[][]{progress});
        for (int i =0; i < songs.size(); i++) {
            progress[0] = i + 1;
            this.publishProgress(new Integer[][]{progress});

            // Every clip is mixed at volume 100. The label is lowercased, so a clip labelled "WAV"
            // skips conversion.
            this.addEntries(((AudioClip)songs.get(i)).getPath(), i, 100, ((AudioClip)songs.get(i)).getLabel().toLowerCase(), ((AudioClip)songs.get(i)).getDuration());
            mixName = mixName + ((AudioClip)songs.get(i)).getTitle() + "_";

            if (maxDuration < AppUtils.getAudioDuration(((AudioClip)songs.get(i)).getPath())) {
                // For example, lengths 120000 and then 90000 leave maxDuration at 120000.
                maxDuration = (int) AppUtils.getAudioDuration(((AudioClip)songs.get(i)).getPath());
            }
        }

        // For example, titles "a" and "b" give "a_b_mixed_<timestamp>.wav". The name always ends in
        // .wav whatever format is.
        mixName = mixName + "mixed" + "_" + AppUtils.getTimestamp() + ".wav";
        return null;
    }

    protected void finishMix(Void result) {
        super.onPostExecute(result);
        // Runs the checks and starts the service on the main thread, after all conversions have
        // finished.
        this.buildMix(mixName, maxDuration);
    }

    protected void showProgress(Integer[]... values) {
        super.onProgressUpdate(values);
        Integer[] progressInfo = values[0];
        // Slot 0 is 0 only for the first update from mixAll. Listener updates come after slot 0
        // has been set to i + 1.
        if (progressInfo[0] == 0) {
            activity.showStatus("Start mixing...");
        } else {
            activity.showStatus("Reading data file " + progressInfo[0] + ": " + progressInfo[1] + "%");
        }
    }

    // Lets the progress listener, which is not a subclass, publish progress.
    void updateProgress(Integer[]... values) {
        publishProgress(values);
    }


    @Override
    protected Void doInBackground(Void... args) {
        return this.mixAll(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.finishMix(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer[]... values) {
        this.showProgress(values);
    }

}
