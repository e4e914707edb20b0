// Stand-in for the maker's video-player data source.
package com.smart.system.videoplayer;

/**
 * Stand-in for the maker's video-player data source: the url and title to play, and where to start.
 */
public class SmartDataSource {
    private final String url;
    private final String title;
    private long playPosition;

    public SmartDataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /** In ms. */
    public SmartDataSource setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public long getPlayPosition() {
        return playPosition;
    }
}
