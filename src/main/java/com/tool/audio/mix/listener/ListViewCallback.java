/*
 * Callbacks for dragging a list row: the start and end of the drag get the row view, and the drop
 * gets the target position, a track value and the list.
 */
package com.tool.audio.mix.listener;

import android.view.View;
import android.widget.ListView;

public interface ListViewCallback {
	public void onDragStart(View childView);

	public void onDrop(int position, int trackNext, ListView listView);

	public void onDragEnd(View childView);
}
