/*
 * Drives one song row. loadSong takes a clip from the list, prepares the editor's MediaPlayer on
 * its path and fills the name, artist and time views. It then either shows the clip's cached
 * waveform bitmap, or starts SoundFileLoader on a new thread and posts EditorLayoutTask to measure
 * the markers. After a load, onSoundFileLoaded hands the sound data to the view and clip, and
 * updateMarkers places the markers and posts TimeUpdateTask, which turns pixel positions into
 * columns, milliseconds and frames on the clip. Helper tasks read and write the package-private
 * fields directly.
 */
package com.tool.audio.mix;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.customview.MarkerListener;
import com.tool.audio.mix.customview.MyMarkerView;
import com.tool.audio.mix.customview.MyWaveformView;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.AudioReader;
import com.tool.audio.mix.utils.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Edit songs */
public class SongEditor implements MarkerListener, View.OnClickListener {

    RelativeLayout waveformLayout;
    RelativeLayout infoLayout;
    MyMarkerView startMarker;
    MyMarkerView endMarker;
    MyWaveformView waveformView;
    private ImageView playButton;
    private ImageView deleteButton;
    ViewGroup waveformContainer;
    TextView nameText;
    TextView artistText;
    TextView timeText;
    /**
     * Container width in pixels, measured by EditorLayoutTask; it is 0 until that task runs.
     */
    int viewWidth;
    /**
     * Width of the start marker in pixels, which offsets every pixel-to-column conversion. It
     * stays 0 until EditorLayoutTask runs and keeps its value across loadSong calls.
     */
    int markerWidth;
    /**
     * Marker x positions in container pixels, including markerWidth, so column = (pos -
     * markerWidth) / 4.
     */
    int startPos;
    int endPos;
    int endLimit;
    AudioClip song;
    /**
     * Created in loadSong on the calling thread's looper; SoundFileLoader posts its result tasks
     * here.
     */
    Handler handler;
    long lastUpdate;
    /**
     * The value LoadProgressListener returns on each progress call. If it is false when reading
     * ends, SoundFileLoader finishes the activity instead of posting the result.
     */
    boolean shouldContinue;
    private boolean initialized;
    private RelativeLayout rootItem;
    private RelativeLayout.LayoutParams waveformParams;
    private LinearLayout nameLayout;
    SongEditPopup editPopup;
    MainActivity activity;
    float touchStartX;
    MediaPlayer player;
    private PlaybackProgressTask progressTask;
    private View rootView;
    private ArrayList songs;
    private int songIndex;
    /**
     * Milliseconds per waveform column, set by computeScale and used for seeking, marker times and
     * playback progress.
     */
    double msPerColumn;
    /**
     * Set when playback pauses; PlaybackProgressTask ends its per-second loop when it sees true.
     */
    boolean stopRequested;
    /**
     * Written by SoundFileLoader off the UI thread; onSoundFileLoaded passes it to the view and
     * the clip.
     */
    AudioReader soundFile;
    File audioFile;
    /**
     * Waveform column count captured by computeScale; WaveformTouchListener copies it into the
     * clip.
     */
    int columnCount;
    private View.OnTouchListener touchListener = new WaveformTouchListener(this);

    public SongEditor(MainActivity activity, View rootView, ArrayList songs) {
        this.activity = activity;
        this.rootView = rootView;
        this.songs = songs;
        initViews();
    }

    /**
     * Called from the posted NameLayoutTask, after the views are laid out, because getLayout
     * returns null before that. If either text's last line is ellipsized, both views get width 0
     * and weight 1 and split the row equally; otherwise both wrap their content. If either view
     * has zero lines, nothing changes.
     */
    void adjustNameLayout(TextView tvName, TextView tvArtist) {
        LinearLayout.LayoutParams paramAuto = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramAuto.weight = 1.0f;
        Layout layoutName = tvName.getLayout();
        Layout layoutArtist = tvArtist.getLayout();
        int nameLines = layoutName.getLineCount();
        int artistLines = layoutArtist.getLineCount();
        if (nameLines > 0 && artistLines > 0) {
            int nameEllipsis = layoutName.getEllipsisCount(nameLines - 1);
            int artistEllipsis = layoutArtist.getEllipsisCount(artistLines - 1);
            if (nameEllipsis > 0 || artistEllipsis > 0) {
                tvName.setLayoutParams(paramAuto);
                tvArtist.setLayoutParams(paramAuto);
            } else {
                LinearLayout.LayoutParams paramSelf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvName.setLayoutParams(paramSelf);
                tvArtist.setLayoutParams(paramSelf);
            }
        }
    }

    /**
     * The editor is its own click and marker listener, and the MediaPlayer made here is reused by
     * every loadSong.
     */
    private void initViews() {
        waveformLayout = (RelativeLayout)rootView.findViewById(R.id.rlWaveformView);
        infoLayout = (RelativeLayout)rootView.findViewById(R.id.rlInfo);
        startMarker = (MyMarkerView)rootView.findViewById(R.id.mmvMarkerStart);
        endMarker = (MyMarkerView)rootView.findViewById(R.id.mmvMarkerEnd);
        waveformView = (MyWaveformView)rootView.findViewById(R.id.mwvView);
        playButton = (ImageView)rootView.findViewById(R.id.imgvLeftPlay);
        deleteButton = (ImageView) rootView.findViewById(R.id.imgvRightDelete);
        startMarker.setListener(this);
        endMarker.setListener(this);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        waveformContainer = (ViewGroup)rootView.findViewById(R.id.rlWaveformView);
        nameText = (TextView)rootView.findViewById(R.id.tvNameOfSong);
        artistText = (TextView)rootView.findViewById(R.id.tvNameOfArtist);
        timeText = (TextView)rootView.findViewById(R.id.tvCurrentPlayTime);
        waveformLayout.setOnTouchListener(touchListener);
        rootItem = (RelativeLayout)rootView.findViewById(R.id.rlRootItem);
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        waveformParams = (RelativeLayout.LayoutParams) waveformLayout.getLayoutParams();
        player = new MediaPlayer();
        nameLayout = (LinearLayout)rootView.findViewById(R.id.llNameSong);
    }

    /**
     * Each call starts a new SoundFileLoader thread that reads audioFile with a
     * LoadProgressListener for this editor.
     */
    private void startLoading() {
        ProgressListener progressListener = new LoadProgressListener(this);
        new SoundFileLoader(this, progressListener).start();
    }

    /**
     * Example with markerWidth 40, startPos 40, endPos 1040 and viewWidth 1120: waveform columns 0
     * and 250, coordinates 0 and 1000, start marker left margin 0 and end marker right margin 40.
     * The far-side margins are -250. The marker texts start as 00:00 and the full duration until
     * TimeUpdateTask, posted last, replaces them.
     */
    private void updateMarkers() {
        waveformView.setStartMarkerPos((startPos - markerWidth) / 4);
        waveformView.setEndMarkerPos((endPos - markerWidth) / 4);
        waveformView.setStartMarkerCoord(startPos - markerWidth);
        waveformView.setEndMarkerCoord(endPos - markerWidth);
        waveformView.redraw();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startMarker.getLayoutParams();
        params.leftMargin = startPos - markerWidth;
        params.rightMargin = -250;
        startMarker.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)endMarker.getLayoutParams();
        params1.leftMargin = -250;
        params1.rightMargin = viewWidth - endPos - markerWidth;
        endMarker.setLayoutParams(params1);
        startMarker.setText("00:00");
        endMarker.setText(AppUtils.formatTime(player.getDuration()));
        waveformView.post(new TimeUpdateTask(this));
    }

    /**
     * TimeUpdateTask calls this only once the view has columns; it derives msPerColumn from the
     * player's duration.
     */
    final void computeScale() {
        columnCount = waveformView.getNumOfColumn();
        // The quotient keeps its fraction: 10000 ms over 300 columns gives 33.33, so the last
        // column reads 10000 ms. columnCount must be nonzero, and TimeUpdateTask checks this first.
        msPerColumn = (double) player.getDuration() / columnCount;
    }

    /**
     * The view and clip get the sound data before updateMarkers redraws and schedules the time
     * update.
     */
    public void onSoundFileLoaded() {
        activity.updateLoadProgress();
        waveformView.setSoundFile(soundFile);
        song.setSoundFile(soundFile);
        updateMarkers();
    }

    /**
     * 读录音文件，设置各个控件位置相关属性
     * @param position
     */
    public void loadSong(int position) {
        if (songs != null) {
            song = (AudioClip)songs.get(position);
            songIndex = position;
            try {
                player.reset();
                player.setDataSource(song.getPath());
                player.prepare();
                // The clip's duration is in milliseconds.
                song.setDuration(player.getDuration());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Loading failed!", Toast.LENGTH_LONG).show();
                // On failure the entry at position is removed from the activity's list and the
                // list is refreshed; nothing of it is loaded.
                activity.getSongs().remove(position);
                activity.refreshAdapter();
                return;
            }
            // Gives this clip a fresh task and a cleared stop flag; the play button later reuses
            // or replaces the task.
            initialized = false;
            progressTask = new PlaybackProgressTask(this);
            stopRequested = false;

            audioFile = new File(song.getPath());
            nameText.setText(song.getTitle());
            nameText.setTypeface(AppUtils.loadTypeface(activity, 2));
            artistText.setText(" - " + song.getArtist());
            artistText.setTypeface(AppUtils.loadTypeface(activity, 1));
            timeText.setTypeface(AppUtils.loadTypeface(activity, 2));
            // The delete button follows the clip's isDeleteShown flag, which SongListListener sets
            // on mute and solo changes.
            if (song.isDeleteShown())
                deleteButton.setVisibility(View.VISIBLE);
            else
                deleteButton.setVisibility(View.INVISIBLE);
            handler = new Handler();
            // 如果已有波形图片，直接展示图片
            if (song.getWaveformImage() != null) {
                waveformLayout.removeAllViews();
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setImageBitmap(song.getWaveformImage());
                waveformLayout.addView(imageView);
                // The cached branch starts no loader and posts no EditorLayoutTask, so the marker
                // positions keep their earlier values.
                activity.updateLoadProgress();
            } else {
                // shouldContinue is what the progress listener hands back to the reader. It is set
                // true only when the view has no sound file yet; otherwise the previous value
                // stands. It is set before the loader starts, which reads it.
                if (!waveformView.hasSoundFile()) {
                    lastUpdate = System.currentTimeMillis();
                    shouldContinue = true;
                }
                // Loading runs on its own thread while EditorLayoutTask waits for the container's
                // layout pass.
                startLoading();
                waveformContainer.post(new EditorLayoutTask(this));
            }
            // Once an earlier layout has measured the markers, the info row is inset right away.
            // On the first load markerWidth is 0 and EditorLayoutTask does this instead.
            if (markerWidth > 0) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)infoLayout.getLayoutParams();
                params1.setMargins(markerWidth, params1.topMargin, markerWidth, params1.bottomMargin);
                infoLayout.setLayoutParams(params1);
            }
            // Posted so the name and artist views are laid out before adjustNameLayout reads their
            // layouts.
            nameLayout.post(new NameLayoutTask(this));
        }
    }

    @Override
    public void onMarkerReleased(MyMarkerView marker) {}

    @Override
    public void onMarkerPressed(MyMarkerView marker, float start) {}

    public void redraw() {
        waveformView.invalidate();
    }

    @Override
    public void onMarkerFocused(MyMarkerView marker) {}

    @Override
    public void onMarkerDragged(MyMarkerView marker, float dt) {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Removes the entry at songIndex from the activity's list and refreshes it; the
            // editor's own fields are left as they are.
            case R.id.imgvRightDelete:
                activity.getSongs().remove(songIndex);
                activity.refreshAdapter();
                break;
            case R.id.imgvLeftPlay:
                // A tap plays from the start marker with the time shown; a second tap stops both.
                if (player.isPlaying()) {
                    stopRequested = true;
                    player.pause();
                } else {
                    stopRequested = false;
                    // Example: start column 10 and msPerColumn 33.33 seek to 333 ms.
                    player.seekTo((int) (song.getStartColumn() * msPerColumn));
                    player.start();
                    // A task runs once, so a later play makes a new one.
                    if (progressTask.getStatus() != AsyncTask.Status.PENDING) {
                        progressTask = new PlaybackProgressTask(this);
                    }
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queuing on the serial default.
                    progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
                break;
            default:
                break;
        }
    }
}
