// Stand-in for the maker's simple-mode news page (pure-info SDK), over the info-stream feed.
package com.smart.system.pureinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.infostream.SmartInfoEventCallback;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.SmartInfoWidgetParams;
import com.smart.system.infostream.newspagercard.view.NewsCardPagerView;

import java.util.Map;

/**
 * Stand-in for the maker's simple-mode news page: hosts the info-stream feed view for the simple-mode
 * position, with no task extras, and forwards the page lifecycle to it.
 */
public class PureInfoFragment extends Fragment {
    private static final String POS_ID = "pure_info";

    private NewsCardPagerView feedView;

    public static PureInfoFragment newInstance() {
        return new PureInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (feedView == null) {
            feedView = SmartInfoStream.getInstance().inflateView(getActivity(), SmartInfoWidgetParams.obtain()
                    .setPosId(POS_ID)
                    .setSmartInfoEventCallback(new SmartInfoEventCallback() {
                        @Nullable
                        @Override
                        public Bundle getExtra() {
                            return null;
                        }

                        @Override
                        public void onLpContentStatus(Map<String, Object> params) {
                        }

                        @Override
                        public void onVideoPlayComplete(String infoId, long position, long sourceType) {
                        }
                    }));
            feedView.create();
        } else if (feedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) feedView.getParent()).removeView(feedView);
        }
        return feedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedView != null) {
            feedView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedView != null) {
            feedView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (feedView != null) {
            feedView.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedView != null) {
            feedView.destroy();
        }
    }
}
