/*
 * Posted to the waveform container so it runs after layout. It reads the measured marker and
 * container widths and insets the waveform view and the info row by the marker width. It trims the
 * marker span to whole 4-pixel columns, hands the marker positions to the view, and stores the
 * start and end columns on the clip.
 */
package com.tool.audio.mix;

import android.widget.RelativeLayout;

class EditorLayoutTask implements Runnable {
    final  SongEditor editor;

    EditorLayoutTask(SongEditor target) {
        editor = target;
    }

    public void run() {
        editor.markerWidth = editor.startMarker.getWidth();
        // 与marker的width相同，设置waveformView横向居中
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editor.waveformView.getLayoutParams();
        params.leftMargin = editor.markerWidth;
        params.rightMargin = editor.markerWidth;
        editor.waveformView.setLayoutParams(params);
        editor.viewWidth = editor.waveformContainer.getWidth();
        editor.endLimit = editor.viewWidth - editor.endMarker.getWidth();
        RelativeLayout.LayoutParams paramStart = (RelativeLayout.LayoutParams) editor.startMarker.getLayoutParams();
        // Positions include the marker width: a start left margin of 0 with 40-pixel markers gives
        // startPos 40.
        editor.startPos = paramStart.leftMargin + editor.markerWidth;
        RelativeLayout.LayoutParams paramEnd = (RelativeLayout.LayoutParams) editor.endMarker.getLayoutParams();
        editor.endPos = editor.viewWidth - paramEnd.rightMargin - editor.markerWidth;
        // Example: startPos 40 and endPos 1043 give surplus 3, so endPos becomes 1040 and the end
        // marker's right margin is replaced by 3.
        int surplus = (editor.endPos - editor.startPos) % 4;
        editor.endPos -= surplus;
        paramEnd.rightMargin = surplus;
        editor.endMarker.setLayoutParams(paramEnd);
        editor.waveformView.setStartMarkerPos((editor.startPos - editor.markerWidth) / 4);
        editor.waveformView.setEndMarkerPos(editor.endPos / 4);
        editor.waveformView.setStartMarkerCoord(editor.startPos - editor.markerWidth);
        editor.waveformView.setEndMarkerCoord(editor.endPos);
        editor.waveformView.redraw();
        RelativeLayout.LayoutParams paramBorder = (RelativeLayout.LayoutParams) editor.infoLayout.getLayoutParams();
        // The info row gets the same horizontal inset as the waveform and keeps its top and bottom
        // margins.
        paramBorder.setMargins(editor.markerWidth, paramBorder.topMargin, editor.markerWidth, paramBorder.bottomMargin);
        editor.infoLayout.setLayoutParams(paramBorder);
        // The start and end marker columns are stored in the clip.
        int startColumn = (editor.startPos - editor.markerWidth) / 4;
        int endColumn = (editor.endPos - editor.markerWidth) / 4;
        editor.song.setStartColumn(startColumn);
        editor.song.setEndColumn(endColumn);
    }
}
