/*
 * Finds which ad and analytics SDKs are present and sends one allow or prevent data-sharing call
 * on to each of them. The constructor builds the list once: the IronSource handler first, then one
 * handler per Adapters entry, made by reflection and kept only if its library exists. When
 * IronSource is present, a network whose IronSource adapter is found gets no handler of its own,
 * except myTarget, which is always checked. allowShareData and preventShareData then walk the list
 * in that order.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import h.a.a.v;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSLog;

public class PrivacyMediator {
    private static final String TAG = PrivacyMediator.class.getSimpleName();

    private List<PrivacyLibrary> privacies = new ArrayList<>();

    /**
     * Each name goes into both the IronSource adapter class name and log lines, so its spelling
     * and case must match the adapter's package and class.
     */
    public enum Adapters {
        AD_MOB("AdMob", AdMobilePrivacy.class),
        APP_LOVIN("AppLovin", AppLovinPrivacy.class),
        APPS_FLYER("AppsFlyer", AppsFlyerPrivacy.class),
        CHARTBOOST("Chartboost", ChartboostPrivacy.class),
        FACEBOOK("Facebook", FacebookPrivacy.class),
        FIREBASE_ANALYTICS("FirebaseAnalytics", FirebaseAnalyticsPrivacy.class),
        FLURRY("Flurry", FlurryPrivacy.class),
        FYBER("Fyber", FyberPrivacy.class),
        MINTEGRAL("Mintegral", MintegralPrivacy.class),
        MY_TARGET("MyTarget", MyTargetPrivacy.class),
        TAPJOY("Tapjoy", TapJoyPrivacy.class),
        UNITY_ADS("UnityAds", UnityAdsPrivacy.class),
        VUNGLE("Vungle", VunglePrivacy.class);

        public String name;
        public Class<? extends BasePrivacy> privacyClass;

        Adapters(String name, Class<? extends BasePrivacy> privacyClass) {
            this.name = name;
            this.privacyClass = privacyClass;
        }
    }

    public PrivacyMediator(Activity activity) {
        PrivacyLibrary ironSourcePrivacy = new IronSourcePrivacy(activity);
        if (ironSourcePrivacy.isLibraryExists()) {
            privacies.add(ironSourcePrivacy);
        }

        prepareOtherPrivacyLibs(activity, ironSourcePrivacy.isLibraryExists());
    }

    /**
     * Needs a constructor declared with a single Activity parameter. Any reflection or constructor
     * failure is logged and yields null, so callers must check for null.
     */
    private PrivacyLibrary createPrivacyLib(Class<? extends BasePrivacy> clazz, Activity activity) {
        PrivacyLibrary privacyLibrary = null;
        try {
            Class[] types = {Activity.class};
            Object[] args = {activity};
            Constructor<?> mConstructor = clazz.getDeclaredConstructor(types);
            privacyLibrary = (PrivacyLibrary) mConstructor.newInstance(args);
            MRGSLog.vp(TAG + " PrivacyLibrary CREATED: " + clazz.getName());
        } catch (Exception e) {
            MRGSLog.error(TAG, e);
        }
        return privacyLibrary;
    }

    /**
     * For "AdMob" the name built is "com.ironsource.adapters.admob.AdMobAdapter". The ENGLISH
     * locale keeps the lowercasing independent of the device language.
     */
    private boolean isIronSourceAdapterExists(String adName) {
        String ironSourceAdapterName = "com.ironsource.adapters."
                + adName.toLowerCase(Locale.ENGLISH)
                + "."
                + adName
                + "Adapter";
        boolean exists = v.c(ironSourceAdapterName);
        MRGSLog.vp(TAG + " IronSourceAdapter " + (exists? " FOUND: ": " NOT FOUND: ") + ironSourceAdapterName);
        return exists;
    }

    private void prepareOtherPrivacyLibs(Activity activity, boolean ironSourceExists) {
        for (Adapters ad : Adapters.values()) {
            // myTarget bypasses the IronSource check and is added whenever its library exists,
            // with no not-found log.
            if (ad == Adapters.MY_TARGET) {
                PrivacyLibrary privacy = createPrivacyLib(ad.privacyClass, activity);
                if (privacy != null && privacy.isLibraryExists()) {
                    privacies.add(privacy);
                }
                continue;
            }

            // Without IronSource the adapter lookup is skipped by short-circuit and every network
            // gets a handler. With IronSource, a found adapter means the network is skipped.
            if (!ironSourceExists || !isIronSourceAdapterExists(ad.name)) {
                PrivacyLibrary privacy = createPrivacyLib(ad.privacyClass, activity);
                if (privacy != null) {
                    if (privacy.isLibraryExists()) {
                        privacies.add(privacy);
                    } else {
                        MRGSLog.vp(TAG + " " + ad.name + " not found");
                    }
                }
            } else {
                MRGSLog.vp(TAG + " skip creation PrivacyLibrary " + ad.privacyClass.getName());
            }
        }
    }

    public void allowShareData() {
        MRGSLog.function();
        for (PrivacyLibrary privacy : privacies) {
            privacy.allowShareData();
        }
    }

    public void preventShareData() {
        MRGSLog.function();
        for (PrivacyLibrary privacy : privacies) {
            privacy.preventShareData();
        }
    }
}
