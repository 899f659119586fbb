/*
 * Loads MRGService.xml, either from the app's assets or from any stream, into two public fields of
 * one shared instance, and can persist the Options part to shared preferences. parseSettings
 * expects a root MRGService element whose first child is Options and whose next child is
 * ExternalSDK, and it hands one parser first to OptionsSettingsParser and then to
 * ExternalSdkSettingsParser. saveSettings reads serviceParams and does nothing while that field is
 * null.
 */
package ru.pelraro.mrgservice.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGServiceParams;

/**
 * Manage MRGService settings from the MRGService.xml file.
 */
public final class MrgServiceSettings {

    /**
     * Shared instance whose public fields parseSettings overwrites in place, with no
     * synchronization.
     */
    public static final MrgServiceSettings instance = new MrgServiceSettings();

    public MRGSExternalSDKParams externalSdkParams;  // parameters from "ExternalSDK" section
    public MRGServiceParams serviceParams;           // parameters from "Options" section

    public final boolean parseSettings(final InputStream in, final String appId, final String appSecret, final boolean strictMode)
        throws XmlPullParserException, IOException {

        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new InputStreamReader(in));

        // From here on, failures are caught, logged and turned into a false result. If parsing
        // fails inside ExternalSDK, serviceParams has already been replaced while
        // externalSdkParams keeps its earlier value.
        try {
            final String rootTag = "MRGService";
            xpp.nextTag();
            xpp.require(XmlPullParser.START_TAG, null, rootTag);
            // Steps into the first child, which must be Options; sections are not looked up by
            // name, so their order in the file matters.
            xpp.nextTag();

            // read "Options" section
            final OptionsSettingsParser optionsSettingsParser = new OptionsSettingsParser(appId, appSecret, strictMode);
            serviceParams = optionsSettingsParser.parseOptions(xpp);
            // Moves from the Options end tag to the next start tag, which must be ExternalSDK.
            xpp.nextTag();

            // read "ExternalSDK" section
            final ExternalSdkSettingsParser externalSdkSettingsParser = new ExternalSdkSettingsParser();
            externalSdkParams = externalSdkSettingsParser.parseExternalSdk(xpp);
        } catch (Exception e) {
            MRGSLog.error(e);
            return false;
        } finally {
            // The stream is closed on both success and failure, so callers must not rely on
            // reading it again.
            in.close();
        }

        return true;
    }

    /**
     * Read settings from the MRGService.xml file.
     */
    public final boolean loadFromAssets(final Context context, final String appId, final String appSecret, final boolean strictMode) {
        try {
            final InputStream inputStream = context.getAssets().open("MRGService.xml");
            return parseSettings(inputStream, appId, appSecret, strictMode);
        } catch (IOException e) {
            // A missing asset shows up here as an IOException and is logged only at debug level;
            // any other error is logged at error level. Both paths return false.
            MRGSLog.d("c" + " couldn't check the MRGService.xml - " + e.getMessage());
        } catch (Throwable e) {
            MRGSLog.error("c" + " MRGService.xml other error - " + e.getMessage());
        }
        return false;
    }

    public final void saveSettings(final Context context) {
        if (serviceParams == null) {
            return;
        }
        try {
            final String key = com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.j_3);
            // Only serviceParams is serialized to JSON and stored; externalSdkParams is never
            // persisted.
            final byte[] inBuffer = serviceParams.toJson().toString().getBytes();
            final byte[] outBuffer = MRGSUtils.encrypt(inBuffer, key.getBytes());
            // Encrypted bytes are stored as Base64 text because preferences hold strings;
            // Base64.DEFAULT inserts line breaks into the output.
            final String settings = Base64.encodeToString(outBuffer, Base64.DEFAULT);

            final SharedPreferences.Editor prefs = context.getSharedPreferences("MRGService", Context.MODE_PRIVATE).edit();
            // apply() writes asynchronously, so the value may not yet be on disk when this method
            // returns.
            prefs.putString("service_params", settings).apply();
        } catch (JSONException e) {
            MRGSLog.d("MRGService#saveSettings: " + e);
        }
    }
}
