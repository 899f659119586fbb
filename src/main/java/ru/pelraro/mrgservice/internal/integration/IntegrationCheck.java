/*
 * Collects integration state from across the SDK in one shared instance and turns it into a
 * pass/fail status and a text report. Other code writes the public flags, records problems through
 * addSdkProblem and stores server-side results in serverChecks. buildStatusReport walks the flags
 * in a fixed order and appends one recommendation per unmet condition. The status is PASSED only
 * when nothing was appended. createIntegrationCheckResult calls it once and places that text
 * between a section-by-section dump of the flags and config values and the toString output of the
 * two parameter objects it receives.
 */
package ru.pelraro.mrgservice.internal.integration;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSIntegrationCheckResult;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.identifier.DeviceIds;

public final class IntegrationCheck {

    /**
     * Volatile so that a non-null value read outside the lock in getInstance is a fully
     * constructed object.
     */
    public static volatile IntegrationCheck instance = null;
    /**
     * Entries have the form "sdkName: problemText". They are guarded by this object's monitor in
     * both addSdkProblem and buildStatusReport.
     */
    public final ArrayList<String> sdkProblems;

    /**
     * Creates the instance lazily. The second null check, made inside the class lock, stops two
     * racing threads from each creating one.
     */
    public static IntegrationCheck getInstance() {
        if (instance == null) {
            synchronized (IntegrationCheck.class)  {
                if (instance == null) {
                    instance = new IntegrationCheck();
                }
            }
        }
        return instance;
    }

    /**
     * buildStatusReport checks the first two flags before anything else and returns FAILED at once
     * if either is false.
     */
    public boolean mrgsStartedInitialization;
    public boolean mrgsInitialized;
    public boolean initializationCalledMoreThanOnce;

    public boolean onStartCalled;
    public boolean onStopCalled;
    public boolean myTrackerEnabled;
    public boolean myTrackerMetricsForwardingEnabled;
    public boolean trackRegistrationEventCalled;
    public boolean trackLoginEventCalled;
    public boolean userAuthorized;
    /**
     * Never printed in the report. It only controls whether buildStatusReport adds the
     * purchase-info recommendation.
     */
    public boolean purchaseInfoTracked;

    /**
     * Together these flags select one of three network outcomes: no request completed, only
     * ordinary requests completed, or the integration request completed, with or without success.
     */
    public boolean atLeastOneNetworkRequestCompleted;
    public boolean integrationCheckNetworkRequestCompleted;
    public boolean networkRequestCompletedSuccessfully;
    /**
     * Empty means no failure. Any non-empty text counts as a network error in both the report and
     * the recommendations.
     */
    public String networkFailureReason;

    public boolean allExternalSDKStarted;

    public boolean analyticsInitialized;
    public boolean analyticsEnabled;
    public boolean forwardPaymentsEnabled;
    public boolean forwardMetricsEnabled;
    public boolean analyticsStartWasCalled;

    /**
     * Stays null until server-side check results are stored. While null, the MRGSServerChecks
     * section is omitted and buildStatusReport adds the "Check integration request failed" line.
     */
    public IntegrationSettings serverChecks;

    public IntegrationCheck() {
        // External SDKs count as started until something clears this flag. An empty failure reason
        // means no network error.
        allExternalSDKStarted = true;
        networkFailureReason = "";
        sdkProblems = new ArrayList<>();
    }

    /**
     * Synchronized on this instance, the same lock buildStatusReport holds while listing problems,
     * so an add never overlaps that loop.
     */
    public synchronized void addSdkProblem(@NonNull String sdkName, @NonNull String problemText) {
        sdkProblems.add(sdkName + ": " + problemText);
    }

    /**
     * Builds the full human-readable report. The status and the recommendations come from one
     * buildStatusReport() call, taken before any text is assembled.
     */
    public MRGSIntegrationCheckResult createIntegrationCheckResult(@NonNull MRGServiceParams serviceParams,
                                                                   @NonNull MRGSExternalSDKParams externalSdkParams) {
        Pair<MRGSIntegrationCheckResult.Status, String> statusReportPair = buildStatusReport();

        StringBuilder report = new StringBuilder()
                .append("checkIntegration").append("\n")
                .append("---------------------------------------------------------------------------\n")
                .append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n")
                .append("---------------------------------------------------------------------------\n");

        report.append("MRGS integration check results: \n");
        {
            StringBuilder sb = new StringBuilder();
            sb.append("\nMRGService:");
            sb.append("\n\tversionName: 5.1.0");
            sb.append("\n\tversionCode: 11350");
            sb.append("\nBaseSettings:");
            {
                sb.append("\n\tappID: ").append(MRGSConfig.getInstance().getAppId());
                // Example: a 12-character secret abcdefghijkl prints as abcd...ijkl. A secret of 8
                // or fewer characters, or an empty one, prints whole.
                final String appSecret = MRGSConfig.getInstance().getAppSecret();
                // only the first and last four characters of a longer secret are shown
                final String value = (TextUtils.isEmpty(appSecret) || appSecret.length() <= 8)
                        ? appSecret
                        : new StringBuilder(appSecret.substring(0, 4))
                        .append("...")
                        .append(appSecret.substring(appSecret.length() - 4))
                        .toString();
                sb.append("\n\tappSecret: ").append(value);
            }
            sb.append("\n\tisTestDevice: ").append(MRGService.getInstance().isTestDevice());
            // When no advertising ID is available, the deviceID line is left out entirely.
            if (!TextUtils.isEmpty(MRGSDevice.getInstance().getAdvertisingId())) {
                sb.append("\n\tdeviceID: ").append(MRGSDevice.getInstance().getAdvertisingId());
            }

            sb.append("\nInitialisationProcess:");
            sb.append("\n\tmrgsStartedInitialization: ").append(mrgsStartedInitialization);
            sb.append("\n\tmrgsInitialized: ").append(mrgsInitialized);
            // Printed inverted so that true means the good case, like the lines around it.
            sb.append("\n\tinitializationMethodCalledOnlyOnce: ").append(!initializationCalledMoreThanOnce);
            sb.append("\n\tonStartCalled: ").append(onStartCalled);
            sb.append("\n\tonStopCalled: ").append(onStopCalled);
            sb.append("\n\tadvertisingIdentifierCollected: ").append(DeviceIds.hasAdvertisingId());
            sb.append("\n\tallExternalSDKStarted: ").append(allExternalSDKStarted);

            // A null or empty reason counts as no error.
            final boolean networkError = networkFailureReason != null && networkFailureReason.length() > 0;

            sb.append("\nNetwork:");
            // Example: if the success flag is true but the reason is "timeout", this line prints
            // false.
            sb.append("\n\tnetworkRequestCompletedSuccessfully: ").append(!networkError && networkRequestCompletedSuccessfully);
            sb.append("\n\tatLeastOneNetworkRequestCompleted: ").append(atLeastOneNetworkRequestCompleted);
            sb.append("\n\tintegrationCheckNetworkRequestCompleted: ").append(integrationCheckNetworkRequestCompleted);

            sb.append("\nMyTrackerSettings");
            sb.append("\n\tMyTrackerEnabled: ").append(myTrackerEnabled);
            sb.append("\n\tMyTrackerMetricsForwardingEnabled: ").append(myTrackerMetricsForwardingEnabled);
            sb.append("\n\ttrackRegistrationEventMethodCalled: ").append(trackRegistrationEventCalled);
            sb.append("\n\ttrackLoginEventMethodCalled: ").append(trackLoginEventCalled);

            sb.append("\nUsers:");
            sb.append("\n\tuserAuthorizationSuccessful: ").append(userAuthorized);

            // The whole server section appears only once results exist. Each line is true when the
            // matching problem flag is clear.
            if (serverChecks != null) {
                sb.append("\nMRGSServerChecks:");
                sb.append("\n\tMyTrackerAppIdIsValid: ").append(serverChecks != null && !serverChecks.hasInvalidMytrackerAppId);
                sb.append("\n\tMyTrackerAppIdIsAddedToMRGSConsole: ").append(serverChecks != null && !serverChecks.hasEmptyMytrackerAppId);
                sb.append("\n\tMRGSAppIdPlatformIsValid: ").append(serverChecks != null && !serverChecks.hasInvalidPlatform);
                sb.append("\n\tPaymentsSecretAreUpToDate: ").append(serverChecks != null && !serverChecks.hasEmptyPaymentsSecret);
                sb.append("\n\tNotificationsCertificateAreUpToDate: ").append(serverChecks != null && !serverChecks.hasEmptyNotificationsCertificate);
                sb.append("\n\tPaymentsSettingOnWebIsCorrect: ").append(serverChecks != null && serverChecks.invalidPaymentsSettings.length() == 0);
            }

            // These sections are fixed text; no state in this class changes them.
            sb.append("\nAdvertising: Disabled");
            sb.append("\nAuthentication: Disabled");

            // The detailed analytics flags are printed only when analytics is enabled; otherwise a
            // single Disabled line is printed.
            if (analyticsEnabled) {
                sb.append("\nAnalytics:");
                sb.append("\n\tinitialized: ").append(analyticsInitialized);
                sb.append("\n\tstartWasCalled: ").append(analyticsStartWasCalled);
                sb.append("\n\tforwardPaymentsEnabled: ").append(forwardPaymentsEnabled);
                sb.append("\n\tforwardMetricsEnabled: ").append(forwardMetricsEnabled);
            } else {
                sb.append("\nAnalytics: Disabled");
            }

            sb.append("\nBank: Disabled");
            sb.append("\nFirebase: Disabled");
            sb.append("\nGameCenter: Disabled");
            sb.append("\nPushNotification: Disabled");
            sb.append("\nRecSys: Disabled");
            sb.append("\nShowcase: Disabled");
            sb.append("\nSupport: Disabled");

            report.append(sb.toString());
        }
        // Every recommendation line ends in a newline, so the separator follows the
        // recommendations directly.
        report.append("\n").append("\n")
                .append("---------------------------------------------------------------------------\n")
                .append("MRGS integration recommendations:\n")
                .append(statusReportPair.second)
                .append("---------------------------------------------------------------------------\n").append("\n")
                .append("MRGS settings: \n").append("\t").append(serviceParams.toString()).append("\n").append("\n")
                .append("MRGS external SDK settings:\n").append("\t").append(externalSdkParams.toString()).append("\n")
                .append("---------------------------------------------------------------------------\n")
                .append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n")
                .append("---------------------------------------------------------------------------\n");

        // The status is the one derived inside buildStatusReport, so it agrees with the
        // recommendations text in the report.
        return new IntegrationCheckResult(statusReportPair.first, report.toString());
    }

    /**
     * Appends recommendations in a fixed order and derives the status from whether anything was
     * appended. The returned text also serves as the recommendations section of the full report.
     */
    public Pair<MRGSIntegrationCheckResult.Status, String> buildStatusReport() {

        StringBuilder sb = new StringBuilder();

        // Initialization problems return a single line and FAILED. No later check runs until both
        // flags are true.
        if (!mrgsStartedInitialization) {
            sb.append("MRGS was not initialized at all. You should call method MRGService.service() to start MRGS.\n");
            return new Pair<>(MRGSIntegrationCheckResult.Status.FAILED, sb.toString());
        } else if (!mrgsInitialized) {
            sb.append("MRGS initialization was not finished. Please, look for some exceptions in log.\n");
            return new Pair<>(MRGSIntegrationCheckResult.Status.FAILED, sb.toString());
        }

        // Being a test device alone is enough to make the status FAILED.
        if (MRGService.getInstance().isTestDevice()) {
            sb.append("Turn off testDevice setting in MRGService.xml or in mrgs initialization params.\n");
        }

        if (initializationCalledMoreThanOnce) {
            sb.append("Initialization method called more than once - you should call init method only once\n");
        }

        // Example: all three flags true with an empty reason appends nothing. With the success
        // flag false and an empty reason, the "Unknown reason" line is added instead.
        if (atLeastOneNetworkRequestCompleted) {
            if (integrationCheckNetworkRequestCompleted) {
                if (!networkRequestCompletedSuccessfully || !TextUtils.isEmpty(networkFailureReason)) {
                    sb.append("Failed to connect to MRGS server. ");
                    if (!TextUtils.isEmpty(networkFailureReason)) {
                       sb.append(String.format("Network failure reason: %s. Maybe you wrote wrong MRGS appId or signature?\n", networkFailureReason));
                    } else {
                        sb.append("Unknown reason. Please, contact us.\n");
                    }
                }
            } else {
                sb.append("No response-based network requests was completed to MRGS server. Just now we've added a special response-based request to server. Please, call this method later, to see, if networking is correct.\n");
            }
        } else {
            sb.append("No network requests was completed to MRGS server, please, call this method later, to see, if networking is correct.\n");
        }

        if (!userAuthorized) {
            sb.append("User was not authorized! You MUST to authorize user by calling MRGSUsers.setUserId(<USER_ID>);.\n");
        }

        if (!purchaseInfoTracked) {
            sb.append("If You are not using MRGS Billing API, please provide purchase info with method MRGSMetrics.addPurchase.\n");
        }

        if (!myTrackerEnabled) {
            sb.append("MyTracker is disabled. MyTracker is required to be integrated. So, either you forgot to set it up, or you are integrating it separately from MRGS.\n");
        }

        // Server results are consulted only when the integration request has completed and results
        // are stored. Otherwise the generic line below is added, so the status stays FAILED until
        // both hold.
        if (integrationCheckNetworkRequestCompleted && serverChecks != null) {

            if (serverChecks.hasInvalidMytrackerAppId) {
                sb.append("MyTracker secret is incorrect. ");
                sb.append("Please get valid appId from https://tracker.my.com. ");
                sb.append("Learn more: https://console.example/Doc/ru/track/mytracker/#mrgsmytracker\n");
            }
            // The invalid-appId line above is added regardless of MyTracker state. The
            // missing-appId line is added only when MyTracker is enabled.
            if (serverChecks.hasEmptyMytrackerAppId && myTrackerEnabled) {
                sb.append("MyTracker appId wasn't added to MRGS console. ");
                sb.append("Please get your appId from `tracker.my.com` and add it to `console.example` in integrations section in app editing window.\n");
            }

            if (serverChecks.hasInvalidPlatform) {
                sb.append("MRGS appId is incorrect. Maybe you took it from IOS application. Please get valid appId from https://console.example. Learn more: https://console.example/Doc/ru/install/\n");
            }

            if (serverChecks.hasEmptyPaymentsSecret) {
                sb.append("Payments validation key was not added to https://console.example. ");
                sb.append("We can't track payments without it. Please add a valid payments validation key in app settings at https://console.example. ");
                sb.append("Learn more: https://console.example/Doc/ru/payments/environment-setting/#android\n");
            }

            if (serverChecks.hasEmptyNotificationsCertificate) {
                sb.append("Push notifications server key was not added to https://console.example. ");
                sb.append("We can't send push notifications without it. Please add a valid push notifications server key in app settings at https://console.example. ");
                sb.append("Learn more: https://console.example/Doc/ru/notification/add-keys/#android\n");
            }

            if (!TextUtils.isEmpty(serverChecks.invalidPaymentsSettings)) {
                sb.append("Payments settings of application at console.example are incorrect: ").append(serverChecks.invalidPaymentsSettings).append("\n");
            }

            // This flag has no line in the report section; it shows up only here.
            if (serverChecks.hasInvalidMygamesClientId) {
                sb.append("MyGames client identifier is incorrect. ");
                sb.append("Please get valid one at console.example in app setting view in integrations section.\n");
            }

        } else {
            sb.append("Check integration request failed ")
              .append(". ")
              .append("Please check initialization params: MRGS APP_ID and MRGS SIGNATURE")
              .append("\n");
        }

        // Problems recorded by addSdkProblem are listed only when this flag is false. While it
        // stays true they appear nowhere in the output.
        if (!allExternalSDKStarted) {
            sb.append("Failed to start all external SDKs. Check linking of all external SDKs, which are enabled in MRGS settings.\n");
            // Read under the lock that addSdkProblem takes.
            synchronized (this) {
                if (!sdkProblems.isEmpty()) {
                    sb.append("SDKs problems:").append("\n");
                    for (final String problem : sdkProblems) {
                        sb.append("\t").append("- ").append(problem).append("\n");
                    }
                }
            }
        }

        // The status must be read before the default text below is appended. Otherwise the buffer
        // would never be empty and a clean run would report FAILED.
        final MRGSIntegrationCheckResult.Status status =
                sb.length() == 0
                        ? MRGSIntegrationCheckResult.Status.PASSED
                        : MRGSIntegrationCheckResult.Status.FAILED;
        if (sb.length() == 0) {
            sb.append("All checks have passed correctly.\n");
        }
        return new Pair<>(status, sb.toString());
    }
}
