/*
 * Writes the openUdid under key openUdid in the open_udid_cache preferences. OpenUdidRetrieveTask
 * reads the same file and key directly rather than through this class.
 */
package ru.pelraro.mrgservice.internal.identifier;

import ru.pelraro.mrgservice.utils.PrefsStorage;

/**
 * Cache for storing openUdid in preferences.
 */
public final class OpenUdidCache {

    private static final String PREFS_NAME = "open_udid_cache";
    private static final String KEY = "openUdid";

    /**
     * Saves openUdid value.
     */
    public void save(String value) {
        PrefsStorage.open(PREFS_NAME)
                .edit()
                .putString(KEY, value)
                .apply();
    }

}
