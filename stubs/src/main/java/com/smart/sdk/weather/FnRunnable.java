// Stand-in for the weather SDK's callback; the same shape as the info-stream SDK's FnRunnable.
package com.smart.sdk.weather;

public abstract class FnRunnable<T> extends com.smart.system.infostream.newscard.FnRunnable<T> {
}
