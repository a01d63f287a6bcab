/*
 * Full-screen popup for picking songs. The constructor builds the window and its buttons once.
 * Each show() displays the window, reloads SongLibrary, turns every entry whose path exists on
 * disk into an unselected AudioClip, and binds a new SongChooseAdapter that also receives this
 * popup. OK goes to SongSelectionConfirmListener, Cancel to DismissClickListener and the back key
 * to BackKeyDismisser, and getChosenSongs exposes the chosenSongs list.
 */
package com.tool.audio.mix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tool.audio.mix.adapter.SongChooseAdapter;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.SongLibrary;

import java.util.ArrayList;
import java.util.HashMap;

/** Popup for choosing songs */
public class SongChooserPopup {
    private View contentView;
    PopupWindow popupWindow;
    MainActivity activity;
    int mode;
    private ListView songList;
    private SongChooseAdapter adapter;
    /**
     * Clips listed in the popup; the list is rebuilt from the library on each show().
     */
    ArrayList songs;
    /**
     * Created empty here and returned as the same instance by getChosenSongs; this class adds
     * nothing to it.
     */
    ArrayList chosenSongs;

    /**
     * mode is stored after initViews, so the view setup cannot read it.
     */
    public SongChooserPopup(MainActivity context, int mode) {
        this.activity = context;
        initViews();
        this.mode = mode;
    }

    private void initViews() {
        songs = new ArrayList();
        chosenSongs = new ArrayList();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_choose_song, null);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(contentView);
        // The window is sized to the full display in pixels, is focusable so it takes key events,
        // and has no background drawable.
        popupWindow.setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        popupWindow.setHeight(activity.getResources().getDisplayMetrics().heightPixels);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(R.style.AnimationChooseSongsWindow);
        // The content view must be focusable in touch mode for BackKeyDismisser to receive the
        // back key.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new BackKeyDismisser(this));
        songList = (ListView) contentView.findViewById(R.id.lvSongsForChoose);
        TextView textView = (TextView) contentView.findViewById(R.id.tvTitle);
        // The title and both buttons use typeface 2, with the title sized from 30 and the buttons
        // from 25 through pxToSp.
        textView.setTypeface(AppUtils.loadTypeface(activity, 2));
        textView.setTextSize(AppUtils.pxToSp(activity, 30.0f));
        Button ok = (Button)contentView.findViewById(R.id.btnOK);
        Button cancel = (Button)contentView.findViewById(R.id.btnCancel);
        ok.setTypeface(AppUtils.loadTypeface(activity, 2));
        cancel.setTypeface(AppUtils.loadTypeface(activity, 2));
        ok.setTextSize(AppUtils.pxToSp(activity, 25.0f));
        cancel.setTextSize(AppUtils.pxToSp(activity, 25.0f));
        ok.setOnClickListener(new SongSelectionConfirmListener(this));
        cancel.setOnClickListener(new DismissClickListener(this));
        RelativeLayout rl = (RelativeLayout)contentView.findViewById(R.id.rlRoot);
        // Picks one of four backgrounds by AppUtils.randomIndex(); any other value leaves the
        // layout's own background in place.
        switch (AppUtils.randomIndex()) {
            case 0:
                rl.setBackgroundResource(R.mipmap.bg1);
                break;
            case 1:
                rl.setBackgroundResource(R.mipmap.bg2);
                break;
            case 2:
                rl.setBackgroundResource(R.mipmap.bg3);
                break;
            case 3:
                rl.setBackgroundResource(R.mipmap.bg4);
                break;
        }
    }

    /**
     * The window is shown before the list is filled. songs is cleared first so repeated shows
     * don't stack duplicate clips.
     */
    public void show() {
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);

        songs.clear();
        SongLibrary library = new SongLibrary(activity);
        library.loadSongs();
        // Entries are read as HashMaps with String values under name, path, title, artist and
        // duration.
        ArrayList maps = library.getSongs();
        for (int i = 0; i < maps.size(); i++) {
            // Entries whose path is missing on disk are skipped.
            if (AppUtils.fileExists((String) ((HashMap) maps.get(i)).get("path"))) {
                AudioClip sf = new AudioClip();
                sf.setSelected(false);
                sf.setFileName((String) ((HashMap) maps.get(i)).get("name"));
                sf.setPath((String) ((HashMap) maps.get(i)).get("path"));
                // The map's title and artist go into the clip's title and artist; SongEditor shows
                // these as song name and artist.
                sf.setTitle((String) ((HashMap) maps.get(i)).get("title"));
                sf.setArtist((String) ((HashMap) maps.get(i)).get("artist"));
                // Duration is optional; without it the clip's duration text stays unset.
                if (((HashMap) maps.get(i)).get("duration") != null)
                    sf.setDurationText(AppUtils.formatTime(Long.parseLong(
                            (String) ((HashMap) maps.get(i)).get("duration"))));
                // The label comes from the first extension found anywhere in the file name, checked as
                // mp3, wav, then m4a. Other file names get no label.
                if (sf.getFileName().contains(".mp3")) {
                    sf.setLabel("MP3");
                } else if (sf.getFileName().contains(".wav")) {
                    sf.setLabel("WAV");
                } else if (sf.getFileName().contains(".m4a")) {
                    sf.setLabel("AAC/M4A");
                }
                songs.add(sf);
            }
        }
        // A new adapter is made on each show and is given this popup as well as the clip list.
        adapter = new SongChooseAdapter(activity, 0, 0, songs, this);
        songList.setAdapter(adapter);
    }

    public ArrayList getChosenSongs() {
        return chosenSongs;
    }

    /**
     * Does nothing when the window is null.
     */
    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
