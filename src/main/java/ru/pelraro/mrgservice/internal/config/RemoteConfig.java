/*
 * Immutable snapshot of the remote SDK settings parsed from a JSON object, keeping the JSON text
 * in originalJson so RemoteConfigProvider can persist it and restore it later.
 */
package ru.pelraro.mrgservice.internal.config;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class RemoteConfig {
    @Nullable public final String bundleId;
    @Nullable public final String externId;

    public final int gdprDate;
    public final int gdprVersion;

    public final boolean shouldUseLocaleForMyGames;

    @Nullable public final String myTrackerApiKey;
    @Nullable public final String myTrackerProxyHost;

    public final int platformNum;
    @Nullable public final String platformTitle;
    public final boolean testProject;

    @Nullable public final ShowcaseConfig showcase;

    public final String originalJson;

    public RemoteConfig(JSONObject config) {
        // For a missing key, optString yields an empty string rather than null, so callers of
        // these string fields should test for emptiness.
        bundleId = config.optString("bundleId");
        externId = config.optString("externId");
        // Both gdpr fields fall back to the same fixed constant when the key is absent.
        gdprDate = config.optInt("gdprDate", 1591736400);
        gdprVersion = config.optInt("gdprVersion", 1591736400);
        // True only when mygamesLocale reads as the integer 1; a missing key gives 0 and so false.
        shouldUseLocaleForMyGames = config.optInt("mygamesLocale") == 1;
        myTrackerApiKey = config.optString("mytrackerSDK");
        myTrackerProxyHost = config.optString("mytrackerProxyHost");
        platformNum = config.optInt("platformNum");
        platformTitle = config.optString("platformTitle");
        // optBoolean gives true for boolean true or the string "true"; anything else, or a missing
        // key, gives false.
        testProject = config.optBoolean("testProject");
        JSONObject sub = config.optJSONObject("showcase");
        // Stays null when the key is absent or its value is not a JSON object.
        showcase = sub != null ? new ShowcaseConfig(sub) : null;
        // Holds the compact serialised form of the parsed object, which persistConfig encrypts and
        // writes.
        originalJson = config.toString();
    }

    /**
     * Prints every field, the tracker key and the full originalJson included.
     */
    @Override
    public String toString() {
        return "MRGSConfig{" +
                "bundleId='" +
                bundleId +
                '\'' +
                ", externId='" +
                externId +
                '\'' +
                ", gdprDate=" +
                gdprDate +
                ", gdprVersion=" +
                gdprVersion +
                ", shouldUseLocaleForMyGames=" +
                shouldUseLocaleForMyGames +
                ", myTrackerApiKey='" +
                myTrackerApiKey +
                '\'' +
                ", myTrackerProxyHost='" +
                myTrackerProxyHost +
                '\'' +
                ", platformNum=" +
                platformNum +
                ", platformTitle='" +
                platformTitle +
                '\'' +
                ", isTestProject=" +
                testProject +
                ", showcaseConfig=" +
                showcase +
                ", originalJson='" +
                originalJson +
                '\'' +
                '}';
    }
}
