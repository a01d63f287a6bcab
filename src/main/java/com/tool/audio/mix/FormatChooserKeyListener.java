/*
 * Closes the format chooser's popup without choosing a format when the back key is first pressed
 * down. It returns true to consume that event and false for every other event.
 */
package com.tool.audio.mix;

import android.view.KeyEvent;
import android.view.View;

class FormatChooserKeyListener implements View.OnKeyListener {
	final FormatChooserDialog dialog;

	FormatChooserKeyListener(FormatChooserDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			dialog.popup.dismiss();
			return true;
		}
		return false;
	}
}
