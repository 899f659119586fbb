// Stand-in for IronSource's ImpressionData: one ad impression.
package com.ironsource.mediationsdk.impressionData;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public class ImpressionData {
    private final AdInfo m_ad;

    public ImpressionData(AdInfo ad) {
        m_ad = ad;
    }

    public String getAdNetwork() { return m_ad.getAdNetwork(); }

    public String getAdUnit() { return m_ad.getAdUnit(); }

    public String getInstanceName() { return m_ad.getInstanceName(); }

    /**
     * Always 0.0 here; the SDK reports the impression's revenue.
     */
    public Double getRevenue() { return m_ad.getRevenue(); }
}
