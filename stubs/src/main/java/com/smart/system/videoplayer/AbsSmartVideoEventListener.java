// Stand-in for the maker's video-player listener adapter.
package com.smart.system.videoplayer;

/**
 * Stand-in for the maker's video-player listener adapter: handles nothing and ignores every event.
 */
public class AbsSmartVideoEventListener implements OnSmartVideoEventListener {

    @Override
    public boolean backPress() {
        return false;
    }

    @Override
    public boolean onClickStart() {
        return false;
    }

    @Override
    public boolean onClickRelation() {
        return false;
    }

    @Override
    public void onVideoPlayerReset(boolean isFromSource, long videoDuration) {
    }

    @Override
    public void onVideoPlayerRealStart() {
    }

    @Override
    public void onVideoPlayerPaused() {
    }

    @Override
    public void onVideoPlayerAutoComplete(boolean isFromSource, long videoDuration) {
    }
}
