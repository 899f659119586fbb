// Stand-in for Google Mobile Ads' RewardedAd (an ad service, not rebuilt): loads only when the run
// fills its ad unit (see MobileAds.fill); a show plays it through at once: shown, paid (nothing),
// reward earned, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import adsfill.AdsFill;

/**
 * The reward comes from AdsFill entries 1 and 2, or "" and 0 when fewer are given. show grants it
 * at once, with nothing watched, unlike the real ad.
 */
public class RewardedAd {
    private final RewardItem reward;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener = value -> {};

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        String[] fill = AdsFill.of(adUnitId);
        MobileAds.post(() -> {
            if (fill == null) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd(fill.length > 2
                        ? new RewardItem(fill[1], Integer.parseInt(fill[2])) : new RewardItem("", 0)));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(() -> {
            callback.onAdShowedFullScreenContent();
            paidListener.onPaidEvent(new AdValue("USD", 0));
            rewardListener.onUserEarnedReward(reward);
            callback.onAdDismissedFullScreenContent();
        });
    }
}
