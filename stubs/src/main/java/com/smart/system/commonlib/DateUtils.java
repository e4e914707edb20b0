// Stand-in for the maker's commonlib DateUtils.
package com.smart.system.commonlib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's commonlib DateUtils: a per-thread day format and time conversion.
 */
public class DateUtils {

    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
