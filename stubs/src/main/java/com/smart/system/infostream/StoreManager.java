// Stand-in for the info-stream SDK's file store: writes downloaded bytes to a path.
package com.smart.system.infostream;

import com.smart.system.infostream.common.debug.DebugLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreManager {

    public static boolean saveDownloadFile(byte[] data, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            DebugLogUtil.e("StoreManager", "saveDownloadFile " + path, e);
            file.delete();
            return false;
        }
    }
}
