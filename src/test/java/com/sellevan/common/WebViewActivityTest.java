/*
 * Tests WebViewActivity, a screen that shows one web page described by a JSON request and finishes
 * with a data string for its caller. open builds a caller activity, starts the screen through
 * WebViewActivity.start, and then builds the screen from the intent that was sent. webView digs
 * the WebView out of the content layout. navigate asks the WebView's client whether it takes over
 * a URL. The tests cover exit redirects, the close menu action, app URL schemes with and without
 * an allowed list, and an empty url.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * An exit URL. A navigation to it with a query appended, as in ?code=5, still ends the screen.
     */
    private static final String EXIT = "https://game.example/exit";

    /** Starts the screen as a game would, from another activity, and opens the intent it sent. */
    private static WebViewActivity open(String json) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(game, json, 77);
        // Robolectric records started activities instead of launching them. The recorded intent is
        // therefore taken and used to build the screen.
        Intent sent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, sent).setup().get();
    }

    private static WebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the first child of the first child of the content view. This lookup
        // depends on that nesting.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The WebView asks its client about a URL it is sent to; true means the page does not load it. */
    private static boolean navigate(WebViewActivity activity, String url) {
        // WebResourceRequest is an interface, so a proxy answers getUrl with the parsed URL and
        // returns null for every other method.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        WebView view = webView(activity);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    @Test
    public void loadsThePageAndFinishesOnARedirectToAnExitUrl() {
        WebViewActivity activity = open("{\"url\":\"https://game.example/news\",\"redirect_urls_to_exit\":[\"" + EXIT + "\"]}");
        // The page from the url field is loaded at once.
        assertEquals("https://game.example/news", shadowOf(webView(activity)).getLastLoadedUrl());

        // A URL on the same host that is not on the exit list loads in the page, and the screen
        // stays open.
        assertFalse(navigate(activity, "https://game.example/"));
        assertFalse(activity.isFinishing());

        // The exit URL is taken over and the screen finishes with RESULT_OK. The data extra
        // carries the full URL, including ?code=5.
        assertTrue(navigate(activity, EXIT + "?code=5"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(EXIT + "?code=5", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void closeActionFinishesWithClose() {
        WebViewActivity activity = open("{\"url\":\"https://game.example/news\"}");
        // The close item's id is looked up by name at runtime through ResourcesHelper.
        int close = ResourcesHelper.getIdentifier(activity, "id", "action_close");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(close) != null);
        assertTrue(shadowOf(activity).clickMenuItem(close));
        assertTrue(activity.isFinishing());
        // Closing from the menu sets data to close rather than to a URL.
        assertEquals("close", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void onlyAllowedAppSchemesAreHandedToTheirApp() {
        WebViewActivity activity = open("{\"url\":\"https://game.example/pay\",\"allowed_app_url_schemes\":[\"market\"]}");
        // With an allowed list, a scheme not on the list is neither taken over nor handed to
        // another app.
        assertFalse(navigate(activity, "intent://other"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // market is on the list, so the link is taken over and sent out as an ACTION_VIEW intent
        // with the same URL.
        assertTrue(navigate(activity, "market://details?id=x"));
        Intent handed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("market://details?id=x", handed.getDataString());
    }

    @Test
    public void withoutAnAllowedListTheGameSchemeIsKeptAndOtherSchemesOpenTheirApp() {
        WebViewActivity activity = open("{\"url\":\"https://game.example/pay\"}");
        // Without a list, the antique scheme is taken over but starts nothing. https loads in the
        // page, and other schemes such as tel go out to their app.
        assertTrue(navigate(activity, "antique://reward/7"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(navigate(activity, "https://game.example/next"));
        assertTrue(navigate(activity, "tel:100"));
        assertEquals("tel:100", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyUrlFinishesWithoutLoading() {
        // An empty url finishes the screen at once and leaves the content view empty, so no
        // WebView is ever added.
        WebViewActivity activity = open("{\"url\":\"\"}");
        assertTrue(activity.isFinishing());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
