/*
 * Fragment base that logs lifecycle callbacks under the concrete subclass's name and keeps two
 * flags for subclasses. mIsResume is true between onResume and onPause. mIsVisibleToUser is copied
 * from setUserVisibleHint. It also implements FragmentBackHandler with a default that returns
 * false.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;

/**
 * 简单扩展了Fragment的生命周期处理
 */
public class BaseFragment extends Fragment implements FragmentBackHandler{
    /**
     * 记录实际可见性
     */
    protected boolean mIsVisibleToUser = true;

    /**
     * Flipped in onResume and onPause only after the super call. Subclass code that runs after
     * super in those overrides therefore sees the new value.
     */
    protected boolean mIsResume = false;

    /**
     * 使用LOG_TAG记录日志
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.debug(LOG_TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(LOG_TAG, "onDestroy mIsVisibleToUser:" + mIsVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLogUtil.debug(LOG_TAG, "onHiddenChanged onHiddenChanged:" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
        DebugLogUtil.debug(LOG_TAG, "onPause mIsVisibleToUser:" + mIsVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
        DebugLogUtil.debug(LOG_TAG, "onResume mIsVisibleToUser:" + mIsVisibleToUser);
    }
    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.debug(LOG_TAG, "onStop mIsVisibleToUser:" + mIsVisibleToUser);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLogUtil.debug(LOG_TAG, "onViewCreated view:" + view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag starts true, so a fragment that never receives a hint counts as visible.
        mIsVisibleToUser = isVisibleToUser;
        DebugLogUtil.debug(LOG_TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser +", mIsResume:" + mIsResume );
    }

    @Override
    public boolean onBackPressed() {
        // Always false here; subclasses override it to report that they handled the back press.
        return false;
    }
}
