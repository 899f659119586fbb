/*
 * Shows the restriction notice; any URL that is not a plain web link, including an empty one,
 * sends the user back to the birthday page.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

public final class RestrictPage extends Page {
    public RestrictPage(String resources) {
        super(resources, "coppa/mrgscoppa_restrict.html");
    }

    @Override
    public void handleUrl(Navigator navigator, String url) {
        PagePresenter pagePresenter = (PagePresenter) navigator;
        if (!pagePresenter.isWebUrl(url)) {
            pagePresenter.showPage(pagePresenter.pages.get(BirthdayPage.class));
        }
    }
}
