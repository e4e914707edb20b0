// Stand-in for the info-stream SDK's base of a news-card list entry: its card type.
package com.smart.system.infostream.entity;

public class NewsCardItem {
    public int dataType;
}
