/*
 * Shows a single web page in a full-screen WebView with a centered loading spinner and action bar
 * close controls, started for a result by start with a JSON string of options. onCreate reads the
 * url and two optional lists, redirect URL fragments that end the screen and app URL schemes it
 * may hand to other apps, then builds the views and loads the page. Every navigation passes
 * through WebClient into processUrl, which decides whether to exit, open another app, swallow the
 * URL or let the WebView load it. exit always returns RESULT_OK with a "data" string: "close" for
 * the close controls, or the matched URL.
 */
package com.sellevan.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity";

    /**
     * Created in addProgressBar. It is shown while a page loads and hidden shortly after each page
     * finishes.
     */
    private ProgressBar loaderView;
    private WebView webView;
    /**
     * Substrings filled from the start data; a navigation whose URL contains any of them ends the
     * activity with that URL as the result. Both lists are cleared in exit.
     */
    ArrayList<String> redirectUrlsToExit = new ArrayList<>();
    /**
     * Schemes filled from the start data. When the list is non-empty, only URLs with one of these
     * exact schemes are handed to other apps, and the resource-based scheme check is skipped.
     */
    ArrayList<String> allowedAppUrlSchemes = new ArrayList<>();

    /**
     * Add progress bar "Loading..."
     *
     * @param container - view where progress bar will be added
     */
    private void addProgressBar(ViewGroup container) {
        loaderView = new ProgressBar(container.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loaderView.setLayoutParams(params);
        container.addView(loaderView);
    }

    /*
     * Add web view with created client
     *
     * @param container - view where Web view will be added
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void addWebView(ViewGroup container) {
        // The WebView is built in code with the container's context rather than inflated from a
        // layout.
        webView = new WebView(container.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The custom client routes every navigation through processUrl and hides the loader after
        // pages finish.
        webView.setWebViewClient(new WebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Minimum sizes of 1, the lowest value the settings accept, let the page choose its own
        // text sizes.
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        // Safe Browsing is set only on API 26 and above, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(params);
        container.addView(webView);
    }

    /**
     * Show progress bar if it is not visible
     */
    private void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * An inner class, so it can reach the activity's loader and processUrl.
     */
    public class WebClient extends WebViewClient {

        /**
         * Bound to the looper of the thread that constructs the client, here the main thread in
         * onCreate, so the delayed hide runs there.
         */
        final Handler handler = new Handler(Looper.myLooper());

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hiding waits 250 ms after the page reports finished. hideLoader changes only a
            // loader that is still visible, so repeated finishes leave it hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoader();
                }
            }, 250);
        }

        @SuppressLint("SuspiciousIndentation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String requested_url = request.getUrl().toString();
            Log.i("WebClient", requested_url);
            // Returning true stops the WebView from loading the URL, and returning false lets it
            // load.
            return processUrl(requested_url);
        }
    }

    /**
     * Start WebViewActivity
     *
     * @param activity - activity from which webView will started
     * @param data     - json-string with parameters as url, texts etc.
     */
    public static void start(@NonNull Activity activity, @NonNull String data, int requestCode) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("data", data);
        // With CLEAR_TOP, if this activity already runs in the task, the activities above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loggedStartActivityForResult(activity, intent, requestCode);
    }

    /**
     * Exit from webViewActivity and set result
     *
     * @param result - result which will be send to previous activity (cancel, close etc.)
     */
    public void exit(String result) {
        // Both lists are emptied, so no further navigation matches while the activity finishes.
        redirectUrlsToExit.clear();
        allowedAppUrlSchemes.clear();

        Intent intent = new Intent();
        intent.putExtra("data", result);

        // Every exit uses RESULT_OK, and the caller tells outcomes apart by the "data" string,
        // e.g. "close" or a matched redirect URL.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Hide progress bar
     */
    public void hideLoader() {
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar's up arrow is enabled here and handled as a close in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            Intent receivedIntent = getIntent();
            // Invalid JSON in the extra throws JSONException, and the catch below finishes without
            // setting a result, so the caller gets the default cancelled result.
            JSONObject data = new JSONObject(receivedIntent.getStringExtra("data"));

            // optString returns an empty string when url is absent, so a missing url and an empty
            // one both end the activity.
            String url = data.optString("url");

            if(url.isEmpty()) {
                Log.d(TAG, "url cannot be null or empty");
                finish();
                return;
            }

            if(data.has("redirect_urls_to_exit")) {
                JSONArray redirect_urls_to_exit = data.optJSONArray("redirect_urls_to_exit");

                // Each entry is stored as a plain substring, to be matched later in processUrl.
                for(int i = 0, count = redirect_urls_to_exit.length(); i < count; i++) {
                    redirectUrlsToExit.add(redirect_urls_to_exit.getString(i));
                }
            }

            if(data.has("allowed_app_url_schemes")) {
                JSONArray allowed_app_url_schemes = data.optJSONArray("allowed_app_url_schemes");

                for(int i = 0, count = allowed_app_url_schemes.length(); i < count; i++) {
                    allowedAppUrlSchemes.add(allowed_app_url_schemes.getString(i));
                }
            }

            FrameLayout container = new FrameLayout(this);
            ViewGroup.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);

            // The spinner is added after the WebView, so in the FrameLayout it is drawn above the
            // page.
            addWebView(container);
            addProgressBar(container);

            setContentView(container);
            showLoader();

            // Loading starts only after the loader is shown, and the loader is hidden from
            // WebClient.onPageFinished.
            webView.loadUrl(url);
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
            finish();
        }
    }

    /**
     * Inflate close button from resources
     *
     * @param menu - menu from which close button will added
     * @return true all time
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Context appContext = getApplicationContext();

        String packageName = appContext.getPackageName();
        // The menu resource is looked up by name at run time in the app's package, rather than
        // through a generated resource id.
        int menu_web_view = appContext.getResources().getIdentifier("menu_web_view", "menu", packageName);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menu_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Process button pressed
     *
     * @param item which has pressed
     * @return true if the button processed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context appContext = getApplicationContext();

        String packageName = appContext.getPackageName();
        int action_close = appContext.getResources().getIdentifier("action_close", "id", packageName);

        int itemId = item.getItemId();
        // The up arrow and the close item both end the screen with result "close".
        if (itemId == android.R.id.home || itemId == action_close) {
            exit("close");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always exits with "close" instead of navigating back in the WebView's history.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            exit("close");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the provided URL in the corresponding application.
     * @param stringUri An application URL
     * @return True if the url has been opened, otherwise false
     */
    public boolean openApplication(String stringUri) {
        try {
            Uri uri = Uri.parse(stringUri);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            // Both branches start the same intent. When no activity can handle it, startActivity
            // throws, the catch returns false, and processUrl passes that false back so the
            // WebView handles the URL.
            if (intent.resolveActivity(this.getApplicationContext().getPackageManager()) != null) {
                loggedStartActivity(this, intent);
                return true;
            } else {
                Log.i(TAG, "Try another way for start activity");
                loggedStartActivity(WebViewActivity.this, intent);
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "The application does not support the transition");
            return false;
        }
    }

    /**
     * Process URL in case of URL has scheme != 'http' || scheme != 'https'
     * @param urlStringWithScheme An URL string with scheme parts
     * @return True if URL has been handled here, otherwise false
     */
    public boolean processUrl(String urlStringWithScheme) {
        try {
            // Redirect matches are checked first, by substring, so an entry like "done" ends the
            // activity for any URL containing that text, whatever its scheme.
            for(String url : redirectUrlsToExit) {
                if (urlStringWithScheme.contains(url)) {
                    exit(urlStringWithScheme);
                    return true;
                }
            }

            Uri uri = Uri.parse(urlStringWithScheme);
            String scheme = uri.getScheme();
            // A URL without a scheme is left for the WebView to load.
            if (scheme == null) {
                return false;
            }

            // With an allow list, a listed scheme goes to openApplication, and every other scheme,
            // http and https included, returns false so the WebView loads it.
            if (!allowedAppUrlSchemes.isEmpty()) {
                if (allowedAppUrlSchemes.contains(scheme)) {
                    return openApplication(urlStringWithScheme);
                }
                return false;
            }

            // check the scheme is ours or not
            int supportedUrlSchemesId = getResources().getIdentifier("supported_url_schemes", "array", getPackageName());
            String[] supported_url_schemes = getResources().getStringArray(supportedUrlSchemesId);
            for(String urlScheme : supported_url_schemes) {
                if (scheme.equals(urlScheme)) {
                    Log.i(TAG, "Our game URL scheme, do nothing");
                    // Returning true cancels the navigation, so a link using one of the app's own
                    // schemes neither loads nor opens another app.
                    return true;
                }
            }
            // Any remaining non-web scheme is handed to other apps, while http and https fall
            // through to false and load in the WebView.
            if (!("https".equals(scheme) || "http".equals(scheme))) {
                return openApplication(urlStringWithScheme);
            }
        } catch (Exception e) {
            // Any exception during matching or lookup is logged, and the false below leaves the
            // URL to the WebView.
            Log.d(TAG, "Exception raised during URL processing: " + e);
        }

        return false;
    }

    /**
     * Logs the call and starts the activity for result, skipping a null intent.
     */
    public static void loggedStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs the call and starts the activity, skipping a null intent.
     */
    public static void loggedStartActivity(Context context, Intent intent) {
        // As in loggedStartActivityForResult, the line is logged first, and a null intent then
        // returns without starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
