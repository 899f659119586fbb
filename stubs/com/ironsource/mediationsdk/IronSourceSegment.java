// Stand-in for IronSource's IronSourceSegment: the user segment that ads are served for.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private String m_name;
    private final Map<String, String> m_custom = new LinkedHashMap<>();

    public void setSegmentName(String name) {
        m_name = name;
    }

    public String getSegmentName() {
        return m_name;
    }

    public void setCustom(String key, String value) {
        m_custom.put(key, value);
    }
}
