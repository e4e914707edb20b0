// Stand-in for the maker's commonlib VideoMediaLoader (device videos from MediaStore).
package com.smart.system.commonlib.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's commonlib VideoMediaLoader: lists the device's videos from MediaStore,
 * newest first. Call it off the main thread.
 */
public class VideoMediaLoader {

    public static List<VideoMedia> queryVideos(Context context, int offset, int limit) {
        List<VideoMedia> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (c == null || !c.moveToPosition(offset)) {
                return list;
            }
            do {
                long sec = c.getLong(2) / 1000;
                String desc = sec >= 3600
                        ? String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                        : String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
                list.add(new VideoMedia(c.getString(0), c.getString(1), desc));
            } while (list.size() < limit && c.moveToNext());
        } catch (RuntimeException e) {
            Log.e("VideoMediaLoader", "queryVideos", e);
        }
        return list;
    }
}
