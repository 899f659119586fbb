// Stand-in for AppLovin MAX's MaxAd (an ad service, not rebuilt): the ad that the stand-in serves
// itself, with no mediated network and no revenue.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getCreativeId();

    String getPlacement();

    double getRevenue();
}
