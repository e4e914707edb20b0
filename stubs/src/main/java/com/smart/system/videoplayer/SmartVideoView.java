// Stand-in for the maker's video-player view.
package com.smart.system.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the maker's video view: the player of SmartAbsVideoView with a back arrow and a play
 * mark drawn in code. A tap pauses or resumes; the back arrow asks the listener, else goes back.
 */
public class SmartVideoView extends SmartAbsVideoView {
    private final TextView backView;
    private final TextView playView;

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView = addLabel("←", 24, Gravity.TOP | Gravity.START);
        backView.setOnClickListener(v -> {
            if ((listener == null || !listener.backPress()) && getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        playView = addLabel("▶", 48, Gravity.CENTER);
        playView.setVisibility(GONE);
        setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pauseVideo();
            } else if (listener == null || !listener.onClickStart()) {
                resumeVideo();
            }
        });
    }

    private TextView addLabel(String text, int sizeSp, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    @Override
    protected void onPlayStateChanged(boolean playing) {
        playView.setVisibility(playing ? GONE : VISIBLE);
    }

    public void setShowBack(boolean show) {
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    /** The stand-in has no fullscreen mode: it always plays in its own bounds. */
    public void setSupportFullscreen(boolean support) {
    }
}
