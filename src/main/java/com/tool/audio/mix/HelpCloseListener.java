/*
 * Closes the help popup when the view it is set on, the close image in HelpPopup, is clicked.
 */
package com.tool.audio.mix;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {
	final HelpPopup helpWindow;

	HelpCloseListener(HelpPopup helpWindow) {
		this.helpWindow = helpWindow;
	}

	@Override
	public void onClick(View v) {
		helpWindow.dismiss();
	}

}
