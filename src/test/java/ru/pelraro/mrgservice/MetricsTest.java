/*
 * Tests how MRGSMetrics batches metrics and sends them to the server's /event/metrics/add/ path,
 * on the SDK started by AnalyticsSdk with AppsFlyer metric forwarding on. MetricsManager keeps
 * pending metrics in its storage preferences, counted under count. It sends them once five are
 * pending or its send interval has passed since lastSendTime, and the tests set lastSendTime to
 * force a send or hold it back. batches reads the bodies the server received from a given request
 * index on.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.metrics.MetricsManager;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Before
    public void setUp() throws Exception {
        AnalyticsSdk.start();
        // waits until earlier metrics have left, so each test sees only its own batches
        AnalyticsSdk.await(() -> MetricsManager.getInstance().storage.getPreferences().getInt("count", 0) == 0);
    }

    /** The metric batches the server got since the start of the test, one array each. */
    private static List<JSONArray> batches(int from) {
        List<JSONArray> batches = new ArrayList<>();
        List<ApiServer.Request> requests = ApiServer.requests();
        // Starting at from leaves out requests of earlier tests. Requests to any other path are
        // skipped.
        for (ApiServer.Request request : requests.subList(from, requests.size())) {
            if (request.path.endsWith("/event/metrics/add/")) {
                try {
                    batches.add(new JSONArray(request.body));
                } catch (JSONException e) {
                    // A body that is not a JSON array fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        return batches;
    }

    @Test
    public void addMetricReachesTheServerAndAppsFlyer() throws Exception {
        int from = ApiServer.requests().size();
        // A last send at time 0 means the interval has long passed, so the single metric is sent
        // at once.
        MetricsManager.getInstance().lastSendTime = 0;
        MRGSMetrics.addMetric(4242, 3, 2, 7);
        AnalyticsSdk.await(() -> batches(from).size() == 1);
        JSONObject metric = batches(from).get(0).getJSONObject(0);
        assertEquals(4242, metric.getInt("metricId"));
        assertEquals(3, metric.getInt("value"));
        assertEquals(2, metric.getInt("level"));
        assertEquals(7, metric.getInt("objectId"));
        assertTrue(metric.getString("deviceId").length() > 0);
        // Forwarding is on, so AppsFlyer also logs the metric ID as an event name.
        AnalyticsSdk.await(() -> AnalyticsSdk.appsFlyerLogged("sendTrackingWithEvent: 4242"));
    }

    @Test
    public void metricsWaitForFiveOrForFiveMinutes() throws Exception {
        MetricsManager manager = MetricsManager.getInstance();
        int from = ApiServer.requests().size();
        // A send marked as just now holds the metrics back until five are pending. The fifth
        // brings count back to 0 and makes one batch of 5.
        manager.lastSendTime = MRGSUtils.getCurrentTimeSeconds();
        for (int i = 0; i < 4; i++) {
            MRGSMetrics.addMetric(1, i, 0, 0);
        }
        AnalyticsSdk.await(() -> manager.storage.getPreferences().getInt("count", 0) == 4);
        MRGSMetrics.addMetric(1, 4, 0, 0);
        AnalyticsSdk.await(() -> manager.storage.getPreferences().getInt("count", 0) == 0);
        AnalyticsSdk.await(() -> batches(from).size() == 1);
        assertEquals(5, batches(from).get(0).length());

        // Moving the last send one full interval back makes the next metric go alone in a second
        // batch.
        manager.lastSendTime = MRGSUtils.getCurrentTimeSeconds() - MetricsManager.SEND_INTERVAL_SECONDS;
        MRGSMetrics.addMetric(2, 1, 0, 0);
        AnalyticsSdk.await(() -> batches(from).size() == 2);
        assertEquals(1, batches(from).get(1).length());
    }

    @Test
    public void aMetricSentWhileTheServerIsAwayIsSentLater() throws Exception {
        int from = ApiServer.requests().size();
        // With the server down, the count still drops to 0, so the metric leaves the metrics
        // storage. It still reaches the server once the server is back, so it must be kept
        // elsewhere in the SDK in the meantime.
        ApiServer.stop();
        MetricsManager.getInstance().lastSendTime = 0;
        MRGSMetrics.addMetric(77, 1, 0, 0);
        AnalyticsSdk.await(() -> MetricsManager.getInstance().storage.getPreferences().getInt("count", 0) == 0);
        Thread.sleep(1000);
        ApiServer.start();
        AnalyticsSdk.await(() -> batches(from).size() == 1);
        assertEquals(77, batches(from).get(0).getJSONObject(0).getInt("metricId"));
    }
}
