/*
 * Draws a clip's loudness as a bar waveform. setSoundFile stores the AudioReader, and
 * computeEnvelope turns its frame values into smoothed samples between 0 and 1. onDraw averages
 * those samples into 4-pixel columns that fit the width and draws each column as mirrored bars
 * around the middle. Columns inside the marker range are tinted as selected, and a full-height bar
 * marks the current column.
 */
package com.tool.audio.mix.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tool.audio.mix.R;
import com.tool.audio.mix.utils.AudioReader;

public class MyWaveformView extends View {
	private Paint fillPaint = new Paint();
	private Paint shadowPaint = new Paint();

	private AudioReader soundFile;
	private double[] samples;
	private int framesPerCol;
	private int numOfColumn;
	private int column;
	private Paint lightUnselectedPaint;
	private Paint lightSelectedPaint;
	private Paint shadowUnselectedPaint;
	private Paint shadowSelectedPaint;
	private int startMarkerPos;
	private int endMarkerPos;
	private Paint cursorPaint;
	private int startMarkerCoord;
	private int endMarkerCoord;

	public MyWaveformView(Context context) {
		this(context, null);
	}

	public MyWaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
        soundFile = null;

        lightUnselectedPaint = new Paint();
        lightUnselectedPaint.setAntiAlias(true);
        lightUnselectedPaint.setColor(context.getResources().getColor(R.color.wf_light_unselected));

        lightSelectedPaint = new Paint();
        lightSelectedPaint.setAntiAlias(true);
        lightSelectedPaint.setColor(context.getResources().getColor(R.color.wf_light_selected));

        shadowUnselectedPaint = new Paint();
        shadowUnselectedPaint.setAntiAlias(true);
        shadowUnselectedPaint.setColor(context.getResources().getColor(R.color.wf_shadow_unselected));

        shadowSelectedPaint = new Paint();
        shadowSelectedPaint.setAntiAlias(true);
        shadowSelectedPaint.setColor(context.getResources().getColor(R.color.wf_shadow_selected));
    }

	/**
	 * Draws one 2-pixel-wide column: a light bar ending just above the centre and a shadow bar
	 * starting just below it. For height 100 and barHeight 42, barHeight becomes 40, the light
	 * rect spans y 29 to 49 and the shadow rect spans 51 to 71.
	 */
	private void drawColumn(Canvas canvas, Paint lightPaint, Paint shadowPaint, int col, int barHeight, int measuredHeight) {
		barHeight -= 2;

		lightPaint.setStrokeWidth(0);
		shadowPaint.setStrokeWidth(0);

		canvas.drawRect(col, measuredHeight / 2 - barHeight / 2 - 1,
				col + 4 - 2, measuredHeight / 2 - 1, lightPaint);
		canvas.drawRect(col, measuredHeight / 2 + 1,
				col + 4 - 2, measuredHeight / 2 + 1 + barHeight / 2, shadowPaint);
	}

	private void computeEnvelope() {
        double[] lenValues = new double[soundFile.getFrameCount()];
        int[] frameValues = soundFile.getFrameValues();
        double max = 1;
        if (lenValues.length == 1) {
            lenValues[0] = frameValues[0];
        } else if (lenValues.length == 2) {
            lenValues[0] = frameValues[0];
            lenValues[1] = frameValues[1];
        } else if (lenValues.length > 2) {
            // Smooths with a three-point average and uses two-point averages at the ends. Frames
            // 6, 9, 3 give 7.5, 6, 6.
            lenValues[0] = (double)(frameValues[0] / 2.0 + frameValues[1] / 2.0);
            for (int i = 1; i < lenValues.length - 1; ++i) {
                lenValues[i] = (double)(
                        frameValues[i - 1] / 3.0 +
                                frameValues[i] / 3.0 +
                                frameValues[i + 1] / 3.0);
            }
            lenValues[lenValues.length - 1] =
                    (double)(frameValues[lenValues.length - 2] / 2.0 +
                            frameValues[lenValues.length - 1] / 2.0);
        }
        for (int i = 0; i < lenValues.length; ++i) {
            if (lenValues[i] > max) max = lenValues[i];
        }
        // Values above 255 are scaled down to fit the 256-bucket histogram; a peak of 510 gives a
        // factor of 0.5.
        double scaleFactor = 1;
        if (max > 255.0) {
            scaleFactor = 255 / max;
        }
        int[] histogramData = new int[256];
        double value1;
        int value2;
        double adjust = 0;
        for (int i = 0; i < lenValues.length; ++i) {
            value1 = lenValues[i];
            value1 *= scaleFactor;
            value2 = (int)value1;
            if (value2 < 0) value2 = 0;
            if (value2 > 255) value2 = 255;
            if (value2 > adjust) adjust = value2;
            histogramData[value2] += 1;
        }
		double limit1 = 0;
		// Walks up from bucket 0 until about a twentieth of the frames are counted, which gives
		// the low cutoff; limit1 ends one past the last bucket added. With 1000 frames it stops
		// once at least 50 are counted.
		for (int i = 0; limit1 < 255.0 && i < lenValues.length / 20; limit1 += 1.0) {
			i += histogramData[(int)limit1];
		}
		// Walks down from the highest used bucket until about a hundredth of the frames are
		// counted or it reaches 2, which gives the high cutoff.
		for (int i = 0; adjust > 2.0 && i < lenValues.length / 100; adjust -= 1.0) {
			i += histogramData[(int)adjust];
		}
		double[] newValues = new double[lenValues.length];
		double diff = adjust - limit1;
		for (int i = 0; i < lenValues.length; ++i) {
			value1 = lenValues[i];
			value1 = value1 * scaleFactor;
			// Maps the cutoff range onto 0 to 1 and squares the result, so quiet parts shrink more
			// than loud ones. With cutoffs 10 and 110, a scaled value of 60 becomes 0.5, then
			// 0.25.
			value1 = (value1 - limit1) / diff;
			if (value1 < 0.0) value1 = 0.0;
			if (value1 > 1.0) value1 = 1.0;
			value1 = value1 * value1;
			newValues[i] = value1;
		}
		samples = newValues;
    }
	
	public boolean hasSoundFile() { return soundFile != null; }

    public void redraw() { invalidate(); }

    /**
     * Both stay 0 until the first onDraw with samples, since only onDraw assigns them.
     */
    public int getFramesPerCol() { return framesPerCol; }
	public int getNumOfColumn() { return numOfColumn; }

    @Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null) return;

		super.onDraw(canvas);
        if (soundFile == null || samples == null) return;

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        double[] values = null;
        int frameNum = 1;
        // Each column takes 4 pixels, so a 400-pixel view holds at most 100 columns.
        int maxColumn = measuredWidth / 4;
        if (samples.length > maxColumn) {
            // Integer division drops the remainder: 1050 samples over 100 columns gives 10 per
            // column, and the last 50 samples are not drawn.
            frameNum = samples.length / maxColumn;
            values = new double[maxColumn];
        } else {
            values = new double[samples.length];
        }
        double val;
        framesPerCol = frameNum;
        numOfColumn = values.length;
        int pos = 0;
        for (int i = 0; i < values.length; ++i) {
            val = 0;
            for (int j = 0; j < frameNum; ++j) {
                val += Math.abs(samples[pos]);
                ++pos;
            }
            values[i] = val / frameNum;
        }
		for (int i = 0; i < values.length; ++i) {
			values[i] *= (measuredHeight - 2);
			// Ensure that even soft signals get up to 1/2 scale.
			if (values[i] < 1.0) {
				values[i] *= ((measuredHeight - 2) / 2);
			}
		}
        int hh;
        int up;
        int down;
		for (int i = 0; i < values.length; ++i) {
			hh = (int)values[i];
			if (hh < 1) {
			    hh *= (measuredHeight - 2) / 4;
            }
			up = measuredHeight - hh;
			down = measuredHeight + hh;
			int x = i * 4;
			// The selected range is half-open: columns from startMarkerPos up to but not including
			// endMarkerPos.
			if (i < endMarkerPos && i >= startMarkerPos)  {
				fillPaint = lightSelectedPaint;
				shadowPaint = shadowSelectedPaint;
			} else {
				fillPaint = lightUnselectedPaint;
				shadowPaint = shadowUnselectedPaint;
			}
			drawColumn(canvas, fillPaint, shadowPaint, x, hh, measuredHeight);
			// Overlays the current column as a full-height bar, skipped when the column is 0.
			if (i == column && i != 0) {
				canvas.drawRect(
						column * 4,
						0.0f,
						i * 4 + 4 - 2,
						measuredHeight,
						lightUnselectedPaint);
			}
		}
	}

	/**
	 * This setter and the marker setters only store the value; redraw must be called before the
	 * change shows.
	 */
	public void setColumn(int currentColumn) { column = currentColumn; }

	public void setEndMarkerCoord(int coord) { endMarkerCoord = coord; }

    public void setEndMarkerPos(int newPos) {
		endMarkerPos = newPos;
	}
    
	/**
	 * The reader must be non-null because computeEnvelope reads it immediately. The envelope is
	 * computed once here, not on each draw.
	 */
	public void setSoundFile(AudioReader soundFile) {
		this.soundFile = soundFile;
		computeEnvelope();
		
		invalidate();
	}

	public void setStartMarkerCoord(int coord) { startMarkerCoord = coord; }

    public void setStartMarkerPos(int newPos) {
		startMarkerPos = newPos;
	}
}
