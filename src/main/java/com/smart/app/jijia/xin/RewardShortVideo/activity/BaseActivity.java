/*
 * Common activity base that applies the app font scale and logs lifecycle events, plus page start
 * and end for analytics. Font scaling takes one of two paths by SDK level. Above 24,
 * attachBaseContext wraps the base context; at 24 or below, getResources rewrites the Resources on
 * every call. The two checks are exact complements, so exactly one path applies.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.smart.app.jijia.xin.RewardShortVideo.AnalyticsHelper;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.tendcloud.tenddata.TCAgent;

public class BaseActivity extends AppCompatActivity {
    /**
     * Class name plus the hex identity hash, so log lines from two instances of the same activity
     * can be told apart.
     */
    protected String logTag;
    private String simpleName;

    public BaseActivity() {
        logTag = this.getClass().getSimpleName() + "-" + Integer.toHexString(this.hashCode());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before the activity has resources of its own, so the scaled context is built from
        // newBase.
        if(Build.VERSION.SDK_INT > 24) {
            newBase = FontScaleSetting.createScaledContext(this.getClass().getSimpleName() + ".attachBaseContext", newBase, FontScaleSetting.getFontScale());
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Applied on every call, because at these levels the base context was not wrapped.
        if(Build.VERSION.SDK_INT <= 24) {
            FontScaleSetting.applyFontScale(resources, FontScaleSetting.getFontScale());
        }
        return resources;
    }

    /**
     * Caches the runtime subclass name on first use; it serves as the log tag and the analytics
     * page name.
     */
    protected final String getSimpleName() {
        if(this.simpleName == null) {
            this.simpleName = this.getClass().getSimpleName();
        }
        return this.simpleName;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.debug(this.getSimpleName(), "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(this.getSimpleName(), "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLogUtil.debug(this.getSimpleName(), "onPause");
        // Page end here pairs with page start in onResume, so each visible period of the activity
        // is reported as one page session.
        AnalyticsHelper.onPause(this);
        TCAgent.onPageEnd(this, getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogUtil.debug(this.getSimpleName(), "onResume");
        AnalyticsHelper.onResume(this);
        TCAgent.onPageStart(this, getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLogUtil.debug(this.getSimpleName(), "onStop");
    }

    public Activity getActivity() {
        return this;
    }
}
