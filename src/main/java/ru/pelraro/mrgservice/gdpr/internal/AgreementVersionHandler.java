/*
 * updateFromConfig writes the version and time from a RemoteConfig into private preferences.
 * loadAgreementVersion reads the version back, with a fixed default before any config has arrived.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.config.RemoteConfig;

/**
 * The server's agreement version and time, kept in "mrgsgdpr" and updated from the remote config.
 */
public final class AgreementVersionHandler {

    public final Context context;

    public AgreementVersionHandler(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
    }

    public int loadAgreementVersion() {
        // Until updateFromConfig has run, this fixed default is returned.
        int version = getPrefs().getInt("ServerVersion", 1591736400);
        MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + version);
        return version;
    }

    public void updateFromConfig(@NonNull RemoteConfig config) {
        MRGSLog.vp("GDPRVersionHandler updateFromConfig: " + config.gdprVersion + ", " + config.gdprDate);
        // Both keys go in one edit, so once it applies readers never see a new version with an old
        // time.
        getPrefs().edit()
                .putInt("ServerVersion", config.gdprVersion)
                .putInt("ServerTime", config.gdprDate)
                .apply();
    }
}
