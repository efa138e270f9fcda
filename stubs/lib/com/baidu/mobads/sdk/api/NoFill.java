// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which no registry serves: the ad
// network is not rebuilt, so every ad load fails through the listener the caller gave.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final String MSG = "no fill: ad network not in this build";

    /** Listeners hear back later on the main thread, as from a network answer. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
