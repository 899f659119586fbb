package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.internal.MRGSConfigImpl;

/**
 * The app's identity as the SDK was started with it. The settings parsers extend it for
 * parseBoolean.
 */
public class MRGSConfig {

    public static MRGSConfig getInstance() {
        return MRGSConfigImpl.INSTANCE;
    }

    public String getAppId() {
        return null;
    }

    public String getAppSecret() {
        return null;
    }

    public String getAppVersion() {
        return null;
    }

    public String getAppBuild() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    /**
     * "true"/"yes"/"1" (any case) are true, "false"/"no"/"0" false; anything else, null
     * included, gives defaultValue.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase(java.util.Locale.US);
        if (v.equals("true") || v.equals("yes") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }
}
