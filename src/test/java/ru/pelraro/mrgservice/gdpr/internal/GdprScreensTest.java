/*
 * Tests GdprDialogFragment and MRGSWebViewActivity as MRGSGDPR's public calls open them. setUp
 * clears the singleton through reflection, calls onlyEU(false) and installs a delegate that
 * records each acceptance's advertising flag, or "error", into calls. The agreement is prepared on
 * a background task, so awaitDialog polls the main looper until either the dialog or a delegate
 * call appears; click then hands a link to the dialog's WebViewClient as the page would and runs
 * the main-thread work that follows.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGServiceTest;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.gdpr.internal.ui.web.MRGSWebViewActivity;

/** The agreement dialog and the link web view, as the SDK's public calls open them. */
@RunWith(RobolectricTestRunner.class)
public class GdprScreensTest {
    private Activity activity;
    private MRGSGDPR gdpr;
    /** The delegate's calls: the advertising choice of an acceptance, "error" for an error. */
    private final List<Object> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        MRGServiceTest.newProcess();
        // The instance field is private; clearing it gives each test a new MRGSGDPR, so delegate
        // and settings do not leak between tests.
        java.lang.reflect.Field instance = MRGSGDPR.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdpr = MRGSGDPR.getInstance();
        gdpr.onlyEU(false);
        gdpr.setDelegate(new MRGSGDPR.MRGSGDPRDelegate() {
            @Override
            public void userHasAcceptedGDPR(boolean withAdvertising) {
                calls.add(withAdvertising);
            }

            @Override
            public void errorShowingAgreement() {
                calls.add("error");
            }
        });
    }

    /** Waits for the agreement task, run in the background, to show the dialog or answer. */
    private GdprDialogFragment awaitDialog() throws InterruptedException {
        // The loop also stops on a delegate call, since an error answers without any dialog; the
        // last idle runs whatever was posted as the loop ended.
        for (int i = 0; i < 500 && dialog() == null && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }

    private GdprDialogFragment dialog() {
        return (GdprDialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
    }

    private void click(String url) {
        WebView web = dialog().webView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Idling lets the dismissal or the activity start that the link posts take place before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDefaultAgreementIsShownAndItsAcceptanceStored() throws Exception {
        // With advertising on, the loaded page contains an advertising input.
        gdpr.withAdvertising(true);
        gdpr.showDefaultAgreementAtActivity(activity, MRGServiceTest.APP_ID);
        awaitDialog();
        assertTrue(shadowOf(dialog().webView).getLastLoadDataWithBaseURL().data.contains("name=\"advertising\""));

        // The accept link with advertising=1 passes true to the delegate, dismisses the dialog,
        // and stores the agreement version and the advertising flag under mrgsgdpr.
        click("about:blank?action=accept&advertising=1");
        assertEquals(List.of(true), calls);
        assertNull(dialog());
        assertEquals(1591736400, activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("version", -1));
        assertTrue(activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getBoolean("advertising", false));
        // the SDK is not started: the acceptance waits in the queue
        assertTrue(((MRGSGDPRImpl) gdpr).statistics.storage.loadEvents().stream().anyMatch(event ->
                event.getAction().equals("mrgsgdpr") && MRGServiceTest.APP_ID.equals(event.getParams.get("appId"))));
    }

    @Test
    public void aMissingAgreementFileIsAnError() throws Exception {
        // A file name that cannot be loaded gives one errorShowingAgreement call and no
        // acceptance.
        gdpr.showAgreementAtActivity(activity, MRGServiceTest.APP_ID, "missing.html");
        awaitDialog();
        assertEquals(List.of("error"), calls);
    }

    @Test
    public void linksOpenInTheBrowserOrTheWebViewAsSet() throws Exception {
        gdpr.showDefaultAgreementAtActivity(activity, MRGServiceTest.APP_ID);
        awaitDialog();
        // By default an external link starts an ACTION_VIEW intent with the link as its data.
        click("https://example.com/privacy");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/privacy", browser.getDataString());

        // The first dialog is dismissed and the looper idled so the second show does not find the
        // old fragment under the same tag.
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once web view links are enabled, the same kind of link starts MRGSWebViewActivity with
        // the link in its url extra; neither link reaches the delegate.
        gdpr.setUseWebViewForExternalLinks(true);
        gdpr.showDefaultAgreementAtActivity(activity, MRGServiceTest.APP_ID);
        awaitDialog();
        click("https://example.com/terms");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MRGSWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/terms", web.getStringExtra("url"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aLinkOpensInTheWebViewActivityWithItsTitle() {
        gdpr.openLinkInWebView(activity, "https://example.com/terms", "Terms");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity is built from the intent openLinkInWebView started, so its extras set the
        // title and the loaded URL.
        MRGSWebViewActivity web = Robolectric.buildActivity(MRGSWebViewActivity.class, intent).setup().get();
        assertEquals("Terms", web.getTitle().toString());
        assertEquals("https://example.com/terms", shadowOf(web.webView).getLastLoadedUrl());

        // up walks the page's history before it closes the screen
        shadowOf(web.webView).pushEntryToHistory("https://example.com/terms");
        shadowOf(web.webView).pushEntryToHistory("https://example.com/more");
        // The first home press has history to step back through, so the activity stays open; the
        // second one finishes it.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertFalse(web.isFinishing());
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }
}
