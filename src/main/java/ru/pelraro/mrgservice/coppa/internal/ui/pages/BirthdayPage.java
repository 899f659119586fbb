/*
 * Handles the result of the birthday page by checking the clicked URL for substrings, acting
 * through the shared CoppaPresenter host. A URL containing overAged marks the user as an adult and
 * closes the dialog. Otherwise the child is sent either to the restrict page or to the email page,
 * depending on the restrictChildren option.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.text.TextUtils;
import android.util.Log;

import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaPresenter;

public final class BirthdayPage extends Page {
    public BirthdayPage(String resources) {
        super(resources, "coppa/mrgscoppa_birthday.html");
    }

    @Override
    public void handleUrl(Navigator navigator, String url) {
        PagePresenter pagePresenter = (PagePresenter) navigator;
        // Plain web links and empty URLs are ignored, so only action URLs from the page lead
        // anywhere.
        if (pagePresenter.isWebUrl(url) || TextUtils.isEmpty(url)) {
            return;
        }
        boolean overaged = url.contains("overAged");
        CoppaPresenter presenter = (CoppaPresenter) pagePresenter.host;
        if (presenter.view == null) {
            return;
        }
        // The restrict branch is taken only for a child; an adult always takes the overaged
        // branch, whatever restrictChildren says.
        if (presenter.options.restrictChildren && !overaged) {
            PagePresenter navigation = presenter.pages;
            Page restrictPage = navigation.pages.get(RestrictPage.class);
            Log.d("MRGSCOPPA.Navigation", "show page: restrict result");
            navigation.showPage(restrictPage);
        } else if (overaged) {
            presenter.storage.getPreferences().edit().remove("emails").apply();
            presenter.storage.getPreferences().edit().putBoolean("was_accepted_adult_user", true).apply();
            ResultHandler.sendResult(presenter.resultReceiver, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
            ((CoppaDialogFragment) presenter.view).dismissDialog();
        } else {
            presenter.pages.showEmailPage();
        }
    }
}
