// Stand-in for Google Mobile Ads' RewardedVideoAd (the ad service is not rebuilt here): no video
// ever loads and no reward is paid by itself; only a test's own call to reward() pays one.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** For tests: hands a reward to the registered listener, as a watched video would. */
    public void reward(RewardItem rewardItem) {
        listener.onRewarded(rewardItem);
    }
}
