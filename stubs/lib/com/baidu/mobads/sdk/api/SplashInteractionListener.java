// Stand-in for the Baidu mobads SDK's splash listener.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onLpClosed();
    void onAdPresent();
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdClick();
    void onADLoaded();
    void onAdCacheSuccess();
    void onAdCacheFailed();
}
