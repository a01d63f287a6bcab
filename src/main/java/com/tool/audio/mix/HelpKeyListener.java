/*
 * Closes the help popup's window when the back key is pressed, and otherwise leaves key events
 * alone.
 */
package com.tool.audio.mix;

import android.view.KeyEvent;
import android.view.View;

class HelpKeyListener implements View.OnKeyListener {
	final HelpPopup helpWindow;

	HelpKeyListener(HelpPopup helpWindow) {
		this.helpWindow = helpWindow;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the first down event of the back key is consumed; repeats and the up event return
		// false and pass on.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			helpWindow.popupWindow.dismiss();
			return true;
		}
		return false;
	}

}
