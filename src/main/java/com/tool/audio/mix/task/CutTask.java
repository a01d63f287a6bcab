package com.tool.audio.mix.task;

import android.os.AsyncTask;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.FFmpegRunner;
import com.tool.audio.mix.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Cuts the selected span from each AudioClip on a background thread with ffmpeg, writing the
 * result into CUT_DIR. Start and length come from the clip's columns scaled by its ms per column.
 * A new selected AudioClip is built for each output. CutProgressListener reads currentSong and
 * progress to report a percent. After the loop the activity's list is replaced, and finishCut
 * rebuilds it and passes position to handleCode.
 */
public class CutTask extends AsyncTask<Void, Integer[], Void>  {
    private MainActivity activity;
    private ArrayList songs;
    AudioClip currentSong;
    /**
     * Slot 0 is the 1-based clip number and slot 1 the percent. CutProgressListener writes both
     * slots.
     */
    Integer[] progress = new Integer[2];
    /**
     * Not used during the cut. It is handed to activity.handleCode once the list has been rebuilt.
     */
    private int position;

    public CutTask(MainActivity mainActivity, ArrayList songs, int position) {
        this.activity = mainActivity;
        this.songs = songs;
        this.position = position;
    }

    protected Void cutAll(Void... params) {

        String result;
        ArrayList list = new ArrayList();

        for (int i =0; i < songs.size(); i++) {
            currentSong = (AudioClip)songs.get(i);

            try {
                result = currentSong.getTitle() + "_" + "cutted" + "_" + AppUtils.getTimestamp();
                // The extension comes from the lowercased label. For example, title "song" with
                // label "MP3" gives "song_cutted_<timestamp>.mp3".
                String newFileName = result + "." + currentSong.getLabel().toLowerCase();
                // A label containing "aac/m4a" would otherwise put a slash into the file name, so
                // that label is mapped to .m4a.
                if (currentSong.getLabel().toLowerCase().contains("aac/m4a")) newFileName = result + ".m4a";
                String newFilePath = StoragePaths.CUT_DIR + "/" + newFileName;

                // Columns times ms per column. With start column 10, end column 70 and 1000 ms per column,
                // the arguments are 10 and 60 seconds before formatting.
                FFmpegRunner.getInstance(activity).cutAudio(AppUtils.formatSeconds((int) (currentSong.getStartColumn() * currentSong.getMsPerColumn())),
                    AppUtils.formatSeconds((int) ((currentSong.getEndColumn() - currentSong.getStartColumn()) * currentSong.getMsPerColumn())),
                    currentSong.getPath(), newFilePath, new CutProgressListener(this, i+1));


                AudioClip newSong = new AudioClip();
                newSong.setSelected(true);
                newSong.setFileName(newFileName);
                newSong.setPath(newFilePath);
                newSong.setTitle(result);
                newSong.setArtist("<unknown>");
                newSong.setDurationText(AppUtils.formatTime(AppUtils.getAudioDuration(newFilePath)));
                // Keeps the source clip's label, whereas ConvertTask sets the label from the
                // target extension.
                newSong.setLabel(currentSong.getLabel());
                list.add(newSong);
                AppUtils.scanMediaFile(new File(newFilePath), activity);

                if (currentSong.getPlayer() != null) {
                    // Released only after the cut and the new clip have been set up. A failure
                    // before this line keeps the player.
                    currentSong.getPlayer().release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A clip that could not be cut stays in the list as it was, with its player.
                list.add(currentSong);
            }

        }
        
        // The activity's list is replaced only if it holds at least one clip.
        if (list.size() > 0) {
            this.activity.setSongs(list);
        }

        return null;
    }

    protected void finishCut(Void result) {
        super.onPostExecute(result);
        activity.rebuildList();
        // The list is rebuilt before handleCode receives position.
        activity.handleCode(position);
    }

    protected void showProgress(Integer[]... values) {
        super.onProgressUpdate(values);
        Integer[] progressInfo = values[0];
        activity.showStatus("Cutted song " + progressInfo[0] + ", completion: " + progressInfo[1] + "%");
    }

    // Lets the progress listener, which is not a subclass, publish progress.
    void updateProgress(Integer[]... values) {
        publishProgress(values);
    }


    @Override
    protected Void doInBackground(Void... args) {
        return this.cutAll(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.finishCut(result);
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
