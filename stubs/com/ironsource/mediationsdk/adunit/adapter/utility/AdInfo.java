// Stand-in for IronSource's AdInfo: what is known of a loaded ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String m_unit;
    private final String m_segment;
    private final String m_country;

    public AdInfo(String adUnit, String segmentName, String country) {
        m_unit = adUnit;
        m_segment = segmentName;
        m_country = country;
    }

    /**
     * Network, instance, A/B group and CPM are fixed values; the SDK reports each ad's own.
     */
    public String getAdNetwork() { return "ironSource"; }

    public String getAdUnit() { return m_unit; }

    public String getInstanceName() { return "Bidding"; }

    public String getInstanceId() { return "0"; }

    // the stand-in's ads earn nothing
    public double getRevenue() { return 0.0; }

    public String getCountry() { return m_country; }

    public String getAb() { return "A"; }

    public String getSegmentName() { return m_segment; }

    public String getEncryptedCPM() { return ""; }
}
