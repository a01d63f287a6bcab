/*
 * Copies a row checkbox's new state into the selected flag of the clip bound to the holder. It
 * reads holder.song when the event fires, so after a row is recycled it acts on the clip bound
 * most recently.
 */
package com.tool.audio.mix.adapter;

import com.gc.materialdesign.views.CheckBox;

class SongCheckListener implements CheckBox.OnCheckListener {
	final SongChooseHolder holder;

	SongCheckListener(SongChooseHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onCheck(CheckBox cb,boolean isChecked) {
		holder.song.setSelected(isChecked);
	}
}
