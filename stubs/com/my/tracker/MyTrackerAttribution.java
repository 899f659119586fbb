// Stand-in for myTracker's attribution result (com.my.tracker.MyTrackerAttribution): the deep link it carries.
package com.my.tracker;

public final class MyTrackerAttribution {
    private final String deeplink;

    public MyTrackerAttribution(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
