/*
 * Opens or creates the statistics database file at schema version 1 through one shared
 * SQLiteOpenHelper. onCreate builds the common_statistic table, while version changes in either
 * direction are only logged and leave the schema as it is.
 */
package com.smart.system.infostream.stats.server.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.system.infostream.common.debug.DebugLogUtil;

public class StatisticsSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "StatisticsSQLiteOpenHelper";

	public final static int DB_VERISON_01 = 1;

	private static StatisticsSQLiteOpenHelper sInstance = null;

	private Context mContext = null;

	public StatisticsSQLiteOpenHelper(Context context) {
		super(context, StatisticsDataConstant.DATABASE_NAME, null, DB_VERISON_01);
		mContext = context;
	}

	/**
	 * Description: getInstance 获取SQLiteOpenHelper类的单实例
	 */
	public synchronized static StatisticsSQLiteOpenHelper getInstance(
			Context context) {
		// Synchronized lazy singleton; the Context from the first call is the one kept.
		if (sInstance == null) {
			sInstance = new StatisticsSQLiteOpenHelper(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file does not exist yet.
		database.execSQL(StatisticsDataConstant.CREATE_COMMON_STATISTIC_SQL);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this stops SQLiteOpenHelper's default downgrade handling, which throws, from
		// running; existing tables stay untouched.
		DebugLogUtil.e(TAG, new StringBuffer("StatisticsSQLite onDowngrade from ").append(oldVersion).append(" to ").append(newVersion).toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int now) {
		DebugLogUtil.d(TAG, String.format("StatisticsSQLiteOpenHelper onUpgrade oldVersion:%s---newVersion:%s", old, now));
	}

	private void addFieldToTableIfNeed(SQLiteDatabase database, String table,
			String field, String filedType) {
		
	}
}
