/*
 * Embeds a news card pager from the SmartInfoStream library and keeps it in step with this
 * fragment's lifecycle and visibility. The view is built once, on the first onCreateView, using
 * the position id from the arguments and a fixed light tab style, and later onCreateView calls
 * return that same instance. create, pause, resume, stop and destroy are forwarded to it from the
 * matching fragment callbacks, and setUserVisibleHint pauses or resumes it when the pager page is
 * shown or hidden. Library events pass through an inner callback that forwards them to whatever
 * listener setSmartInfoEventCallback last stored. The back key is offered to the view before the
 * base class sees it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.ui.BaseFragment;
import com.smart.system.infostream.SmartInfoEventCallback;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.SmartInfoTabStyle;
import com.smart.system.infostream.SmartInfoWidgetParams;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;

import java.util.Map;

public class SmartInfoFragment extends BaseFragment {
    /**
     * Argument key that newInstance writes and onCreate reads back to fill mPosId.
     */
    public static final String POS_ID = "pos_id";
    public static final String CHANNEL_ID = "channel_id";

    public static final String TAG = "SmartInfoFragment";

    /**
     * Null until the first onCreateView and then kept for the fragment's lifetime, which is why
     * each lifecycle method checks it before forwarding.
     */
    private NewsCardPagerView mInfoStreamView;
    private String mPosId;

    /**
     * The inner callback reads this field each time an event arrives, so it may be set before or
     * after the view is built; while it is null, events are dropped and getExtra returns null.
     */
    private SmartInfoEventCallback mOnNewsClickListener;

    /**
     * The position id travels in the argument bundle, so a fragment recreated by the framework
     * gets it back in onCreate.
     */
    public static SmartInfoFragment newInstance(String posId) {
        SmartInfoFragment fragment = new SmartInfoFragment();
        Bundle args = new Bundle();
        args.putString(POS_ID, posId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Let the info stream view handle the back key first
        if (this.onBackPressed(false)) {
            return true;
        }

        // Reached only when the view did not consume the key, which includes the case where no
        // view has been built yet.
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment constructed without newInstance has no arguments, so mPosId stays null and is
        // passed unchanged to setPosId.
        if (getArguments() != null) {
            mPosId = getArguments().getString(POS_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so the view is built and create() is called only once; a recreated fragment view
        // gets the same instance back instead of a new one.
        if(mInfoStreamView == null){

            DebugLogUtil.debug(TAG, "onCreateView: SmartInfoMainFragment mPosId : " + mPosId);
            // Light style, 4 as image corner radius, divider style 1, tabs at the top and not
            // fixed, grey 16sp tab text that turns red and bold when selected, with a selection
            // scale of 1.0 so the selected tab keeps its size.
            SmartInfoWidgetParams widgetParams = SmartInfoWidgetParams.obtain()
                    .setDarkStyle(false)
                    .setPosId(mPosId)
                    .setSupportAdPadding(false)
                    .setImageCornerRadius(4)
                    .setDividerStyle(1)
                    .setTabStyle(SmartInfoTabStyle.obtain()
                                .setTabBackgroundDrawable(new ColorDrawable(0xFFffffff))
                                .setTabTxtColor(0xFF777777)
                                .setTabTxtSelectColor(0xFFef3737)
                                .setTabTxtBold(false)
                                .setTabTxtSelectBold(true)
                                .setTabGravity(Gravity.TOP)
                                .setTabFixed(false)
                                .setIndicatorEnable(true)
                                .setTabTxtSelectScale(1.0f)
                                .setTabTxtSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                .setSupportBtnSetting(false)
                    );

            // The inner callback looks up mOnNewsClickListener when each event arrives instead of
            // capturing it now, so a listener set after inflation still receives events.
            NewsCardPagerView infoStreamView = SmartInfoStream.getInstance().inflateView(getActivity(), widgetParams.setSmartInfoEventCallback(new SmartInfoEventCallback() {
                        @Nullable
                        @Override
                        public Bundle getExtra() {
                            if (mOnNewsClickListener != null) {
                                return mOnNewsClickListener.getExtra();
                            }
                            return null;
                        }

                        @Override
                        public void onLpContentStatus(Map<String, Object> params) {
                            if (mOnNewsClickListener != null) {
                                mOnNewsClickListener.onLpContentStatus(params);
                            }
                        }

                        @Override
                        public void onVideoPlayComplete(String infoId, long position, long sourceType) {
                            if (mOnNewsClickListener != null) {
                                mOnNewsClickListener.onVideoPlayComplete(infoId, position, sourceType);
                            }
                        }
                    }));

            mInfoStreamView = infoStreamView;
            // Called once, right after inflation and before the view is first returned; destroy()
            // in onDestroy is its counterpart.
            mInfoStreamView.create();
        }

        return mInfoStreamView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mInfoStreamView != null){
            // Teardown happens in onDestroy rather than when the view is destroyed, because the
            // view instance outlives recreated fragment views.
            mInfoStreamView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mInfoStreamView != null){
            mInfoStreamView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes only while the page is visible to the user, so a resumed but hidden pager page
        // stays paused; this path passes false to resume, unlike the no-argument call in
        // setUserVisibleHint.
        if(mIsVisibleToUser) {
            if (mInfoStreamView != null) {
                mInfoStreamView.resume(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mInfoStreamView != null){
            mInfoStreamView.stop();
        }
    }

    public void setSmartInfoEventCallback(SmartInfoEventCallback iNewsClickListener){
        mOnNewsClickListener = iNewsClickListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(mInfoStreamView != null) {
            if(isVisibleToUser) {
                // Becoming visible resumes only when the base class's mIsResume is set, and hiding
                // always pauses; combined with onResume, the view resumes whichever of the two
                // events comes last.
                if (mIsResume) {
                    mInfoStreamView.resume();
                }
            }else{
                mInfoStreamView.pause();
            }
        }
    }

    /**
     * Returns the view's answer on whether it consumed the back event, passing isSwipe through
     * unchanged; returns false when no view exists.
     */
    public boolean onBackPressed(boolean isSwipe) {
        if(mInfoStreamView != null){
            return mInfoStreamView.onBackPressed(isSwipe);
        }
        return false;
    }
}
