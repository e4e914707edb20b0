// Stand-in for the info-stream SDK's background pool: two low-priority daemon threads.
package com.smart.system.infostream.common.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotImmediateWorkerPool {

    private static final NotImmediateWorkerPool INSTANCE = new NotImmediateWorkerPool();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        }, "NotImmediateWorker");
        t.setDaemon(true);
        return t;
    });

    public static NotImmediateWorkerPool getInstance() {
        return INSTANCE;
    }

    public void execute(Worker worker) {
        mExecutor.execute(worker);
    }
}
