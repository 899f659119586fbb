// Stand-in for Play Billing 3.x SkuDetails: a product of the store, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String m_json;
    private final JSONObject m_parsed;

    public SkuDetails(String json) throws JSONException {
        m_json = json;
        m_parsed = new JSONObject(json);
    }

    public String getSku() { return m_parsed.optString("productId"); }

    public String getPrice() { return m_parsed.optString("price"); }

    public long getPriceAmountMicros() { return m_parsed.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return m_parsed.optString("price_currency_code"); }

    public String getTitle() { return m_parsed.optString("title"); }

    public String getDescription() { return m_parsed.optString("description"); }

    public String getOriginalJson() { return m_json; }
}
