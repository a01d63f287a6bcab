/*
 * Gives feedback while a list row is dragged. At drag start the row is hidden and given a fixed
 * highlight colour, and at drag end it is shown again with its saved background restored. Drops do
 * nothing here.
 */
package com.tool.audio.mix;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.tool.audio.mix.listener.ListViewCallback;

class ViewHighlighter implements ListViewCallback {

  final MainActivity activity;

  int highlightColor;
  /**
   * Only one colour is saved, so each onDragEnd must follow its own onDragStart before another
   * drag starts.
   */
  int savedBackgroundColor;

  ViewHighlighter(MainActivity activity) {
    this.activity = activity;
    highlightColor = Color.parseColor("#FF099BFF");
  }

  /**
   * The row's background must be a ColorDrawable, or the cast that saves its colour throws a
   * ClassCastException.
   */
  @Override
  public void onDragStart(View v) {
    v.setVisibility(View.INVISIBLE); // hide dragged view
    // The row's own background colour, saved so onDragEnd can restore it.
    savedBackgroundColor = ((ColorDrawable) v.getBackground()).getColor();
    v.setBackgroundColor(highlightColor);
  }

  @Override
  public void onDragEnd(View v) {
    v.setVisibility(View.VISIBLE); // restore view
    v.setBackgroundColor(savedBackgroundColor);
  }

  @Override
  public void onDrop(int from, int to, ListView view) {
  }

}
