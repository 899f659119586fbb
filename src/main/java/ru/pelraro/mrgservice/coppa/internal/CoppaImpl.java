/*
 * Decides whether the COPPA dialog has to be shown, and either shows it or reports why not.
 * showCoppaFlowIfNeed gathers the registered listener and the per-call callback into a
 * ResultHandler, then checks the activity and the credentials from setUp. It then walks stored
 * preference flags, agreement versions and, last of all, the device country to reach a yes/no
 * decision with a reason. A yes builds CoppaOptions from the parameters and adds
 * CoppaDialogFragment with the handler; a no sends the reason through the handler.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAParameters;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.coppa.internal.api.ApiClientProvider;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaDialogFragment;
import ru.pelraro.mrgservice.coppa.internal.ui.CoppaOptions;
import ru.pelraro.mrgservice.gdpr.internal.AgreementVersionHandler;
import ru.pelraro.mrgservice.gdpr.internal.CountryLoader;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class CoppaImpl extends MRGSCOPPA {

    // Compared with String.equals in CountryCheck, so letter case has to match the loaded country
    // code.
    public static final String[] COPPA_COUNTRIES = new String[]{
            "GB",
            "US"
    };

    public final CoppaParams parameters;
    public final ApiClientProvider api;

    // setup
    public String appId;
    public String appSecret;

    // Copied into each call's listener list when showCoppaFlowIfNeed starts, so replacing it later
    // does not affect a flow already running.
    public MRGSCOPPA.OnShowResultListener resultListener;

    public volatile EmailStorage storage;


    public CoppaImpl() {
        parameters = new CoppaParams();


        // The providers read appId and appSecret at each get, so the client uses what setUp stored
        // most recently, not the null values present at construction. The cast requires
        // MRGService's instance to be an MRGServiceImpl, or construction throws
        // ClassCastException.
        api = new ApiClientProvider(new ApiClientProvider.AppIdProvider() {
            @NonNull
            @Override
            public String get() {
                return appId;
            }
        }, new ApiClientProvider.AppSecretProvider() {
            @NonNull
            @Override
            public String get() {
                return appSecret;
            }
        }, ((MRGServiceImpl) MRGService.getInstance()).apiConfig);
    }

    @Override
    public final void setUp(@NonNull String gameId, @NonNull String gameSecretKey) {
        // Nothing is validated here; null or empty values are rejected only when
        // showCoppaFlowIfNeed reports error 3.
        appId = gameId;
        appSecret = gameSecretKey;
    }

    @Override
    public final void showCoppaFlowIfNeed(@NonNull Activity activity) {
        showCoppaFlowIfNeed(activity, null);
    }

    @Override
    public final void showCoppaFlowIfNeed(@NonNull final Activity activity,
                                          @Nullable final MRGSCOPPA.OnShowResultCallback callback) {
        // The listener list is fixed for this call: the global listener first, then the wrapped
        // callback. With neither, results are still sent, but nothing receives them.
        final List<OnShowResultListener> listeners = new ArrayList<>();

        OnShowResultListener resultListener = this.resultListener;
        if (resultListener != null) {
            listeners.add(resultListener);
        }

        if (callback != null) {
            listeners.add(new ShowResultForwarder(callback));
        }

        final ResultHandler resultHandler = new ResultHandler(listeners);

        if (activity == null) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: activity cannot be null");
            ResultHandler.sendError(resultHandler,
                    new MRGSError(1, "Activity is null"));
            return;
        }

        Context context = activity.getApplicationContext();

        // Locking on this instance makes storage initialisation run once even when several threads
        // start the flow together; init runs before EmailStorage is built.
        synchronized (this) {
            if (storage == null) {
                MRGServiceImpl.init(context);
                storage = new EmailStorage(context);
            }
        }

        // Checked only after storage setup, so a call with missing credentials still initialises
        // storage before it fails.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: appId and secret cannot be null or empty");
            ResultHandler.sendError(resultHandler,
                    new MRGSError(3, "AppId or AppSecret is not set"));
            return;
        }

        // Single sink for the decision: true shows the dialog, and false sends the reason as a
        // result. Each branch below ends here, either directly or through the country lookup's
        // callback.
        BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> resultConsumer = new BiConsumer<Boolean, MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(Boolean shouldShow, MRGSCOPPAShowResult.Reason result) {
                if (shouldShow) {
                    CoppaOptions.Builder builder = new CoppaOptions.Builder();

                    CoppaParams params = parameters;
                    builder.birthdayFile = params.getBirthdayFile();
                    builder.emailFile = params.getEmailFile();
                    builder.checkFile = params.getCheckFile();
                    builder.restrictFile = params.getRestrictFile();
                    builder.restrictEnabled = params.isRestrictEnabled();

                    // A null or empty path falls back to the bundled page under coppa/, so a
                    // caller can override one page and keep the others.
                    if (TextUtils.isEmpty(builder.birthdayFile)) {
                        builder.birthdayFile = "coppa/mrgscoppa_birthday.html";
                    }
                    if (TextUtils.isEmpty(builder.checkFile)) {
                        builder.checkFile = "coppa/mrgscoppa_check.html";
                    }
                    if (TextUtils.isEmpty(builder.emailFile)) {
                        builder.emailFile = "coppa/mrgscoppa_email.html";
                    }
                    if (TextUtils.isEmpty(builder.restrictFile)) {
                        builder.restrictFile = "coppa/mrgscoppa_restrict.html";
                    }

                    CoppaOptions options = new CoppaOptions(builder);

                    Bundle arguments = new Bundle();
                    arguments.putParcelable("coppa_options", options);
                    arguments.putParcelable("callback", resultHandler);
                    Fragment fragment = new CoppaDialogFragment();
                    fragment.setArguments(arguments);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where a plain commit would throw.
                    activity.getFragmentManager().beginTransaction().add(fragment, "MRGSCoppaDialog")
                            .commitAllowingStateLoss();
                } else {
                    ResultHandler.sendResult(resultHandler, result);
                }
            }
        };

        // Decision order: missing storage, then an earlier adult confirmation, then stored emails,
        // then an already processed email checked against agreement versions, then the accepted
        // agreement version, and finally the country.
        if (storage == null) {
            Log.d("MRGSCOPPA", " shouldShowCoppaInternal: WARNING!!! Storage is null");
            resultConsumer.accept(false, MRGSCOPPAShowResult.Reason.UNKNOWN);
        } else if (storage.getPreferences().getBoolean("was_accepted_adult_user", false)) {
            resultConsumer.accept(false, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
        } else {
            if (storage.getPreferences().getString("emails", null) != null) { // Stored emails exist
                resultConsumer.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
            } else {
                // Version reads use the handler's context, in the "mrgsgdpr" preferences under
                // "version", with -1 when none is stored.
                AgreementVersionHandler versionHandler = new AgreementVersionHandler(MRGService.getAppContext());
                if (storage.getPreferences().getBoolean("has_proceed_email", false)) {
                    // Example: applied 5 and loaded 6 gives 6 > 5, so the dialog is shown; loaded
                    // 5 gives NO_AGREEMENT_UPDATES. With nothing applied (-1), any loaded version
                    // of 0 or more shows it.
                    int appliedVersion = versionHandler.context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("version", -1);
                    int loadedVersion = versionHandler.loadAgreementVersion();
                    if (loadedVersion > appliedVersion) {
                        resultConsumer.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
                    } else {
                        resultConsumer.accept(false, MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);
                    }
                } else {
                    // Accepted agreement version is at or after this threshold
                    if (versionHandler.context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getInt("version", -1) >= 1591736400) {
                        resultConsumer.accept(false, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
                    } else {
                        // The decision is deferred to the country callback: CountryCheck yields a
                        // boolean, and ResultAdapter adds the reason before it reaches
                        // resultConsumer.
                        ResultAdapter adapter = new ResultAdapter(resultConsumer);
                        CountryLoader.fetchCountry(new CountryCheck(this, adapter));
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public final MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    @Override
    public final void setOnShowResultListener(@Nullable OnShowResultListener onShowResultListener) {
        resultListener = onShowResultListener;
    }
}
