/*
 * Tracks whether the user falls under CCPA and applies the stored opt-out preference through
 * PrivacyMediator. Persistent values live in MRGSCCPAState. The constructor pushes the stored
 * preference to the mediator once. fetchCountryIfNeeded asks d_2.b for a Country only while the
 * user is not already marked under CCPA, and onCountryChanged stores the result of the match.
 */
package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;
import android.util.Log;

import h.a.a.q0.d_2;

import ru.pelraro.mrgservice.ccpa.privacy.PrivacyMediator;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class MRGSCCPAImpl extends MRGSCCPA {
    private final MRGSCCPAState state;
    private final PrivacyMediator mediator;

    private static final String CCPA_REQUIRED_COUNTRY = "US";
    private static final String CCPA_REQUIRED_REGION = "CA";

    public MRGSCCPAImpl(Activity activity) {
        this.state = new MRGSCCPAState(activity);
        this.mediator = new PrivacyMediator(activity);

        updateMediator();
    }

    /**
     * Matches a against "US" and b against "CA", ignoring case. For example, ("us", "ca") gives
     * true and ("US", "NY") gives false. A null field also gives false.
     */
    private boolean isCalifornia(Country country) {
        return CCPA_REQUIRED_COUNTRY.equalsIgnoreCase(country.a)
                && CCPA_REQUIRED_REGION.equalsIgnoreCase(country.b);
    }

    private void updateMediator() {
        // Preference 1 prevents sharing and records that. Any other value re-allows sharing only
        // when a prevent was recorded earlier, so a user who never opted out causes no mediator
        // call.
        if (getCCPAUserPreference() == 1) {
            Log.v("MRGSGDPR", "Disabling all external SDKs CCPA settings");

            state.setDisabledExternalSDKs(true);
            mediator.preventShareData();
        } else if (state.hasDisabledExternalSDKs()) {
            Log.v("MRGSGDPR", "Enabling all external SDKs CCPA settings");

            state.setDisabledExternalSDKs(false);
            mediator.allowShareData();
        }
    }

    @Override
    public void fetchCountryIfNeeded() {
        if (!isUnderCCPA()) {
            d_2.b(new Consumer<Country>() {
                @Override
                public void accept(Country country) {
                    onCountryChanged(country);
                }
            });
        } else {
            Log.v("MRGSGDPR", "Skip fetch a country cause: User already under CCPA");
        }
    }

    @Override
    public int getCCPAUserPreference() {
        return state.getCCPAPreference();
    }

    @Override
    public boolean isUnderCCPA() {
        return state.isUnderCCPA();
    }

    public void onCountryChanged(Country country) {
        if (country != null) {
            Log.v("MRGSGDPR", String.format("Received country and region info for CCPA - country: %s, region: %s", country.a, country.b));

            // A non-null country can also clear the flag: a result that is not California sets it
            // back to false.
            boolean under = isCalifornia(country);
            state.setUnderCCPA(under);
        }
    }

    @Override
    public void setCCPAUserPreference(int preference) {
        // MRGSCCPAState limits the value to 0 or 1. The mediator sees the new value only when
        // updateMediator runs, which happens in the constructor.
        state.setCCPAPreference(preference);
    }
}
