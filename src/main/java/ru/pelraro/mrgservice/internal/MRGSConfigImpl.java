package ru.pelraro.mrgservice.internal;

import java.util.UUID;

import ru.pelraro.mrgservice.MRGSConfig;

/**
 * The one MRGSConfig: filled when the SDK starts, and it keeps the session id sent with each
 * request. A session ends after SESSION_TIMEOUT_MS without a refresh.
 */
public final class MRGSConfigImpl extends MRGSConfig {
    public static final MRGSConfigImpl INSTANCE = new MRGSConfigImpl();
    public static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    public volatile String appId;
    public volatile String appSecret;
    public volatile String appVersion;
    public volatile String appBuild;
    public volatile String appName;
    public volatile String sessionId = UUID.randomUUID().toString();
    public long lastRefresh = System.currentTimeMillis();

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppBuild() {
        return appBuild;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * Keeps the session while refreshes keep coming; starts a new one after a long pause.
     */
    public synchronized void refreshSession() {
        long now = System.currentTimeMillis();
        if (now - lastRefresh > SESSION_TIMEOUT_MS) {
            sessionId = UUID.randomUUID().toString();
        }
        lastRefresh = now;
    }
}
