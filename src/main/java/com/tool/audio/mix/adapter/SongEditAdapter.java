/*
 * Supplies the editable song list, whose items can be moved to new positions. New rows are
 * inflated from item_song_for_edit, each with a SongEditor kept as its view tag, and getView loads
 * the song at the requested position into that editor. onItemMoved moves a clip within the shared
 * songs list and then asks an editor to redraw.
 */
package com.tool.audio.mix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tool.audio.mix.MainActivity;
import com.tool.audio.mix.R;
import com.tool.audio.mix.SongEditor;
import com.tool.audio.mix.listener.DragSortable;
import com.tool.audio.mix.listener.ItemMoveListener;
import com.tool.audio.mix.clip.AudioClip;

import java.util.ArrayList;

public class SongEditAdapter extends ArrayAdapter implements ItemMoveListener,
		DragSortable {

	/**
	 * Holds the SongEditor of the row most recently returned by getView, not one editor per row.
	 * onItemMoved redraws through it, so getView must have run at least once before a move.
	 */
	private SongEditor holder;
	private LayoutInflater inflater;
	private ArrayList songs;
	private MainActivity activity;

	public SongEditAdapter(MainActivity in_activity, int resource, int textViewID,
			ArrayList in_songs) {
		super(in_activity, resource, textViewID, in_songs);
		activity = in_activity;
		songs = in_songs;

		inflater = (LayoutInflater) in_activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AudioClip getSong(int position) {
		return (AudioClip) songs.get(position);
	}

	@Override
	public void onItemMoved(int index, int newIndex) {
		// The clip is removed first and then inserted, so newIndex counts positions after the
		// removal. For example, moving index 1 to 3 in A,B,C,D,E gives A,C,D,B,E.
		AudioClip song = (AudioClip) songs.get(index);
		songs.remove(index);
		songs.add(newIndex, song);
		holder.redraw();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, or -1 for a position outside the list.
		if (position >= 0 && position < songs.size()) {
			return position;
		} else {
			return -1;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		if (convertView == null) {

			rowView = inflater.inflate(R.layout.item_song_for_edit, parent,
					false);
			// Each new editor gets the same songs list, and loadSong then picks the clip by
			// position.
			holder = new SongEditor(activity, rowView, songs);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (SongEditor) rowView.getTag();
		}
		holder.loadSong(position);
		return rowView;

	}
}
