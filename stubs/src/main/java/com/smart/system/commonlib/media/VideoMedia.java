// Stand-in for the maker's commonlib VideoMedia.
package com.smart.system.commonlib.media;

/**
 * Stand-in for the maker's commonlib VideoMedia: one video file found on the device.
 */
public class VideoMedia {
    private final String path;
    private final String title;
    private final String desc;

    public VideoMedia(String path, String title, String desc) {
        this.path = path;
        this.title = title;
        this.desc = desc;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /** The play time as m:ss or h:mm:ss. */
    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "VideoMedia{path=" + path + ", title=" + title + "}";
    }
}
