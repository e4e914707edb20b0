/*
 * Stores common statistic events in the common_statistic table through the shared base class and
 * keeps that table bounded. saveLog maps a CommonEventLog to a new row. getAllEventMsg reads back
 * the oldest rows, up to a count, as CommonEventLog objects carrying their row ids.
 * deleteOutOfRange keeps only the 10000 newest rows. One process-wide instance is handed out by
 * getInstance, and the methods declared here synchronize on it.
 */
package com.smart.system.infostream.stats.server.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.stats.server.db.StatisticsDataConstant.CommonStatisticColumns;
import com.smart.system.infostream.stats.server.entity.CommonEventLog;
import com.smart.system.infostream.stats.server.entity.EventLog;

import java.util.ArrayList;
import java.util.List;

public final class CommonStatisticDB extends BaseStatisticsDB {

    private static final String TAG = "CommonStatisticDB";

    private static final String TABLE_NAME = StatisticsDataConstant.TABLE_COMMON_STATISTIC;
    /**
     * Holds the same Context as the base class field it hides.
     */
    private Context mContext = null;
    
    private static CommonStatisticDB sInstance = null;
    
    private CommonStatisticDB(Context context) {
        super(context, TABLE_NAME);
        this.mContext = context;
    }
    
    /**
     * Description: getInstance
     *      获取数据库操作类单例
     */
    public static synchronized CommonStatisticDB getInstance(Context context) {
        // The first call's Context builds the instance; Context arguments on later calls are
        // ignored.
        if (null == sInstance) {
            sInstance = new CommonStatisticDB(context);
        }
        return sInstance;
    }
    
    private ContentValues createContentValues(CommonEventLog eventLog) {
        // No _id is written, so SQLite assigns the next one; value and attr go in as the text the
        // log holds, null included.
        ContentValues values = new ContentValues();
        values.put(CommonStatisticColumns.EVENT_ID, eventLog.getEventId());
        values.put(CommonStatisticColumns.TIME, eventLog.getTime());
        values.put(CommonStatisticColumns.VALUE, eventLog.getValueData());
        values.put(CommonStatisticColumns.ATTR, eventLog.getAttrData());
        return values;
    }

    /**
     * Description: deleteOutOfRange 
     *      删除数据库数据，保持最多个数为 10000，使其小于最大值
     */
    public synchronized void deleteOutOfRange() {
        // Keeps the 10000 rows with the largest _id and removes the rest; since _id only grows,
        // these are the newest. With ids 1 to 10005 present, rows 1 to 5 are deleted; at 10000
        // rows or fewer nothing is removed. Exceptions are logged and swallowed.
        StringBuffer sb = new StringBuffer();
        sb.append(CommonStatisticColumns.ID);
        sb.append(" not in (select ");
        sb.append(CommonStatisticColumns.ID);
        sb.append(" from ");
        sb.append(TABLE_NAME);
        sb.append(" order by ");
        sb.append(CommonStatisticColumns.ID);
        sb.append(" desc limit ");
        sb.append(10000);
        sb.append(")");
        DebugLogUtil.d(TAG, "deleteOutOfRange sql : " + sb);
        String whereClause = sb.toString();
        mContext.getContentResolver();
        try {
            // Delete
            mWritableSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
        } catch (Exception e1) {
            DebugLogUtil.e(TAG, "deleteOutOfRange exception", e1);
            e1.printStackTrace();
        }
    }

    public synchronized List<EventLog> getAllEventMsg(int count) {
        Cursor cursor = null;
        List<EventLog> logList = new ArrayList<EventLog>();
        try {
            mContext.getContentResolver();
            String orderBy = new StringBuilder().append(CommonStatisticColumns.ID).append(" ASC ").toString();
            // Ascending _id with LIMIT count returns the oldest rows first; count 0 returns none,
            // and a negative count becomes a negative LIMIT, which SQLite treats as no limit.
            cursor = query(orderBy, String.valueOf(count));
            if (null != cursor && cursor.getCount() > 0) {
                // Column indexes are looked up once before the loop; each row becomes a
                // CommonEventLog whose dbRowId is the stored _id rather than -1.
                int index = cursor.getColumnIndex(CommonStatisticColumns.ID);
                int eventIdIndex = cursor.getColumnIndex(CommonStatisticColumns.EVENT_ID);
                int timeIndex = cursor.getColumnIndex(CommonStatisticColumns.TIME);
                int valueIndex = cursor.getColumnIndex(CommonStatisticColumns.VALUE);
                int attrIndex = cursor.getColumnIndex(CommonStatisticColumns.ATTR);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CommonEventLog eventLog = new CommonEventLog(
                            cursor.getInt(index),
                            cursor.getInt(eventIdIndex),
                            cursor.getString(timeIndex),
                            cursor.getString(valueIndex),
                            cursor.getString(attrIndex));
                    logList.add(eventLog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e1) {
            // On any exception the logs read so far are returned, and the cursor is still closed
            // in finally.
            e1.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return logList;
    }

    public synchronized long saveLog(CommonEventLog eventLog) {
        // Returns the new row id, or -1 when the insert fails or building the values throws; in
        // the throwing case the table is also trimmed to its newest 10000 rows.
        long insert = -1;
        try {
            ContentValues contentValues = createContentValues(eventLog);
            insert = insert(contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            deleteOutOfRange();
        }
        return insert;
    }
}
