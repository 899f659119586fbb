/*
 * Exercises in-app purchases and checks the command replies along with the JSON answers read back
 * from Responses. A purchase goes through IAPConnect, IAPQueryProducts, IAPPurchase and then
 * IAPConsume. IAPConsume carries the purchase token and the game's validity verdict, replies
 * progress, and delivers its result asynchronously. The first test checks that only purchases
 * marked valid show up as logged purchase events. The second checks that consuming a leftover
 * purchase of an unlisted product produces one product query answer.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.jalsatix.Responses;
import com.sellevan.antique.PlatformActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

// Purchases through the launcher, which registers the extension.
@RunWith(RobolectricTestRunner.class)
public class IAPPlatformExtensionTest {
    /**
     * Buys one product and returns its token so the caller can consume it. The purchase answer is
     * JSON, and its state must be purchased.
     */
    private static String buy(PlatformActivity activity, Responses responses, String sku) throws Exception {
        assertEquals("progress", activity.processPlatformExtension("IAPPurchase", sku));
        JSONObject purchase = new JSONObject(responses.next("IAPPurchase"));
        assertEquals("purchased", purchase.getString("state"));
        return purchase.getString("token");
    }

    @Test
    public void paidPurchaseIsCountedOnlyWhenTheGameFindsItValid() throws Exception {
        // Each entry is sku:price:currency, with the price in millionths. So gems at 1990000 later
        // shows up as the event purchase 1.99 EUR.
        System.setProperty("billing.products", "gems:1990000:EUR,coins:990000:USD");
        // Set before the activity is built, so that purchase flows end in the purchased state that
        // buy asserts.
        BillingClient.paymentsAccepted = true;
        PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
        Responses responses = new Responses();
        assertEquals("progress", activity.processPlatformExtension("IAPConnect", ""));
        assertEquals("success", responses.next("IAPConnect"));
        assertEquals("progress", activity.processPlatformExtension("IAPQueryProducts", "{\"skus\":[\"gems\",\"coins\"]}"));
        // The products answer is read and discarded; this test only needs the query to have run.
        responses.next("IAPQueryProducts");

        String token = buy(activity, responses, "gems");
        // A consume marked valid answers with the same token and success, and logs one purchase
        // event with price and currency.
        assertEquals("progress", activity.processPlatformExtension("IAPConsume", "{\"token\":\"" + token + "\",\"valid\":true}"));
        assertEquals("{\"token\":\"" + token + "\",\"result\":\"success\"}", responses.next("IAPConsume"));
        assertEquals(List.of("purchase 1.99 EUR"), AppEventsLogger.EVENTS);
        // Consuming the same token a second time fails at once instead of replying progress.
        assertEquals("failed", activity.processPlatformExtension("IAPConsume", "{\"token\":\"" + token + "\",\"valid\":true}"));

        token = buy(activity, responses, "coins");
        // An invalid purchase is still consumed successfully. However, the event list keeps only
        // the gems entry, so the coins purchase is never counted.
        assertEquals("progress", activity.processPlatformExtension("IAPConsume", "{\"token\":\"" + token + "\",\"valid\":false}"));
        assertEquals("success", new JSONObject(responses.next("IAPConsume")).getString("result"));
        assertEquals(List.of("purchase 1.99 EUR"), AppEventsLogger.EVENTS);
    }

    @Test
    public void productTheStoreCannotResolveIsQueriedOnce() throws Exception {
        BillingClient.paymentsAccepted = true;
        PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
        // a purchase made earlier, of a product that the store no longer lists
        BillingClient store = BillingClient.newBuilder(activity).setListener((result, list) -> { }).build();
        // The client is connected before the flow is launched. Its callbacks are left empty
        // because the test ignores the setup outcome.
        store.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult result) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("{\"productId\":\"old\"}")).build());
        Responses responses = new Responses();
        assertEquals("progress", activity.processPlatformExtension("IAPConnect", ""));
        // Connecting reports the leftover purchase as an IAPPurchase answer even though no
        // IAPPurchase command was sent, which is where the token comes from.
        String token = new JSONObject(responses.next("IAPPurchase")).getString("token");
        List<String> lines = com.DRATATIA.Activity.NATIVE_CALLS;
        // The list's size is remembered so that native calls logged before the consume are left
        // out of the count.
        int before = lines.size();
        assertEquals("progress", activity.processPlatformExtension("IAPConsume", "{\"token\":\"" + token + "\",\"valid\":true}"));
        // Runs at most 50 queued main-thread tasks, so the work the consume posts gets done, but
        // the loop cannot spin forever if tasks keep posting more.
        for (int i = 0; i < 50 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly one IAPQueryProducts answer must appear among the native calls made since the
        // consume.
        assertEquals(1, lines.subList(before, lines.size()).stream().filter(l -> l.startsWith("nativeResponse IAPQueryProducts")).count());
        // The consume still succeeds even though the store does not list the product.
        assertEquals("success", new JSONObject(responses.next("IAPConsume")).getString("result"));
    }
}
