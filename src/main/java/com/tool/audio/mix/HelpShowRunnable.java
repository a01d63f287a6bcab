/*
 * When run, shows the help popup at the top of the screen with no offset, using the popup's own
 * content view as the anchor.
 */
package com.tool.audio.mix;

import android.view.Gravity;

class HelpShowRunnable implements Runnable {
	final HelpPopup helpWindow;

	HelpShowRunnable(HelpPopup helpWindow) {
		this.helpWindow = helpWindow;
	}

	@Override
	public void run() {
		helpWindow.popupWindow.showAtLocation(helpWindow.contentView,
				Gravity.TOP, 0, 0);
	}

}
