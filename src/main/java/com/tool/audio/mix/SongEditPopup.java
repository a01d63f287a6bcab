/*
 * Full-screen popup for trimming one audio clip: it draws the waveform between two draggable
 * markers, plays the selection and writes the range back to the clip. The constructor inflates and
 * binds the views, starts a thread that reads the audio file, and posts a layout pass that
 * computes coordinates once widths are known. Drags, typed times, the layout pass and the loaded
 * file all end in updateMarkers, which places the handles and refreshes the times. A coordinate
 * minus markerWidth, divided by 4, gives a column, and a column times msPerColumn gives
 * milliseconds.
 */
package com.tool.audio.mix;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.customview.MarkerListener;
import com.tool.audio.mix.customview.MyMarkerView;
import com.tool.audio.mix.customview.MyWaveformView;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.AudioReader;

import java.io.File;
import java.io.IOException;

public class SongEditPopup implements View.OnClickListener, MarkerListener {
	MainActivity activity;
	private int screenWidth;
	private int screenHeight;
	private int popupWidth;
	private int popupHeight;
	private View popupContentView = null;
	RelativeLayout titleLayout, bottomLayout;
	TextView startEdit, endEdit;

	/**
	 * This is the touch x where a marker press began; drag offsets are measured from it.
	 */
	float dragOriginX;
	/**
	 * Dragging offset, we'll use when clicking in the middle of selection and
	 * drag it, either left or right
	 */
	int dragStartCoord;
	/**
	 * Together with dragStartCoord, this is a snapshot taken on press. Each drag step adds its
	 * total offset to the press position, so the offsets do not compound.
	 */
	int dragEndCoord;
	/**
	 * Length of the current selection between the two markers
	 */
	int selectionLength;
	/**
	 * These are the pixel x positions of the selection edges in the container; drags clamp them to
	 * markerWidth through maxCoord, and the start never passes the end.
	 */
	int startCoord, endCoord;
	/**
	 * These hold the coordinates at open, which Cancel restores.
	 */
	int originalStart, originalEnd;
	/**
	 * This is the container width less the end marker's width.
	 */
	int maxCoord;
	int containerWidth;
	int containerHeight;
	/**
	 * The progress listener returns this on every callback. After reading, false makes the load
	 * thread finish the activity instead of posting the result.
	 */
	boolean keepLoading;
	/**
	 * maxColumn is the clip's column count and the playback loop's upper bound; currentColumn is
	 * the playhead column.
	 */
	int maxColumn, currentColumn;
	/**
	 * Width of the marker handle
	 */
	int markerWidth;
	PopupWindow popupWindow;
	Button playButton;
	MediaPlayer mediaPlayer;

	private TextView startLabel;
	private TextView endLabel;

	private boolean popupShowing;

	AudioClip song;
	private PlaybackTask playbackTask;

	/**
	 * setupSong builds this from the clip path, and the load thread opens it.
	 */
	File audioFile;
	/**
	 * The loaded sound file shown by the waveform view
	 */
	AudioReader soundFile;
	/**
	 * Holds the waveform view
	 */
	final ThreadLocal<MyWaveformView> waveformHolder = new ThreadLocal<>();
	ViewGroup waveformContainer;
	private RelativeLayout waveformLayout;
	MyMarkerView startMarker;
	MyMarkerView endMarker;
	private TextView songNameView;
	private TextView artistNameView;
	private TextView songTypeView;
	/**
	 * Milliseconds per waveform column
	 */
	double msPerColumn;
	/**
	 * This is created in setupSong and bound to the calling thread's looper; the load thread posts
	 * its outcome through it.
	 */
	Handler handler;
	/**
	 * This is the time of the last progress report that passed the 100 ms throttle.
	 */
	long lastUpdateTime;

	/**
	 * The popup takes the full display size, so the centring offsets in showPopup come out as 0.
	 * It is focusable so its content view can receive the Back key.
	 */
	public SongEditPopup(MainActivity context, AudioClip songForEdit,
                         int containerHeight) {
		this.activity = context;
		this.song = songForEdit;
		this.containerHeight = containerHeight;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupContentView = layoutInflater.inflate(
				R.layout.pw_song_for_edit, null);

		// Sets the dimension of the popup
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		popupWidth = screenWidth;
		popupHeight = screenHeight;
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(popupContentView);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		setupPopup();
	}

	/**
	 * This keeps a coordinate within markerWidth to maxCoord. For example, with markerWidth 30 and
	 * maxCoord 1050, -5 gives 30 and 1100 gives 1050. Keeping the order against the other marker
	 * is left to the caller.
	 */
	int clampCoord(int coord) {
		if (coord < markerWidth) {
			return markerWidth;
		} else if (coord > maxCoord) {
			return maxCoord;
		}
		return coord;
	}

	/**
	 * bindViews must fill the view fields before setupSong writes clip text into them and posts to
	 * the container.
	 */
	private void setupPopup() {
		popupWindow.setAnimationStyle(R.style.AnimationPopupProcessing);
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setOnKeyListener(
				new SongEditKeyListener(this));
		bindViews();
		setupSong();

	}

	private void bindViews() {
		startMarker = (MyMarkerView) popupContentView
				.findViewById(R.id.mmvMarkerStart);
		endMarker = (MyMarkerView) popupContentView
				.findViewById(R.id.mmvMarkerEnd);
		// The view is kept in a ThreadLocal, so get() returns it only on the thread that ran this;
		// any other thread gets null.
		waveformHolder.set((MyWaveformView) popupContentView
				.findViewById(R.id.mwvView));

		// The popup receives press, drag and release callbacks from both handles.
		startMarker.setListener(this);
		endMarker.setListener(this);
		startMarker.setFocusable(true);
		startMarker.setFocusableInTouchMode(true);
		endMarker.setFocusable(true);
		endMarker.setFocusableInTouchMode(true);
		waveformContainer = (ViewGroup) popupContentView.findViewById(
				R.id.rlWaveformView);
		songNameView = (TextView) popupContentView.findViewById(
				R.id.tvNameOfSong);
		artistNameView = (TextView) popupContentView.findViewById(
				R.id.tvNameOfArtist);
		songTypeView = (TextView) popupContentView.findViewById(
				R.id.tvType);
		startLabel = (TextView) popupContentView
				.findViewById(R.id.tvStart);
		endLabel = (TextView) popupContentView.findViewById(R.id.tvEnd);
		waveformHolder.get()
				.setOnTouchListener(waveformTouchListener);
		final Button btnApply = (Button) popupContentView
				.findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		Button btnCancel = (Button) popupContentView
				.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		playButton = (Button) popupContentView.findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		// This has the same id as waveformContainer; Apply captures this reference as the clip's
		// image.
		waveformLayout = (RelativeLayout) popupContentView.findViewById(
				R.id.rlWaveformView);
		titleLayout = (RelativeLayout) popupContentView.findViewById(
				R.id.rlTitle);
		bottomLayout = (RelativeLayout) popupContentView.findViewById(
				R.id.rlBottom);
		startEdit = (TextView) popupContentView.findViewById(R.id.edtStart);
		endEdit = (TextView) popupContentView.findViewById(R.id.edtEnd);
		// Font sizes are given in pixels and converted to sp for setTextSize.
		songNameView.setTypeface(AppUtils.loadTypeface(activity,
				2));
		songNameView.setTextSize(
				AppUtils.pxToSp(activity, 40.0F));
		artistNameView.setTypeface(AppUtils.loadTypeface(activity,
				1));
		artistNameView.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		songTypeView.setTypeface(AppUtils.loadTypeface(activity,
				2));
		songTypeView.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		startLabel.setTypeface(AppUtils.loadTypeface(activity,
				1));
		startLabel.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		endLabel.setTypeface(AppUtils.loadTypeface(activity,
				1));
		endLabel.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		startEdit.setTypeface(AppUtils.loadTypeface(activity,
				2));
		startEdit.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		endEdit.setTypeface(AppUtils.loadTypeface(activity,
				2));
		endEdit.setTextSize(
				AppUtils.pxToSp(activity, 30.0F));
		playButton.setTypeface(AppUtils.loadTypeface(activity,
				2));
		playButton.setTextSize(
				AppUtils.pxToSp(activity, 25.0F));
		btnApply.setTypeface(AppUtils.loadTypeface(activity,
				2));
		btnApply.setTextSize(
				AppUtils.pxToSp(activity, 25.0F));
		btnCancel.setTypeface(AppUtils.loadTypeface(activity,
				2));
		btnCancel.setTextSize(
				AppUtils.pxToSp(activity, 25.0F));
	}

	/**
	 * Loads the sound file on a background thread
	 */
	private void loadSoundFile() {
		// The listener throttles progress and relays keepLoading. The thread stores the result in
		// soundFile and posts the outcome to the handler.
		WaveformProgressListener progressListener = new WaveformProgressListener(
				this);
		SoundFileLoadThread loadThread = new SoundFileLoadThread(this,
				progressListener);
		loadThread.start();
	}

	/**
	 * Move the markers into position
	 */
	final synchronized void updateMarkers() {
		// A saved clip coordinate takes priority, and 0 means unset. Drags and typed times write
		// the clip first, so their values come back in through here.
		if (song.getStartCoord() != 0) {
			startCoord = song.getStartCoord();
		}
		if (song.getEndCoord() != 0) {
			endCoord = song.getEndCoord();
		}
		// For example, coordinate 430 with markerWidth 30 is column (430 - 30) / 4 = 100.
		waveformHolder.get()
				.setStartMarkerPos((startCoord - markerWidth) / 4);
		waveformHolder.get()
				.setEndMarkerPos((endCoord - markerWidth) / 4);
		waveformHolder.get()
				.setStartMarkerCoord(startCoord - markerWidth);
		waveformHolder.get()
				.setEndMarkerCoord(endCoord - markerWidth);
		waveformHolder.get().redraw();
		// Sets the position for marker handler
		RelativeLayout.LayoutParams iconMarginStart = (RelativeLayout.LayoutParams) startMarker
				.getLayoutParams();
		// The start handle's left edge sits at startCoord - markerWidth. The end handle's right
		// margin is measured from the container's right edge: a 1080 px container, endCoord 1000
		// and markerWidth 30 give 50.
		iconMarginStart.leftMargin = startCoord - markerWidth;
		iconMarginStart.rightMargin = -250;
		startMarker.setLayoutParams(iconMarginStart);
		RelativeLayout.LayoutParams iconMarginEnd = (RelativeLayout.LayoutParams) endMarker
				.getLayoutParams();
		iconMarginEnd.leftMargin = -250;
		iconMarginEnd.rightMargin = containerWidth - endCoord
				- markerWidth;
		endMarker.setLayoutParams(iconMarginEnd);
		// These labels cover the whole clip and are replaced below once the column count is known.
		startMarker.setText("00:00");
		endMarker.setText(AppUtils.formatTime(song.getDuration()));
		// This runs later from the view's queue, so the column check below still sees the clip's
		// current count.
		waveformHolder.get().post(new NumColumnRunnable(this));
		// A column count of 0 means it is still unknown. Skipping here keeps updateScale
		// from dividing by zero.
		if (song.getColumnCount() == 0) {
			// still loading

		} else {
			updateScale();
			// Column times ms per column gives milliseconds. For example, column 100 at 25 ms is 2500
			// ms, shown as 2.5 in the edit field.
			double startTime = (startCoord - markerWidth) / 4
					* song.getMsPerColumn();
			// The integer division happens before the multiply, so times snap to whole columns.
			double endTime = (endCoord - markerWidth) / 4 * song.getMsPerColumn();
			startMarker.setText(AppUtils.formatTime((long) startTime));
			endMarker.setText(AppUtils.formatTime((long) endTime));
			// A focused field is left alone so typed text is not overwritten. The watcher is
			// removed around setText so this change does not feed back into afterTextChanged.
			if (!startEdit.hasFocus()) {
				startEdit.removeTextChangedListener(timeTextWatcher);
				startEdit.setText(String.format(
						activity.getResources().getString(
								R.string.number_format), startTime / 1000.0));
				startEdit.addTextChangedListener(timeTextWatcher);
			}

			if (!endEdit.hasFocus()) {
				endEdit.removeTextChangedListener(timeTextWatcher);
				endEdit.setText(String.format(
						activity.getResources().getString(
								R.string.number_format), endTime / 1000.0));
				endEdit.addTextChangedListener(timeTextWatcher);
			}

		}
	}

	/**
	 * The quotient keeps its fraction. For example, 180001 ms over 720 columns gives 250.001.
	 * The column count must be non-zero.
	 */
	private void updateScale() {
		maxColumn = song.getColumnCount();
		msPerColumn = (double) song.getDuration() / maxColumn;
	}

	/**
	 * Playback
	 */
	private void togglePlayback() {
		// Still loading: the column count is unknown, as in updateMarkers.
		if (song.getColumnCount() == 0) {
			return;
		}
		// The selection columns are stored before either branch so the playback task and the
		// prepared listener read the current markers.
		updateScale();
		song.setStartColumn((startCoord - markerWidth) / 4);
		song.setEndColumn((endCoord - markerWidth) / 4);

		// The playback task sees the cleared flag at its next check, then resets the playhead in
		// onPostExecute.
		if (song.isPlaying()) {
			mediaPlayer.stop();
			song.setPlaying(false);
			playButton.setText("Play");

		} else {
			try {
				// reset returns the player to idle so setDataSource is allowed again. prepare runs
				// synchronously and throws IOException for an unreadable source, which ends the
				// toggle before any task starts.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(song.getPath());
				mediaPlayer.prepare();
				song.setPlaying(true);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(activity, "Playing failed!", Toast.LENGTH_LONG).show();
				return;
			}
			// The thread pool executor lets this task run beside other AsyncTasks instead of
			// queuing behind them.
			playbackTask = new PlaybackTask(this);
			if (playbackTask.getStatus() != AsyncTask.Status.RUNNING) {
				playbackTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			}
			mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
		}
	}

	/**
	 * The playhead is reset and redrawn before the waveform layout is captured into the clip's
	 * image. Typed times move only the coordinates, so the marker columns are stored here too.
	 */
	private void applyChanges() {
		song.setStartColumn((startCoord - markerWidth) / 4);
		song.setEndColumn((endCoord - markerWidth) / 4);
		// Reset the playback column
		waveformHolder.get().setColumn(0);
		waveformHolder.get().redraw();
		song.setWaveformImage(AppUtils.captureView(waveformLayout));
		// Receivers registered with LocalBroadcastManager for the "apply" action get message
		// "update"; delivery stays within this process.
		Intent local = new Intent("apply");
		local.putExtra("message", "update");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(local);
		// Closing also stops the player if it is playing.
		closePopup();
	}

	public void setupSong() {
		// Without a clip, nothing is loaded or laid out.
		if (song != null) {
			audioFile = new File(song.getPath());
			songNameView.setText(song.getTitle());
			artistNameView.setText(song.getArtist());
			songTypeView.setText(song.getLabel());
			handler = new Handler();
			// Loading is enabled, and the throttle clock started, only when the waveform view has
			// no sound file yet.
			if (!waveformHolder.get().hasSoundFile()) {
				lastUpdateTime = System.currentTimeMillis();
				keepLoading = true;
			}
			// The clip owns the player; the popup reuses it and adds its completion listener.
			mediaPlayer = song.getPlayer();
			mediaPlayer
					.setOnCompletionListener(new PlaybackCompletionListener(
							this));
			// Loading runs alongside the layout pass posted next, and either may finish first;
			// both end in updateMarkers.
			loadSoundFile();

			waveformContainer.post(new MarkerLayoutRunnable(this));
		}
	}

	/**
	 * Field initialisers run before the constructor body, so these listeners exist before
	 * bindViews attaches them.
	 */
	private View.OnTouchListener waveformTouchListener = new PopupWaveformTouchListener(this);
	private TextWatcher timeTextWatcher = new TimeTextWatcher(this);

	/**
	 * Each show loads a fresh ad into the layout's banner.
	 */
	public void showPopup(View pAnchorView) {
		AdView adView = (AdView) popupContentView.findViewById(R.id.adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		popupWindow.showAtLocation(pAnchorView, Gravity.NO_GRAVITY,
				(screenWidth - popupWidth) / 2, (screenHeight - popupHeight)
						/ 2);
		popupShowing = true;
	}

	/**
	 * On release the normal background is restored. The selection is stored as columns and as
	 * frames, where frames are columns times the view's frames per column: for example, column 100
	 * at 1024 frames per column is frame 102400.
	 */
	@Override
	public void onMarkerReleased(MyMarkerView marker) {
		if (marker == startMarker) {
			startMarker.setBackgroundResource(R.drawable.bg_radius_left);

		} else {
			endMarker.setBackgroundResource(R.drawable.bg_radius_right);
		}
		song.setStartColumn((startCoord - markerWidth) / 4);
		song.setEndColumn((endCoord - markerWidth) / 4);
		int startColumn = (startCoord - markerWidth) / 4
				* waveformHolder.get()
				.getFramesPerCol();
		int endColumn = (endCoord - markerWidth) / 4
				* waveformHolder.get()
				.getFramesPerCol();
		song.setStartFrame(startColumn);
		song.setEndFrame(endColumn);
	}

	/**
	 * This snapshots the press point and both coordinates for onMarkerDragged, and highlights the
	 * pressed handle.
	 */
	@Override
	public void onMarkerPressed(MyMarkerView marker,
			final float x) {
		dragOriginX = x;
		dragStartCoord = startCoord;
		dragEndCoord = endCoord;
		if (marker == startMarker) {
			startMarker.setBackgroundResource(R.drawable.bg_radius_left_focused);
		} else {
			endMarker
					.setBackgroundResource(R.drawable.bg_radius_right_focused);
		}
	}

	/**
	 * SoundFileReadyRunnable calls this through the handler. It gives the view its data, then
	 * updateMarkers refreshes the times once the column count is known.
	 */
	public void onSoundFileLoaded() {
		waveformHolder.get().setSoundFile(soundFile);
		updateMarkers();
	}

	@Override
	public void onMarkerFocused(MyMarkerView marker) {
	}

	/**
	 * The drag distance is truncated, then rounded toward zero to a multiple of 4 pixels so
	 * markers stay on column boundaries. For example, 11.7 px becomes 11, then 2 columns, then an
	 * offset of 8; -11.7 gives -8. The moved marker is clamped and cannot cross the other. The
	 * coordinates are saved to the clip so updateMarkers reads them back.
	 */
	@Override
	public void onMarkerDragged(MyMarkerView marker,
			float x) {
		int offset = ((int) (x - dragOriginX) / 4) * 4;
		if (marker == startMarker) {
			startCoord = clampCoord(dragStartCoord + offset);
			if (startCoord > endCoord) {
				startCoord = endCoord;
			}

		} else {
			endCoord = clampCoord(dragEndCoord + offset);
			if (endCoord < startCoord) {
				endCoord = startCoord;
			}
		}
		selectionLength = endCoord - startCoord;
		if (song != null) {
			song.setStartCoord(startCoord);
			song.setEndCoord(endCoord);
		}
		updateMarkers();
	}

	/**
	 * The player is stopped only if the clip is playing. The flag is cleared in every case, so the
	 * playback task leaves its loop.
	 */
	public void closePopup() {
		if (song.isPlaying()) {
			mediaPlayer.stop();
		}
		song.setPlaying(false);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupShowing = false;
	}

	@Override
	public void onClick(final View pView) {
		switch (pView.getId()) {
		case R.id.btnApply:
			applyChanges();
			break;
		case R.id.btnCancel:
			if (song != null) {
				// Restores the coordinates the clip had when the popup opened, and the marker
				// columns that a released drag already stored.
				song.setStartCoord(originalStart);
				song.setEndCoord(originalEnd);
				song.setStartColumn((originalStart - markerWidth) / 4);
				song.setEndColumn((originalEnd - markerWidth) / 4);
			}
			closePopup();
			break;
		case R.id.btnPlay:
			togglePlayback();
			break;
		}
	}
}
