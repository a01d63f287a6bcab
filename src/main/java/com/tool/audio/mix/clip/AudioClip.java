package com.tool.audio.mix.clip;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.tool.audio.mix.utils.AudioReader;

/**
 * One clip's source info, trim range, display state and its own MediaPlayer. Setters store values
 * as given; nothing checks startPos against endPos or frameCount.
 */
public class AudioClip {
    private long timestamp;
    private int startPos;
    private int endPos;
    private String title;
    private String path;
    private String uri;
    private String displayName;
    private String label;
    private String comment;
    private int sampleRate;
    private int channels;
    private int duration;
    private int frameCount;
    private boolean playing;
    private AudioReader soundFile;
    private boolean selected;
    private Bitmap waveformImage;
    private MediaPlayer player;
    private int gain;
    private boolean muted;
    private boolean loaded;
    private double speed;
    private boolean prepared;

    /**
     * Each clip creates its MediaPlayer here, but nothing in this class prepares or releases it,
     * so prepared stays false. Speed, gain and positions start at 0 until set.
     */
    public AudioClip() {
        playing = false;
        loaded = false;
        prepared = false;
        // getWaveformImage returns null until a bitmap is set, so callers must handle null.
        waveformImage = null;
        muted = false;
        player = new MediaPlayer();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Speed defaults to 0.0, not 1.0, so it must be set before it is used as a rate.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWaveformImage(Bitmap waveformImage) {
        this.waveformImage = waveformImage;
    }

    public void setSoundFile(AudioReader soundFile) {
        this.soundFile = soundFile;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getUri() {
        return uri;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getDuration() {
        return duration;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public double getSpeed() {
        return speed;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getGain() {
        return gain;
    }

    public Bitmap getWaveformImage() {
        return waveformImage;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Returns the player held by this clip, so callers act on the clip's own player state.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getComment() {
        return comment;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }
}
