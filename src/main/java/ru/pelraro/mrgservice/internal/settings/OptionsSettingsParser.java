/*
 * Reads the Options element of MRGService.xml into an MRGServiceParams object. First the trimmed
 * text of each child element is collected in a map keyed by tag name. Then the known keys are
 * removed one by one to resolve the platform and to set the flags and strings, so anything left
 * over is reported as unknown. The app id, key and strict flag come from the constructor and are
 * combined with the file's values.
 */
package ru.pelraro.mrgservice.internal.settings;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;

/**
 * Parses parameters from the "Options" section of the MRGService.xml configuration.
 */
public final class OptionsSettingsParser extends MRGSConfig {

    /**
     * Passed unchanged to MRGServiceParams.init along with the resolved platform; the file does
     * not override it.
     */
    public final String appId;
    public final String appKey;
    /**
     * When true, a platform value that is missing or matches no MRGSPlatform aborts parsing
     * instead of falling back to the billing lookup.
     */
    public final boolean strictMode;

    public OptionsSettingsParser(String appId, String appKey, boolean strictMode) {
        this.appId = appId;
        this.appKey = appKey;
        this.strictMode = strictMode;
    }

    public final MRGServiceParams parseOptions(final XmlPullParser xpp) throws IOException, XmlPullParserException {
        final Map<String, String> optionParams = new HashMap<>();
        final String sectionName = "Options";
        xpp.require(XmlPullParser.START_TAG, null, sectionName);
        String text;
        // Ends at the first END_TAG met at this level, which is the Options end tag because each
        // child's end tag is consumed in the body.
        while (xpp.next() != XmlPullParser.END_TAG
            && !sectionName.equals(xpp.getName())
            && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                xpp.require(XmlPullParser.START_TAG, null, name);
                // A debug element containing true stores "true", while an empty element stores the
                // empty string. A nested element makes the END_TAG check below throw.
                if (xpp.next() == XmlPullParser.TEXT) {
                    text = xpp.getText();
                    xpp.nextTag();
                } else {
                    text = "";
                }
                xpp.require(XmlPullParser.END_TAG, null, name);
                optionParams.put(name, text.trim());
            }
        }
        xpp.require(XmlPullParser.END_TAG, null, sectionName);

        // read platform and billing
        MRGSPlatform platformType = null;
        final String platform = optionParams.remove("platform");
        // Matching against each platformName ignores case; an empty or absent value leaves
        // platformType null.
        if (!TextUtils.isEmpty(platform)) {
            for (MRGSPlatform value : MRGSPlatform.values()) {
                if (value.platformName.equalsIgnoreCase(platform)) {
                    platformType = value;
                    break;
                }
            }
        }

        if (platformType == null && strictMode) {
            throw new IllegalArgumentException("Couldn't read \"platform\": " + platform + " from \"Options\" section of MRGService.xml config");
        }

        // Fallback when platform did not resolve: billing is matched case-insensitively against
        // each billingName, and ANDROID is used if nothing matches. Billing is removed only on
        // this path, so when platform does resolve, a billing entry stays in the map and is
        // reported as unknown.
        if (platformType == null) {
            final String billingName = optionParams.remove("billing");
            platformType = MRGSPlatform.ANDROID;
            if (!TextUtils.isEmpty(billingName)) {
                for (MRGSPlatform mrgsPlatform : MRGSPlatform.values()) {
                    if (mrgsPlatform.billingName.equalsIgnoreCase(billingName)) {
                        platformType = mrgsPlatform;
                        break;
                    }
                }
            }
        }

        final MRGServiceParams params = MRGServiceParams.init(appId, appKey, platformType);
        // Each remove consumes its key, and false is passed to parseBoolean as the fallback for a
        // missing flag. A missing pushIcon, pushLargeIcon or utmSource is passed on as null.
        params.setDebuggable(parseBoolean(optionParams.remove("debug"), false));
        params.setTestDevice(parseBoolean(optionParams.remove("testDevice"), false));
        params.setCrashReportEnabled(parseBoolean(optionParams.remove("crashReports"), false));
        params.setPushIcon(optionParams.remove("pushIcon"));
        params.setPushIconLarge(optionParams.remove("pushLargeIcon"));
        params.setUseMyGamesBillingOnly(parseBoolean(optionParams.remove("useMyGamesBillingOnly"), false));
        params.setUtmSource(optionParams.remove("utmSource"));

        // unknown params
        if (!optionParams.isEmpty()) {
            final String errorString = "unknown \"Options\" params: " + optionParams.toString();
            IntegrationCheck.getInstance().addSdkProblem("MRGService.xml", errorString);
            MRGSLog.warning("MRGService.xml " + errorString);
        }

        return params;
    }
}
