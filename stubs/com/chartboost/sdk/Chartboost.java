// Stand-in for the Chartboost SDK (not served by Maven Central): no ad network is reached, so the
// data-use consent goes nowhere.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Privacy.model.CCPA;

public class Chartboost {
    public static void addDataUseConsent(Context context, CCPA consent) {
    }
}
