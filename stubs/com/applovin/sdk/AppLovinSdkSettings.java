// Stand-in for AppLovin's AppLovinSdkSettings (an ad service, not rebuilt): no ad network is
// reached, so the settings go nowhere.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean enabled) {
    }

    public void setUserIdentifier(String userIdentifier) {
    }
}
