// Stand-in for the Tapjoy SDK (not served by Maven Central): hands out its one privacy policy.
package com.tapjoy;

public class Tapjoy {
    private static final TJPrivacyPolicy POLICY = new TJPrivacyPolicy();

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return POLICY;
    }
}
