/*
 * Hosts a news card pager from the info stream library for the position id given to newInstance
 * and forwards lifecycle and visibility changes to it. The pager is built once in onCreateView and
 * kept for the fragment's life. onPause, onStop and hiding the tab pause or stop it, while
 * onResume (only when visible) and showing the tab while resumed resume it. Back presses go to the
 * pager first.
 */
package com.smart.app.jijia.market.video.ui.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.ui.BaseFragment;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.SmartInfoWidgetParams;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;

public class SmartInfoFragment extends BaseFragment {
    private NewsCardPagerView newsCardView;
    private String posId;

    public static SmartInfoFragment newInstance(String posId) {
        SmartInfoFragment fragment = new SmartInfoFragment();
        Bundle args = new Bundle();
        args.putString("pos_id", posId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // A synthetic back key-up is dispatched to the pager; if the pager consumes it the
        // fragment reports the press handled, otherwise the base class decides.
        if (newsCardView != null && newsCardView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // posId stays null when no arguments were set, and that null is then passed to setPosId.
        if (getArguments() != null) {
            posId = getArguments().getString("pos_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, with create() called right after inflation; later onCreateView calls return
        // the same pager.
        if (newsCardView == null) {
            DebugLogUtil.log("SmartInfoMainFragment", "onCreateView: SmartInfoMainFragment mPosId : " + posId);
            newsCardView = SmartInfoStream.getInstance().inflateView(getActivity(), new SmartInfoWidgetParams.Builder()
                    .setDarkStyle(false)
                    .setPosId(posId)
                    .setSupportAdPadding(false)
                    .setImageCornerRadius(4)
                    .setDividerStyle(1)
                    .build());
            newsCardView.create();
        }

        return newsCardView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.log("SmartInfoMainFragment", "onDestroy:");
        if (newsCardView != null) {
            newsCardView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.log("SmartInfoMainFragment", "onPause:");
        if (newsCardView != null) {
            newsCardView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogUtil.log("SmartInfoMainFragment", "onResume:");
        // Resumes the pager only when this is the visible tab; a hidden tab stays paused until
        // setUserVisibleHint shows it.
        if (visibleToUser) {
            if (newsCardView != null) {
                newsCardView.resume(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.log("SmartInfoMainFragment", "onStop:");
        if (newsCardView != null) {
            newsCardView.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the tab resumes the pager only if the fragment is resumed; hiding it pauses the
        // pager whatever the lifecycle state.
        if (newsCardView != null) {
            if (isVisibleToUser) {
                if (resumed) {
                    newsCardView.resume();
                }
            } else {
                newsCardView.pause();
            }
        }
    }
}
