/*
 * Declares the GDPR and CCPA operations of the SDK and gives out one shared MRGSGDPRImpl behind
 * them. Callers reach it through getInstance. They set a delegate to learn when the agreement was
 * accepted or could not be shown, and the asynchronous checks report through MRGSGDPRAsyncStatus.
 */
package ru.pelraro.mrgservice.gdpr;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mrgservice.gdpr.internal.MRGSGDPRImpl;

/**
 * GDPR agreement and CCPA choice of the user. A single instance is shared process-wide.
 */
public abstract class MRGSGDPR {

    public interface MRGSGDPRDelegate {
        /**
         * Gets whether advertising was accepted with the agreement. CountryConsumer also calls it
         * for users outside the EU.
         */
        void userHasAcceptedGDPR(boolean withAdvertising);

        void errorShowingAgreement();
    }

    public interface MRGSGDPRAsyncStatus {
        void onAsyncStatus(boolean status);
    }

    /**
     * Volatile, so a thread that reads it outside the lock sees a fully built instance once
     * another thread has published it.
     */
    private static volatile MRGSGDPR instance;

    /**
     * Double-checked locking: the first read skips the lock once the instance exists. The second
     * read inside the lock stops two threads that both saw null from each making an instance, and
     * the local copy keeps the volatile read to one on the fast path.
     */
    public static MRGSGDPR getInstance() {
        MRGSGDPR localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSGDPR.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MRGSGDPRImpl();
                }
            }
        }
        return localInstance;
    }

    public abstract void showAgreementAtActivity(@NonNull Activity activity, @NonNull String appId, @NonNull String agreementFileName);

    public abstract void showDefaultAgreementAtActivity(Activity activity, String appId);

    public abstract void setDelegate(MRGSGDPRDelegate delegate);

    public abstract void setUserHasAcceptedAgreement(Context context, boolean isAdvertising, boolean save, String appId);

    public abstract int getCurrentCCPAUserPreference(Activity activity);

    public abstract boolean shouldShowCCPAButton(Activity activity);

    public abstract void setUserChangedCCPAPreferences(Activity activity, int value);

    public abstract void setBackgroundColor(int r, int g, int b);

    public abstract void setLocalizationLanguage(@NonNull String language);

    public abstract void enableAutomaticCOPPAFlow(@NonNull String baseUrl, @NonNull String siteId);

    public abstract void setUseWebViewForExternalLinks(boolean flag);

    @NonNull
    public abstract List<String> getSupportedLocalizations(@NonNull Context context);

    public abstract void onlyEU(boolean flag);

    public abstract void withAdvertising(boolean flag);

    public abstract int getAgreedVersion(@NonNull Context context);

    public abstract int getAgreementTime(@NonNull Context context);

    public abstract void checkIfUserGetsUnderGDPR(Activity activity, String appId, MRGSGDPRAsyncStatus status);

    public abstract void shouldShowGDPR(Activity activity, String appId, boolean saveUserLocation, MRGSGDPRAsyncStatus status);

    public abstract void openLinkInWebView(Context context, String uri, String title);

    public abstract void resetModule(Context context);
}
