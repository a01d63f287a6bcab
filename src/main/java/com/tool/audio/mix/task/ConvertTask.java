/*
 * Converts a list of AudioClips to one target extension on a background thread with ffmpeg,
 * resampling each into CONVERTED_DIR at 44100 Hz and 2 channels. A clip whose label already names
 * the extension passes through unchanged. Each converted clip is replaced by a new selected
 * AudioClip for the output file, and the activity's song list is set after every clip.
 * ConvertProgressListener reads currentSong and calls updateProgress, which reaches showProgress
 * on the main thread. finishConvert then rebuilds the list.
 */
package com.tool.audio.mix.task;

import android.os.AsyncTask;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.AudioSource;
import com.tool.audio.mix.utils.FFmpegRunner;
import com.tool.audio.mix.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ConvertTask extends AsyncTask<Void, Integer[], Void>
{
    private MainActivity activity;
    private String extension;
    private ArrayList songs;
    private FFmpegRunner converter;
    /**
     * ConvertProgressListener reads this to get the duration behind its percent. It is reassigned
     * at the start of each loop pass.
     */
    AudioClip currentSong;

    public ConvertTask(MainActivity mainActivity, ArrayList songs, String extension) {
        this.activity = mainActivity;
        this.songs = songs;
        this.extension = extension;
        converter = FFmpegRunner.getInstance(activity);
    }

    protected Void convertAll(Void... params) {

        String result;
        ArrayList convertedList = new ArrayList();
        // Slot 0 holds the 1-based clip number and slot 1 the percent. The same array is handed to
        // every listener of this run.
        Integer[] progressInfo = new Integer[2];
        
        for (int i =0; i < songs.size(); i++) {
            currentSong = (AudioClip)songs.get(i);

            // The label is lowercased and then searched for extension. For example, label "MP3"
            // with extension "mp3" matches, so that clip is not converted. An extension with
            // capital letters never matches.
            if(!currentSong.getLabel().toLowerCase().contains(extension)) {
                try {
                    // For example, title "song" gives "song_converted_<timestamp>.mp3" in
                    // CONVERTED_DIR.
                    result = currentSong.getTitle() + "_converted_" + AppUtils.getTimestamp();
                    String newFileName = result + "." + extension;
                    String newFilePath = StoragePaths.CONVERTED_DIR + "/" + newFileName;
                    AppUtils.createFileIfAbsent(newFilePath);
                    AudioSource source = new AudioSource(currentSong.getPath());
                    // Passes i + 1 so the status line numbers clips from 1.
                    converter.transcodeResample(source, newFilePath, 44100, 2, new ConvertProgressListener(this, progressInfo, i + 1));
                    
                    AudioClip newSong = new AudioClip();
                    newSong.setSelected(true);
                    newSong.setFileName(newFileName);
                    newSong.setPath(newFilePath);
                    newSong.setTitle(result);
                    newSong.setArtist("<unknown>");
                    newSong.setDurationText(AppUtils.formatTime(AppUtils.getAudioDuration(newFilePath)));
                    // The label becomes the extension in capitals, so "mp3" gives "MP3". A later
                    // run with the same extension therefore skips this clip.
                    newSong.setLabel(this.extension.toUpperCase());
                    convertedList.add(newSong);
                    AppUtils.scanMediaFile(new File(newFilePath), activity);

                    // Reached only when every step above succeeded. A failing clip keeps its
                    // player and stays in convertedList as it was.
                    if (currentSong.getPlayer() != null) {
                        currentSong.getPlayer().release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    convertedList.add(currentSong);
                }
            } else {
                convertedList.add(currentSong);
            }
            
            if (convertedList.size() > 0) {
                // Called inside the loop, so after each pass the activity holds the clips handled
                // so far. Every pass adds at least one clip, so the size check holds from the
                // first pass on.
                activity.setSongs(convertedList);
            }
        }


        return null;
    }

    protected void finishConvert(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after convertAll has returned.
        activity.rebuildList();
    }

    protected void showProgress(Integer[]... values) {
        super.onProgressUpdate(values);
        Integer[] progressInfo = values[0];
        activity.showStatus("Converting file " + progressInfo[0] + ", completion: " + progressInfo[1] + "%");
    }

    // Lets the progress listener, which is not a subclass, publish progress.
    void updateProgress(Integer[]... values) {
        publishProgress(values);
    }

    @Override
    protected Void doInBackground(Void... args) {
        return this.convertAll(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.finishConvert(result);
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
