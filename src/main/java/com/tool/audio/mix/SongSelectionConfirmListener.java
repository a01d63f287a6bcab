/*
 * On confirm, rebuilds the chooser's chosenSongs list from the clips marked as selected and checks
 * the total against a limit of 1 to 10.
 */
package com.tool.audio.mix;

import android.view.View;
import android.widget.Toast;

import com.tool.audio.mix.clip.AudioClip;

import java.util.ArrayList;

class SongSelectionConfirmListener implements View.OnClickListener {
	final SongChooserPopup owner;

	SongSelectionConfirmListener(SongChooserPopup owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		owner.chosenSongs = new ArrayList<AudioClip>();

		if (owner.songs != null) {
			for (int i = 0; i < owner.songs.size(); i++) {
				if (((AudioClip) owner.songs.get(i)).isSelected()) {
					owner.chosenSongs.add(owner.songs.get(i));
				}
			}
		}

		// The mode value is added to the chosen count; for example, 3 chosen songs with a mode of
		// 8 give a total of 11, which is rejected.
		final int totalCount = owner.chosenSongs.size() + owner.mode;
		// Only when the total is in range are the songs reloaded and the popup closed; otherwise a
		// toast is shown and the popup stays open.
		if (totalCount <= 10 && totalCount >= 1) {
			owner.activity.reloadSongs();
			owner.popupWindow.dismiss();
		} else if (totalCount == 0) {
			Toast.makeText(owner.activity, "No songs were selected!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(owner.activity, "Over 10 songs!", Toast.LENGTH_SHORT).show();
		}
	}
}
