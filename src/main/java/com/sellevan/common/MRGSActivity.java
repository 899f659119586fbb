/*
 * Gates MRGS service start on GDPR consent and exposes consent, CCPA and geo-IP state plus
 * statistics calls. onCreate registers this activity as delegate of the GDPR singleton, then asks
 * asynchronously whether the agreement must be shown. If it need not be, startWithGDPRAccepted
 * starts the service at once. If it must, startWithoutGDPRAccepted records a status without
 * consent, and a delegate acceptance callback starts the service later. Subclasses supply the IDs,
 * secret, platform and key used for the service start.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSGeoIpInfo;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

abstract public class MRGSActivity extends BaseActivity implements MRGSGDPR.MRGSGDPRDelegate
{
    private final String TAG = "MRGSActivity";

    /**
     * The singleton is set in onCreate; the CCPA and consent methods assume onCreate has already
     * run.
     */
    private MRGSGDPR mrgs_gdpr;
    /**
     * Together with m_GDPR_has_status this encodes three states. No status yet makes waitGDPR
     * true, accepted makes isGDPRAccepted true, and needs-agreement makes needShowGameGDPR true.
     */
    private boolean m_GDPR_accepted = false;
    private boolean m_GDPR_has_status = false;
    /**
     * Set by reportGameStarted and checked by startWithoutGDPRAccepted under m_gdpr_sync.
     */
    private boolean m_gameStarted = false;
    private boolean m_GDPR_wait_game_start = false; // запущено приложение. в гейм не добрались, но залогинились...
    private Object m_gdpr_sync = new Object();

    abstract public MRGSPlatform get_MRGS_platform();
    abstract public String get_MRGS_appId();
    abstract public String get_MRGS_appSecret();
    abstract public String get_MyTracker_appId();
    abstract public String get_AppsFlyer_devKey();
    /**
     * The value is passed both to onlyEU and to shouldShowGDPR in onCreate; subclasses may
     * override it to return false.
     */
    public boolean isGDPROnlyEU() { return true; }


    // реакция на события MRGSGDPRDelegate
    @Override
    public void userHasAcceptedGDPR(boolean hasAccepted) {
        Log.i(TAG, "userHasAcceptedGDPR");
        startWithGDPRAccepted(true);
    }

    @Override
    public void errorShowingAgreement() {
        // When the agreement cannot be shown, the activity closes instead of going on without
        // consent.
        finish();
    }

    @Override
    public void gameGDPRAccepted() {
        Log.i(TAG, "gameGDPRAccepted");
        // Unlike userHasAcceptedGDPR, this path goes through syncRunOnUiThread before starting the
        // service.
        syncRunOnUiThread(new Runnable() {
            public void run() {
                startWithGDPRAccepted(true);
            }
        });
    }

    @Override
    public void setGameGDPRSupported() {
        Log.i(TAG, "setGameGDPRSupported");
    }


    // выцепление статуса геогео информации, для получения статуса CCPA
    private String m_geo_ip_country = "";

    @Override
    public boolean needShowCCPA() {
        synchronized(m_gdpr_sync) {
            return mrgs_gdpr.shouldShowCCPAButton(this);
        }
    }

    @Override
    public boolean getCCPAStatus() {
        synchronized(m_gdpr_sync) {
            int result = mrgs_gdpr.getCurrentCCPAUserPreference(this);
            // Only USER_PREFERENCE_SHARE reads as true; any other preference reads as false.
            return result == MRGSCCPA.USER_PREFERENCE_SHARE;
        }
    }

    @Override
    public void setCCPAStatus(boolean accepted) {
        // true maps to sharing and false to not sharing.
        if (accepted)
            mrgs_gdpr.setUserChangedCCPAPreferences(this, MRGSCCPA.USER_PREFERENCE_SHARE);
        else
            mrgs_gdpr.setUserChangedCCPAPreferences(this, MRGSCCPA.USER_PREFERENCE_NOT_SHARING);
    }

    @Override
    public boolean geoIpInfo(final long asyncResolveDelegate) {
        // A cached country resolves the delegate at once. Otherwise resolution happens in the
        // lookup callback, and in both branches the method returns true.
        if (!m_geo_ip_country.isEmpty()) {
            asyncResolve(asyncResolveDelegate, m_geo_ip_country);
            return true;
        }
        else { // еще не запрашивался или запрос не выполнился
            BiConsumer<MRGSGeoIpInfo, MRGSError> oneOfResponses =
                new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
                    @Override
                    public void accept(MRGSGeoIpInfo geoIpInfo, MRGSError error) {
                        if (geoIpInfo != null) {
                            Log.d("MRGSDevice", "MRGSGeoIpInfo success: " + geoIpInfo);
                            m_geo_ip_country = geoIpInfo.getCountry();
                        } else {
                            Log.d("MRGSDevice", "MRGSGeoIpInfo failed: " + error);
                        }

                        // The delegate is resolved on failure too, with the cached country, which
                        // stays empty if no lookup has ever succeeded.
                        asyncResolve(asyncResolveDelegate, m_geo_ip_country);
                        return;
                    }
            };
            MRGSDevice.getInstance().getGeoIpInfo(oneOfResponses);
            return true;
        }
    }

    @Override
    public boolean
    waitGDPR() {
        synchronized(m_gdpr_sync) {
            // Stays true until either start method sets m_GDPR_has_status.
            return !m_GDPR_has_status;
        }
    }

    @Override
    public boolean
    isGDPRAccepted() {
        synchronized(m_gdpr_sync) {
            return m_GDPR_has_status && m_GDPR_accepted;
        }
    }

    @Override
    public boolean
    needShowGameGDPR() {
        synchronized(m_gdpr_sync) {
            // True after startWithoutGDPRAccepted and before any later acceptance.
            return m_GDPR_has_status && !m_GDPR_accepted;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {


        ensureLoadLibrary();

        boolean isGDPROnlyEU = isGDPROnlyEU();

        mrgs_gdpr = MRGSGDPR.getInstance();
        mrgs_gdpr.setDelegate(this);
        mrgs_gdpr.withAdvertising(false);
        mrgs_gdpr.onlyEU(isGDPROnlyEU);

        // Both flags start in the no-status state, so waitGDPR reports true until the async check
        // below answers.
        m_GDPR_has_status = false;
        m_GDPR_accepted = false;

        String app_id = get_MRGS_appId().toString();
        Log.i(TAG, "onCreate " + mrgs_gdpr.getAgreedVersion(this));

        super.onCreate(savedInstanceState);

		// начало показа US GDPR в вызывающей акивности, вне игры.
        mrgs_gdpr.shouldShowGDPR(this, app_id, isGDPROnlyEU, new MRGSGDPR.MRGSGDPRAsyncStatus()
        {
            @Override
            public void onAsyncStatus(boolean shouldShowAgreement)
            {
                Log.i("activity", "shouldShowGDPR: " + shouldShowAgreement);
                // No agreement is needed, so consent counts as given with byUser false, unlike the
                // two delegate acceptance paths, which pass true.
                if (!shouldShowAgreement) {
                    startWithGDPRAccepted(false);
                }
                else {
                    startWithoutGDPRAccepted();
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        Log.i(TAG, "MRGSActivity onStart");
        super.onStart();


        // This branch only logs; the service itself starts in startWithGDPRAccepted.
        if (m_GDPR_accepted)
        {
            Log.i(TAG, "MRGService onStart");
        }
        else
        {
            Log.i(TAG, "MRGService onStart skip");
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();

    }

    public void startWithGDPRAccepted(boolean byUser) {
        Log.i(TAG, "startWithGDPRAccepted");

        MRGServiceParams serviceParams = null;

        synchronized(m_gdpr_sync) {
            // The flags change before the service starts, so waitGDPR and isGDPRAccepted already
            // report acceptance while initialization runs.
            m_GDPR_has_status = true;
            m_GDPR_accepted = true;
        }

        // byUser is true when called from the delegate callbacks and false when called from
        // onCreate's check.
        mrgs_gdpr.setUserHasAcceptedAgreement(this, false, byUser, get_MRGS_appId().toString());


        // Service params carry the app ID, secret and platform. The external SDK params carry the
        // tracker app ID and the dev key, with metric forwarding switched on.
        serviceParams = MRGServiceParams.init(get_MRGS_appId(), get_MRGS_appSecret(), get_MRGS_platform());
        MRGSExternalSDKParams myTrackerSDKParams = MRGSExternalSDKParams.newInstance();
        myTrackerSDKParams.myTrackerParams = MRGSExternalSDKParams.MyTrackerParams.init(get_MyTracker_appId());

        MRGSExternalSDKParams.AppsFlyerParams appFlyerParams = MRGSExternalSDKParams.AppsFlyerParams.init(get_AppsFlyer_devKey());
        appFlyerParams.isForwardMetricsEnabled = true;
        myTrackerSDKParams.appsFlyerParams = appFlyerParams;

        MRGService.service(this, serviceParams, myTrackerSDKParams);
        Log.i(TAG, "MRGService initialized");
    }

    public void startWithoutGDPRAccepted() {
        Log.i(TAG, "startWithoutGDPRAccepted");
        synchronized(m_gdpr_sync) {
            m_GDPR_has_status = true; // need agreement
            // If the game has already started, no wait flag is set; otherwise reportGameStarted
            // clears it later.
            if (!m_gameStarted) {
                Log.i(TAG, "game not started, wait");
                m_GDPR_wait_game_start = true;
            }
        }
    }


    /**
     * Fills m_geo_ip_country without any delegate, so a later geoIpInfo call can answer from the
     * cache.
     */
    public void getGeoIpInfo() {
        BiConsumer<MRGSGeoIpInfo, MRGSError> oneOfResponses =
                new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
            @Override
            public void accept(MRGSGeoIpInfo geoIpInfo, MRGSError error) {
                if (geoIpInfo != null) {
                    Log.d("MRGSDevice", "MRGSGeoIpInfo success: " + geoIpInfo);
                    m_geo_ip_country = geoIpInfo.getCountry();
                } else {
                    Log.d("MRGSDevice", "MRGSGeoIpInfo failed: " + error);
                }
                return;
            }
        };
        MRGSDevice.getInstance().getGeoIpInfo(oneOfResponses);
    }

    @Override
    public void reportGameStarted() {
        synchronized(m_gdpr_sync) {
            // Clearing the wait flag is the only effect a pending agreement has at game start.
            m_gameStarted = true;
            if (m_GDPR_wait_game_start) {
                // todo: maybe need send to game start event ???
                m_GDPR_wait_game_start = false;
            }
        }
    }


    @Override
    public void addMetricMyStat(int a_id, int metric_id, int subMetric, int value) {
        try {
            // Errors from the metrics call are logged, not thrown.
            MRGSMetrics.addMetric(a_id, metric_id, subMetric, value);
            Log.d("mr", "id:" + a_id + " obj:"+value);
        } catch (Exception e) {
            Log.e("mr ", e.toString());
        }
    }

    @Override
    public void loginMyStatUser(String user_id, boolean registration) {
        try {
            // The user ID is set first; when registration is flagged, the registration event is
            // tracked before the login event.
            MRGSUsers.getInstance().setUserId(user_id);
            if (registration)
                MRGSMyTracker.getInstance().trackRegistrationEvent();
            MRGSMyTracker.getInstance().trackLoginEvent();
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    @Override
    public void flushMyStat() {
        try {
            MRGSMyTracker.getInstance().flush();
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }
}
