/*
 * Checks the GDPR agreement flow and the CCPA preference against the server run by ApiServer,
 * whose GdprHandler records each statistics event it receives. Each test resets the SDK with
 * MRGServiceTest.newProcess and clears the MRGSGDPR and MRGSCCPA singletons by reflection, so
 * getInstance builds new ones over the kept preference files. serve rewrites the server's data so
 * that every address maps to one country and the app config carries a given agreement version and
 * date. tearDown puts the default data back when a test changed it. status and awaitEvent turn the
 * SDK's asynchronous answers into values by polling through AnalyticsSdk.await.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.my.target.common.MyTargetPrivacy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.GdprHandler;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;

/** GDPR status, CCPA and their statistics, as MRGSActivity uses them, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    private static final String APP_ID = MRGServiceTest.APP_ID;
    /**
     * The version that an acceptance records while no newer version has come from the remote
     * config. Both the queued acceptance and the null-context acceptance record it.
     */
    private static final int FIRST_VERSION = 1591736400;

    private Activity activity;
    private MRGSGDPR gdpr;

    @Before
    public void setUp() throws Exception {
        MRGServiceTest.newProcess();
        for (Class<?> type : new Class<?>[] {MRGSGDPR.class, MRGSCCPA.class}) {
            // Each singleton keeps a static field named instance. Nulling it makes the next
            // getInstance create a fresh object instead of reusing an earlier test's state.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdpr = MRGSGDPR.getInstance();
    }

    @After
    public void tearDown() {
        // clearProperty returns the old value, so the server is restarted on its default data only
        // when serve set the property.
        if (System.clearProperty("apiserver.data") != null) {
            ApiServer.stop();
            ApiServer.start();
        }
    }

    /** Restarts the server stand-in on its data file with every caller in the country and a config. */
    private static void serve(String country, String region, int gdprVersion, int gdprDate) throws Exception {
        // Starts from the checked-in data file, so the app entry and its other settings stay as
        // the server normally has them.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/apiserver/apps.json"))));
        data.getJSONObject("apps").getJSONObject(APP_ID).getJSONObject("config")
                .put("gdprVersion", gdprVersion).put("gdprDate", gdprDate);
        // A single range covering every IPv4 address, so whatever address a request comes from
        // resolves to the given country and region.
        data.put("countries", new JSONArray().put(new JSONObject().put("from", "0.0.0.0")
                .put("to", "255.255.255.255").put("country", country).put("region", region)));
        File file = File.createTempFile("apps", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes());
        System.setProperty("apiserver.data", file.getPath());
        ApiServer.stop();
        ApiServer.start();
        // Drops the cached country so the next lookup asks the restarted server instead of
        // returning the previous answer.
        CountryLoader.INSTANCE.country = null;
    }

    /**
     * Turns the callback answer of shouldShowGDPR into a return value by polling until the
     * callback has stored it. With saveUserLocation true, the answer depends on the caller's
     * country, as withTheUserLocationOnlyEuCountriesAreAsked shows.
     */
    private boolean status(boolean saveUserLocation) throws InterruptedException {
        AtomicReference<Boolean> got = new AtomicReference<>();
        gdpr.shouldShowGDPR(activity, APP_ID, saveUserLocation, got::set);
        AnalyticsSdk.await(() -> got.get() != null);
        return got.get();
    }

    /**
     * Scans only the events recorded from index from onward, so events of earlier tests or steps
     * are ignored. When several events match, the last one wins. Math.min keeps subList valid if
     * the list holds fewer than from events.
     */
    private static Map<String, String> awaitEvent(int from, String action) throws InterruptedException {
        AtomicReference<Map<String, String>> got = new AtomicReference<>();
        AnalyticsSdk.await(() -> {
            List<Map<String, String>> events = GdprHandler.events();
            for (Map<String, String> event : events.subList(Math.min(from, events.size()), events.size())) {
                if (action.equals(event.get("action"))) {
                    got.set(event);
                }
            }
            return got.get() != null;
        });
        return got.get();
    }

    /**
     * Counts the acceptance events the SDK has stored in the mrgs.gdpr preferences but not sent
     * yet. A missing set counts as zero.
     */
    private int unsentEvents() {
        return activity.getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE)
                .getStringSet("unsent_events", java.util.Collections.emptySet()).size();
    }

    @Test
    public void agreementIsAskedUntilTheServerVersionIsAccepted() throws Exception {
        // Remembers how many events the server already holds, so awaitEvent looks only at this
        // test's events.
        int from = GdprHandler.events().size();
        // -1 means no agreement has been accepted yet, which is also the value after resetModule.
        assertEquals(-1, gdpr.getAgreedVersion(activity));
        assertTrue(status(false));
        Map<String, String> open = awaitEvent(from, "mrgsgdprOpen");
        assertEquals(APP_ID, open.get("appId"));
        assertEquals(String.valueOf(FIRST_VERSION), open.get("agreementVersion"));

        // The SDK is not started, so the acceptance is kept as unsent. The agreed version and the
        // advertising flag are written at once.
        gdpr.setUserHasAcceptedAgreement(activity, true, true, APP_ID);
        assertEquals(FIRST_VERSION, gdpr.getAgreedVersion(activity));
        assertTrue(activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getBoolean("advertising", false));
        assertEquals("kept until the SDK runs", 1, unsentEvents());
        assertFalse(status(false));

        // resetModule drops the stored acceptance, so the agreement is asked for again.
        gdpr.resetModule(activity);
        assertEquals(-1, gdpr.getAgreedVersion(activity));
        assertTrue(status(false));
    }

    @Test
    public void anAcceptanceWithoutAContextIsKept() {
        // Even with a null context the acceptance counts, as the later read through the activity
        // shows.
        gdpr.setUserHasAcceptedAgreement(null, false, true, APP_ID);
        assertEquals(FIRST_VERSION, gdpr.getAgreedVersion(activity));
    }

    @Test
    public void queuedAcceptanceIsSentAfterStartAndANewerServerVersionAsksAgain() throws Exception {
        // The server now offers version FIRST_VERSION + 100, dated FIRST_VERSION + 50. Both are
        // newer than what the acceptance below records.
        serve("FR", "", FIRST_VERSION + 100, FIRST_VERSION + 50);
        int from = GdprHandler.events().size();
        // This acceptance comes before the SDK starts, so it is queued with FIRST_VERSION. The
        // agreement time stays 0 because no config has arrived yet.
        gdpr.setUserHasAcceptedAgreement(activity, false, true, APP_ID);
        assertEquals(0, gdpr.getAgreementTime(activity));

        // Starting the SDK sends the queued acceptance. Its idfa and openUDID fields both carry
        // the device's open UDID.
        MRGServiceTest.start(activity);
        Map<String, String> accepted = awaitEvent(from, "mrgsgdpr");
        assertEquals(String.valueOf(FIRST_VERSION), accepted.get("agreementVersion"));
        assertEquals("0", accepted.get("sendEmail"));
        assertEquals(MRGServiceTest.openUdid(), accepted.get("idfa"));
        assertEquals(accepted.get("idfa"), accepted.get("openUDID"));
        AnalyticsSdk.await(() -> unsentEvents() == 0);

        // the remote config brings the newer agreement
        AnalyticsSdk.await(() -> gdpr.getAgreementTime(activity) == FIRST_VERSION + 50);
        // The config raised the version past the accepted one, so the agreement is asked for
        // again. Accepting now, with the SDK running, records FIRST_VERSION + 100 and sends it
        // without queueing.
        assertTrue(status(false));
        from = GdprHandler.events().size();
        gdpr.setUserHasAcceptedAgreement(activity, true, true, APP_ID);
        assertEquals(FIRST_VERSION + 100, gdpr.getAgreedVersion(activity));
        assertEquals("sent at once", String.valueOf(FIRST_VERSION + 100), awaitEvent(from, "mrgsgdpr").get("agreementVersion"));
        // The caller is in FR and the location is used, yet nothing is asked because the newest
        // version is accepted.
        assertFalse(status(true));
    }

    @Test
    public void withTheUserLocationOnlyEuCountriesAreAsked() throws Exception {
        // DE is in the EU, so with the user location the agreement is asked for and the open event
        // is sent.
        serve("DE", "", FIRST_VERSION, 0);
        int from = GdprHandler.events().size();
        assertTrue(status(true));
        awaitEvent(from, "mrgsgdprOpen");

        // serve also drops the cached country, so the lookup now returns a US caller, who is not
        // asked.
        serve("US", "NY", FIRST_VERSION, 0);
        assertFalse(status(true));

        // a reply without a country counts as unknown, so the agreement is asked
        CountryLoader.INSTANCE.country = new Country();
        // The empty Country is placed in the cache directly, so no lookup goes to the server.
        assertTrue(status(true));
    }

    @Test
    public void ccpaButtonShowsInCaliforniaOrAfterAnOptOut() throws Exception {
        serve("US", "NY", FIRST_VERSION, 0);
        // Asking for the status also loads the caller's country, which the CCPA checks need. The
        // await below makes sure the country has arrived.
        status(false);
        AnalyticsSdk.await(() -> CountryLoader.INSTANCE.country != null);
        assertFalse(gdpr.shouldShowCCPAButton(activity));
        // Sharing is the preference before any change. In New York the button stays hidden until
        // the user opts out.
        assertEquals(MRGSCCPA.USER_PREFERENCE_SHARE, gdpr.getCurrentCCPAUserPreference(activity));
        gdpr.setUserChangedCCPAPreferences(activity, MRGSCCPA.USER_PREFERENCE_NOT_SHARING);
        assertEquals(MRGSCCPA.USER_PREFERENCE_NOT_SHARING, gdpr.getCurrentCCPAUserPreference(activity));
        assertTrue(gdpr.shouldShowCCPAButton(activity));

        // resetModule also clears the opt-out, so the button hides again. After that, a caller in
        // California sees it without any opt-out.
        gdpr.resetModule(activity);
        assertFalse(gdpr.shouldShowCCPAButton(activity));
        serve("US", "CA", FIRST_VERSION, 0);
        status(false);
        // Polls because the button depends on the country, which status fetches asynchronously.
        AnalyticsSdk.await(() -> gdpr.shouldShowCCPAButton(activity));
    }

    @Test
    public void privacyMediatorHandsTheChoiceToEachSdkFound() {
        // Stores the opt-out. A new MRGSCCPAImpl then reads it and hands it to each privacy API it
        // finds: the IABUSPrivacy_String default preference, Vungle, MyTarget and Unity's
        // committed metadata.
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(MRGSCCPA.USER_PREFERENCE_NOT_SHARING);
        new MRGSCCPAImpl(activity);
        assertEquals("1YY-", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null));
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.ccpaStatus);
        assertEquals(false, MyTargetPrivacy.ccpaUserConsent);
        assertEquals(false, MetaData.COMMITTED.get("privacy.consent"));

        // Switching back to sharing and building the mediator again flips each value.
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(MRGSCCPA.USER_PREFERENCE_SHARE);
        new MRGSCCPAImpl(activity);
        assertEquals("1YN-", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null));
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.ccpaStatus);
        assertEquals(true, MyTargetPrivacy.ccpaUserConsent);
    }
}
