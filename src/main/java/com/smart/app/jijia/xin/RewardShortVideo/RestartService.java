/*
 * Service that restarts the app from outside a process. A start with a "pid" extra kills that
 * process and opens RestartActivity in a new task. Every start then posts a stop on a main-thread
 * handler two seconds later.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.smart.app.jijia.xin.RewardShortVideo.activity.RestartActivity;

public class RestartService extends Service {

    private Handler handler;

    private void stopSelfNow() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending stop posts so none runs after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, yields -1, so no process is killed.
        final int pid = intent != null ? intent.getIntExtra("pid", -1) : -1;
        DebugLogUtil.debug("RestartService", "onStartCommand pid:" + pid);
        if (pid != -1) {
            android.os.Process.killProcess(pid);
            Intent i = new Intent(this, RestartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        // Each start posts its own stop after 2000 ms; stopSelf without an ID stops the service
        // whichever start was last.
        handler.postDelayed(()-> stopSelfNow(), 2000);
        return super.onStartCommand(intent, flags, startId);
    }
}
