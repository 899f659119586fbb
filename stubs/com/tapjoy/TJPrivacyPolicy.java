// Stand-in for the Tapjoy SDK's privacy policy (not served by Maven Central): no ad network is
// reached, so the US privacy string goes nowhere.
package com.tapjoy;

public class TJPrivacyPolicy {
    public void setUSPrivacy(String privacy) {
    }
}
