// Stand-in for the Baidu mobads SDK's interstitial: never ready, its load fails through the
// listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.post(() -> {
            if (listener != null) listener.onAdFailed(NoFill.MSG);
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
