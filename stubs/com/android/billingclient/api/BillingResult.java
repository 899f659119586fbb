// Stand-in for Play Billing 3.x BillingResult.
package com.android.billingclient.api;

public final class BillingResult {
    private final int m_code;

    public BillingResult(int code) {
        m_code = code;
    }

    public int getResponseCode() {
        return m_code;
    }
}
