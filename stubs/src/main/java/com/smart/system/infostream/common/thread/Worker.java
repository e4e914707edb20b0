// Stand-in for the info-stream SDK's background task: run() calls runTask() and logs a failure.
package com.smart.system.infostream.common.thread;

import com.smart.system.infostream.common.debug.DebugLogUtil;

public abstract class Worker implements Runnable {

    protected abstract void runTask();

    @Override
    public final void run() {
        try {
            runTask();
        } catch (RuntimeException e) {
            DebugLogUtil.e("Worker", "runTask failed", e);
        }
    }
}
