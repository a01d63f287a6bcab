package com.tool.audio.mix.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.FFmpegRunner;
import com.tool.audio.mix.utils.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Joins the given clips into one file through an ffmpeg concat list, then gives the activity a
 * one-item list holding the result.
 */
public class ConcatenateTask extends AsyncTask<Void, Integer , Void>
{
     private MainActivity activity;
     private String extension;
     private ArrayList songs;
     private String tempListPath;
     /**
      * Sum of getDuration() over clips that have a player. ConcatProgressListener divides elapsed
      * ffmpeg seconds by it, so both must be in the same unit.
      */
     long totalDuration;
     /**
      * Set once ffmpeg has joined the clips; finishConcat tells the user when it is not.
      */
     private boolean joined;

     public ConcatenateTask(MainActivity activity, ArrayList songs, String extension) {
         this.activity = activity;
         this.songs = songs;
         this.extension = extension;
     }
     
     protected Void concatenate(Void... params) {
        ArrayList list = new ArrayList();
        String filePrefix = "";
        String tempListAddress = StoragePaths.BASE_DIR + "/" + "filename.txt";
        File tempListFile = new File(tempListAddress);
        // finishConcat deletes this list file on the main thread, whether or not the join worked.
        tempListPath = tempListAddress;

        try {
            FileOutputStream fOut = new FileOutputStream(tempListFile);
            BufferedWriter tempListWriter = new BufferedWriter(new OutputStreamWriter(fOut));
            try {
                for (int i = 0; i < this.songs.size(); i++) {
                    AudioClip song = (AudioClip)this.songs.get(i);
                    // The output name is built from each title plus "_". For example, titles "a" and "b"
                    // give "a_b_" before the timestamp is appended.
                    filePrefix = filePrefix + song.getTitle() + "_";
                    // ffmpeg concat list entry; a quote inside the path is written as '\''
                    tempListWriter.write("file '" + String.valueOf(song.getPath()).replace("'", "'\\''") + "'");
                    tempListWriter.newLine();
                    // Only clips with a player add to the total.
                    if (song.getPlayer() != null) {
                        this.totalDuration += song.getDuration();
                    }
                }
            } finally {
                tempListWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A list that could not be written is not joined; the clips stay as they are.
            return null;
        }

        String result = filePrefix + AppUtils.getTimestamp();
        String fileName = result + "." + this.extension;
        String newFilePath = StoragePaths.CONCAT_DIR + "/" + fileName;

        try {
            FFmpegRunner.getInstance(activity).concatFiles(tempListAddress, newFilePath, new ConcatProgressListener(this));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The clips' players are released only once the join has worked.
        joined = true;
        for (int i = 0; i < this.songs.size(); i++) {
            AudioClip song = (AudioClip)this.songs.get(i);
            if (song.getPlayer() != null) {
                song.getPlayer().release();
            }
        }
        AudioClip newSong = new AudioClip();
        newSong.setSelected(true);
        newSong.setFileName(fileName);
        newSong.setPath(newFilePath);
        newSong.setTitle(result);
        newSong.setArtist("<unknown>");
        newSong.setDurationText(AppUtils.formatTime(AppUtils.getAudioDuration(newFilePath)));
        newSong.setLabel(this.extension.toUpperCase());
        list.add(newSong);
        AppUtils.scanMediaFile(new File(newFilePath), activity);
        if (list.size() > 0) {
            this.activity.setSongs(list);
        }
        return null;
     }

    protected void finishConcat(Void result) {
        super.onPostExecute(result);
        AppUtils.deleteFile(this.tempListPath);
        if (!joined) {
            Toast.makeText(activity, "Failed to concatenate songs!", Toast.LENGTH_LONG).show();
        }
        activity.rebuildList();
    }

    /**
     * Runs on the main thread. values[0] is the percentage from ConcatProgressListener.
     */
    protected void showProgress(Integer... values) {
        super.onProgressUpdate(values);
        int completion = values[0];
        activity.showStatus("Concatenating, completion: " + completion + "%");
    }

    // Lets the progress listener, which is not a subclass, publish progress.
    void updateProgress(Integer... values) {
        publishProgress(values);
    }
      
    @Override
    protected Void doInBackground(Void... args) {
        return this.concatenate(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.finishConcat(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.showProgress(values);
    }


}
