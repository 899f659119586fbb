/*
 * Ties the GDPR implementation into service startup, remote config updates and activity callbacks.
 * Initialization creates its own AgreementVersionHandler and flushes stored statistics, and config
 * changes are then forwarded to that handler. The first activity creation flushes pending
 * statistics again, every created activity triggers the CCPA country fetch, and every resume
 * clears the first-start flag.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.app.Activity;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.MRGSCCPAImpl;
import ru.pelraro.mrgservice.gdpr.MRGSGDPR;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.config.ConfigProvider;
import ru.pelraro.mrgservice.internal.config.RemoteConfig;

final class MRGSGDPRModule extends MRGSLifecycleModule implements ConfigProvider.ConfigListener {

    /**
     * Lets onActivityCreated tell the first activity apart from later ones.
     */
    public boolean lifecycleStarted = false;
    public AgreementVersionHandler versionHandler;

    public MRGSGDPRModule() {
    }

    @Override
    public boolean initialize(MRGService parent, MRGServiceParams params, MRGSExternalSDKParams externalParams) {
        versionHandler = new AgreementVersionHandler(MRGService.getAppContext());
        ((MRGSGDPRImpl) MRGSGDPR.getInstance()).sendPendingStatistics();
        return true;
    }

    @Override
    public String getName() {
        return MRGSModules.GDPR.moduleName;
    }

    @Override
    public String getVersion() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("5.1.0").append(":").append(String.valueOf(11350));
        return buffer.toString();
    }

    @Override
    public void onConfigChanged(RemoteConfig config) {
        // Until initialize has run, versionHandler is null and config updates are ignored.
        if (versionHandler != null) {
            versionHandler.updateFromConfig(config);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // first activity
        if (!lifecycleStarted) {
            // Set before flushing so that later activities do not flush again.
            lifecycleStarted = true;
            ((MRGSGDPRImpl) MRGSGDPR.getInstance()).sendPendingStatistics();
        }

        ((MRGSCCPAImpl) MRGSCCPA.getInstance(activity)).fetchCountryIfNeeded();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any resume ends the first-start state set by saveAgreedVersion.
        MRGSLog.vp("GDPRVersionHandler reset first run");

        ((MRGSGDPRImpl) MRGSGDPR.getInstance()).setFirstStart(false);
    }

}
