/*
 * Shows a full-screen, focusable popup that holds a centred box with a status message. The
 * constructor inflates the layout and sizes everything once. After that, show puts the popup on
 * screen, setMessage changes its text and dismiss hides it. Unlike the format chooser, it sets no
 * key listener on its content.
 */
package com.tool.audio.mix;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tool.audio.mix.utils.AppUtils;

public class ProcessingDialog {
    private PopupWindow popup;
    private MainActivity activity;
    private View contentView;

    private TextView messageText;

    public ProcessingDialog(MainActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.circle_progress, null);

        popup = new PopupWindow(activity);
        popup.setContentView(contentView);
        popup.setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        popup.setHeight(activity.getResources().getDisplayMetrics().heightPixels);

        popup.setFocusable(true);
        popup.setBackgroundDrawable(null);
        popup.setAnimationStyle(R.style.AnimationPopupProcessing);

        // Making the content focusable in touch mode keeps key focus in the popup while it is
        // shown.
        popup.getContentView().setFocusableInTouchMode(true);

        messageText = (TextView) contentView.findViewById(R.id.tvProcessing);
        messageText.setTextSize(AppUtils.pxToSp(activity, 36f));
        messageText.setTypeface(AppUtils.loadTypeface(activity, 1));

        LinearLayout rlDialog = (LinearLayout) contentView.findViewById(R.id.llDialog);

        // This cast requires the box's parent in circle_progress to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlDialog.getLayoutParams();
        // The box gets half the screen width and a third of the screen height; for example, a
        // 1080x1920 display gives a box of 540x640 pixels.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels / 2;
        layoutParams.height = activity.getResources().getDisplayMetrics().heightPixels / 3;
        rlDialog.setLayoutParams(layoutParams);
    }

    public void show() {
        popup.showAtLocation(contentView, Gravity.TOP, 0, 0);
    }

    /**
     * This sets a TextView's text, so it must be called on the UI thread.
     */
    public void setMessage(final String message) {
        messageText.setText(message);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
