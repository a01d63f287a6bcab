/*
 * Wraps a MainActivity reference as a DragSortable and adds no behaviour of its own.
 */
package com.tool.audio.mix;

import com.tool.audio.mix.listener.DragSortable;

class ActivityRefListener implements DragSortable {

	final MainActivity activity;

	ActivityRefListener(MainActivity activity){
		this.activity = activity;
	}
}
