package com.tool.audio.mix;

import com.tool.audio.mix.listener.DefaultPlayerListener;
import com.tool.audio.mix.clip.AudioClip;

/**
 * Only mute and solo changes have an effect; other callbacks are ignored. Positions past the end
 * of the song list are skipped.
 */
class SongListListener extends DefaultPlayerListener {
    final MainActivity activity;

    SongListListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSelect(int position) {
    }

    @Override
    public void onVolumeChanged(int channel, float vol) {
    }

    @Override
    public void onTrackChanged(int trackId, int current, boolean playing) {
    }

    /**
     * Unmuting marks the clip's delete button shown, and SongEditor shows the button by that flag.
     * Muting does nothing.
     */
    @Override
    public void onMuteChanged(int position, boolean muted) {
        if (!muted && activity.songs.size() > position) {
            ((AudioClip)activity.songs.get(position)).setDeleteShown(true);
            activity.songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOrderChanged(int[] order) {
    }

    @Override
    public void onRemove(int position) {
    }

    /**
     * Any solo change, on or off, marks the clip's delete button hidden.
     */
    @Override
    public void onSoloChanged(int position, boolean solo) {
        if (activity.songs.size() > position) {
            ((AudioClip)activity.songs.get(position)).setDeleteShown(false);
            activity.songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoopChanged(int position, boolean loop) {
    }
}
