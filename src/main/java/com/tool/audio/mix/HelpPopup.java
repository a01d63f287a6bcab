/*
 * Builds a full-screen help overlay from the help_window layout and shows it over the main
 * activity. The constructor inflates and sets up the popup once. show() posts a HelpShowRunnable
 * that displays it, and either the back key (through HelpKeyListener) or the close image (through
 * HelpCloseListener) dismisses it. Those helper classes read contentView and popupWindow directly,
 * so the fields stay package-visible and are set in initView before show() can be called.
 */
package com.tool.audio.mix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tool.audio.mix.utils.AppUtils;

public class HelpPopup {
	private MainActivity activity;
	View contentView;
	PopupWindow popupWindow;

	public HelpPopup(MainActivity activity) {
		this.activity = activity;
		this.initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.help_window, null);
		popupWindow = new PopupWindow(activity);
		popupWindow.setContentView(contentView);
		// Width and height are the display's full pixel size, so the popup covers the whole
		// screen.
		popupWindow.setWidth(activity.getResources().getDisplayMetrics().widthPixels);
	    popupWindow.setHeight(activity.getResources().getDisplayMetrics().heightPixels);
		// Focus on the popup, together with focusable-in-touch-mode on its content view, lets the
		// key listener set below receive the back key.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(R.style.AnimationHelpWindow);
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setOnKeyListener(
				new HelpKeyListener(this));
		// Tiêu đề
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		// The title and all five guide texts get the same size, 36 passed through AppUtils.pxToSp.
		// The title uses typeface 2 and the guides use typeface 1.
		tvTitle.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvTitle.setTypeface(AppUtils.loadTypeface(activity, 2));
		TextView tvGuide1 = (TextView) contentView
				.findViewById(R.id.tvGuide1);
		tvGuide1.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvGuide1.setTypeface(AppUtils.loadTypeface(activity, 1));
		TextView tvGuide2 = (TextView) contentView
				.findViewById(R.id.tvGuide2);
		tvGuide2.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvGuide2.setTypeface(AppUtils.loadTypeface(activity, 1));
		
		TextView tvGuide3 = (TextView) contentView
				.findViewById(R.id.tvGuide3);
		tvGuide3.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvGuide3.setTypeface(AppUtils.loadTypeface(activity, 1));
		
		TextView tvGuide4 = (TextView) contentView
				.findViewById(R.id.tvGuide4);
		tvGuide4.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvGuide4.setTypeface(AppUtils.loadTypeface(activity, 1));
		
		TextView tvGuide5 = (TextView) contentView
				.findViewById(R.id.tvGuide5);
		tvGuide5.setTextSize(AppUtils.pxToSp(activity, 36.0F));
		tvGuide5.setTypeface(AppUtils.loadTypeface(activity, 1));
		
		

		// ImageView đóng HelpWindow
		ImageView imgvClose = (ImageView) contentView
				.findViewById(R.id.imgvClose);
		imgvClose.setOnClickListener(new HelpCloseListener(this));
	}

	public void show() {
		// Showing is deferred through a runnable posted to the activity's window: the content view
		// is not attached to a window, so a post on it would never run.
		activity.getWindow().getDecorView().post(new HelpShowRunnable(this));
	}

	/**
	 * Dismissing a PopupWindow that is not showing has no effect, so this can be called more than
	 * once.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
