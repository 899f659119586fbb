package ru.pelraro.mrgservice.internal;

import android.content.SharedPreferences;

import java.util.UUID;

import ru.pelraro.mrgservice.utils.PrefsStorage;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Pseudonymous hashes that GDPR records and requests carry in place of the user: one per key,
 * made once and kept in the app's preferences.
 */
public final class MRGSHashProvider {
    public static final MRGSHashProvider INSTANCE = new MRGSHashProvider();
    public static final String PREFS_NAME = "mrgs_hash";

    public static MRGSHashProvider getInstance() {
        return INSTANCE;
    }

    public static String defaultKey() {
        return "gdpr";
    }

    public static Optional<String> getGdprHash() {
        return Optional.ofNullable((String) getInstance().getValue(defaultKey()));
    }

    public synchronized Object getValue(String key) {
        SharedPreferences prefs = PrefsStorage.open(PREFS_NAME);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
