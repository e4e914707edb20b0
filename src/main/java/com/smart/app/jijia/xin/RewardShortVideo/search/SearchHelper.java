/*
 * Opens a search results page for a keyword and records the entry in statistics. buildSearchUrl
 * fills the keyword into a fixed URL template. openSearchDetail hands that URL to the detail
 * activity's intent with the favourite button disabled, starts it, then reports the entry with the
 * caller's source tag.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.app.Activity;
import android.content.Intent;

import com.smart.app.jijia.xin.RewardShortVideo.activity.SmartInfoDetailActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;

/**
 * 类名称：SearchHelper<br>
 */
public class SearchHelper {

    public static void openSearchDetail(Activity activity, String keyword, String from) {
        Intent intent = SmartInfoDetailActivity.newIntent("search", buildSearchUrl(keyword), "default");
        intent.putExtra("supportFavBtn", false);
        activity.startActivity(intent);
        StatsUtils.reportSearchEnter(activity, from);
    }

    //※头条
    private static final String TOUTIAO_SEARCH_URL2 = "https://so.toutiao.com/search?keyword=__SEARCH_WORD__&pd=synthesis&traffic_source=WA1134&original_source=1&source=client";

    public static String buildSearchUrl(String keyword) {
        // The keyword goes through JsonUtils.urlEncode first, and String.replace then substitutes
        // it for every __SEARCH_WORD__ placeholder in the template.
        return TOUTIAO_SEARCH_URL2.replace("__SEARCH_WORD__", JsonUtils.urlEncode(keyword));
    }
}
