// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (an ad service, not rebuilt).
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        adUnitIds = builder.adUnitIds;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private List<String> adUnitIds = new ArrayList<>();

        Builder(String sdkKey) {
        }

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        // Only the ad unit ids are kept, for the debugger's list.
        public Builder setAdUnitIds(List<String> adUnitIds) {
            this.adUnitIds = new ArrayList<>(adUnitIds);
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
