// Stand-in for the myTarget SDK's privacy settings (not served by Maven Central): keeps the CCPA consent.
package com.my.target.common;

public class MyTargetPrivacy {
    public static Boolean ccpaUserConsent;

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }
}
