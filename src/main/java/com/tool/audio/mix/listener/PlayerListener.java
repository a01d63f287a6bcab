/*
 * Receives player events. Start, pause, stop, complete and error carry no arguments. Changes to a
 * single item, such as volume, loop, solo, mute, enabled state, track, removal and selection, are
 * keyed by its list position. getIndex maps a position to an index, and onOrderChanged passes a
 * whole new ordering as an array.
 */
package com.tool.audio.mix.listener;

public interface PlayerListener {
    public void onStart();
    public void onPause();
    public void onStop();
    public void onComplete();
    public void onError();
    
    public void onVolumeChanged(int position, float newVolume);
    public void onRemove(int position);
    public void onLoopChanged(int position, boolean isLoop);
    public void onSoloChanged(int position, boolean isSolo);
    public void onMuteChanged(int position, boolean isMute);
    public void onEnabledChanged(int position, boolean isEnable);
    public void onTrackChanged(int position, int track, boolean newTrack2Enabled);
    public int getIndex(int position);
    public void onSelect(int position);
    public void onOrderChanged(int[] newOrder);
}
