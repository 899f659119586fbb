// Stand-in for the Fyber Marketplace SDK (not served by Maven Central): no ad network is reached, so
// the US privacy string goes nowhere.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static void setUSPrivacyString(String privacyString) {
    }
}
