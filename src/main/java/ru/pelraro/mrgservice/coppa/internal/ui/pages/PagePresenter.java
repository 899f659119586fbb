/*
 * Owns the four COPPA pages and loads the chosen one into the dialog's web view. Pages are created
 * once, keyed by their class, with asset paths from CoppaOptions. Each page looks up its
 * neighbours in that map when handling a URL. The host is cast to CoppaPresenter wherever it is
 * used, and that presenter's view, loader and result receiver serve for display and errors.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import java.util.HashMap;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaOptions;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaPresenter;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaView;

public final class PagePresenter implements Navigator {

    public interface Host {
    }

    public final Host host;
    public final HashMap<Class<?>, Page> pages = new HashMap<>();
    /**
     * Updated on every non-null showPage call, even when there is no view or context to display
     * the page in.
     */
    public Page currentPage;

    public PagePresenter(CoppaOptions coppaOptions, Host host) {
        this.host = host;

        pages.put(BirthdayPage.class, new BirthdayPage(coppaOptions.birthdayResources));
        pages.put(EmailPage.class, new EmailPage(coppaOptions.emailResources));
        pages.put(CheckPage.class, new CheckPage(coppaOptions.checkResources));
        pages.put(RestrictPage.class, new RestrictPage(coppaOptions.restrictResources));
    }

    public void showPage(Page page) {
        if (page == null) {
            return;
        }
        this.currentPage = page;
        CoppaPresenter presenter = (CoppaPresenter) host;
        CoppaView coppaView = presenter.view;
        if (coppaView != null) {
            Context context = ((CoppaDialogFragment) coppaView).getContext();
            if (context != null) {
                try {
                    ((CoppaDialogFragment) presenter.view).hideLoader();
                    CoppaView currentView = presenter.view;
                    // Any Throwable while building or loading the content ends the flow: error 0
                    // goes to the result receiver and the view is dismissed. One example is a null
                    // template reaching replace.
                    String content = page.getContent(context);
                    CoppaDialogFragment fragment = (CoppaDialogFragment) currentView;
                    if (!fragment.isDetached()) {
                        fragment.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                } catch (Throwable e) {
                    Log.e("MRGSCoppaPresenter", "Could not get a content page", e);
                    ResultHandler.sendError(presenter.resultReceiver, new MRGSError(0, "Unknown error"));
                    presenter.dismissView();
                }
            }
        }
    }

    /**
     * The email must be set before showPage, since CheckPage.getContent substitutes it into the
     * template.
     */
    public void showCheckResult(String email) {
        CheckPage checkPage = (CheckPage) pages.get(CheckPage.class);
        checkPage.email = email;
        Log.d("MRGSCOPPA.Navigation", "show page: check result");
        showPage(checkPage);
    }

    public void showEmailPage() {
        Page emailPage = pages.get(EmailPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: email");
        showPage(emailPage);
    }

    /**
     * Tests for a full match against Android's web URL pattern; pages return early on a match and
     * act only on other URLs.
     */
    public boolean isWebUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
