/*
 * Wraps Flurry: onActivityCreate starts a session at most once per FlurryApi, and logPayment
 * reports a purchase only after that session started.
 */
package com.sellevan.common;

import android.app.Activity;

import com.DRATATIA.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;

/**
 * Flurry statistics. The key "undefined" means the build has no Flurry app: no session is
 * started and nothing is logged.
 */
public class FlurryApi
{
    private static final String TAG = "FlurryApi";
    private final String m_key;
    /**
     * Set before the session is built, so later activity creations skip the build.
     */
    private boolean m_started = false;

    public FlurryApi(String key)
    {
        m_key = key;
    }

    public void onActivityCreate(Activity activity)
    {
        if (m_started || m_key.equals("undefined"))
            return;
        m_started = true;
        new FlurryAgent.Builder().withLogEnabled(true).build(activity, m_key);
        Log.i(TAG, "session started");
    }

    public void logPayment(Purchase purchase, SkuDetails skuDetails)
    {
        if (!m_started)
            return;
        // Micros divided by 1,000,000 give the amount, e.g. 1990000 becomes 1.99; quantity is
        // always 1.
        FlurryAgent.logPayment(skuDetails.getTitle(), purchase.getSku(), 1,
                skuDetails.getPriceAmountMicros() / 1000000.0, skuDetails.getPriceCurrencyCode(),
                purchase.getOrderId(), null);
    }
}
