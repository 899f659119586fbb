package ru.pelraro.mrgservice.analytics;

import android.content.Context;

import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

/**
 * The class for creating unique AppsFlyer deep link https://support.appsflyer.com/hc/en-us/articles/207032126-AppsFlyer-SDK-Deep-linking
 */
@SuppressWarnings("unused")
public final class MRGSAppsFlyerLinkGenerator {
    public final LinkGenerator linkGenerator;

    /**
     * Wraps an existing AppsFlyer generator; every setter below changes that shared generator and
     * returns this, so calls can be chained.
     */
    public MRGSAppsFlyerLinkGenerator(LinkGenerator linkGenerator) {
        this.linkGenerator = linkGenerator;
    }

    /**
     * try to generate link
     *
     * @return url or return null if something went wrong
     */
    public String generateLink() {
        // Builds the link locally without a network request; may return null.
        return linkGenerator.generateLink();
    }

    /**
     * try to generate link (launch request to AppsFlyer)
     * @param context - current Activity
     * @param responseListener - instance of ResponseListener
     *
     * @see ResponseListener
     */
    public void generateLink(Context context, ResponseListener responseListener) {
        // The listener is wrapped so callers depend only on the MRGS listener type, not on the
        // AppsFlyer one.
        linkGenerator.generateLink(context, new ResponseListenerWrapper(responseListener));
    }

    /**
     * create unique deep link
     * @param context - current Activity
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public static MRGSAppsFlyerLinkGenerator generateInviteUrl(Context context) {
        // Entry point for building an invite link; the generator comes from AppsFlyer's
        // ShareInviteHelper for the given context.
        return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
    }

    /**
     * add params to share url
     * @param key - parameter name
     * @param value - parameter value
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public MRGSAppsFlyerLinkGenerator addParameter(String key, String value){
        linkGenerator.addParameter(key, value);
        return this;
    }

    /**
     * add params to share url
     *
     * @param parameters - params in a Map
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public MRGSAppsFlyerLinkGenerator addParameters(Map<String, String> parameters){
        linkGenerator.addParameters(parameters);
        return this;
    }

    /**
     * BaseDeeplink is mainly used when user opened the app
     * before but forgot to come from a deep link.
     * @param deepLink - base for unique link
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setBaseDeeplink(String deepLink){
        linkGenerator.setBaseDeeplink(deepLink);
        return this;
    }

    /**
     * set a customized link. e.g.
     * <p>
     * AppsFlyerLib.getInstance().setAppInviteOneLink("bnc.lt/qV-Q");
     * <p>
     * AppsFlyerLib.getInstance().setAppInviteOneLink("mycompany.go2cloud.org/app1");
     * <p>
     * <p>
     * <a href=
    "https://support.appsflyer.com/hc/en-us/articles/360000640766-Custom-AppsFlyer-OneLink-domains">https://support.appsflyer.com/hc/en-us/articles/360000640766-Custom-AppsFlyer-OneLink-domains</a>
     * @param domain - host
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setBrandDomain(String domain){
        linkGenerator.setBrandDomain(domain);
        return this;
    }

    /**
     * set a CAMPAIGN to share url
     * @param campaign - name of campaign
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setCampaign(String campaign){
        linkGenerator.setCampaign(campaign);
        return this;
    }

    /**
     * set a your channel to share url
     * @param channel -  marketing channel value.
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setChannel(String channel){
        linkGenerator.setChannel(channel);
        return this;
    }

    /**
     * set a path on your domain
     *
     * @param deeplinkPath - e.g. "example.com/chen"
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setDeeplinkPath(String deeplinkPath){
        linkGenerator.setDeeplinkPath(deeplinkPath);
        return this;
    }

    /**
     * reference the ID of the customer user ID
     * @param customerId - id
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setReferrerCustomerId(String customerId){
        linkGenerator.setReferrerCustomerId(customerId);
        return this;
    }

    /**
     * reference the link of the inviting user's profile picture or avatar
     * @param imageURL - URL with image
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setReferrerImageURL(String imageURL){
        linkGenerator.setReferrerImageURL(imageURL);
        return this;
    }

    /**
     * reference name of the user initiating the invitation
     * @param referrerName - name
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setReferrerName(String referrerName){
        linkGenerator.setReferrerName(referrerName);
        return this;
    }

    /**
     * reference the ID of the user initiating the invitation
     * @param referrerID - id
     * @return instance of MRGSAppsFlyerLinkGenerator
     */
    public  MRGSAppsFlyerLinkGenerator setReferrerUID(String referrerID){
        linkGenerator.setReferrerUID(referrerID);
        return this;
    }

    /**
     * Listener to generate url
     */
    public interface ResponseListener {
        /**
         * OnResponse callback
         * @param url - result url
         */
        void onResponse(String url);

        /**
         *
         * @param error - error message
         */
        void onResponseError(String error);
    }

    /**
     * Forwards both AppsFlyer callbacks unchanged; a null listener fails only when a callback
     * arrives, not at construction.
     */
    private final static class ResponseListenerWrapper implements LinkGenerator.ResponseListener {

        private final MRGSAppsFlyerLinkGenerator.ResponseListener responseListener;

        public ResponseListenerWrapper(MRGSAppsFlyerLinkGenerator.ResponseListener responseListener) {
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(String url) {
            responseListener.onResponse(url);
        }

        @Override
        public void onResponseError(String error) {
            responseListener.onResponseError(error);
        }
    }
}
