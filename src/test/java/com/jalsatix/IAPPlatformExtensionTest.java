/*
 * Walks the billing extension through connect, product query, purchase and consume, against a
 * product list set by the billing.products property. It checks that the purchase stays pending and
 * so cannot be consumed. It also checks that a command sent before connecting, one naming an
 * unknown product, and one with malformed parameters each fail at once.
 */
package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPlatformExtensionTest {
    @Test
    public void purchaseStaysUnpaidAndCannotBeConsumed() throws Exception {
        System.setProperty("billing.products", "coins:990000:USD");
        Activity.registerPlatformExtension(new IAPPlatformExtension());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Responses responses = new Responses();
        // Purchasing before IAPConnect fails synchronously.
        assertEquals("failed", activity.processPlatformExtension("IAPPurchase", "coins"));
        assertEquals("progress", activity.processPlatformExtension("IAPConnect", ""));
        assertEquals("success", responses.next("IAPConnect"));
        assertEquals("progress", activity.processPlatformExtension("IAPQueryProducts", "{\"type\":\"inapp\",\"skus\":[\"coins\",\"nope\"]}"));
        String products = responses.next("IAPQueryProducts");
        assertTrue(products.contains("\"price_amount_micros\":990000"));
        // Only the configured product comes back; the unknown sku is left out rather than
        // reported, and purchasing it fails.
        assertFalse(products.contains("nope"));
        assertEquals("failed", activity.processPlatformExtension("IAPPurchase", "nope"));

        assertEquals("progress", activity.processPlatformExtension("IAPPurchase", "coins"));
        JSONObject purchase = new JSONObject(responses.next("IAPPurchase"));
        assertEquals("pending", purchase.getString("state"));
        // Consuming fails for the pending purchase even with its own token and valid set to true.
        assertEquals("failed", activity.processPlatformExtension("IAPConsume", "{\"token\":\"" + purchase.getString("token") + "\",\"valid\":true}"));
        assertEquals("failed", activity.processPlatformExtension("IAPConsume", "{bad"));
        assertEquals("failed", activity.processPlatformExtension("IAPQueryProducts", "[]"));
    }
}
