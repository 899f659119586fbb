// Stand-in for Play Billing 3.x Purchase: a purchase of the store, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final java.util.List<Purchase> m_list;

        public PurchasesResult(java.util.List<Purchase> list) {
            m_list = list;
        }

        public java.util.List<Purchase> getPurchasesList() { return m_list; }
    }

    private final String m_json;
    private final String m_signature;
    private final JSONObject m_parsed;

    public Purchase(String json, String signature) throws JSONException {
        m_json = json;
        m_signature = signature;
        m_parsed = new JSONObject(json);
    }

    public String getSku() { return m_parsed.optString("productId"); }

    public String getOrderId() { return m_parsed.optString("orderId"); }

    public String getPurchaseToken() { return m_parsed.optString("purchaseToken"); }

    /**
     * The constant is read straight from the JSON, while Play Billing maps its JSON's own state
     * codes to these constants.
     */
    public int getPurchaseState() { return m_parsed.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE); }

    public String getOriginalJson() { return m_json; }

    public String getSignature() { return m_signature; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purchase && m_json.equals(((Purchase) other).m_json);
    }

    @Override
    public int hashCode() {
        return m_json.hashCode();
    }
}
