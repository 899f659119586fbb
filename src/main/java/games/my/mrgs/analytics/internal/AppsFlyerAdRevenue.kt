/*
 * Sends an ad revenue event to the AppsFlyer SDK once the device's OpenUDID has been fetched
 * asynchronously. The mediation network name is mapped to AppsFlyer's MediationNetwork enum. The
 * caller's parameters are copied and enriched with the current user and device ids. Any failure is
 * logged rather than thrown.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo
import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers

@RestrictTo(RestrictTo.Scope.LIBRARY)
object AppsFlyerAdRevenue {

    /**
     * Matching is exact and case-sensitive, so "applovinmax" or any unknown name falls back to
     * CUSTOM_MEDIATION.
     */
    private fun from(networkName: String): MediationNetwork {
        return when (networkName) {
            "ApplovinMax" -> MediationNetwork.APPLOVIN_MAX
            "Appodeal" -> MediationNetwork.APPODEAL
            "IronSource" -> MediationNetwork.IRONSOURCE
            "Unity" -> MediationNetwork.UNITY
            "Topon" -> MediationNetwork.TOPON
            "Fyber" -> MediationNetwork.FYBER
            "ChartBoost" -> MediationNetwork.CHARTBOOST
            "Toponpte" -> MediationNetwork.TOPON_PTE
            "Yandex" -> MediationNetwork.YANDEX
            "GoogleAdMob" -> MediationNetwork.GOOGLE_ADMOB
            "Tradplus" -> MediationNetwork.TRADPLUS
            "Admost" -> MediationNetwork.ADMOST
            "DirectMonetization" -> MediationNetwork.DIRECT_MONETIZATION_NETWORK
            else -> MediationNetwork.CUSTOM_MEDIATION
        }
    }

    fun logAdRevenue(monetizationNetwork: String, mediationNetwork: String, currencyCode: String, revenue: Double, additionalParameters: Map<String, Any>? = null) {
        // All work runs inside the OpenUDID callback, so the event is sent only when that callback
        // fires.
        MRGSDevice.getInstance().getOpenUDID { openUdid ->
            try {
                val afRevenue = AFAdRevenueData(monetizationNetwork, from(mediationNetwork), currencyCode, revenue)

                // Copying leaves the caller's map untouched, and a null map starts an empty one.
                val params = additionalParameters?.toMutableMap() ?: mutableMapOf()

                val mrgsUserId = MRGSUsers.getInstance().getCurrentUserId()
                // The user id is added only when it is non-null and non-empty, and it overwrites a
                // caller-supplied mrgs_user_id.
                if (!mrgsUserId.isNullOrEmpty()) {
                    params["mrgs_user_id"] = mrgsUserId
                }

                if (openUdid != null) {
                    params["mrgs_device_id"] = openUdid
                }

                // Removing and reinserting a present key moves it to the end of the
                // LinkedHashMap's iteration order without changing its value, and absent keys stay
                // absent.
                params.remove("country")?.let { params["country"] = it }
                params.remove("ad_unit")?.let { params["ad_unit"] = it }
                params.remove("ad_type")?.let { params["ad_type"] = it }
                params.remove("placement")?.let { params["placement"] = it }

                AppsFlyerLib.getInstance().logAdRevenue(afRevenue, params)
            } catch (error: Throwable) {
                MRGSLog.error("MRGSAnalytics#logAdRevenue failed cause: $error")
            }
        }
    }
}
