// Stand-in for AppLovin MAX's MaxAdRevenueListener (an ad service, not rebuilt).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
