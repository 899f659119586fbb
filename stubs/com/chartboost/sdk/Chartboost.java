// Stand-in for the Chartboost SDK (not served by Maven Central): keeps the data-use consent it is given.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Privacy.model.CCPA;

public class Chartboost {
    public static CCPA dataUseConsent;

    public static void addDataUseConsent(Context context, CCPA consent) {
        dataUseConsent = consent;
    }
}
