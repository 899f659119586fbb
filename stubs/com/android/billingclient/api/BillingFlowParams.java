// Stand-in for Play Billing 3.x BillingFlowParams.
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails m_details;

        public Builder setSkuDetails(SkuDetails details) {
            m_details = details;
            return this;
        }

        public BillingFlowParams build() {
            // No SkuDetails check here; Play Billing's build() throws without one.
            return new BillingFlowParams(m_details);
        }
    }
}
