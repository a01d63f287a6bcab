/*
 * Dismisses the song chooser's popup on the first key-down of the back key and consumes that
 * event. Repeats, key-ups and other keys return false, so they pass on to other handlers.
 */
package com.tool.audio.mix;

import android.view.KeyEvent;
import android.view.View;

class BackKeyDismisser implements View.OnKeyListener {
	final SongChooserPopup owner;

	BackKeyDismisser(SongChooserPopup owner){
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			owner.popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
