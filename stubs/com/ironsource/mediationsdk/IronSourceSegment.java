// Stand-in for IronSource's IronSourceSegment: the user segment that ads are served for.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private String m_name;

    public void setSegmentName(String name) {
        m_name = name;
    }

    public String getSegmentName() {
        return m_name;
    }

    // No ad network is reached, so the custom parameters go nowhere.
    public void setCustom(String key, String value) {
    }
}
