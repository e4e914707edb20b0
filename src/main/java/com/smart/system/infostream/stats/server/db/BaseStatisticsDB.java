/*
 * Gives table-scoped SQLite access to subclasses. The constructor binds one table name and takes
 * readable and writable handles from the shared helper, and every method then runs against that
 * table. Delete-all, delete by id list, counting, insertion and ordered, limited queries are all
 * built on those two handles.
 */
package com.smart.system.infostream.stats.server.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class BaseStatisticsDB {

	private String mTableName;

	protected SQLiteDatabase mReadableSQLiteDatabase;

	protected SQLiteDatabase mWritableSQLiteDatabase;

	protected Context mContext;

	/**
	 * Both handles come from the one helper instance, so every subclass works on the same database
	 * file; the helper keeps the Context from its first creation, not necessarily this one.
	 */
	public BaseStatisticsDB(Context context, String tableName) {
		this.mContext = context;
		this.mTableName = tableName;
		StatisticsSQLiteOpenHelper sqliteHelper = StatisticsSQLiteOpenHelper.getInstance(context);
		mReadableSQLiteDatabase = sqliteHelper.getReadableDatabase();
		mWritableSQLiteDatabase = sqliteHelper.getWritableDatabase();
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 删除本事件中的所有的数据
	 */
	public int delete() {
		// A null where clause removes every row of this table; the return is the number of rows
		// removed.
		return mWritableSQLiteDatabase.delete(mTableName, null, null);
	}

	/**
	 * 通过事件记录日志中的Id删除日志记录
	 * <p>delete from table  where _id in (id1，id2....)
	 */
	public synchronized int deleteById(List<Integer> idList) {
		boolean emptyIdList = idList == null || idList.isEmpty();
		if (emptyIdList) {
			return 0;
		}
		int size = idList.size();
		StringBuilder sb = new StringBuilder();
		// Builds a quoted, comma-separated list: ids 3 and 7 give "'3','7',", the trailing comma
		// is cut next, and the clause becomes "_id in ( '3','7' )".
		for (int k = 0; k < size; k++) {
			sb.append("'");
			sb.append(idList.get(k));
			sb.append("'");
			sb.append(",");
		}
		String results = sb.toString();
		results = results.substring(0, results.length() - 1);
		mContext.getContentResolver();
		int returnValue = 0;
		// Any exception from the delete is printed and 0 is returned, the same result as for a
		// null or empty list.
		try {
			String whereClause = new StringBuffer().append(StatisticsDataConstant.CommonStatisticColumns.ID).append(" in ( ").append(results).append(" )").toString();
			//删除本地数据库日志
			returnValue = mWritableSQLiteDatabase.delete(mTableName, whereClause, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return returnValue;
	}

	public long insert(ContentValues contentValues) {
		return mWritableSQLiteDatabase.insert(mTableName, null, contentValues);
	}

	/**
	 * Uses the table's natural row order; limit is passed as SQL LIMIT text, and null means no
	 * limit.
	 */
	public Cursor query(String limit) {
		return query(null, limit);
	}
	/**
	 * 查询本事件所有数据条数
	 */
	public synchronized int queryCount() {
		Cursor cursor = null;
		int returnValue = 0;
		try {
			mContext.getContentResolver();
			String[] projection = new String[]{"COUNT(*)"};
			cursor = mReadableSQLiteDatabase.query(mTableName, projection, null, null, null, null, null);
			// COUNT(*) yields exactly one row, so the first column of the first row is the total;
			// on any exception the method returns 0 and the cursor is still closed.
			cursor.moveToFirst();
			returnValue = cursor.getInt(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return returnValue;
	}

	public Cursor query(String orderBy, String limit) {
		return mReadableSQLiteDatabase.query(mTableName, null, null, null, null, null, orderBy, limit);
	}
}
