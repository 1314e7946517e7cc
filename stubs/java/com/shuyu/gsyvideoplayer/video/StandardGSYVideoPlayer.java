// A small working replacement of GSYVideoPlayer's standard player view: the base player with its
// top bar (back button and title).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Only a top bar with a "Back" text label and a title is built here; GSYVideoPlayer's
 * StandardGSYVideoPlayer inflates a full control layout with start button, progress bar and
 * full-screen button.
 */
public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {
    private TextView backButton;
    private TextView titleTextView;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x80000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        backButton = new TextView(context);
        backButton.setText("Back");
        backButton.setTextColor(Color.WHITE);
        backButton.setPadding(0, 0, pad * 2, 0);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        bar.addView(backButton);
        bar.addView(titleTextView);
        addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getBackButton() {
        return backButton;
    }

    @Override
    public void setUp(String url, String title, boolean touch) {
        super.setUp(url, title, touch);
        titleTextView.setText(title);
    }
}
