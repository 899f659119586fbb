// Stand-in for the Fyber Marketplace SDK (not served by Maven Central): keeps the US privacy string.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String usPrivacyString;

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }
}
