/*
 * Keeps the child views of one song-choosing row and fills them from the AudioClip at a position.
 * It also links the row's checkbox to that clip's selected flag.
 */
package com.tool.audio.mix.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.tool.audio.mix.R;
import com.tool.audio.mix.clip.AudioClip;

class SongChooseHolder {
	final SongChooseAdapter adapter;
	private LinearLayout rootLayout;
	private CheckBox checkBox;
	private TextView nameView;
	private TextView typeView;
	private TextView timeView;

	AudioClip song;

	public SongChooseHolder(SongChooseAdapter adapter, View view) {
		this.adapter = adapter;
		rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
		checkBox = (CheckBox) view.findViewById(R.id.cbIsChoosed);
		nameView = (TextView) view.findViewById(R.id.tvNameOfSong);
		typeView = (TextView) view.findViewById(R.id.tvTypeOfSong);
		timeView = (TextView) view.findViewById(R.id.tvTimeOfSong);
	}

	/**
	 * Does nothing if the adapter has no list. Otherwise it replaces song, then sets the check
	 * state, name, label and duration text from that clip.
	 */
	public void bind(int position) {
		if (adapter.songs != null) {
			song = (AudioClip) adapter.songs.get(position);
			checkBox.setChecked(song.isSelected());
			nameView.setText(song.getFileName());
			typeView.setText(song.getLabel());
			timeView.setText(song.getDurationText());

			// event
			checkBox.setOncheckListener(new SongCheckListener(this));
		}
	}
}
