/*
 * Launches PlatformActivity under Robolectric, with a local API server started before each test,
 * and checks its hooks. These cover the GDPR flow, which holds back the SDK start until the game's
 * agreement and later reads that agreement back, along with the CCPA status and cached geo-IP
 * lookups. They also cover Firebase user, event and consent calls, and an app review failure
 * reported to the game. Asynchronous steps are awaited by polling server requests, tracker events
 * or recorded native calls while idling the main looper.
 */
package com.sellevan.antique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Looper;

import com.DRATATIA.Activity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.tracker.MyTracker;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;

@RunWith(RobolectricTestRunner.class)
public class PlatformActivityTest {
    @Before
    public void server() {
        ApiServer.start();
    }

    private static PlatformActivity launch() {
        return Robolectric.buildActivity(PlatformActivity.class).setup().get();
    }

    /**
     * Polls for up to 15 s, idling the main looper on each round so that work posted by background
     * threads runs; the deadline is checked only between polls.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Wrapping the query in & makes queryPart match a whole parameter. For example, the query
     * a=1&action=mrgsgdpr becomes &a=1&action=mrgsgdpr&, which contains &action=mrgsgdpr&, while
     * xaction=mrgsgdpr would not match. A null queryPart matches on the path alone.
     */
    private static boolean arrived(String path, String queryPart) {
        return ApiServer.requests().stream().anyMatch(r -> r.path.contains(path)
                && (queryPart == null || ("&" + r.query + "&").contains("&" + queryPart + "&")));
    }

    /**
     * Looks at both queued and flushed tracker events, and counts only those tagged with the
     * player-1 user id.
     */
    private static boolean tracked(String name) {
        return java.util.stream.Stream.concat(MyTracker.events.stream(), MyTracker.flushed.stream())
                .anyMatch(e -> e.name.equals(name) && "player-1".equals(e.customUserId));
    }

    @Test
    public void firstStartWaitsForTheGameThenTheStoredAgreementStartsAtOnce() throws Exception {
        PlatformActivity first = launch();
        // Once the activity stops waiting, the GDPR screen is still owed by the game, and the SDK
        // stays uninitialized until gameGDPRAccepted is called.
        await(() -> !first.waitGDPR());
        assertTrue(first.needShowGameGDPR());
        assertFalse(MRGService.getInstance().isInitialized());

        first.gameGDPRAccepted();
        assertTrue(MRGService.getInstance().isInitialized());
        assertTrue(first.isGDPRAccepted());
        assertTrue(FirebaseAnalytics.getInstance(first).a.collectionEnabled);
        await(() -> arrived("/api/YOUR_MRGS_APP_ID/config", null) && arrived("/pub/gdpr.php", "action=mrgsgdpr"));
        // no Play services here: no advertising id; the Firebase id comes once collection is on
        await(() -> first.getAdId() == null && !"pending".equals(first.getFirebaseAppInstanceId()));
        assertFalse(first.getFirebaseAppInstanceId().isEmpty());

        // the game's statistics hooks reach the started SDK
        for (int i = 0; i < 5; i++) {
            first.addMetricMyStat(1, 2, 3, 4);
        }
        await(() -> arrived("/event/metrics/add/", null));
        first.loginMyStatUser("player-1", true);
        assertEquals("player-1", MRGSUsers.getInstance().getCurrentUserId());
        await(() -> tracked("registration") && tracked("login"));

        // A second launch finds the stored agreement, so nothing is left for the game to show.
        PlatformActivity next = launch();
        await(() -> !next.waitGDPR());
        assertTrue(next.isGDPRAccepted());
        assertFalse(next.needShowGameGDPR());
    }

    @Test
    public void ccpaStatusIsStoredAndAnOptOutShowsTheButton() {
        PlatformActivity game = launch();
        assertFalse(game.needShowCCPA());
        // With no stored choice the status reads true and no button is needed; only an opt-out
        // makes needShowCCPA true.
        assertTrue(game.getCCPAStatus());
        game.setCCPAStatus(false);
        assertFalse(game.getCCPAStatus());
        assertTrue(game.needShowCCPA());
        game.setCCPAStatus(true);
        assertTrue(game.getCCPAStatus());
    }

    @Test
    public void geoIpCountryIsResolvedThenAnsweredFromCache() throws Exception {
        PlatformActivity game = launch();
        assertTrue(game.geoIpInfo(42));
        await(() -> Activity.NATIVE_CALLS.contains("asyncResolve 42 RU"));
        // The count taken after the first answer lets the second call prove it was served from
        // cache: it answers synchronously, with no await, and adds no /api/country request.
        long lookups = ApiServer.requests().stream().filter(r -> r.path.contains("/api/country")).count();
        assertTrue(game.geoIpInfo(43));
        assertTrue(Activity.NATIVE_CALLS.contains("asyncResolve 43 RU"));
        assertEquals(lookups, ApiServer.requests().stream().filter(r -> r.path.contains("/api/country")).count());
    }

    @Test
    public void firebaseHooksKeepUserEventsAndConsent() {
        PlatformActivity game = launch();
        FirebaseAnalytics.Store store = FirebaseAnalytics.getInstance(game).a;
        game.registerFirebaseUser("player-2");
        assertEquals("player-2", store.userId);

        game.sendFirebaseEvent("level_up", "{\"s\":\"x\",\"i\":1,\"l\":12345678901,\"b\":true,\"d\":1.5,\"o\":{},\"a\":[],\"n\":null}");
        Bundle params = store.eventParams.get(store.eventNames.lastIndexOf("level_up"));
        assertEquals("x", params.getString("s"));
        assertEquals(1, params.getInt("i"));
        assertEquals(12345678901L, params.getLong("l"));
        assertTrue(params.getBoolean("b"));
        assertEquals(1.5, params.getDouble("d"), 0);
        // Strings, ints, longs, booleans and doubles are copied into the Bundle, while the object,
        // array and null values are dropped, so eight keys give five entries.
        assertEquals(5, params.size());
        int events = store.eventNames.size();
        // Malformed JSON logs no event at all.
        game.sendFirebaseEvent("broken", "{");
        assertEquals(events, store.eventNames.size());

        // As the assertions below show, the first argument sets the three ad entries and the
        // second sets analytics_storage; keys that were never set read back as null.
        game.updateFirebaseConsentByGoogle(false, true);
        assertEquals("granted", store.consent.getString("analytics_storage"));
        assertEquals("denied", store.consent.getString("ad_storage"));
        assertEquals("denied", store.consent.getString("ad_user_data"));
        assertEquals("denied", store.consent.getString("ad_personalization"));
        assertNull(store.consent.getString("unknown"));
    }

    @Test
    public void appReviewWithoutPlayStoreReportsTheFailureToTheGame() throws Exception {
        PlatformActivity game = launch();
        assertTrue(game.showAppReview(7));
        // Without a Play Store, the failure reaches the engine as an undelivered
        // onShowAppReviewFailed call.
        await(() -> Activity.NATIVE_CALLS.stream().anyMatch(l -> l.startsWith("undelivered") && l.contains("onShowAppReviewFailed")));
    }
}
