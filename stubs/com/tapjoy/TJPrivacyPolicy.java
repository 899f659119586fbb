// Stand-in for the Tapjoy SDK's privacy policy (not served by Maven Central): keeps the US privacy string.
package com.tapjoy;

public class TJPrivacyPolicy {
    public String usPrivacy;

    public void setUSPrivacy(String privacy) {
        usPrivacy = privacy;
    }
}
