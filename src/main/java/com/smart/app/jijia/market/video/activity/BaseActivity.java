/*
 * Base screen that applies the app-wide text scale and reports page start and end to PageTracker
 * and TCAgent. On API levels above 24 the scale is applied once, by wrapping the base context
 * before attach; on 24 and below it is reapplied to the Resources on every getResources call.
 * Pages are named by the runtime subclass's simple name.
 */
package com.smart.app.jijia.market.video.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.smart.app.jijia.market.video.FontScaleUtil;
import com.smart.app.jijia.market.video.PageTracker;
import com.tendcloud.tenddata.TCAgent;

public class BaseActivity extends AppCompatActivity{
    private String pageName;

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > 24) {
            String activityName = getClass().getSimpleName();
            newBase = FontScaleUtil.createScaledContext(activityName + ".attachBaseContext", newBase, FontScaleUtil.getTextScale());
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Cached after the first call; getClass resolves to the subclass, so each screen reports its
     * own name.
     */
    protected final String getPageName() {
        if(pageName == null) {
            pageName = getClass().getSimpleName();
        }
        return pageName;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (Build.VERSION.SDK_INT <= 24) {
            FontScaleUtil.applyTextScale(res, FontScaleUtil.getTextScale());
        }
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPagePause(this);
        TCAgent.onPageEnd(this, getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageResume(this);
        TCAgent.onPageStart(this, getPageName());
    }

}
