// Stand-in for the Baidu mobads SDK's splash ad: its load fails through the listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {
    private SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters params, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void loadAndShow(ViewGroup container) {
        NoFill.post(() -> {
            if (listener != null) listener.onAdFailed(NoFill.MSG);
        });
    }

    public void destroy() {
        listener = null;
    }
}
