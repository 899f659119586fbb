// Stand-in for the Chartboost SDK's CCPA consent value (not served by Maven Central).
package com.chartboost.sdk.Privacy.model;

public class CCPA {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) {
    }
}
