/*
 * Shows a full-screen popup that lets the user pick WAV, MP3 or, when showAac is set, AAC/M4A
 * output. Tapping a row passes the matching extension to MainActivity.setOutputFormat, starts the
 * conversion and then dismisses the popup. The back key is handled by FormatChooserKeyListener,
 * which dismisses the same popup without starting anything. The views are built once in the
 * constructor, so show can be called any time afterwards.
 */
package com.tool.audio.mix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tool.audio.mix.utils.AppUtils;

public class FormatChooserDialog implements View.OnClickListener {
    /**
     * Package-private so that FormatChooserKeyListener can dismiss this popup directly.
     */
    PopupWindow popup;
    private MainActivity activity;
    private View contentView;
    /**
     * When false, the AAC row keeps whatever visibility the layout gives it, because nothing here
     * hides it.
     */
    private boolean showAac;

    private TextView titleText;
    private TextView wavText;
    private TextView mp3Text;
    private TextView aacText;

    public FormatChooserDialog(MainActivity activity, boolean showAac) {
        this.activity = activity;
        this.showAac = showAac;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.choose_output, null);
        popup = new PopupWindow(activity);

        popup.setContentView(contentView);
        // Sizing the popup to the whole display lets its transparent area cover the screen behind
        // the dialog box.
        popup.setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        popup.setHeight(activity.getResources().getDisplayMetrics().heightPixels);

        popup.setFocusable(true);
        popup.setBackgroundDrawable(null);
        popup.setAnimationStyle(R.style.AnimationPopupProcessing);

        // The content view must be focusable in touch mode, or the back-key listener set below
        // never receives key events.
        popup.getContentView().setFocusableInTouchMode(true);
        popup.getContentView().setOnKeyListener(new FormatChooserKeyListener(this));

        titleText = (TextView) contentView.findViewById(R.id.tvTitle);
        titleText.setTextSize(AppUtils.pxToSp(activity, 36f));

        wavText = (TextView) contentView.findViewById(R.id.tvWAV);
        wavText.setTextSize(AppUtils.pxToSp(activity, 34f));
        wavText.setText("WAV (faster, output size is large)");

        mp3Text = (TextView) contentView.findViewById(R.id.tvMP3);
        mp3Text.setTextSize(AppUtils.pxToSp(activity, 34f));
        mp3Text.setText("MP3 (slower, output size is small)");

        aacText = (TextView) contentView.findViewById(R.id.tvAAC);
        aacText.setTextSize(AppUtils.pxToSp(activity, 34f));
        aacText.setText("AAC/M4A (slower, output size is small)");

        titleText.setTypeface(AppUtils.loadTypeface(activity, 2));
        wavText.setTypeface(AppUtils.loadTypeface(activity, 1));
        mp3Text.setTypeface(AppUtils.loadTypeface(activity, 1));
        aacText.setTypeface(AppUtils.loadTypeface(activity, 1));

        wavText.setOnClickListener(this);
        mp3Text.setOnClickListener(this);
        aacText.setOnClickListener(this);

        if (showAac) {
            aacText.setVisibility(View.VISIBLE);
        }

        // Setting the box's own layout params again requests a new layout pass but leaves its size
        // unchanged.
        RelativeLayout rlDialog = (RelativeLayout) contentView.findViewById(R.id.llDialog);
        rlDialog.setLayoutParams(rlDialog.getLayoutParams());
    }

    public void show() {
        popup.showAtLocation(contentView, Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Replaces the three labels with shorter ones that drop the speed hints, and leaves the
     * visibility of each row as it was.
     */
    public void refreshLabels() {
        wavText.setText("WAV (output size is large)");
        mp3Text.setText("MP3 (output size is small)");
        aacText.setText("AAC/M4A (output size is small)");
    }

    @Override
    public void onClick(View v) {
        // The format is set before startConversion below so the conversion uses it. A click on any
        // other id leaves the format unchanged, but the conversion still starts.
        switch (v.getId()) {
            case R.id.tvWAV:
                activity.setOutputFormat("wav");
                break;
            case R.id.tvMP3:
                activity.setOutputFormat("mp3");
                break;
            case R.id.tvAAC:
                activity.setOutputFormat("m4a");
                break;
        }
        activity.startConversion();
        this.dismiss();
    }
}
