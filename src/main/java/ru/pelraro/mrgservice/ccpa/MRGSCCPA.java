/*
 * Public entry point for the CCPA settings: a lazily created process-wide instance backed by
 * MRGSCCPAImpl, with two int codes for sharing or not sharing user data.
 */
package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;

public abstract class MRGSCCPA {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CCPAPreference {
    }

    public static final int USER_PREFERENCE_SHARE = 0;
    public static final int USER_PREFERENCE_NOT_SHARING = 1;

    /**
     * Double-checked locking on the volatile field creates the instance once; the activity passed
     * by any later call is ignored.
     */
    public static MRGSCCPA getInstance(Activity activity) {
        MRGSCCPA localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSCCPA.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MRGSCCPAImpl(activity);
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns null until getInstance(Activity) has run at least once.
     */
    public static MRGSCCPA getInstance() {
        return instance;
    }

    private static volatile MRGSCCPA instance;

    public abstract boolean isUnderCCPA();

    @CCPAPreference
    public abstract int getCCPAUserPreference();

    public abstract void setCCPAUserPreference(@CCPAPreference int value);

}
