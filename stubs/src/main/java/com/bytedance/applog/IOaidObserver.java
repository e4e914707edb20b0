// Stand-in for ByteDance AppLog's OAID observer; AppLog tells it the OAID it found (id null when
// the device supplies none).
package com.bytedance.applog;

import android.support.annotation.NonNull;

public interface IOaidObserver {
    void onOaidLoaded(@NonNull Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
