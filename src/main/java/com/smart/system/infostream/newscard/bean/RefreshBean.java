/*
 * Marks a news-card item as the refresh card by fixing its dataType to 12.
 */
package com.smart.system.infostream.newscard.bean;

import com.smart.system.infostream.entity.NewsCardItem;

/**
 * 刷新数据
 */

public class RefreshBean extends NewsCardItem {

    {
        dataType = 12;
    }

    public RefreshBean() {
    }
}
