/*
 * WebView client that turns page loading errors into an error result and a closed dialog, and
 * passes intercepted URLs to the current page. Every URL load is intercepted, so navigation is
 * driven entirely by Page.handleUrl on the main thread.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.Page;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.PagePresenter;

public final class CoppaWebViewClient extends WebViewClient {
    public final Handler handler;
    public final CoppaWebViewClient.PresenterContract presenter;

    public CoppaWebViewClient(CoppaWebViewClient.PresenterContract presenter) {
        this.handler = new Handler(Looper.getMainLooper());
        this.presenter = presenter;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The IOException is built only for the log; the receiver gets a generic error with code
        // 0.
        IOException exception = new IOException(description + " (" + errorCode + ")");
        CoppaPresenter presenter = (CoppaPresenter)this.presenter;
        Log.e("MRGSCoppaPresenter", "WebView has exception, so we close dialog", exception);
        ResultHandler.sendError(presenter.resultReceiver, new MRGSError(0, "Unknown error"));
        presenter.dismissView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Handled 128 ms later on the main looper, and currentPage is read when the runnable runs,
        // so a page switch in that interval sends the URL to the new page.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PagePresenter pages = ((CoppaPresenter)CoppaWebViewClient.this.presenter).pages;
                Page page = pages.currentPage;
                if (page != null) {
                    page.handleUrl(pages, url);
                }

            }
        }, 128L);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    /**
     * Empty marker type; this client casts it to CoppaPresenter before use.
     */
    public interface PresenterContract {
    }
}
