// Stand-in for ByteDance's Hume channel reader: returns the sub-channel written into the installed
// APK (here its zip comment), or "" when the APK carries none.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment != null ? comment.trim() : "";
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
