package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * Ends showAgreement once the network country is known: an EU country, or none found, shows the
 * dialog; any other country is told to the delegate as accepted.
 */
public final class CountryConsumer implements Consumer<Country> {

    public final MRGSGDPRImpl gdpr;
    public final Activity activity;
    public final String agreementFileName;

    public CountryConsumer(MRGSGDPRImpl gdpr, Activity activity, String agreementFileName) {
        this.gdpr = gdpr;
        this.activity = activity;
        this.agreementFileName = agreementFileName;
    }

    @Override
    public void accept(Country country) {
        if (country == null || country.country == null || gdpr.isEUCountry(country.country)) {
            gdpr.showAgreementDialog(activity, agreementFileName);
            return;
        }
        MRGSLog.vp("MRGSGDPR user is outside the EU: " + country.country);
        if (gdpr.delegate != null) {
            gdpr.delegate.userHasAcceptedGDPR(gdpr.advertisingAccepted);
        }
    }
}
