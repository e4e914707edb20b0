// Stand-in for the info-stream SDK's bitmap helper: decodes a file at its original size.
package com.smart.system.infostream.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap decodeFileOriginal(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
