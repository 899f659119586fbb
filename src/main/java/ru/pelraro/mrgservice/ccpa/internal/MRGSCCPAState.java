/*
 * Persists the CCPA preference and two flags, whether the user is under CCPA and whether external
 * libraries were last told to stop sharing, in a store named "mrgsccpa". Each read or write opens
 * a fresh PrefsStorage for that name, so this class holds no values in memory.
 */
package ru.pelraro.mrgservice.ccpa.internal;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.utils.PrefsStorage;

final class MRGSCCPAState {

    private static final String PREF_NAME = "mrgsccpa";
    private static final String CCPA_USER_PREFERENCE_KEY = "ccpa_user_preference";
    private static final String HAS_DISABLE_EXTERNAL_SDK_KEY = "has_disabled_external_sdks";
    private static final String UNDER_CCPA_KEY = "is_under_ccpa";

    /**
     * Reads before any write, or after clear, return these defaults: share, not disabled, not
     * under CCPA.
     */
    private static final int CCPA_USER_PREFERENCE_DEFAULT = MRGSCCPA.USER_PREFERENCE_SHARE;
    private static final boolean HAS_DISABLE_EXTERNAL_SDK_DEFAULT = false;
    private static final boolean UNDER_CCPA_DEFAULT = false;


    private final Context context;

    public MRGSCCPAState(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return new PrefsStorage(this.context, PREF_NAME);
    }

    public void clear() {
        getPrefs().edit().clear().apply();
    }

    public void setCCPAPreference(@MRGSCCPA.CCPAPreference int value) {
        getPrefs().edit().putInt(CCPA_USER_PREFERENCE_KEY, correctPreference(value)).apply();
    }

    public void setDisabledExternalSDKs(boolean byGDPR) {
        getPrefs().edit().putBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, byGDPR).apply();
    }

    public void setUnderCCPA(boolean isUnder) {
        getPrefs().edit().putBoolean(UNDER_CCPA_KEY, isUnder).apply();
    }

    /**
     * Any value outside 0..1 is stored as share: 5 becomes 0, and so does -1.
     */
    private int correctPreference(@MRGSCCPA.CCPAPreference int value) {
        return (value < MRGSCCPA.USER_PREFERENCE_SHARE || value > MRGSCCPA.USER_PREFERENCE_NOT_SHARING) ?
                MRGSCCPA.USER_PREFERENCE_SHARE : value;
    }

    @MRGSCCPA.CCPAPreference
    public int getCCPAPreference() {
        // The stored int is returned as is; only writes pass through correctPreference.
        return getPrefs().getInt(CCPA_USER_PREFERENCE_KEY, CCPA_USER_PREFERENCE_DEFAULT);
    }

    public boolean hasDisabledExternalSDKs(){
        return getPrefs().getBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, HAS_DISABLE_EXTERNAL_SDK_DEFAULT);
    }

    public boolean isUnderCCPA() {
        return getPrefs().getBoolean(UNDER_CCPA_KEY, UNDER_CCPA_DEFAULT);
    }
}
