/*
 * Shows a web page in a full-screen activity with a centered progress spinner. start passes a
 * title and a URL as intent extras. onCreate reads them, closes at once when the URL is empty,
 * builds a frame holding a WebView and the spinner, and loads the URL. The back key and the action
 * bar's up arrow both step back through the web history before leaving. PageLoadClient hides the
 * spinner a short time after a page finishes.
 */
package ru.pelraro.mrgservice.gdpr.internal.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class MRGSWebViewActivity extends AppCompatActivity {

    /**
     * Set in onCreate; left unset when the activity finishes early because the URL is empty.
     */
    public ProgressBar progressBar;
    public WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, MRGSWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        // Steps back through visited pages first and leaves the activity only when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Without a title extra the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }

        String url = intent.getStringExtra("url");
        // A missing URL and an empty URL both end the activity before any view is built.
        if (TextUtils.isEmpty(url)) {
            Log.d("MRGSWebViewActivity", "url cannot be null or empty");
            finish();
            return;
        }

        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Created with the frame's context, which is this activity.
        webView = new WebView(frame.getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PageLoadClient());
        // JavaScript and DOM storage are turned on so that scripted pages and pages using web
        // storage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Minimum font sizes of 1 leave the page's own text sizes in effect rather than a larger
        // floor.
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Added before the progress bar, so the bar draws on top of the page.
        frame.addView(webView);

        progressBar = new ProgressBar(frame.getContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        frame.addView(progressBar);

        setContentView(frame);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Shows the up arrow and the home icon in the action bar; other options stay as they are.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // Shown right before loading starts; PageLoadClient hides it once a page has finished.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Reuses the back handling so the up arrow also walks the web history first; returning
        // true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    public final class PageLoadClient extends WebViewClient {

        /**
         * Bound to the looper of the thread that creates the client, which is the main thread here
         * because onCreate runs on it.
         */
        public final Handler handler = new Handler(Looper.myLooper());

        @Override
        public final void onPageFinished(WebView view, String url) {
            // This can run once for each page loaded, including pages reached by going back, so
            // the hide is delayed by 250 ms each time.
            super.onPageFinished(view, url);

            // hide the progress bar shortly after the page has loaded
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Only a visible bar is changed; INVISIBLE hides it but keeps its layout
                    // space.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }, 250);
        }
    }
}
