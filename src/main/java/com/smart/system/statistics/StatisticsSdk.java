/*
 * Front end for statistics logging. init stores a Context and sets the debug flag from a marker
 * file on external storage. registerSource completes a StatisticsBean from the provider's source
 * table and a default URL, then hands it to a shared LoggerThread. setAppId and deInit send
 * updates to StatisticsProvider by URI, and deInit also releases the logger thread. init must run
 * first, since the other instance methods use mContext.
 */
package com.smart.system.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.smart.system.R;
import com.smart.system.statistics.bean.StatisticsBean;
import com.smart.system.statistics.db.StatisticsProvider;
import com.smart.system.statistics.thread.LoggerThread;
import com.smart.system.statistics.util.DebugLogUtil;

import java.io.File;

public class StatisticsSdk {
	private static final String TAG = "StatisticsSdk";
	/**
	 * The shared logger is null until startStatisticThread creates it, and stopStatisticThread
	 * sets it back to null.
	 */
	private static volatile LoggerThread mLog = null;
	private static StatisticsSdk instance;
	private Context mContext;

	public static boolean sDebug;
	/**
	 * Set by init and never cleared, not even by deInit, so a later init call keeps the first
	 * Context.
	 */
	public static boolean isInit = false;

	private StatisticsSdk() {

	}

	/**
	 * Prefers the application context, so the long-lived logger thread holds that rather than the
	 * caller's context. If there is none it falls back to the given context, and null stays null.
	 */
	private static Context getAppContext(Context context) {
		if (context != null) {
			Context appContext = context.getApplicationContext();
			if (appContext != null) {
				return appContext;
			}
		}
		return context;
	}

	/**
	 * Debug is on only when the file Smart_Statistics_Sdk_debug exists under
	 * Smart_System_Environment_Config on external storage. An exception while checking leaves it
	 * false.
	 */
	private boolean getDebugFlag() {
		boolean result = false;
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "Smart_System_Environment_Config"
					+ File.separator + "Smart_Statistics_Sdk_debug");
			if (f.exists()) {
				result = true;
			}
		} catch (Exception e) {
			DebugLogUtil.d(TAG, "getDebugFlag : " + e.toString());
		}
		return result;
	}

	/**
	 * The test marker file chooses between the test host and the normal host; both get the same
	 * log path appended.
	 */
	private String getDefaultUrl(Context context) {
		String url;
		if (getTestEnvironmentFlag()) {
			url = context.getString(R.string.smart_stats_host_domain_test)
					+ context.getString(R.string.smart_stats_api_log_path);
		} else {
			url = context.getString(R.string.smart_stats_host_domain)
					+ context.getString(R.string.smart_stats_api_log_path);
		}
		return url;
	}

	public static StatisticsSdk getInstance() {
		if (instance == null) {
			synchronized (StatisticsSdk.class) {
				if (instance == null) {
					instance = new StatisticsSdk();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses the same marker-file scheme as getDebugFlag with the file Smart_Statistics_Sdk_test. It
	 * is checked again on every getDefaultUrl call.
	 */
	private boolean getTestEnvironmentFlag() {
		boolean result = false;
		try {
			File f = new File(Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "Smart_System_Environment_Config"
					+ File.separator + "Smart_Statistics_Sdk_test");
			if (f.exists()) {
				result = true;
				DebugLogUtil.d(TAG, "TestEnvironment");
			} else {
				DebugLogUtil.d(TAG, "Normal Environment");
			}
		} catch (Exception e) {
			DebugLogUtil.d(TAG, "");
		}
		return result;
	}

	public static LoggerThread startStatisticThread(Context context) {
		// Creates the thread only when none exists; with a null context it returns the current
		// value, which may be null.
		if (mLog == null && context != null) {
			mLog = LoggerThread.getInstance(getAppContext(context));
		}
		return mLog;
	}

	private static void stopStatisticThread() {
		LoggerThread.releaseInstance();
		mLog = null;
	}

	/**
	 * Tells the provider through the upload_log_stop URI to stop uploading, then releases the
	 * thread. A later registerSource starts a new one.
	 */
	public void deInit() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri uri = StatisticsProvider.getUri(mContext, "upload_log_stop");
		contentResolver.update(uri, null, null, null);
		stopStatisticThread();
	}

	public void init(Context context) {
		if (!isInit) {
			this.mContext = context;
			sDebug = getDebugFlag();
			isInit = true;
		}
	}

	public void registerSource(StatisticsBean sourceBean) {
		if(isInit){
			Cursor cursor = null;
			try {
				// Looks up the stored upload_time for this bean's from id. If a row exists, the
				// first row's value replaces the bean's upload time; if the query fails, the error
				// is logged and the bean keeps its own value.
				cursor = mContext.getContentResolver().query(StatisticsProvider.getUri(mContext, "Smart_System_Statistics_source_attribute"),
						null, "form=?", new String[] { sourceBean.getFromId() }, null);
				if (cursor.moveToNext()) {
					long timeInterval = cursor.getLong(cursor.getColumnIndex("upload_time"));
					sourceBean.setUploadTime(timeInterval);
				}
			} catch (Exception ex) {
				DebugLogUtil.d(TAG, "registerSource query database failed .");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (sourceBean != null) {
				// An empty URL is replaced by the test or normal default, chosen by the marker
				// file.
				if (TextUtils.isEmpty(sourceBean.getUrl())) {
					sourceBean.setUrl(getDefaultUrl(mContext));
				}
				mLog = startStatisticThread(mContext);
				if (sourceBean == null) {
					DebugLogUtil.d(TAG, "registerSource sourceBean is null!");
					return;
				}
				DebugLogUtil.d(TAG, "registerSource StatisticsBean : " + sourceBean.toString());
				mLog.registerSource(sourceBean);
			}
		} else {
			DebugLogUtil.d(TAG, "Statistics sdk is not init");
		}
	}

	/**
	 * Sends the id to the provider as an update under the key appId. It needs init to have run
	 * first, because it uses mContext.
	 */
	public void setAppId(String appId) {
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri uri = StatisticsProvider.getUri(mContext, "set_appId");
		ContentValues values = new ContentValues();
		values.put("appId", appId);
		contentResolver.update(uri, values, null, null);
	}
}
