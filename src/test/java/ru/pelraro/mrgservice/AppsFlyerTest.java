/*
 * Exercises the AppsFlyer side of the analytics SDK on the SDK that AnalyticsSdk.start brings up.
 * An event sent through MRGSAnalytics must appear in AppsFlyer's own debug log. Conversion results
 * that arrive before any listener exists must be replayed to a listener set later. The invite link
 * builder must put the channel, campaign and custom parameters into the link. Every test relies on
 * the start in setUp, which keeps a running start when the SDK is already initialized with
 * AnalyticsSdk's own external params.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.analytics.MRGSAnalytics;
import ru.pelraro.mrgservice.analytics.MRGSAppsFlyer;
import ru.pelraro.mrgservice.analytics.MRGSAppsFlyerLinkGenerator;
import ru.pelraro.mrgservice.analytics.internal.MRGSAnalyticsImpl;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    @Before
    public void setUp() throws InterruptedException {
        AnalyticsSdk.start();
    }

    @Test
    public void sendEventReachesAppsFlyer() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("level", "3");
        MRGSAnalytics.getInstance().getAppsFlyer().sendEvent("quest_done", values);
        // The send is asynchronous, so this polls the log captured by ShadowLog, which holds
        // AppsFlyer lines because start turned AppsFlyer's debug log on.
        AnalyticsSdk.await(() -> AnalyticsSdk.appsFlyerLogged("sendTrackingWithEvent: quest_done"));
        assertTrue(MRGSAnalytics.getInstance().getAppsFlyer().getAppsFlyerId().length() > 0);
    }

    @Test
    public void aLateConversionListenerGetsTheCachedResults() {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        MRGSAnalyticsImpl analytics = (MRGSAnalyticsImpl) MRGSAnalytics.getInstance();
        // Feeds results straight into the SDK's conversion callback before a listener exists, so
        // they must be held until a listener is set.
        analytics.appsFlyer.conversionCallback.onConversionDataSuccess(conversion);
        analytics.appsFlyer.conversionCallback.onAttributionFailure("timeout");
        List<String> heard = new ArrayList<>();
        analytics.getAppsFlyer().setConversionListener(new MRGSAppsFlyer.MRGSAppsFlyerConversionListener() {
            public void onConversionDataSuccess(String json) {
                heard.add(json);
            }

            public void onConversionDataFail(String error) {
                heard.add("fail " + error);
            }

            public void onAppOpenAttribution(String json) {
                heard.add("open " + json);
            }

            public void onAttributionFailure(String error) {
                heard.add("failure " + error);
            }
        });
        // The assertion runs right after setConversionListener returns, so the replay must happen
        // inside that call. The map arrives as a JSON string.
        assertEquals("{\"af_status\":\"Organic\"}", heard.get(0));
        assertTrue(heard.toString(), heard.contains("failure timeout"));
    }

    @Test
    public void theInviteLinkCarriesItsParameters() {
        String link = MRGSAppsFlyerLinkGenerator.generateInviteUrl(RuntimeEnvironment.getApplication())
                .setChannel("friends").setCampaign("spring").addParameter("hero", "knight").generateLink();
        // The link is the assertion message, so a failure shows the whole generated link.
        assertTrue(link, link.contains("af_channel=friends") && link.contains("c=spring") && link.contains("hero=knight"));
    }
}
