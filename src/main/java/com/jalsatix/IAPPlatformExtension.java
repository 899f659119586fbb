/*
 * Bridges the engine's billing commands to Play Billing: process starts an asynchronous billing
 * call, answers "progress" at once, and a later callback sends the real answer on the same channel
 * through nativeResponse. onActivityCreated must run first, since every call uses the client it
 * builds. The flow is connect, then a product query that fills m_sku_details, then purchase, which
 * needs a queried sku and a ready client. Paid purchases pass through on_purchase into
 * m_purchases, where IAPConsume looks them up by token, and a successful consume removes them.
 */
package com.jalsatix;

import android.content.Context;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The engine's bridge to Play Billing. Commands:
 * IAPConnect -> "progress", then IAPConnect "success"/"failed" and an IAPPurchase answer for each
 * purchase the store still holds;
 * IAPQueryProducts {"type":"inapp","skus":[...]} -> "progress", then IAPQueryProducts with the
 * known products [{sku,price,price_amount_micros,currency,title,description}];
 * IAPPurchase sku -> "progress", then IAPPurchase {sku,token,order_id,state,original_json,signature}
 * (state "purchased" or "pending"; a pending purchase is not paid yet), "canceled" or "failed";
 * IAPConsume {"token":...,"valid":bool} (the game's answer on a purchased one) -> "progress", then
 * IAPConsume {token,result}. Bad params or an unknown purchase answer "failed".
 */
public class IAPPlatformExtension extends PlatformExtension implements PurchasesUpdatedListener
{
    private static final String TAG = "iap";

    /**
     * The latest activity; launchBillingFlow needs it to show the store's purchase screen.
     */
    private Activity m_activity;
    private BillingClient m_client;
    /**
     * Details from every product query so far, keyed by sku; a later query of the same sku
     * replaces its entry. Billing callbacks write this map while process reads it.
     */
    private final Map<String, SkuDetails> m_sku_details = new ConcurrentHashMap<>();
    // paid purchases handed to the engine and waiting for its payment answer, by token
    private final Map<String, Purchase> m_purchases = new ConcurrentHashMap<>();
    /**
     * Product queries whose callback has not yet come, guarded by this. Example: two queries
     * start, giving 2; the first callback drops it to 1 and returns; the second drops it to 0 and
     * sends one combined answer.
     */
    private int m_queries_running = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstance)
    {
        m_activity = activity;
        // Built once, so a re-created activity keeps the same client and its connection.
        if (m_client == null)
        {
            // Uses the application context, so the client is not tied to one activity instance;
            // enablePendingPurchases lets the store hand over pending purchases, which on_purchase
            // reports as "pending".
            m_client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        }
    }

    public Context getActivity()
    {
        return m_activity;
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return m_sku_details.get(sku);
    }

    public void connect()
    {
        // A later disconnect answers IAPConnect "failed", so the engine can get a second
        // IAPConnect answer after "success".
        m_client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result)
            {
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                PlatformExtension.nativeResponse("IAPConnect", ok ? "success" : "failed");
                if (ok)
                {
                    // Replays the purchases the store still holds, so a paid one that was never
                    // consumed enters m_purchases again and can be consumed.
                    for (Purchase purch : m_client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList())
                    {
                        on_purchase(purch);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                PlatformExtension.nativeResponse("IAPConnect", "failed");
            }
        });
    }

    public void on_query_products(String type, ArrayList<String> skus)
    {
        synchronized (this)
        {
            // Counted before the asynchronous call, so its callback cannot decrement first.
            ++m_queries_running;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        m_client.querySkuDetailsAsync(params, (result, details) -> {
            // On a failed query details may be null: nothing is added, but the counter still
            // drops.
            if (details != null)
            {
                for (SkuDetails item : details)
                {
                    m_sku_details.put(item.getSku(), item);
                }
            }
            synchronized (this)
            {
                if (--m_queries_running > 0)
                    return;
            }
            // Sends every detail gathered so far, not only this query's skus.
            send_products();
            on_query_products_complete();
        });
    }

    // Runs once every running product query has answered.
    public void on_query_products_complete()
    {
    }

    private void send_products()
    {
        try
        {
            JSONArray array = new JSONArray();
            for (SkuDetails item : m_sku_details.values())
            {
                // price_amount_micros is the price times 1,000,000, e.g. 0.99 gives 990000.
                array.put(new JSONObject().put("sku", item.getSku()).put("price", item.getPrice())
                        .put("price_amount_micros", item.getPriceAmountMicros())
                        .put("currency", item.getPriceCurrencyCode()).put("title", item.getTitle())
                        .put("description", item.getDescription()));
            }
            PlatformExtension.nativeResponse("IAPQueryProducts", array.toString());
        }
        catch (Exception e)
        {
            Log.e(TAG, "send_products failed: " + e);
            // If building the JSON fails, the engine gets "failed" instead of a product list.
            PlatformExtension.nativeResponse("IAPQueryProducts", "failed");
        }
    }

    /**
     * True only means the store screen was launched; the outcome arrives later through
     * onPurchasesUpdated.
     */
    public boolean purchase(String sku)
    {
        SkuDetails details = getSkuDetails(sku);
        if (details == null || !m_client.isReady())
        {
            Log.e(TAG, "purchase: unknown product or not connected: " + sku);
            return false;
        }
        BillingResult result = m_client.launchBillingFlow(m_activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
        {
            // USER_CANCELED answers "canceled"; any other non-OK code, or a null list, answers
            // "failed".
            boolean canceled = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED;
            PlatformExtension.nativeResponse("IAPPurchase", canceled ? "canceled" : "failed");
            return;
        }
        for (Purchase purch : purchases)
        {
            on_purchase(purch);
        }
    }

    // Hands a purchase to the engine; only a paid one waits for the payment answer.
    private void on_purchase(Purchase purch)
    {
        try
        {
            // Only a purchased one is stored, so IAPConsume on a pending token answers "failed"
            // until a later on_purchase sees it purchased.
            boolean paid = purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            if (paid)
            {
                // Keyed by token, so a purchase reported twice, by the connect replay and by an
                // update, keeps one entry.
                m_purchases.put(purch.getPurchaseToken(), purch);
            }
            JSONObject json = new JSONObject().put("sku", purch.getSku()).put("token", purch.getPurchaseToken())
                    .put("order_id", purch.getOrderId()).put("state", paid ? "purchased" : "pending")
                    .put("original_json", purch.getOriginalJson()).put("signature", purch.getSignature());
            PlatformExtension.nativeResponse("IAPPurchase", json.toString());
        }
        catch (Exception e)
        {
            // The paid purchase was stored before the JSON was built, so it stays consumable even
            // when this answer is lost.
            Log.e(TAG, "on_purchase failed: " + e);
        }
    }

    // payment: the game's answer on the purchase; "valid" says it has checked it.
    public void on_consume_purchase(Purchase purch, JSONObject payment)
    {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purch.getPurchaseToken()).build();
        // The purchase is removed only on OK, so after a failed consume another IAPConsume can
        // retry it.
        m_client.consumeAsync(params, (result, token) -> {
            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            if (ok)
            {
                m_purchases.remove(token);
            }
            try
            {
                PlatformExtension.nativeResponse("IAPConsume", new JSONObject().put("token", token).put("result", ok ? "success" : "failed").toString());
            }
            catch (Exception e)
            {
                Log.e(TAG, "on_consume_purchase failed: " + e);
            }
        });
    }

    @Override
    public String process(Activity activity, String cmd, String params)
    {
        try
        {
            // Each "progress" means the real answer follows later on the same channel.
            if (cmd.equals("IAPConnect"))
            {
                connect();
                return "progress";
            }
            else if (cmd.equals("IAPQueryProducts"))
            {
                JSONObject json = new JSONObject(params);
                // A missing "skus" array throws and answers "failed"; a missing "type" falls back
                // to in-app products.
                JSONArray array = json.getJSONArray("skus");
                ArrayList<String> skus = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i)
                {
                    skus.add(array.getString(i));
                }
                on_query_products(json.optString("type", BillingClient.SkuType.INAPP), skus);
                return "progress";
            }
            else if (cmd.equals("IAPPurchase"))
            {
                // params here is the bare sku string, not JSON.
                return purchase(params) ? "progress" : "failed";
            }
            else if (cmd.equals("IAPConsume"))
            {
                JSONObject payment = new JSONObject(params);
                // A missing token gives an empty string, which matches no purchase and answers
                // "failed".
                Purchase purch = m_purchases.get(payment.optString("token"));
                if (purch == null)
                    return "failed";
                on_consume_purchase(purch, payment);
                return "progress";
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, cmd + " failed: " + e);
            return "failed";
        }
        // Null tells the engine the command is not this extension's.
        return null;
    }
}
