// Stand-in for Play Billing 3.x BillingClient, with the Play Store's side in memory. The store's
// products are the run's system property "billing.products" (comma-separated
// "sku:priceMicros:currency", in-app products); there are none unless the run names them. The store
// takes no payment: a purchase stays pending (unpaid) and never completes as paid. Only a test may
// set paymentsAccepted. Answers reach the listeners on the main thread, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The store's owned purchases, by token.
    private static final Map<String, Purchase> s_owned = new ConcurrentHashMap<>();
    // Set by tests only: the store takes the payment and purchases complete as paid.
    public static volatile boolean paymentsAccepted = false;

    private final Context m_context;
    private final PurchasesUpdatedListener m_listener;
    private final Handler m_main = new Handler(Looper.getMainLooper());
    private volatile boolean m_ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        m_context = context;
        m_listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context m_context;
        private PurchasesUpdatedListener m_listener;

        private Builder(Context context) {
            m_context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        /**
         * Ignored here; Play Billing's build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (m_listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(m_context, m_listener);
        }
    }

    public boolean isReady() {
        return m_ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, before the setup answer is posted, and never disconnected; Play Billing
        // becomes ready only once its service connects.
        m_ready = true;
        m_main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        int code = m_ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        if (m_ready && SkuType.INAPP.equals(params.type)) {
            for (String product : System.getProperty("billing.products", "").split(",")) {
                String[] f = product.split(":");
                if (f.length == 3 && params.skus.contains(f[0])) {
                    found.add(details(f[0], Long.parseLong(f[1]), f[2]));
                }
            }
        }
        m_main.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), found));
    }

    /**
     * The activity is unused: no purchase screen is shown and the purchase is made at once, while
     * in Play Billing the user buys or cancels.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!m_ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.skuDetails.getSku();
        for (Purchase owned : s_owned.values()) {
            if (owned.getSku().equals(sku)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        try {
            String token = UUID.randomUUID().toString();
            // The signature is empty, while Play signs each real purchase.
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", m_context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", paymentsAccepted ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING)
                    .put("purchaseToken", token).toString(), "");
            s_owned.put(token, purchase);
            List<Purchase> update = new ArrayList<>();
            update.add(purchase);
            m_main.post(() -> m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), update));
            return new BillingResult(BillingResponseCode.OK);
        }
        catch (Exception e) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
    }

    // Only a paid purchase can be consumed.
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = s_owned.get(params.purchaseToken);
        int code = owned != null && owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        if (code == BillingResponseCode.OK) {
            s_owned.remove(params.purchaseToken);
        }
        m_main.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /**
     * Answers without a response code, even before startConnection, unlike Play Billing, which
     * reports SERVICE_DISCONNECTED when not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            list.addAll(s_owned.values());
        }
        return new Purchase.PurchasesResult(list);
    }

    private static SkuDetails details(String sku, long micros, String currency) {
        try {
            // The price reads "0.99 USD" for 990000 micros, not Play's locale-formatted price.
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.INAPP)
                    .put("price", String.format(java.util.Locale.US, "%.2f %s", micros / 1e6, currency))
                    .put("price_amount_micros", micros).put("price_currency_code", currency)
                    .put("title", sku).put("description", "").toString());
        }
        catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
