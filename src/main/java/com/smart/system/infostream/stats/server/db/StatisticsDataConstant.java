/*
 * Holds the database file name, the single statistics table's name and columns, and the SQL that
 * creates that table.
 */
package com.smart.system.infostream.stats.server.db;

import android.provider.BaseColumns;

public class StatisticsDataConstant {

    public static final String DATABASE_NAME = "SmartInfoStatisticDB" + ".db";

    /*
     * table START
     */

    public static final String TABLE_COMMON_STATISTIC = "common_statistic";

    /**
     * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses an id and a larger id means
     * a newer row; the trimming and oldest-first reads rely on that.
     */
    public final static String CREATE_COMMON_STATISTIC_SQL = "CREATE TABLE "
            + TABLE_COMMON_STATISTIC + " (" + CommonStatisticColumns.ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CommonStatisticColumns.EVENT_ID + " INTEGER,"
            + CommonStatisticColumns.TIME + " TEXT, "
            + CommonStatisticColumns.VALUE + " TEXT, "
            + CommonStatisticColumns.ATTR + " TEXT" + ")";


    public static class CommonStatisticColumns {
        /**
         * Same name as Android's BaseColumns._ID, "_id".
         */
        public static final String ID = BaseColumns._ID;
        public static final String EVENT_ID = "event_id";
        public static final String TIME = "time";
        public static final String VALUE = "value";
        public static final String ATTR = "attr";
    }
}
