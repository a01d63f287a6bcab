/*
 * Holds what the mixer keeps about one clip: file location and names, the trim range in frames,
 * its screen position as both coordinates and waveform columns, selection, play, mute and delete
 * flags, the decoded AudioReader and a rendered waveform Bitmap. Each getter returns its field as
 * stored and each setter overwrites it, so callers must keep related fields consistent.
 */
package com.tool.audio.mix.clip;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.tool.audio.mix.utils.AudioReader;

/**
 * One clip's source info, trim range, display state and its own MediaPlayer. Setters store values
 * as given; nothing checks startFrame against endFrame or columnCount.
 */
public class AudioClip {
    private long duration;
    /**
     * Trim bounds in frames. Both start at 0 and are written only through their setters, since
     * this class has no getters for them.
     */
    private int startFrame;
    private int endFrame;
    private String fileName;
    private String path;
    private String title;
    private String artist;
    private String label;
    private String durationText;
    /**
     * Screen coordinates and waveform columns are separate fields. Changing startCoord or endCoord
     * does not move startColumn or endColumn, so callers update both pairs together.
     */
    private int startCoord;
    private int endCoord;
    private int endColumn;
    private int columnCount;
    private boolean playing;
    /**
     * The reader is only stored. Nothing in this class reads from it, and setting it does not
     * refresh waveformImage or duration.
     */
    private AudioReader soundFile;
    private boolean selected;
    /**
     * Stays null until setWaveformImage is called, so drawing code must check getWaveformImage for
     * null.
     */
    private Bitmap waveformImage;
    /**
     * Created once in the constructor and never reassigned here, so every getPlayer call hands
     * back the same MediaPlayer instance.
     */
    private MediaPlayer player;
    private int startColumn;
    private boolean muted;
    private boolean deleteShown;
    private double msPerColumn;
    private boolean prepared;

    /**
     * Each clip creates its MediaPlayer here, but nothing in this class prepares or releases it,
     * so prepared stays false. The scale, columns and positions start at 0 until set.
     */
    public AudioClip() {
        playing = false;
        deleteShown = false;
        prepared = false;
        waveformImage = null;
        muted = false;
        player = new MediaPlayer();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * msPerColumn defaults to 0.0, so it must be set before columns are turned into milliseconds.
     */
    public void setMsPerColumn(double msPerColumn) {
        this.msPerColumn = msPerColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWaveformImage(Bitmap waveformImage) {
        this.waveformImage = waveformImage;
    }

    public void setSoundFile(AudioReader soundFile) {
        this.soundFile = soundFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDeleteShown(boolean deleteShown) {
        this.deleteShown = deleteShown;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getArtist() {
        return artist;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDeleteShown() {
        return deleteShown;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setStartCoord(int startCoord) {
        this.startCoord = startCoord;
    }

    /**
     * Returns 0.0 until setMsPerColumn runs, so dividing a value by it before then yields infinity
     * or NaN in double arithmetic.
     */
    public double getMsPerColumn() {
        return msPerColumn;
    }

    public void setEndCoord(int endCoord) {
        this.endCoord = endCoord;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public Bitmap getWaveformImage() {
        return waveformImage;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getDurationText() {
        return durationText;
    }

    public int getStartCoord() {
        return startCoord;
    }

    public int getEndCoord() {
        return endCoord;
    }
}
