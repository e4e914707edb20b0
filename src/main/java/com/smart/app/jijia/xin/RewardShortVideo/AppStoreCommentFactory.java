package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

/**
 * Opens this app's page in the app store of the install channel, for a rating.
 */
public class AppStoreCommentFactory {

    /**
     * Null when the channel has no known store.
     */
    @Nullable
    public static Comment create(@Nullable String channel) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case "xiaomi":
                return new Comment("com.xiaomi.market");
            case "huawei":
                return new Comment("com.huawei.appmarket");
            case "oppo":
                return new Comment("com.heytap.market");
            case "vivo":
            case "vivoads":
                return new Comment("com.bbk.appstore");
            default:
                return null;
        }
    }

    public static class Comment {
        private final String storePackage;

        Comment(String storePackage) {
            this.storePackage = storePackage;
        }

        private Intent marketIntent() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
            intent.setPackage(storePackage);
            return intent;
        }

        /**
         * True when the store app is installed and can open the page.
         */
        public boolean isSupported(Activity activity) {
            return JsonUtils.isIntentAvailable(activity, marketIntent());
        }

        public void jumpToMarket(Activity activity) {
            JsonUtils.startActivitySafely(activity, marketIntent());
        }
    }
}
