/*
 * Closes the edit popup on the Back key. Only its first down event counts, so repeats and the
 * release are not consumed, and any other key returns false.
 */
package com.tool.audio.mix;

import android.view.KeyEvent;
import android.view.View;

class SongEditKeyListener implements View.OnKeyListener {
	final SongEditPopup popup;

	SongEditKeyListener(SongEditPopup songEditPopup) {
		popup = songEditPopup;
	}

	@Override
	public boolean onKey(View pContentView, int pKeyCode, KeyEvent pKeyEvent) {
		boolean eventResult = false;

		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pKeyEvent.getRepeatCount() == 0
				&& pKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {

			popup.popupWindow.dismiss();
			eventResult = true;
		}
		return eventResult;
	}
}
