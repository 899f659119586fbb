/*
 * Result listener registered for "BankCheckReceipt" actions; it reports a validated purchase to
 * AppsFlyer when the server marks it as new. onSuccess parses the response and decides from status
 * and isFirstClientValidation whether to track. It then reads the store data kept in the request's
 * SENDING_PARAMS, trying Google fields, then a Samsung item, then a Huawei item. The first store
 * found is sent through sendPurchase, with the price converted from micros.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.text.TextUtils;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.analytics.MRGSAnalytics;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.utils.MRGSJson;

public final class PurchaseTrackingHandler  implements MRGSTransferManager.ResultListener {


    @Override
    public void onSuccess(String stringResponse, MRGSMap mapRequest) {
        // Store data comes from the request, so without it nothing can be reported.
        if (mapRequest == null) {
            return;
        }
        // Unparseable responses, those without an action and those with errorText are ignored.
        MRGSMap mapResponse = MRGSJson.mapWithString(stringResponse);
        if (mapResponse == null || mapResponse.valueForKey("action") == null || mapResponse.valueForKey("errorText") != null) {
            return;
        }
        // A missing status defaults to -1, which is never tracked. A present value must be an
        // Integer for the cast.
        int status = (Integer) mapResponse.get("status", -1);
        MRGSLog.vp("MRGSAnalytics status: " + status);
        boolean needTrackEvent;
        // When present, isFirstClientValidation decides alone: status 1 with true is tracked.
        // Otherwise only status 0 is tracked, so status 1 without the flag is not.
        if (status >= 0) {
            if (mapResponse.containsKey("isFirstClientValidation")) {
                boolean isFirstClientValidation = (Boolean) mapResponse.get("isFirstClientValidation", false);
                MRGSLog.vp("MRGSAnalytics isFirstClientValidation: " + isFirstClientValidation);
                needTrackEvent = isFirstClientValidation;
            } else {
                needTrackEvent = (status == 0);
            }
        } else {
            needTrackEvent = false;
        }
        if (!needTrackEvent) {
            MRGSLog.vp("MRGSAnalytics trackPurchase was sent before: " + mapResponse);
            return;
        }

        MRGSLog.vp("MRGSAnalytics trackPurchase: " + mapResponse);

        // SENDING_PARAMS holds the store-specific purchase data saved with the original request.
        MRGSMap sendingParams = (MRGSMap) mapRequest.get("SENDING_PARAMS");
        if (sendingParams == null) {
            return;
        }
        String skuDetails = (String) sendingParams.get("GOOGLE_ITEM");
        String purchaseData = (String) sendingParams.get("GOOGLE_DATA");
        String dataSignature = (String) sendingParams.get("GOOGLE_SIGNATURE");
        // Defaults to 1 and applies only to the Google path; the other stores read quantity from
        // their item map.
        int quantity = (Integer) sendingParams.get("quantity", 1);

        // Ensures only the first store whose data is present produces an event.
        boolean handled = false;
        boolean googleParamsValid = true;
        // The three Google fields are checked in order; only the first empty one is logged.
        if (TextUtils.isEmpty(skuDetails)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: skuDetails is empty");
            googleParamsValid = false;
        } else if (TextUtils.isEmpty(purchaseData)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: purchaseData is empty");
            googleParamsValid = false;
        } else if (TextUtils.isEmpty(dataSignature)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: dataSignature is empty");
            googleParamsValid = false;
        }

        // handled becomes true even if the details fail to parse or lack fields. Once all three
        // Google fields are present, Samsung and Huawei are never tried.
        if (googleParamsValid) {
            MRGSAnalyticsImpl mrgsAnalytics = (MRGSAnalyticsImpl) MRGSAnalytics.getInstance();
            MRGSMap skuMap = MRGSJson.mapWithString(skuDetails);
            if (skuMap != null) {
                Object productId = skuMap.get("productId");
                Object priceAmountMicros = skuMap.get("price_amount_micros");
                Object currencyCode = skuMap.get("price_currency_code");
                Object type = skuMap.get("type");
                // type must be present, though its value is not otherwise used.
                if (productId != null && priceAmountMicros != null && currencyCode != null && type != null) {
                    String productIdString = productId.toString();
                    String orderId;
                    try {
                        // Any parse failure or non-string orderId gives an empty order ID rather
                        // than skipping the event.
                        MRGSMap purchaseMap = MRGSJson.mapWithString(purchaseData);
                        if (purchaseMap != null) {
                            orderId = (String) purchaseMap.get("orderId", "");
                        } else {
                            orderId = "";
                        }
                    } catch (Exception e) {
                        orderId = "";
                    }
                    // prices come in micros
                    double amount = Double.valueOf(priceAmountMicros.toString()) * 1e-06;
                    // Example: 990000 micros times 1e-06 gives 0.99 in the listed currency.
                    mrgsAnalytics.appsFlyer.sendPurchase(productIdString, orderId, currencyCode.toString(), quantity, amount);
                }
            }
            handled = true;
        }

        if (!handled) {
            // Samsung data is a nested map carrying its own quantity (default 1) and
            // transaction_id in place of an order ID.
            MRGSMap samsungItem = (MRGSMap) sendingParams.get("SAMSUNG_ITEM");
            if (samsungItem != null) {
                MRGSAnalyticsImpl mrgsAnalytics = (MRGSAnalyticsImpl) MRGSAnalytics.getInstance();
                Object productId = samsungItem.get("productId");
                Object priceAmountMicros = samsungItem.get("price_amount_micros");
                Object currencyCode = samsungItem.get("price_currency_code");
                Object type = samsungItem.get("type");
                int itemQuantity = (Integer) samsungItem.get("quantity", 1);
                if (productId != null && priceAmountMicros != null && currencyCode != null && type != null) {
                    String productIdString = productId.toString();
                    String transactionId = "";
                    try {
                        // A transaction_id that is not a String leaves the empty default in place.
                        transactionId = (String) samsungItem.get("transaction_id", "");
                    } catch (Exception e) {
                    }
                    double amount = Double.valueOf(priceAmountMicros.toString()) * 1e-06;
                    mrgsAnalytics.appsFlyer.sendPurchase(productIdString, transactionId, currencyCode.toString(), itemQuantity, amount);
                }
                // As with Google, the item's presence alone marks the purchase handled, even when
                // required fields are missing.
                handled = true;
            }
        }

        if (!handled) {
            // Huawei items use the same fields and defaults as Samsung items.
            MRGSMap huaweiItem = (MRGSMap) sendingParams.get("HUAWEI_ITEM");
            if (huaweiItem != null) {
                MRGSAnalyticsImpl mrgsAnalytics = (MRGSAnalyticsImpl) MRGSAnalytics.getInstance();
                Object productId = huaweiItem.get("productId");
                Object priceAmountMicros = huaweiItem.get("price_amount_micros");
                Object currencyCode = huaweiItem.get("price_currency_code");
                Object type = huaweiItem.get("type");
                int itemQuantity = (Integer) huaweiItem.get("quantity", 1);
                if (productId != null && priceAmountMicros != null && currencyCode != null && type != null) {
                    String productIdString = productId.toString();
                    String transactionId = "";
                    try {
                        transactionId = (String) huaweiItem.get("transaction_id", "");
                    } catch (Exception e) {
                    }
                    double amount = Double.valueOf(priceAmountMicros.toString()) * 1e-06;
                    mrgsAnalytics.appsFlyer.sendPurchase(productIdString, transactionId, currencyCode.toString(), itemQuantity, amount);
                }
                handled = true;
            }
        }
        if (!handled) {
            // Reached only when Google fields are incomplete and neither a Samsung nor a Huawei
            // item exists.
            MRGSLog.error("MRGSAnalytics unknown params: " + sendingParams);
        }
    }


    /**
     * Failed receipt checks produce no AppsFlyer event.
     */
    @Override
    public void onFailure(MRGSMap metaData, String error, MRGSMap mapResponse) {

    }

}
