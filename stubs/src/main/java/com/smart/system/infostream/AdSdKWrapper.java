// Stand-in for the info-stream SDK's feed-ad loader: hands back the requested number of the ad
// SDK's plain ad views on the main thread, or none when the host has switched ads off.
package com.smart.system.infostream;

import android.app.Activity;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.infostream.common.thread.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class AdSdKWrapper {

    public interface ListAdCallback {
        void loadAdSuccess(List<AdBaseView> adViews);

        void removeView(AdBaseView adView);
    }

    private static final AdSdKWrapper INSTANCE = new AdSdKWrapper();

    public static AdSdKWrapper getInstance() {
        return INSTANCE;
    }

    public void loadListAd(Activity activity, String scene, String adId, int count, boolean preload,
                           ListAdCallback callback, AdPosition position) {
        List<AdBaseView> views = new ArrayList<>();
        if (SmartInfoStream.canLoadAdFromSDK()) {
            for (int i = 0; i < count; i++) {
                views.add(new AdBaseView(activity, position));
            }
        }
        UiThreadUtil.getInstance().runOnUiThread(() -> callback.loadAdSuccess(views));
    }
}
