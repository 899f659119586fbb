// Part of the AppLovin MAX stand-in (an ad service, not rebuilt): what its interstitial and
// rewarded ads share. An ad unit loads only when the run fills it (see AppLovinSdk.fill); a show
// plays the ad through at once: displayed, revenue (nothing), reward for a rewarded ad, hidden.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import adsfill.AdsFill;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String[] fill;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    // No ad network is reached, so the extra parameters go nowhere.
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        String[] entry = AdsFill.of(adUnitId);
        AppLovinSdk.post(() -> {
            fill = entry;
            if (listener == null) {
                return;
            }
            if (entry != null) {
                listener.onAdLoaded(ad(null));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return fill != null;
    }

    public void showAd(String placement) {
        // A show takes the fill even when no listener is set; AdsFill supplies the reward label
        // and amount as the entry's second and third items.
        String[] shown = fill;
        fill = null;
        MaxAd ad = ad(placement);
        AppLovinSdk.post(() -> {
            if (shown == null) {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(-24, "Ad not ready"));
                }
                return;
            }
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, shown.length > 2
                        ? new MaxReward(shown[1], Integer.parseInt(shown[2])) : new MaxReward("", 0));
            }
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    private MaxAd ad(String placement) {
        return new MaxAd() {
            public MaxAdFormat getFormat() { return format; }
            public String getAdUnitId() { return adUnitId; }
            // These values are fixed: the network is always AppLovin, the creative id is empty and
            // the revenue is zero. MAX reports the network that served the ad and its estimated
            // revenue.
            public String getNetworkName() { return "AppLovin"; }
            public String getCreativeId() { return ""; }
            public String getPlacement() { return placement; }
            public double getRevenue() { return 0; }
        };
    }
}
