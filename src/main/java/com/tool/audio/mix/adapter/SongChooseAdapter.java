/*
 * Supplies the song-choosing list. New rows are inflated from item_song_for_choose and recycled
 * rows are reused. Each new row gets a SongChooseHolder stored as its view tag. getView binds that
 * holder to the requested position, and the holder reads the clip from the songs list kept here.
 */
package com.tool.audio.mix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tool.audio.mix.R;
import com.tool.audio.mix.SongChooserPopup;

import java.util.ArrayList;

public class SongChooseAdapter extends ArrayAdapter {
	private Context context;
	/**
	 * This is the same list given to the superclass. It is package-visible so SongChooseHolder can
	 * read clips from it by position.
	 */
	ArrayList songs;
	private SongChooserPopup chooser;

	public SongChooseAdapter(Context in_context, int in_resource,
			int in_textViewID, ArrayList in_songs, SongChooserPopup in_chooser) {
		super(in_context, in_resource, in_textViewID, in_songs);
		context = in_context;
		songs = in_songs;
		this.chooser = in_chooser;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		SongChooseHolder holder = null;
		// A recycled row already carries its holder in its tag, so each row looks up its child
		// views only once.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_song_for_choose, parent,
					false);
			holder = new SongChooseHolder(this, rowView);
			rowView.setTag(holder);

		} else {
			rowView = convertView;
			holder = (SongChooseHolder) convertView.getTag();
		}
		holder.bind(position);
		return rowView;
	}

}
