/*
 * Reads the ExternalSDK element of MRGService.xml into an MRGSExternalSDKParams object in two
 * passes. The first pass walks the element's children with the pull parser and stores each child's
 * trimmed attributes in a map keyed by the child's tag name. The second pass removes the known tag
 * names one at a time and builds the matching per-SDK params, leaving an SDK's field null when its
 * entry is missing or not enabled. Whatever stays in the map afterwards is reported as unknown.
 * The parser must sit on the ExternalSDK start tag on entry, and it is left on that element's end
 * tag.
 */
package ru.pelraro.mrgservice.internal.settings;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.Preconditions;

/**
 * Parses parameters from the "ExternalSDK" section of the MRGService.xml configuration.
 */
public final class ExternalSdkSettingsParser extends MRGSConfig {

    /**
     * Nothing is caught here, so any exception from the parser or from the checks below
     * propagates, and MrgServiceSettings.parseSettings then logs it and returns false.
     */
    public final MRGSExternalSDKParams parseExternalSdk(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        // Maps each SDK tag name to its attributes; a repeated tag name replaces the earlier
        // entry, so only the last occurrence of an SDK counts.
        final Map<String, Map<String, String>> externalSdkParams = new HashMap<>();
        final String sectionName = "ExternalSDK";
        xpp.require(XmlPullParser.START_TAG, null, sectionName);
        while (true) {
            // next() moves one event forward. The loop ends on the first END_TAG it meets, which
            // is the section's own end tag because each child's end tag is consumed inside the
            // body. It also stops on a tag named ExternalSDK or at end of document, while text and
            // whitespace events just fall through.
            if (xpp.next() == XmlPullParser.END_TAG || sectionName.equals(xpp.getName()) || xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                final String sdkName = xpp.getName();
                final Map<String, String> sdkParams = new HashMap<>();
                xpp.require(XmlPullParser.START_TAG, null, sdkName);
                final int attributeCount = xpp.getAttributeCount();
                for (int i = 0; i < attributeCount; ++i) {
                    final String name = xpp.getAttributeName(i);
                    final String value = xpp.getAttributeValue(i);
                    // Names and values are trimmed, so spaces around them never reach the lookups
                    // or the stored values.
                    sdkParams.put(name.trim(), value.trim());
                }
                // Each SDK element must be empty: nextTag has to land on its end tag, so nested
                // elements or non-whitespace text make the following require throw.
                xpp.nextTag();
                xpp.require(XmlPullParser.END_TAG, null, sdkName);
                externalSdkParams.put(sdkName, sdkParams);
            }
        }
        // Confirms that the loop stopped on the ExternalSDK end tag rather than at end of document
        // or on a start tag with the section name.
        xpp.require(XmlPullParser.END_TAG, null, sectionName);

        final MRGSExternalSDKParams params = MRGSExternalSDKParams.newInstance();
        // Amazon
        Map<String, String> paramsMap = externalSdkParams.remove("Amazon");
        params.amazonAuthParams = (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false))
            ? null
            : new MRGSExternalSDKParams.AmazonAuthParams();
        // AppsFlyer
        paramsMap = externalSdkParams.remove("AppsFlyer");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.appsFlyerParams = null;
        } else {
            final MRGSExternalSDKParams.AppsFlyerParams appsFlyerParams = MRGSExternalSDKParams.AppsFlyerParams.init(paramsMap.get("app_key"));
            appsFlyerParams.appInviteOneLink = paramsMap.get("appInviteOneLinkID");
            appsFlyerParams.isDebuggable = parseBoolean(paramsMap.get("debug"), false);
            appsFlyerParams.isForwardMetricsEnabled = parseBoolean(paramsMap.get("forwardMetrics"), false);
            // The XML flag is negative, so dontForwardReportedPayments="true" sets
            // isForwardPaymentsEnabled to false. When the flag is absent, forwarding is on.
            appsFlyerParams.isForwardPaymentsEnabled = !parseBoolean(paramsMap.get("dontForwardReportedPayments"), false);
            params.appsFlyerParams = appsFlyerParams;
        }
        // Facebook
        paramsMap = externalSdkParams.remove("Facebook");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.facebookParams = null;
        } else {
            final String appId = paramsMap.get("appId");
            // An enabled Facebook entry with a missing or empty appId goes to
            // Preconditions.checkNotEmpty with this message instead of producing params.
            Preconditions.checkNotEmpty(appId, "Facebook appId cannot be null or empty.");
            params.facebookParams = new MRGSExternalSDKParams.FacebookParams(appId);
        }
        // GameCenter
        paramsMap = externalSdkParams.remove("MRGSGameCenter");
        // Unlike the other SDKs, GameCenter has no enable flag: the element being present is
        // enough to create its params, with false passed as the fallback for testMode.
        if (paramsMap == null) {
            params.gameCenterParams = null;
        } else {
            final MRGSExternalSDKParams.GameCenterParams gameCenterParams = new MRGSExternalSDKParams.GameCenterParams();
            gameCenterParams.isTestMode = parseBoolean(paramsMap.get("testMode"), false);
            params.gameCenterParams = gameCenterParams;
        }
        // GooglePlayGames
        paramsMap = externalSdkParams.remove("GoogleGames");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.googlePlayGamesParams = null;
        } else {
            final String clientId = paramsMap.get("clientId");
            Preconditions.checkNotEmpty(clientId, "GooglePlayGames clientId cannot be null or empty");
            final MRGSExternalSDKParams.GooglePlayGamesParams googlePlayGamesParams = new MRGSExternalSDKParams.GooglePlayGamesParams(clientId);
            final MRGSExternalSDKParams.GooglePlayGamesParams.LoginType loginType = parseBoolean(paramsMap.get("clientId"), true)
                ? MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.TOKEN
                : MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.SERVER_AUTH_CODE;
            Preconditions.checkNotNull(googlePlayGamesParams.signInOptions, "LoginType cannot be null");
            googlePlayGamesParams.loginType = loginType;
            // onlySignIn set to true selects SIGN_IN; anything else, including a missing value,
            // selects GAMES_SIGN_IN.
            googlePlayGamesParams.signInOptions = parseBoolean(paramsMap.get("onlySignIn"), false)
                ? MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.SIGN_IN
                : MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.GAMES_SIGN_IN;
            params.googlePlayGamesParams = googlePlayGamesParams;
        }
        // MyGames
        paramsMap = externalSdkParams.remove("MyGames");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.myGamesAuthParams = null;
        } else {
            final String clientId = paramsMap.get("clientId");
            // As with Facebook, an enabled MyGames entry must carry a non-empty clientId before
            // its params are built.
            Preconditions.checkNotEmpty(clientId, "MyGames clientId cannot be null or empty.");
            final MRGSExternalSDKParams.MyGamesAuthParams myGamesAuthParams = new MRGSExternalSDKParams.MyGamesAuthParams(clientId);
            myGamesAuthParams.isVkPlayModeEnabled = parseBoolean(paramsMap.get("vkPlayModeEnabled"), false);
            params.myGamesAuthParams = myGamesAuthParams;
        }
        // MyTracker
        paramsMap = externalSdkParams.remove("MyTracker");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.myTrackerParams = null;
        } else {
            final MRGSExternalSDKParams.MyTrackerParams myTrackerParams = MRGSExternalSDKParams.MyTrackerParams.init(paramsMap.get("appId"));
            myTrackerParams.isDebuggable = parseBoolean(paramsMap.get("debug"), false);
            myTrackerParams.isTrackingLocationEnabled = parseBoolean(paramsMap.get("trackingLocationEnabled"), false);
            // Here forwardMetrics gets true as its fallback, whereas the AppsFlyer entry above
            // passes false for the same attribute.
            myTrackerParams.isForwardMetricsEnabled = parseBoolean(paramsMap.get("forwardMetrics"), true);
            params.myTrackerParams = myTrackerParams;
        }
        // Samsung billing
        paramsMap = externalSdkParams.remove("SamsungBilling");
        if (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false)) {
            params.samsungBillingParams = null;
        } else {
            final String mode = paramsMap.get("mode");
            // PRODUCTION is the default. The mode has to equal an OperationMode's modeName
            // exactly, case included, or PRODUCTION stays; a missing mode, an empty one or an
            // unmatched string all yield PRODUCTION.
            MRGSExternalSDKParams.SamsungBillingParams.OperationMode operationMode = MRGSExternalSDKParams.SamsungBillingParams.OperationMode.PRODUCTION;
            if (!TextUtils.isEmpty(mode)) {
                for (MRGSExternalSDKParams.SamsungBillingParams.OperationMode modeValue : MRGSExternalSDKParams.SamsungBillingParams.OperationMode.values()) {
                    if (modeValue.modeName.equals(mode)) {
                        operationMode = modeValue;
                        break;
                    }
                }
            }
            params.samsungBillingParams = new MRGSExternalSDKParams.SamsungBillingParams(operationMode);
        }
        // VK social network
        paramsMap = externalSdkParams.remove("VKontakte");
        params.vkontakteParams = (paramsMap == null || !parseBoolean(paramsMap.get("enable"), false))
            ? null
            : new MRGSExternalSDKParams.VKontakteParams();
        // unknown params
        if (!externalSdkParams.isEmpty()) {
            final String errorString = "unknown \"ExternalSDK\" params: " + externalSdkParams.toString();
            IntegrationCheck.getInstance().addSdkProblem("MRGService.xml", errorString);
            MRGSLog.warning("MRGService.xml " + errorString);
        }
        return params;
    }
}
