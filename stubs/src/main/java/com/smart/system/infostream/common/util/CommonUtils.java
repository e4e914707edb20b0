// Stand-in for the info-stream SDK's small helpers: null-safe emptiness, lenient int parsing, max.
package com.smart.system.infostream.common.util;

import java.util.Collection;

public class CommonUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int findMax(int[] values) {
        int max = Integer.MIN_VALUE;
        for (int v : values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
