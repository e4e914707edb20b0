/*
 * Task hint view that pairs a text line with a circular progress indicator, both inflated from its
 * own layout. Callers set the text, the progress and whether the progress is shown.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.widget.CircleProgressView;

public class TaskTipsView extends RelativeLayout {
    private final TextView tvText;
    private final CircleProgressView progressView;

    public TaskTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.v_task_tips, this);
        tvText = findViewById(R.id.tv_text);
        progressView = findViewById(R.id.progressView);
    }

    /**
     * The value goes to CircleProgressView unchanged; that view decides its range.
     */
    public void setProgress(float progress) {
        progressView.setProgress(progress);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setProgressVisibility(int visibility) {
        progressView.setVisibility(visibility);
    }

    public final void setText(CharSequence text) {
        tvText.setText(text);
    }
}
