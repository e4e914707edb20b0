// Stand-in for ByteDance AppLog's log sink, set on InitConfig.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
