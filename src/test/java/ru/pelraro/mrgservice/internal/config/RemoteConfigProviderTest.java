package ru.pelraro.mrgservice.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.internal.ApiManager;
import ru.pelraro.mrgservice.internal.ApiManagerTest;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigProviderTest {

    @Test
    public void configFromTheServerIsParsedPersistedReadBackAndHandedToListeners() throws Exception {
        ApiManagerTest.newProcess();
        RemoteConfigProvider provider = new RemoteConfigProvider();
        // The config arrives later, as the polling below shows, so the list must be safe to write
        // from another thread.
        List<RemoteConfig> got = new CopyOnWriteArrayList<>();
        provider.addConfigListener(got::add);
        ApiManager.start("YOUR_MRGS_APP_ID", provider);
        provider.sendConfigRequest();
        // Waits at most 500 × 20 ms, about 10 s, and stops as soon as a config has arrived.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(1, got.size());
        assertEquals("/api/YOUR_MRGS_APP_ID/config", ApiServer.requests().get(0).path);
        RemoteConfig config = got.get(0);
        assertEquals("Android", config.platformTitle);
        assertEquals("tracker-api.example", config.myTrackerProxyHost);
        assertTrue(config.testProject);

        // the next start reads the kept config before any reply
        RemoteConfigProvider next = new RemoteConfigProvider();
        List<RemoteConfig> again = new CopyOnWriteArrayList<>();
        next.addConfigListener(again::add);
        // This is checked right after adding the listener, with no wait: the kept config is handed
        // over at registration.
        assertEquals(1, again.size());
        assertEquals(config.originalJson, again.get(0).originalJson);
    }
}
