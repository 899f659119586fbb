/*
 * Builds the agreement dialog in two steps. onCreate loads the HTML from the assets, trying the
 * language folder first, and onCreateView shows it in a WebView whose links all go through
 * openLink. Acceptance and a missing file are both reported through sendResult, which also
 * dismisses the dialog.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.mrgservice.gdpr.internal.ui.web.MRGSWebViewActivity;
import ru.pelraro.mrgservice.utils.StreamUtils;

/**
 * The agreement dialog: shows the agreement file of the assets ("LANGUAGE"/"GDPR_FILE" when that
 * exists, else "GDPR_FILE"). Its accept link, about:blank?action=accept with advertising=1 when the
 * user allowed personalised ads, sends RESULT_OK with ADVERTISING_ACCEPT_RESULT to the
 * "GDPR_RESULT_RECEIVER"; web links open in MRGSWebViewActivity or in the browser, as
 * "external_links_in_web_view" says. A file that cannot be read sends RESULT_CANCELED.
 */
public final class GdprDialogFragment extends DialogFragment {

    public String html;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Not cancelable, so back presses or outside taps cannot close it without a result
        // reaching the receiver.
        setCancelable(false);
        Bundle args = getArguments();
        html = readAsset(args.getString("LANGUAGE") + "/" + args.getString("GDPR_FILE"));
        // With no LANGUAGE argument the first path reads as "null/" plus the file name and fails,
        // so the plain file name is tried.
        if (html == null) {
            html = readAsset(args.getString("GDPR_FILE"));
        }
        if (html == null) {
            sendResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view when the file could not be read, because sendResult already dismissed the dialog
        // in onCreate.
        if (html == null) {
            return null;
        }
        webView = new WebView(getActivity());
        webView.setBackgroundColor(getArguments().getInt("WEBVIEW_BACKGROUND", Color.WHITE));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                // Returning true keeps every link out of the WebView itself, so navigation happens
                // only through openLink.
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return webView;
    }

    public void openLink(String url) {
        // For example, "about:blank?action=accept&advertising=1" reports true and
        // "about:blank?action=accept" reports false. Other about: links are ignored.
        if (url.startsWith("about:blank?action=accept")) {
            Bundle result = new Bundle();
            result.putBoolean("ADVERTISING_ACCEPT_RESULT", url.contains("advertising=1"));
            sendResult(Activity.RESULT_OK, result);
        } else if (!url.startsWith("about:")) {
            if (getArguments().getBoolean("external_links_in_web_view", false)) {
                MRGSWebViewActivity.start(getActivity(), null, url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    public void sendResult(int resultCode, Bundle result) {
        ResultReceiver receiver = getArguments().getParcelable("GDPR_RESULT_RECEIVER");
        if (receiver != null) {
            receiver.send(resultCode, result);
        }
        // Allowing state loss lets this run from onCreate, or after the activity has saved its
        // state, without throwing.
        dismissAllowingStateLoss();
    }

    public String readAsset(String path) {
        try {
            return StreamUtils.readToString(getActivity().getAssets().open(path));
        } catch (Exception e) {
            Log.d("MRGSGDPR", "Could not open agreement file: " + path);
            return null;
        }
    }
}
