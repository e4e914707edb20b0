// Stand-in for the maker's video-player event listener.
package com.smart.system.videoplayer;

/**
 * Stand-in for the maker's video-player event listener. The boolean hooks return true when they
 * handled the action themselves. isFromSource is true for events of the view's own data source.
 */
public interface OnSmartVideoEventListener {

    boolean backPress();

    boolean onClickStart();

    boolean onClickRelation();

    void onVideoPlayerReset(boolean isFromSource, long videoDuration);

    void onVideoPlayerRealStart();

    void onVideoPlayerPaused();

    void onVideoPlayerAutoComplete(boolean isFromSource, long videoDuration);
}
