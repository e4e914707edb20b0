/*
 * Singleton HandlerThread that serializes statistics work. onEvent and sendAllLogMsg post messages
 * to its handler, and handleMessage runs them one at a time on this thread. Each message either
 * saves a CommonEventLog to CommonStatisticDB or starts an upload, which is handed on to
 * NotImmediateWorkerPool. An upload pass first prunes out-of-range rows, then reads the table in
 * batches of up to 2000 rows and packs each batch to JSON with the encoded IMEI. It posts each
 * batch through InternetManager and deletes the posted rows only when the post returns true. Rows
 * whose JSON could not be built are deleted whether or not the post succeeded.
 */
package com.smart.system.infostream.stats.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.thread.NotImmediateWorkerPool;
import com.smart.system.infostream.common.thread.Worker;
import com.smart.system.infostream.stats.server.db.CommonStatisticDB;
import com.smart.system.infostream.stats.server.entity.CommonEventLog;
import com.smart.system.infostream.stats.server.entity.EventLog;
import com.smart.system.infostream.stats.server.entity.MessageModel;
import com.smart.system.infostream.stats.server.entity.StatisticsJsonUtils;
import com.smart.system.infostream.stats.server.network.InternetManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LoggerThread extends HandlerThread implements Handler.Callback {

    private static final String TAG = "LoggerThread";

    private static final boolean DEBUG = false;

    public static final int SEND_ALL_LOG = 2;

    public static final int SEND_COMMON_LOG = 6;

    private static volatile LoggerThread loggerThread;
    private Handler handler;
    private Context mContext;

    /**
     * start() must come before getLooper(), which waits until the started thread has its looper;
     * binding the handler to that looper makes handleMessage run on this thread.
     */
    private LoggerThread() {
        super("STATISTICS Thread");
        start();
        handler = new Handler(getLooper(), this);
    }

    /**
     * Stores the context used for every database and network call made from this thread and from
     * the worker pool.
     */
    private LoggerThread(Context ctx) {
        this();
        mContext = ctx;
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later calls get the existing thread whatever context they pass.
     */
    public static LoggerThread getInstance(Context ctx) {
        if (loggerThread == null) {
            synchronized (LoggerThread.class) {
                if (loggerThread == null) {
                    loggerThread = new LoggerThread(ctx);
                }
            }
        }
        return loggerThread;
    }


    /**
     * quit() stops the looper, so messages still queued, including pending saves, are not handled;
     * an upload already submitted to the worker pool keeps running, and the next getInstance
     * creates a new thread.
     */
    public static void releaseInstance() {
        if (loggerThread != null) {
            synchronized (LoggerThread.class) {
                if (loggerThread != null) {
                    loggerThread.quit();
                    loggerThread = null;
                }
            }
        }
    }

    /**
     * Expects msg.obj to be the CommonEventLog posted by onEvent; a message without an object
     * saves nothing.
     */
    private void saveCommonLog(Message msg) {
        if (msg.obj != null) {
            CommonEventLog log = (CommonEventLog) msg.obj;
            CommonStatisticDB.getInstance(mContext).saveLog(log);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once this thread is interrupted, every message is dropped without being handled.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                case SEND_COMMON_LOG:
                    saveCommonLog(msg);
                    break;
                case SEND_ALL_LOG:
                    uploadAllGnStaticticsLogs();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which the plain Handler
        // used here leaves empty.
        return false;
    }

    /**
     * Can be called from any thread; the log is written to the database later on this thread, in
     * the order it was posted.
     */
    public void onEvent(CommonEventLog log) {
        Message loggerMsg = handler.obtainMessage(SEND_COMMON_LOG);
        loggerMsg.obj = log;
        handler.sendMessage(loggerMsg);
    }

    /**
     * Logs long text in chunks of max characters, recursing on the rest: 2500 characters with max
     * 1000 gives 1000, 1000 and 500. max must be greater than zero for the text to shrink.
     */
    void print(String text, int max) {
        if (text.length() > max) {
            DebugLogUtil.d(TAG, text.substring(0, max));
            print(text.substring(max), max);
        } else {
            DebugLogUtil.d(TAG, text);
        }
    }

    /**
     * Only queues the request; the batches are read and posted later on the worker pool.
     */
    public void sendAllLogMsg() {
        Message loggerMsg = handler.obtainMessage(SEND_ALL_LOG);
        handler.sendMessage(loggerMsg);
    }

    public void uploadAllGnStaticticsLogs() {
        // Running on the pool keeps network and bulk database work off the handler thread, so
        // saves queued in the meantime are not held up.
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                //先清除超出范围的数据
                CommonStatisticDB.getInstance(mContext).deleteOutOfRange();
                //统计eventLog数量
                int count = CommonStatisticDB.getInstance(mContext).queryCount();
                int maxPack = 2000;
                // Ceiling division for the batch count: 4500 rows give 2 + 1 = 3 batches, 4000
                // give exactly 2, and 0 rows give 0, so nothing is sent.
                int max = count / maxPack + (count % maxPack == 0 ? 0 : 1);

                //分批发送
                DebugLogUtil.d(TAG, String.format("uploadAllLog-max:%d", max));
                for (int i = 0; i < max; i++) {
                    List<EventLog> jsonKeyList = new ArrayList<>();
                    //每批最多取maxPack条数据
                    List<EventLog> commonEventLogs = CommonStatisticDB.getInstance(mContext).getAllEventMsg(maxPack);
                    DebugLogUtil.d(TAG, String.format("uploadAllLog-commonEventLogs size : %d", commonEventLogs.size()));
                    jsonKeyList.addAll(commonEventLogs);
                    // The returned model holds the JSON body, the row ids it covers and the row
                    // ids whose JSON could not be built.
                    MessageModel messageModel = StatisticsJsonUtils.packEventLogToJson(jsonKeyList, DataCache.getEncodedIMEI(mContext));
                    boolean uploaded = uploadAllLog(messageModel);
                    // Runs before the failure check, so rows that could not be built are removed
                    // even when the post failed.
                    removeJsonCreateFailDbData(messageModel);//编码、json异常时，移除含有这数据的所有库表
                    // A failed batch stays in the table for the next upload instead of being
                    // re-read and re-posted by the following iterations.
                    if (!uploaded) {
                        break;
                    }
                }
                DebugLogUtil.d(TAG, "uploadAllLog-end...");
            }
        });


    }
    /***
     * 校验json后上传
     */
    private boolean uploadAllLog(MessageModel messageModels) {
        // A null model or JSON that does not parse counts as a failed upload, which ends the batch
        // loop.
        if (messageModels == null) {
            DebugLogUtil.e(TAG, "uploadAllLog messageModels == null, return");
            return false;
        }
        String json = messageModels.jsonData;
        if (isJsonAvailable(json)) {
            //发请求
            return uploadLog(messageModels);
        }
        DebugLogUtil.e(TAG, String.format("uploadAllLog---json error, json :%s", json));
        return false;
    }

    /***
     * 发送
     */
    private boolean uploadLog(MessageModel messageModel) {
        try {
            String postBody = messageModel.jsonData;
            // The outcome comes from this call's return value; a NetException is logged and
            // reported as false instead of being thrown.
            boolean result = InternetManager.getInstance(mContext).uploadLog(postBody);
            DebugLogUtil.d(TAG, "uploadLog result == " + result);
            if (result) {
                // 服务器返回成功后可以删除数据库
                CommonStatisticDB.getInstance(mContext).deleteById(messageModel.commonDbRowIds);
            }
            return result;
        } catch (NetException e) {
            DebugLogUtil.e(TAG, "" + e);
        }
        return false;
    }

    /***
     * 检查json是否完整
     */
    private boolean isJsonAvailable(String json) {
        // Only checks that the text parses as a JSON object; any exception marks it as
        // unavailable.
        boolean availableJson = true;
        try {
            new JSONObject(json);
        } catch (Exception e) {
            availableJson = false;
            e.printStackTrace();
        }
        return availableJson;
    }

    /***
     * 移除json创建失败的日志
     * 加密失败或者json创建失败的时候，移除含这些数据的库表记录
     */
    private void removeJsonCreateFailDbData(MessageModel messageModel) {
        if (messageModel == null) {
            DebugLogUtil.e(TAG, "removeJsonCreateFailDbData, messageModel == null, return;");
            return;
        }
        // A null or empty list means every row in the batch was packed, so nothing is deleted
        // here.
        List<Integer> commonDbJsonCreateFailRowIds = messageModel.commonDbJsonCreateFailRowIds;
        if (commonDbJsonCreateFailRowIds == null || commonDbJsonCreateFailRowIds.isEmpty()) {
            DebugLogUtil.e(TAG, "removeJsonCreateFailDb, need remove empty, return");
            return;
        }

        // A failed delete is only printed, so it never stops the upload pass.
        try {
            CommonStatisticDB.getInstance(mContext).deleteById(commonDbJsonCreateFailRowIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
