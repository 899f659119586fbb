/*
 * Keeps CCPA state in persistent storage and pushes the user's sharing choice to third-party
 * libraries through PrivacyMediator. The constructor applies the stored preference right away, a
 * country lookup marks the user as under CCPA for a California location, and reset wipes the
 * stored values before applying again.
 */
package ru.pelraro.mrgservice.ccpa.internal;

import android.app.Activity;
import android.util.Log;

import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.privacy.PrivacyMediator;
import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class MRGSCCPAImpl extends MRGSCCPA {

    private static final String CCPA_REQUIRED_COUNTRY = "US";
    private static final String CCPA_REQUIRED_REGION = "CA";

    private final MRGSCCPAState state;

    private final PrivacyMediator mediator;

    public MRGSCCPAImpl(Activity activity) {
        this.state = new MRGSCCPAState(activity);
        this.mediator = new PrivacyMediator(activity);

        updateMediator();
    }

    /**
     * Case-insensitive: country "us" with region "ca" matches, while country "US" with region "NY"
     * does not.
     */
    private boolean isCalifornia(Country country) {
        return CCPA_REQUIRED_COUNTRY.equalsIgnoreCase(country.country) &&
                CCPA_REQUIRED_REGION.equalsIgnoreCase(country.region);
    }


    /**
     * Sends preventShareData whenever the preference is not-sharing and records that it did;
     * allowShareData is sent only while that record is set, so a user who never opted out causes
     * no calls.
     */
    private void updateMediator() {
        if (getCCPAUserPreference() == MRGSCCPA.USER_PREFERENCE_NOT_SHARING) {
            Log.v("MRGSGDPR","Disabling all external SDKs CCPA settings");
            state.setDisabledExternalSDKs(true);
            mediator.preventShareData();
        } else if (state.hasDisabledExternalSDKs()) {
            Log.v("MRGSGDPR","Enabling all external SDKs CCPA settings");
            state.setDisabledExternalSDKs(false);
            mediator.allowShareData();
        }
    }

    /**
     * Once the user is stored as under CCPA no lookup runs; otherwise the result arrives through
     * onCountryChanged.
     */
    public void fetchCountryIfNeeded() {
        if (!isUnderCCPA()) {
            CountryLoader.fetchCountry(new Consumer<Country>() {
                @Override
                public void accept(Country country) {
                    onCountryChanged(country);
                }
            });
        } else {
            Log.v("MRGSGDPR","Skip fetch a country cause: User already under CCPA");
        }
    }

    /**
     * A null country is ignored; any other country overwrites the flag, so a result outside
     * California sets it back to false.
     */
    public void onCountryChanged(Country country) {
        if (country == null) {
            return;
        }

        Log.v("MRGSGDPR",String.format("Received country and region info for CCPA - country: %s, region: %s", country.country, country.region));
        state.setUnderCCPA(isCalifornia(country));
    }

    public void reset() {
        // Clearing first makes every read in updateMediator fall back to the defaults.
        state.clear();
        updateMediator();
    }

    @Override
    @CCPAPreference
    public int getCCPAUserPreference() {
        return this.state.getCCPAPreference();
    }

    @Override
    public boolean isUnderCCPA() {
        return this.state.isUnderCCPA();
    }

    @Override
    public void setCCPAUserPreference(@CCPAPreference int value) {
        this.state.setCCPAPreference(value);
    }
}
