/*
 * Handles the server's reply to a purchase upload and turns validated purchases into analytics
 * events. uploadFinished parses the response text as JSON, requires a status of 200 and a response
 * object, and builds a PaymentCheck from that object. Purchases reported server-to-server, or
 * validated before, are dropped. The rest go to trackSubscription or trackPurchase, which emit one
 * event per product. Every failure path returns quietly after at most a debug or error log, and
 * failed uploads are ignored.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.internal.events.SubscriptionEvent
import games.my.mrgs.analytics.internal.events.TrialEvent
import games.my.mrgs.internal.MRGSTransferManager
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class PaymentCheckHandler : MRGSTransferManager.MRGSTransferManagerDelegate {
    override fun uploadFinished(responseText: String?, statusCode: MRGSMap?) {
        responseText ?: return
        val response: JSONObject? = try {
            JSONObject(responseText)
        } catch (e: Exception) {
            MRGSLog.d("MRGSAnalytics - payment handler error: $e")
            null
        }

        response ?: return
        // optInt yields 0 when status is missing or not numeric, so such replies are dropped like
        // any other non-200 code.
        val code = response.optInt("status")
        if (code != 200) {
            return
        }

        val payload = response.optJSONObject("response")
        if (payload == null) {
            MRGSLog.d("MRGSAnalytics trackPurchase failed, cause: response is null.")
            return
        }
        try {
            val paymentCheck = PaymentCheck(payload)
            if (!paymentCheck.shouldSendToAppsflyer) {
                MRGSLog.d("MRGSAnalytics Purchase won't be reported to AppsFlyer from client. It's reported via S2S.")
                return
            }

            if (!paymentCheck.isFirstClientValidation) {
                MRGSLog.d("MRGSAnalytics trackPurchase was sent before: $paymentCheck")
                return
            }

            MRGSLog.d("MRGSAnalytics trackPurchase: $paymentCheck")
            if(paymentCheck.isSubscription){
                trackSubscription(paymentCheck)
            } else {
                trackPurchase(paymentCheck)
            }

        } catch (e: Exception) {
            MRGSLog.error("MRGSAnalytics trackPurchase failed, cause: ${e.message}", e)
        }
    }

    private fun trackPurchase(paymentCheck: PaymentCheck) {
        val analytics = MRGSAnalytics.getInstance()
        // Events are sent only when the analytics singleton is the internal AnalyticsImpl;
        // otherwise nothing is tracked.
        if (analytics is AnalyticsImpl) {
            paymentCheck.products.forEach {
                // Each product is tracked separately under the shared transaction id, and test
                // purchases report a price of 0.0 so they add no revenue.
                analytics.trackPurchase(
                    it.productId,
                    paymentCheck.transactionId,
                    it.currency,
                    it.quantity,
                    if (paymentCheck.isTestPurchase) 0.0 else it.price
                )
            }
        }
    }

    private fun trackSubscription(paymentCheck: PaymentCheck) {
        val analytics = MRGSAnalytics.getInstance()
        if(analytics is AnalyticsImpl) {
            paymentCheck.products.forEach {
                // The try sits inside the loop so that one failing product doesn't stop the
                // remaining products from being tracked.
                try {
                    if (paymentCheck.isTrialPeriod) {
                        val trialEvent = TrialEvent.newEvent("google", paymentCheck.transactionId, it)
                        analytics.trackTrial(trialEvent)
                    } else  {
                        // The success flag is true only when the payment status is exactly
                        // PaymentStatus.OK.
                        val subscriptionEvent = SubscriptionEvent.newEvent("google", paymentCheck.transactionId, it, paymentCheck.paymentStatus == PaymentCheck.PaymentStatus.OK, paymentCheck.isTestPurchase)
                        analytics.trackSubscription(subscriptionEvent)
                    }
                } catch (e: Exception) {
                    MRGSLog.d("MRGSAnalytics trackSubscription failed: $e")
                }
            }
        }
    }

    override fun uploadFailed(reason: MRGSMap?, status: String?, statusCode: MRGSMap?) {

    }
}
