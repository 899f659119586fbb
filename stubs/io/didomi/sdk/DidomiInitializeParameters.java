// Stand-in for the Didomi SDK's DidomiInitializeParameters (consent service, not rebuilt). Only
// the API key is read: the stand-in reaches no server and has no notice configuration.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
            String providerId, boolean disableDidomiRemoteConfig, String languageCode, String noticeId) {
        this.apiKey = apiKey;
    }
}
