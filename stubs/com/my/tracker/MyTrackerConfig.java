// Stand-in for myTracker's tracker config (com.my.tracker.MyTrackerConfig): keeps the settings it is given.
package com.my.tracker;

/**
 * Settings are only stored, in public fields; the tracker applies them to buffering, sending and
 * location.
 */
public final class MyTrackerConfig {
    public boolean defaultVendorAppPackage;
    public boolean trackingLocationEnabled;
    public boolean autotrackingPurchaseEnabled = true;
    public String proxyHost;
    public int bufferingPeriod;
    public int forcingPeriod;
    public int launchTimeout;

    public void setDefaultVendorAppPackage() {
        defaultVendorAppPackage = true;
    }

    public void setTrackingLocationEnabled(boolean enabled) {
        trackingLocationEnabled = enabled;
    }

    public void setAutotrackingPurchaseEnabled(boolean enabled) {
        autotrackingPurchaseEnabled = enabled;
    }

    public void setProxyHost(String host) {
        proxyHost = host;
    }

    public void setBufferingPeriod(int seconds) {
        bufferingPeriod = seconds;
    }

    public void setForcingPeriod(int seconds) {
        forcingPeriod = seconds;
    }

    public void setLaunchTimeout(int seconds) {
        launchTimeout = seconds;
    }
}
