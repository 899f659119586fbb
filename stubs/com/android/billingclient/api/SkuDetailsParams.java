// Stand-in for Play Billing 3.x SkuDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> m_skus = new ArrayList<>();
        private String m_type;

        public Builder setSkusList(List<String> skus) {
            m_skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            m_type = type;
            return this;
        }

        /**
         * This stub does no check, so a null type passes, whereas Play Billing throws.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(m_skus, m_type);
        }
    }
}
