/*
 * Persists three CCPA values in the "mrgsccpa" preference store obtained from MRGService: the
 * user's preference, whether the user is under CCPA, and whether external SDK sharing was turned
 * off. Nothing is cached. Every getter reads the store again, and every setter writes through
 * apply, which updates memory at once and saves to disk in the background.
 */
package ru.pelraro.mrgservice.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.MRGService;

public class MRGSCCPAState {
    private static final String PREF_NAME = "mrgsccpa";
    private static final String HAS_DISABLE_EXTERNAL_SDK_KEY = "has_disabled_external_sdks";
    private static final String UNDER_CCPA_KEY = "is_under_ccpa";
    private static final String CCPA_USER_PREFERENCE_KEY = "ccpa_user_preference";

    /**
     * Defaults returned for keys that were never written: preference 0 and both flags false.
     */
    private static final int CCPA_USER_PREFERENCE_DEFAULT = 0;
    private static final boolean UNDER_CCPA_DEFAULT = false;
    private static final boolean HAS_DISABLE_EXTERNAL_SDK_DEFAULT = false;

    private Context context;

    public MRGSCCPAState(Context context) {
        this.context = context;
    }

    private SharedPreferences pref() {
        return MRGService.getSharedPreferences(context, PREF_NAME);
    }

    public int getCCPAPreference() {
        return pref().getInt(CCPA_USER_PREFERENCE_KEY, CCPA_USER_PREFERENCE_DEFAULT);
    }

    public boolean hasDisabledExternalSDKs() {
        return pref().getBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, HAS_DISABLE_EXTERNAL_SDK_DEFAULT);
    }

    public boolean isUnderCCPA() {
        return pref().getBoolean(UNDER_CCPA_KEY, UNDER_CCPA_DEFAULT);
    }

    public void setCCPAPreference(int value) {
        pref().edit().putInt(CCPA_USER_PREFERENCE_KEY, correctPreference(value)).apply();
    }

    public void setDisabledExternalSDKs(boolean value) {
        pref().edit().putBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, value).apply();
    }

    public void setUnderCCPA(boolean value) {
        pref().edit().putBoolean(UNDER_CCPA_KEY, value).apply();
    }

    /**
     * Only 0 and 1 are kept; any other value, for example 2 or -1, is stored as 0.
     */
    private int correctPreference(int preference) {
        return 0 <= preference && preference <= 1 ? preference : CCPA_USER_PREFERENCE_DEFAULT;
    }
}
