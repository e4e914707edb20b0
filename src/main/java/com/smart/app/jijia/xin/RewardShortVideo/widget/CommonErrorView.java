package com.smart.app.jijia.xin.RewardShortVideo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The error/empty page used in view-binding layouts (error_state); same states as ErrorPageView.
 */
public class CommonErrorView extends ErrorPageView {
    public CommonErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
