// Stand-in for the info-stream SDK's detail-page arguments: the intent_* extras that the feed and
// SmartInfoDetailActivity.newIntent write.
package com.smart.system.infostream.ui;

import android.content.Intent;

public class DetailActivityIntentParams {

    public static final String EXTRA_POS_ID = "intent_pos_id";
    public static final String EXTRA_URL = "intent_adwebview_url";
    public static final String EXTRA_CHANNEL_ID = "intent_channel_id";
    public static final String EXTRA_ACCESS_CP = "intent_access_cp";

    private final String mPosId;
    private final String mUrl;
    private final String mChannelId;
    private final int mCp;

    public DetailActivityIntentParams(Intent intent) {
        mPosId = intent.getStringExtra(EXTRA_POS_ID);
        mUrl = intent.getStringExtra(EXTRA_URL);
        mChannelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        mCp = intent.getIntExtra(EXTRA_ACCESS_CP, -1);
    }

    public String getPosId() {
        return mPosId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public int getCp() {
        return mCp;
    }
}
