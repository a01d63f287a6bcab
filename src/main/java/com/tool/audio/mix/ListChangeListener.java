/*
 * Forwards a drag move from position from to position to to the song adapter, then redraws the
 * list rows and notifies the adapter's observers.
 */
package com.tool.audio.mix;

import com.tool.audio.mix.listener.ItemMoveListener;

class ListChangeListener implements ItemMoveListener {
	final MainActivity activity;

	ListChangeListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemMoved(int from, int to) {

		activity.songAdapter.onItemMoved(from, to);
		activity.songListView.invalidateViews();
		activity.songAdapter.notifyDataSetChanged();
	}
}
