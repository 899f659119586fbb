/*
 * Decides whether a user must accept or re-accept the GDPR agreement, picks the HTML file, shows
 * it in a GdprDialogFragment and stores the answer. State lives in the "mrgsgdpr" shared
 * preferences: "version" holds the agreed version (-1 when never accepted), "advertising" holds
 * the advertising choice, and "ServerVersion" and "ServerTime" are read as the current server
 * values. A show request goes from showDefaultAgreementAtActivity to showAgreementAtActivity, then
 * to ShowAgreementTask (possibly through the COPPA flow), then to showAgreement and finally to
 * showAgreementDialog. The dialog answers through GDPRResultReceiver into userHasAcceptedGDPR or
 * errorShowingAgreement, and both pass the outcome on to the external delegate.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailStorage;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.gdpr.internal.statistics.EventManager;
import ru.pelraro.mrgservice.gdpr.internal.statistics.events.Event;
import ru.pelraro.mrgservice.gdpr.internal.ui.web.MRGSWebViewActivity;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.PrefsStorage;
import ru.pelraro.mrgservice.utils.StreamUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Allows to show GDPR agreement to user and handle COPPA
 */
public final class MRGSGDPRImpl extends MRGSGDPR implements MRGSGDPR.MRGSGDPRDelegate {

    // all strings that represents eu countries
    public static final String[] EU_COUNTRIES = new String[] {
            "BE",    //Belgium
            "FR",    //France
            "DE",    //Germany
            "IT",    //Italy
            "LU",    //Luxembourg
            "NL",    //Netherlands
            "DK",    //Denmark
            "GB",    //United Kingdom
            "GR",    //Greece
            "PT",    //Portugal
            "ES",    //Spain
            "AT",    //Austria
            "FI",    //Finland
            "SE",    //Sweden
            "CY",    //Cyprus
            "CZ",    //Czech Republic
            "EE",    //Estonia
            "HU",    //Hungary
            "LV",    //Latvia
            "LT",    //Lithuania
            "MT",    //Malta
            "PL",    //Poland
            "SK",    //Slovakia
            "SI",    //Slovenia
            "BG",    //Bulgaria
            "RO",    //Romania
            "HR",    //Croatia
            "NO",    //Norway
            "LI",    //Liechtenstein
            "IS"     //Iceland
    };
    /**
     * delegate for gdpr eents
     */
    public MRGSGDPR.MRGSGDPRDelegate delegate;
    // background color of the agreement
    @ColorInt
    public int backgroundColor = Color.WHITE;

    /**
     * Passed to the dialog under the LANGUAGE key, and only when it is not null.
     */
    public String localizationLanguage = "en";
    // app id of default project
    public String appId;
    // if this field is true all outgoing links in agreement will be open in webView
    public boolean useWebViewForExternalLinks = false;
    // if this field is 'true' the agreement is shown only to users from EU countries
    public boolean onlyEU = true;

    // if this field is 'true' agreements with advertising are shown
    public boolean showAdvertisingAgreement = false;
    // agreed advertising
    public boolean advertisingAccepted;
    /**
     * Supplies the current agreement version that isAgreementCurrent compares against and that
     * acceptance stores; it is built from the application context when the instance is created.
     */
    public final AgreementVersionHandler versionHandler = new AgreementVersionHandler(MRGService.getAppContext());
    /**
     * Shares versionHandler; its stored events are drained by sendPendingStatistics.
     */
    public final EventManager statistics = new EventManager(versionHandler);

    /**
     * True when the stored agreed version is at least the handler's version; a null context or a
     * never-accepted user reads as -1.
     */
    public final boolean isAgreementCurrent(@Nullable Context context) {
        return getAgreedVersion(context) >= versionHandler.loadAgreementVersion();
    }

    /**
     * Set from the device locale in showAgreement and checkIfUserGetsUnderGDPR, and replaced by
     * the fetched country in the latter's callback; statistics use it when it is set.
     */
    public String countryCode;
    // activity the agreement was last requested from
    public Activity activity;
    /**
     * Set to true when a version is saved for the first time, and set back to false on each
     * activity resume by MRGSGDPRModule.
     */
    public boolean firstStart;
    // if true the COPPA flow is shown before the agreement
    public boolean coppaEnabled;

    /**
     * Reads the bundled asset mrgsgdpr_langs.json as a JSON list. A missing file or a read or
     * parse failure is logged and, like an empty file, gives an empty Optional.
     */
    public static Optional<MRGSList> readLanguagesFile(@NonNull Context context) {
        try {
            String file = StreamUtils.readString(context.getAssets().open("mrgsgdpr_langs.json"));
            if (!TextUtils.isEmpty(file)) {
                return Optional.of(MRGSJson.listWithString(file));
            }
        } catch (Exception e) {
            MRGSLog.error("Can not open gdpr file", e);
        }

        return Optional.empty();
    }

    /**
     * Collects the "language" value of each entry, so [{"language":"en"},{"language":"de"}] gives
     * ["en","de"]. Entries whose value is empty or absent are skipped, and an unreadable file
     * gives an empty list.
     */
    public static List<String> loadLocalizationLanguages(@NonNull Context context) {
        ArrayList<String> res = new ArrayList<>();
        Optional<MRGSList> gdprConfig = readLanguagesFile(context);
        if (gdprConfig.isPresent()) {
            MRGSList langsObj = gdprConfig.get();
            for (Object langObj : langsObj) {
                MRGSMap langMap = (MRGSMap) langObj;
                String item = (String) langMap.get("language", "");
                if (!TextUtils.isEmpty(item)) {
                    res.add(item);
                }
            }
        }
        return res;
    }

    /**
     * method called from {@link ShowAgreementTask} and {@link CoppaResultCallback}
     *
     * @param gdpr              instance that shows the agreement
     * @param activity          from this activity dialog will be shown
     * @param appId             id of MRGSProject that agreement belongs to
     * @param agreementFileName name of the agreement file "mrgsgdpr.html", "mrgsgdpr_update.html", etc.
     */
    public static void showAgreement(
            @NonNull MRGSGDPRImpl gdpr,
            @NonNull Activity activity,
            @NonNull String appId,
            @NonNull String agreementFileName) {
        // appId is stored before any check, so it changes even when showing fails.
        gdpr.appId = appId;

        // A null activity or a null file name ends the flow with errorShowingAgreement on the
        // delegate.
        if (activity == null) {
            MRGSLog.error("showDefaultAgreementAtActivity activity is null");

            if (gdpr.delegate != null) {
                gdpr.delegate.errorShowingAgreement();
            }
            return;
        }

        gdpr.activity = activity;

        if (agreementFileName == null) {
            MRGSLog.error("showDefaultAgreementAtActivity filename is null");

            if (gdpr.delegate != null) {
                gdpr.delegate.errorShowingAgreement();
            }
            return;
        }

        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountryIfNeeded();

        // A user whose agreed version is not below ServerVersion gets no dialog and is reported as
        // accepted, with whatever advertisingAccepted currently holds.
        if (!gdpr.needsAgreement(activity)) {
            MRGSLog.vp("showAgreementAtActivity no need to show agreement");

            if (gdpr.delegate != null) {
                gdpr.delegate.userHasAcceptedGDPR(gdpr.advertisingAccepted);
            }
            return;
        }

        // The locale country decides the synchronous paths below.
        gdpr.countryCode = gdpr.getCountryCode();

        // Without the EU restriction, or when the stored version is already current for
        // versionHandler, the dialog is shown whatever the country.
        if (!gdpr.onlyEU || gdpr.isAgreementCurrent(activity)) {
            gdpr.showAgreementDialog(activity, agreementFileName);
            return;
        }

        // A locale country in the EU list shows the dialog at once.
        if (gdpr.isEUCountry(gdpr.countryCode)) {
            gdpr.showAgreementDialog(activity, agreementFileName);
            return;
        }

        // Otherwise the country is looked up asynchronously, and CountryConsumer carries on with
        // the same gdpr, activity and file name.
        CountryLoader.fetchCountry(new CountryConsumer(gdpr, activity, agreementFileName));
    }


    /**
     * @param activity          activity to show the agreement from
     * @param appId             is for project appId
     * @param agreementFileName name of the agreement file
     */
    @Override
    public void showAgreementAtActivity(@NonNull Activity activity, @NonNull String appId, @NonNull String agreementFileName) {
        // The activity is checked on the caller's thread; COPPA handling and display then run as a
        // ShowAgreementTask on AsyncExecutor.
        MRGServiceImpl.checkActivity(activity);

        AsyncExecutor.execute(new ShowAgreementTask(this, activity, appId, agreementFileName));
    }

    @Override
    public void setDelegate(MRGSGDPRDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setUserHasAcceptedAgreement(@Nullable Context context, boolean isAdvertising, boolean save, @Nullable String appId) {
        // appId is replaced even when nothing ends up being saved.
        this.appId = appId;
        // Without a context, the handler's own context is used for the preferences.
        if (context == null) {
            context = versionHandler.context;
        }
        if (advertisingAccepted) {
            // advertising that was already accepted stays accepted
            isAdvertising = true;
        }
        // Writes happen only when save is true and the user still needs the agreement;
        // needsAgreement must be read before the new version is written, or it would already see
        // the new value.
        if (needsAgreement(context) && save) {
            saveAdvertisingChoice(context, isAdvertising);
            saveAgreedVersion(context, versionHandler.loadAgreementVersion());
            // When no country check has run yet, the locale country is used instead.
            statistics.sendUserAcceptedAgreement(appId, countryCode == null ? getCountryCode() : countryCode, isAdvertising);
        }
    }

    @Override
    public int getCurrentCCPAUserPreference(Activity activity) {
        return MRGSCCPA.getInstance(activity).getCCPAUserPreference();
    }

    @Override
    public boolean shouldShowCCPAButton(Activity activity) {
        MRGSCCPA ccpa = MRGSCCPA.getInstance(activity);
        // The button is shown when the stored preference equals 1 or when the user is under CCPA.
        return ccpa.getCCPAUserPreference() == 1 || ccpa.isUnderCCPA();
    }

    @Override
    public void setUserChangedCCPAPreferences(Activity activity, int value) {
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(value);
    }

    @Override
    public void setBackgroundColor(int r, int g, int b) {
        // Gives an opaque ARGB int, with each channel expected in 0..255; for example (255, 0, 0)
        // gives 0xFFFF0000.
        backgroundColor = Color.rgb(r, g, b);
    }

    /**
     * set language key that would be used to show agreements
     */
    @Override
    public void setLocalizationLanguage(@NonNull String language) {
        this.localizationLanguage = language;
    }

    @Override
    public void enableAutomaticCOPPAFlow(@NonNull String baseUrl, @NonNull String siteId) {
        // Only sets the flag and configures the COPPA singleton; ShowAgreementTask runs the COPPA
        // flow before each agreement while the flag is set.
        coppaEnabled = true;
        MRGSCOPPA.getInstance().setUp(baseUrl, siteId);
    }

    @Override
    public void setUseWebViewForExternalLinks(boolean flag) {
        useWebViewForExternalLinks = flag;
    }

    @NonNull
    @Override
    public List<String> getSupportedLocalizations(@NonNull Context context) {
        return MRGSGDPRImpl.loadLocalizationLanguages(context);
    }

    @Override
    public void onlyEU(boolean flag) {
        // Only showAgreement reads this flag; checkIfUserGetsUnderGDPR and shouldShowGDPR do not.
        onlyEU = flag;
    }

    @Override
    public void withAdvertising(boolean flag) {
        // Read by showDefaultAgreementAtActivity to choose the advertising variants of the
        // agreement file.
        showAdvertisingAgreement = flag;
    }

    @Override
    public void errorShowingAgreement() {
        // Reached from GDPRResultReceiver whenever the dialog returns a code other than RESULT_OK.
        MRGSLog.error("MRGSGDPR Error showing dialog");

        if (delegate != null) {
            delegate.errorShowingAgreement();
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
    }

    @Override
    public void userHasAcceptedGDPR(boolean isAdvertising) {
        MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR advertising: " + isAdvertising);

        if (advertisingAccepted) {
            // advertising that was already accepted stays accepted
            isAdvertising = true;
        }
        // The preferences are written only when an activity has been recorded; statistics and the
        // delegate are notified either way.
        if (activity != null) {
            saveAdvertisingChoice(activity, isAdvertising);
        }
        // The handler's current version is stored as the agreed one. For example, if it is 5 and
        // ServerVersion is 5, needsAgreement then returns false.
        final int newAgreedVersion = versionHandler.loadAgreementVersion();
        if (activity != null) {
            saveAgreedVersion(activity, newAgreedVersion);
        }
        statistics.sendUserAcceptedAgreement(appId, countryCode == null ? getCountryCode() : countryCode, isAdvertising);
        if (delegate != null) {
            delegate.userHasAcceptedGDPR(isAdvertising);
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
    }

    @Override
    public void showDefaultAgreementAtActivity(Activity activity, String appId) {
        // When no delegate is set, a null activity returns quietly without even logging.
        if (activity == null) {
            if (delegate != null) {
                MRGSLog.error("showDefaultAgreementAtActivity activity is null");
                delegate.errorShowingAgreement();
            }
            return;
        }
        MRGServiceImpl.checkActivity(activity);

        this.activity = activity;

        // -1 means nothing has been accepted yet, which leaves updateAgreement false and picks a
        // first-time file.
        int savedAgreementVersion = getAgreedVersion(activity);
        boolean updateAgreement = false;
        if (savedAgreementVersion != -1) {
            // Reads the same ServerVersion key and 1591736400 default as needsAgreement.
            int serverVersion = activity.getApplicationContext()
                    .getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE)
                    .getInt("ServerVersion", 1591736400);
            MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + serverVersion);
            // For example, a saved version of 100 and a server version of 200 make this an update.
            updateAgreement = serverVersion > savedAgreementVersion;
        }
        SharedPreferences prefs = activity.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
        // This also refreshes the in-memory advertisingAccepted, which both acceptance paths use
        // to keep an earlier advertising consent.
        advertisingAccepted = prefs.getBoolean("advertising", false);
        // First view without advertising gives mrgsgdpr.html, and first view with advertising
        // gives mrgsgdpr_advertising.html. An update without advertising, or one where advertising
        // was already accepted, gives mrgsgdpr_update.html. An update that still lacks advertising
        // consent gives mrgsgdpr_update_advertising.html.
        String agreementName = "mrgsgdpr.html";
        if (showAdvertisingAgreement) {
            if (updateAgreement) {
                if (advertisingAccepted) {
                    agreementName = "mrgsgdpr_update.html";
                } else {
                    agreementName = "mrgsgdpr_update_advertising.html";
                }
            } else {
                agreementName = "mrgsgdpr_advertising.html";
            }
        } else if (updateAgreement) {
            agreementName = "mrgsgdpr_update.html";
        }
        showAgreementAtActivity(activity, appId, agreementName);
    }

    public void setFirstStart(boolean firstStart) {
        MRGSLog.vp("GDPRVersionHandler setFirstStart: " + firstStart);

        this.firstStart = firstStart;
    }

    public void sendPendingStatistics() {
        // Events whose action is "mrgsgdpr" go through queueOrSend; every other stored event is
        // sent asynchronously.
        for (Event event : statistics.storage.loadEvents()) {
            if ("mrgsgdpr".equals(event.getAction())) {
                statistics.queueOrSend(event);
            } else {
                statistics.sendEventAsync(event);
            }
        }
    }

    public String getCountryCode() {
        // Uses the default locale's country rather than a network lookup, so the result can be
        // empty.
        return Locale.getDefault().getCountry();
    }

    public boolean isEUCountry(@Nullable String countryCode) {
        MRGSLog.vp("MRGSGDPR isEU: " + countryCode);
        // The set is rebuilt on each call, and matching is case-sensitive, so "DE" matches but
        // "de" does not.
        TreeSet<String> euCountries = new TreeSet<>(Arrays.asList(EU_COUNTRIES));
        return euCountries.contains(countryCode);
    }

    /**
     * @return true if agreement is outdated and needs to be accepted
     */
    public final boolean needsAgreement(@NonNull Context context) {
        // For example, a saved -1 against the default server value of 1591736400 gives true, while
        // a saved value equal to the server value gives false.
        int saved = getAgreedVersion(context);
        int loaded = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("ServerVersion", 1591736400);
        MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + loaded);
        return loaded > saved;
    }

    public void saveAgreedVersion(@NonNull Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
        PrefsStorage.PrefsEditor prefs = new PrefsStorage.PrefsEditor(preferences);
        // Checks for a first start before putInt, because after the write the old -1 could no
        // longer be seen.
        if (preferences.getInt("version", -1) == -1) {
            setFirstStart(true);
        }

        prefs.putInt("version", version);
        prefs.apply();
    }

    public void saveAdvertisingChoice(@NonNull Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
        PrefsStorage.PrefsEditor prefs = new PrefsStorage.PrefsEditor(preferences);
        prefs.putBoolean("advertising", value);
        prefs.apply();
    }

    @Override
    public int getAgreedVersion(@NonNull Context context) {
        // A null context counts as never accepted.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            return preferences.getInt("version", -1);
        } else {
            return -1;
        }
    }

    @Override
    public int getAgreementTime(@NonNull Context context) {
        // Gives 0 when no server time has been stored.
        int time = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("ServerTime", 0);
        MRGSLog.vp("GDPRVersionHandler loadAgreementTime: " + time);
        return time;
    }

    public void showAgreementDialog(@NonNull Activity activity, @NonNull String agreementFileName) {
        // A finishing activity cannot host the dialog, so that case is reported as an error.
        if(activity == null || activity.isFinishing()) {
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
            return;
        }

        try {
            // Results are posted to the main looper and come back into this instance through
            // userHasAcceptedGDPR or errorShowingAgreement.
            GDPRResultReceiver resultReceiver = new GDPRResultReceiver(new Handler(Looper.getMainLooper()));

            FragmentManager fragmentManager = activity.getFragmentManager();
            GdprDialogFragment dialog = new GdprDialogFragment();
            Bundle args = new Bundle();
            // Everything the dialog needs goes in its argument bundle, including the receiver as a
            // Parcelable; app_id is whatever appId was last stored.
            args.putString("app_id", this.appId);
            args.putString("GDPR_FILE", agreementFileName);
            if (localizationLanguage != null) {
                args.putString("LANGUAGE", localizationLanguage);
            }
            args.putInt("WEBVIEW_BACKGROUND", backgroundColor);
            args.putBoolean("external_links_in_web_view", useWebViewForExternalLinks);
            args.putParcelable("GDPR_RESULT_RECEIVER", resultReceiver);
            dialog.setArguments(args);
            dialog.show(fragmentManager, "MRGSGDPR");
            // The open-agreement statistic is sent only once show() has returned without throwing.
            statistics.sendOpenAgreement(this.appId);

        }catch (Throwable e){
            // Any failure while building or showing the dialog reaches the delegate as an error.
            MRGSLog.error("showAgreementFromFile can not read input stream");
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
        }
    }

    @Override
    public void checkIfUserGetsUnderGDPR(Activity activity, String appId, MRGSGDPRAsyncStatus status) {
        MRGServiceImpl.checkActivity(activity);
        // Without a status callback, nothing is fetched and no answer is given.
        if (status == null) {
            return;
        }

        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountryIfNeeded();
        // Unlike showAgreement, this check ignores onlyEU.
        countryCode = getCountryCode();

        // A locale country in the EU answers true at once, without a lookup.
        if (isEUCountry(countryCode)) {
            status.onAsyncStatus(true);
            return;
        }

        CountryLoader.fetchCountry(new Consumer<Country>() {
            @Override
            public void accept(Country country) {
                // When the lookup gives no country, the user is treated as being under GDPR.
                if (country != null && country.country != null) {
                    // The fetched country replaces the locale one, so later statistics use it.
                    countryCode = country.country;
                    status.onAsyncStatus(isEUCountry(countryCode));
                } else {
                    status.onAsyncStatus(true);
                }
            }
        });
    }

    @Override
    public void shouldShowGDPR(Activity activity, String appId, boolean saveUserLocation, MRGSGDPRAsyncStatus status) {
        if (status != null) {
            MRGServiceImpl.checkActivity(activity);

            ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountryIfNeeded();
            // Users whose version is already current get false without any country check.
            if (!needsAgreement(activity)) {
                status.onAsyncStatus(false);
                return;
            }

            // When location is not to be used, or the version is current for versionHandler, the
            // answer is true and the open statistic is sent at once.
            if (!saveUserLocation || isAgreementCurrent(activity)) {
                statistics.sendOpenAgreement(appId);
                status.onAsyncStatus(true);
                return;
            }

            // Otherwise the country decides, and the open statistic is sent only when the user is
            // under GDPR.
            checkIfUserGetsUnderGDPR(activity, appId, new MRGSGDPRAsyncStatus() {
                @Override
                public void onAsyncStatus(boolean isUnderGDPR) {
                    if (isUnderGDPR) {
                        // send only if we are getting an agreement
                        statistics.sendOpenAgreement(appId);
                    }
                    status.onAsyncStatus(isUnderGDPR);
                }
            });
        }
    }

    /**
     * Allows to open uri in a separated activity with own web view
     *
     * @param context  context
     * @param uri      uri to open
     * @param title    activity title
     */
    @Override
    public void openLinkInWebView(Context context, String uri, String title) {
        MRGSWebViewActivity.start(context, title, uri);
    }

    /**
     * Clears stored CCPA, COPPA and GDPR data
     */
    @Override
    public void resetModule(Context context) {
        {
            // Each module is cleared only when its singleton is the concrete implementation that
            // this code knows how to reset.
            MRGSCCPA instance = MRGSCCPA.getInstance();
            if (instance instanceof MRGSCCPAImpl) {
                ((MRGSCCPAImpl) instance).reset();
            }
        }

        {
            MRGSCOPPA instance = MRGSCOPPA.getInstance();
            if (instance instanceof CoppaImpl) {
                // The COPPA email storage preferences are cleared when that storage exists.
                EmailStorage storage = ((CoppaImpl) instance).storage;
                if (storage != null) {
                    storage.getPreferences().edit().clear().apply();
                }
            }
        }

        // The GDPR preferences are cleared only when a context is given, which removes the agreed
        // version, the advertising choice and the server values together.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * An inner class, so the results it receives are routed to the enclosing GDPR instance.
     */
    @SuppressLint("ParcelCreator")
    public final class GDPRResultReceiver extends ResultReceiver {

        public GDPRResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // RESULT_OK means acceptance; the advertising choice defaults to false when the bundle
            // or its key is missing.
            if (resultCode == Activity.RESULT_OK) {
                boolean hasAcceptedAdvertising = false;
                if (resultData != null) {
                    hasAcceptedAdvertising = resultData.getBoolean("ADVERTISING_ACCEPT_RESULT", false);
                }
                userHasAcceptedGDPR(hasAcceptedAdvertising);
            } else {
                // Every other result code, cancellation included, is treated as an error.
                errorShowingAgreement();
            }
        }
    }

}
