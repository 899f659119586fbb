/*
 * Handles the parent email form. A clicked URL carrying a parentEmail query parameter is validated
 * and sent through the CoppaPresenter. Any other action URL, such as the back link, returns to the
 * birthday page. Before sending, the soft keyboard is hidden, and invalid input is reported in an
 * alert instead of being sent.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.app.Dialog;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaPresenter;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaView;
import ru.pelraro.mrgservice.coppa.internal.ui.EmailSentCallback;

public final class EmailPage extends Page {

    public EmailPage(String resources) {
        super(resources, "coppa/mrgscoppa_email.html");
    }

    @Override
    public Class<?> getTargetPage() {
        return BirthdayPage.class;
    }

    @Override
    public String getContent(Context context) throws AssertionError {
        // The back link is prefixed with about:blank so its click arrives here as an action URL;
        // with no parentEmail parameter it falls into the birthday branch.
        return super.getContent(context).replace("?action=back", "about:blank?action=back");
    }

    @Override
    public void handleUrl(Navigator navigator, String url) {
        PagePresenter pagePresenter = (PagePresenter) navigator;
        if (pagePresenter.isWebUrl(url) || TextUtils.isEmpty(url)) {
            return;
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Unregistered parameters must be allowed, because nothing is registered on this sanitizer
        // and parentEmail would otherwise be dropped.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);

        if (sanitizer.hasParameter("parentEmail")) {
            String parentEmail = sanitizer.getValue("parentEmail");
            CoppaPresenter presenter = (CoppaPresenter) pagePresenter.host;
            // An empty value, or a view that is already gone, ends the handling with no alert and
            // no navigation.
            if (presenter.view != null && !TextUtils.isEmpty(parentEmail)) {
                CoppaDialogFragment fragment = (CoppaDialogFragment) presenter.view;
                if (!fragment.isDetached()) {
                    // hide the soft keyboard before sending
                    Dialog dialog = fragment.getDialog();
                    // The current focus and its window token are both checked, since either can be
                    // null when nothing in the dialog has focus.
                    if (dialog != null && dialog.getCurrentFocus() != null
                            && dialog.getCurrentFocus().getWindowToken() != null) {
                        Context context = dialog.getContext();
                        if (context != null) {
                            IBinder windowToken = dialog.getCurrentFocus().getWindowToken();
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                String email = parentEmail.trim();
                if (!Pattern.compile("^\\S+@\\S+\\.\\S+").matcher(email).matches()) {
                    CoppaView view = presenter.view;
                    if (view != null) {
                        ((CoppaDialogFragment) view).showAlert("Error", "Invalid email format.");
                    }
                } else {
                    ((CoppaDialogFragment) presenter.view).showLoader("Sending...");
                    presenter.sendEmail(email, new EmailSentCallback(presenter));
                }
            }
        } else {
            Page birthdayPage = pagePresenter.pages.get(BirthdayPage.class);
            Log.d("MRGSCOPPA.Navigation", "show page: birthday");
            pagePresenter.showPage(birthdayPage);
        }
    }
}
