/*
 * Drives CoppaImpl's flow end to end through CoppaDialogFragment: each test opens the flow, hands
 * the dialog's WebViewClient "about:blank?..." links as the page's buttons and forms would, and
 * checks the loaded HTML, alert texts, SharedPreferences and the requests ApiServer recorded.
 * setUp clears the GDPR and COPPA singletons, puts the user in the US through CountryLoader,
 * builds a resumed Activity and sets up CoppaImpl with an app id and secret. Each callback adds
 * either the result's Reason or the error's code to results, so a test can compare the full
 * sequence of outcomes. Replies come back on other threads and are posted to the main looper,
 * which is why waits idle that looper while polling.
 */
package ru.pelraro.mrgservice.coppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.MRGServiceTest;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult.Reason;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailEntry;
import ru.pelraro.mrgservice.coppa.internal.EmailStorage;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;

/** The COPPA flow through its dialog, driven by the pages' links, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoppaFlowTest {
    private static final String APP_ID = MRGServiceTest.APP_ID;

    private Activity activity;
    private CoppaImpl coppa;
    /** A Reason per finished flow, the error code per failed one. */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        MRGServiceTest.newProcess();
        // The instance field is private, so reflection resets it; otherwise the GDPR object of an
        // earlier test would carry its state into this one.
        java.lang.reflect.Field gdpr = MRGSGDPR.class.getDeclaredField("instance");
        gdpr.setAccessible(true);
        gdpr.set(null, null);
        MRGSCOPPA.instance = null;
        Country us = new Country();
        us.country = "US";
        // A US country puts the user in the flow's scope; the last test sets it to null to get
        // OUTSIDE_SCOPE_COPPA.
        CountryLoader.INSTANCE.country = us;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        coppa = (CoppaImpl) MRGSCOPPA.getInstance();
        coppa.setUp(APP_ID, "YOUR_MRGS_APP_SECRET");
    }

    private void show() throws InterruptedException {
        // The size before the call lets show return on a new result too, since several flows end
        // without ever opening the dialog.
        int before = results.size();
        coppa.showCoppaFlowIfNeed(activity, (result, error) ->
                results.add(error != null ? (Object) error.getErrorCode() : result.getResultReason()));
        await(() -> dialog() != null || results.size() > before);
    }

    private CoppaDialogFragment dialog() {
        // Looked up by its tag each time; null once the flow has dismissed it.
        return (CoppaDialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSCoppaDialog");
    }

    private String page() {
        // The page is whatever HTML the presenter last loaded with loadDataWithBaseURL.
        return shadowOf(dialog().webView).getLastLoadDataWithBaseURL().data;
    }

    /** A link of the page, as the WebView hands it over. */
    private void click(String url) {
        WebView web = dialog().webView;
        // The client is called directly with the link, its query holding the action or the form
        // fields, and the looper then runs 200 ms of clock so delayed main-thread work also runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets the requests and their replies on the main thread run until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; the final assert turns a timeout into a
        // failing test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String alert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one has no message view.
        TextView message = alert == null ? null : alert.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static long emailRequests(String action) {
        // Counts every request ApiServer recorded whose path ends with /email/<action>/, such as
        // create.
        return ApiServer.requests().stream().filter(r -> r.path.endsWith("/email/" + action + "/")).count();
    }

    @Test
    public void childIsAcceptedOnceTheParentConfirmsTheEmail() throws Exception {
        show();
        assertTrue(page().contains("How old are you?"));
        click("about:blank?action=underAged");
        assertTrue(page().contains("name=\"parentEmail\""));
        // An address without an at sign is refused with an alert, and no create request is made
        // for it.
        click("about:blank?parentEmail=parent");
        assertEquals("Invalid email format.", alert());

        // The encoded at sign is decoded before validation; after the reply the page shows the
        // address in bold and exactly one create request exists.
        click("about:blank?parentEmail=parent%40example.com");
        await(() -> page().contains("<b>parent@example.com</b>"));
        assertEquals(1, emailRequests("create"));

        // a resend waits for its timeout
        click("about:blank?action=sendEmailAgain");
        // A resend right after creation is refused with the limit alert and sends nothing.
        assertTrue(alert().startsWith("Request limit exceeded."));
        assertEquals(1, emailRequests("create"));
        // Moving the presenter's lastSendTime back by 301 lets the next resend go through, after
        // which storage holds two entries.
        dialog().presenter.lastSendTime -= 301;
        click("about:blank?action=sendEmailAgain");
        await(() -> coppa.storage.getEmails().size() == 2);

        // not yet confirmed: the page stays
        click("about:blank?action=checkConfirm");
        // The loader being hidden means the check's reply has been handled; the email is still
        // unconfirmed, so the page and the empty results stay.
        await(() -> dialog().loaderView.getVisibility() != View.VISIBLE);
        assertTrue(page().contains("<b>parent@example.com</b>"));
        assertTrue(results.isEmpty());

        // the parent follows the link of the mail
        HttpURLConnection link = (HttpURLConnection) new URL("https://api.service.example/api/" + APP_ID
                + "/email/confirm/?token=" + coppa.storage.getEmails().get(0).token).openConnection();
        assertEquals(200, link.getResponseCode());
        click("about:blank?action=checkConfirm");
        await(() -> !results.isEmpty());

        // Acceptance dismisses the dialog, sets has_proceed_email, removes the stored emails and
        // writes the agreement version into the mrgsgdpr preferences.
        assertEquals(List.of(Reason.AGREEMENT_ACCEPTED), results);
        assertNull(dialog());
        assertTrue(prefs("mrgs.coppa").getBoolean("has_proceed_email", false));
        assertNull(prefs("mrgs.coppa").getString("emails", null));
        assertEquals(1591736400, prefs("mrgsgdpr").getInt("version", -1));
    }

    @Test
    public void aPlusAddressIsRegisteredAsTyped() throws Exception {
        show();
        click("about:blank?action=underAged");
        // The encoded plus sign must show as a plus in the page, not as a space.
        click("about:blank?parentEmail=parent%2Bkid%40example.com");
        await(() -> page().contains("<b>parent+kid@example.com</b>"));
    }

    @Test
    public void anAdultEndsOveragedAndARestrictedChildIsSentBack() throws Exception {
        // With restriction on, an under-aged answer leads to a "not old enough" page whose back
        // link returns to the age question.
        coppa.getParameters().setRestrictEnabled(true);
        show();
        click("about:blank?action=underAged");
        assertTrue(page().contains("not old enough"));
        click("about:blank?action=back");
        assertTrue(page().contains("How old are you?"));

        click("about:blank?action=overAged");
        assertEquals(List.of(Reason.USER_OVERAGED), results);
        assertNull(dialog());
        // A second show ends as USER_OVERAGED again without opening the dialog.
        show();
        assertEquals(List.of(Reason.USER_OVERAGED, Reason.USER_OVERAGED), results);
        assertNull(dialog());
    }

    @Test
    public void backWalksThePagesThenClosesTheFlow() throws Exception {
        show();
        click("about:blank?action=underAged");
        click("about:blank?action=back");
        assertTrue(page().contains("How old are you?"));
        click("about:blank?action=underAged");

        // The first back press steps back one page; the second closes the flow, which reports
        // error code 5 rather than a Reason.
        dialog().getDialog().onBackPressed();
        assertTrue(page().contains("How old are you?"));
        dialog().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(5), results);
        assertNull(dialog());
    }

    @Test
    public void aStoredEmailResumesOnTheCheckPageAndAnUnknownTokenAsksAgain() throws Exception {
        // A storage preloaded with an entry whose token the server does not know makes the flow
        // resume on the check page for that address.
        coppa.storage = new EmailStorage(activity.getApplicationContext());
        coppa.storage.saveEmails(new ArrayList<>(List.of(new EmailEntry("old@example.com", "gone"))));
        show();
        assertTrue(page().contains("<b>old@example.com</b>"));

        click("about:blank?action=checkConfirm");
        // An unknown token ends in the timeout alert, the address form, an emptied storage and no
        // result.
        await(() -> "The approval timeout has expired, you need to re-enter email.".equals(alert()));
        assertTrue(page().contains("name=\"parentEmail\""));
        assertTrue(coppa.storage.getEmails().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theFlowIsSkippedOutsideItsScopeAndAfterAnAcceptedAgreement() throws Exception {
        CountryLoader.INSTANCE.country = null; // the stand-in places this machine in RU
        show();
        assertEquals(Reason.OUTSIDE_SCOPE_COPPA, results.get(0));

        // Each step stores one more piece of state and the next show reports a different Reason: a
        // stored version gives AGREEMENT_ACCEPTED, and has_proceed_email then gives
        // NO_AGREEMENT_UPDATES.
        prefs("mrgsgdpr").edit().putInt("version", 1591736400).commit();
        show();
        assertEquals(Reason.AGREEMENT_ACCEPTED, results.get(1));
        prefs("mrgs.coppa").edit().putBoolean("has_proceed_email", true).commit();
        show();
        assertEquals(Reason.NO_AGREEMENT_UPDATES, results.get(2));
        // An empty secret makes the flow fail with error code 3.
        coppa.setUp(APP_ID, "");
        show();
        assertEquals(3, results.get(3));

        // a newer agreement asks the parent again
        coppa.setUp(APP_ID, "YOUR_MRGS_APP_SECRET");
        // A ServerVersion one above the stored version opens the dialog again.
        prefs("mrgsgdpr").edit().putInt("ServerVersion", 1591736401).commit();
        show();
        assertTrue(dialog() != null);
    }
}
