/*
 * Builds the list of privacy wrappers whose libraries are present, then fans each allow or prevent
 * call out to all of them in list order. IronSource is checked first; when it is present, networks
 * with an IronSource adapter class are left out, except MyTarget, which is always considered.
 * Other wrappers are created by reflection through their Activity constructor.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.ClassAvailability;

public class PrivacyMediator {

    private static final String TAG = PrivacyMediator.class.getSimpleName();
    /**
     * Order is IronSource first, then Adapters enum order; the list is filled only in the
     * constructor.
     */
    private List<PrivacyLibrary> privacies = new ArrayList();

    public PrivacyMediator(Activity activity) {
        PrivacyLibrary ironSourceLib = new IronSourcePrivacy(activity);
        if (ironSourceLib.isLibraryExists()) {
            this.privacies.add(ironSourceLib);
        }
        prepareOtherPrivacyLibs(activity, ironSourceLib.isLibraryExists());
    }

    /**
     * Returns null when reflection fails, for example if the class declares no Activity
     * constructor; the error is logged and the caller skips that adapter.
     */
    private PrivacyLibrary createPrivacyLib(Class<? extends BasePrivacy> privacyClass, Activity activity) {
        PrivacyLibrary lib = null;
        try {
            Class[] types = {Activity.class};
            Object[] arguments = {activity};
            lib = (PrivacyLibrary) privacyClass.getDeclaredConstructor(types).newInstance(arguments);
            MRGSLog.vp(TAG + " PrivacyLibrary CREATED: " + privacyClass.getName());
        } catch (Exception e) {
            MRGSLog.error(TAG, e);
        }
        return lib;
    }


    private boolean isIronSourceAdapterExists(String adapterName) {
        // For adapter name "UnityAds" this checks
        // "com.ironsource.adapters.unityads.UnityAdsAdapter"; the package part is lower-cased with
        // the English locale so the result does not depend on the device locale.
        String clazzName = "com.ironsource.adapters." + adapterName.toLowerCase(Locale.ENGLISH) + "." + adapterName + "Adapter";
        boolean isExists = ClassAvailability.isClassAvailable(clazzName);
        MRGSLog.vp(TAG + " IronSourceAdapter " + (isExists ? " FOUND: " : " NOT FOUND: ") + clazzName);
        return isExists;
    }

    private void prepareOtherPrivacyLibs(Activity activity, boolean isIronSourceExists) {
        PrivacyLibrary privacyLib;
        for (Adapters adapter : Adapters.values()) {
            // MyTarget bypasses the IronSource adapter check and is kept whenever its own library
            // class is present.
            if (adapter == Adapters.MY_TARGET) {
                privacyLib = createPrivacyLib(adapter.privacyClass, activity);
                if (privacyLib != null && privacyLib.isLibraryExists()) {
                    this.privacies.add(privacyLib);
                }
            } else if (isIronSourceExists && isIronSourceAdapterExists(adapter.name)) {
                // IronSource is present and has an adapter for this network, so no wrapper is
                // created for it.
                MRGSLog.vp(TAG + " skip creation PrivacyLibrary " + adapter.privacyClass.getName());
            } else {
                // Reached when IronSource is absent or has no adapter for this network; the
                // wrapper is kept only if its library class exists.
                privacyLib = createPrivacyLib(adapter.privacyClass, activity);
                if (privacyLib != null) {
                    if (privacyLib.isLibraryExists()) {
                        this.privacies.add(privacyLib);
                    } else {
                        MRGSLog.vp(TAG + " " + adapter.name + " not found");
                    }
                }
            }
        }
    }

    public void allowShareData() {
        MRGSLog.function();
        // Calls run one after another on the caller's thread; each wrapper catches its own
        // failures, so one failing library does not stop the rest.
        for (PrivacyLibrary privacy : this.privacies) {
            privacy.allowShareData();
        }

    }

    public void preventShareData() {
        MRGSLog.function();
        for (PrivacyLibrary privacy : this.privacies) {
            privacy.preventShareData();
        }
    }

    /**
     * Each name serves as the log label and as the text used to build the IronSource adapter class
     * name.
     */
    public static enum Adapters {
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

}
