// Stand-in for the Baidu mobads SDK's rewarded video: never ready, its load fails through the
// listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd {
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setShowDialogOnSkip(boolean show) {
    }

    public void setUseRewardCountdown(boolean use) {
    }

    public void setDownloadAppConfirmPolicy(int policy) {
    }

    public void load() {
        NoFill.post(() -> listener.onAdFailed(NoFill.MSG));
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public interface RewardVideoAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose(float playScale);
        void onAdFailed(String reason);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void playCompletion();
        void onAdSkip(float playScale);
        void onAdLoaded();
        void onRewardVerify(boolean rewardVerify);
    }
}
