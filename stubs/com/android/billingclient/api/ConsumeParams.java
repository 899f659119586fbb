// Stand-in for Play Billing 3.x ConsumeParams.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String m_token;

        public Builder setPurchaseToken(String token) {
            m_token = token;
            return this;
        }

        public ConsumeParams build() {
            // A missing token passes here; Play Billing's build() throws without one.
            return new ConsumeParams(m_token);
        }
    }
}
