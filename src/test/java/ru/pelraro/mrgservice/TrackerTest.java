/*
 * Tests MRGSTracker on the SDK started by AnalyticsSdk, with a logged-in user. Tracked events and
 * user profiles are buffered in EventBuffer by path, enriched with the user ID, SDK version and
 * device ID, and sent to the server. The server's TrackerHandler keeps each received event under a
 * key made from the app ID and the path. EventBuffer flushes once twenty events are pending or its
 * flush interval has passed since lastFlushTime. The tests set lastFlushTime to force a flush or
 * hold it back.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.TrackerHandler;
import ru.pelraro.mrgservice.tracker.EventBuffer;
import ru.pelraro.mrgservice.tracker.MRGSTracker;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;
import ru.pelraro.mrgservice.tracker.MRGSTrackerUserProfile;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * These are the keys under which TrackerHandler stores what it receives: the app ID followed
     * by the event path.
     */
    private static final String EVENTS = AnalyticsSdk.APP_ID + "/event/custom/test/";
    private static final String PROFILES = AnalyticsSdk.APP_ID + "/event/custom/profile/";

    @Before
    public void setUp() throws InterruptedException {
        AnalyticsSdk.start();
        MRGSUsers.getInstance().setUserId("tracked-user");
        // Clears the stored events so each test counts from zero. The user set just before lets
        // profiles through.
        TrackerHandler.EVENTS.clear();
    }

    private static int kept(String key) {
        List<JSONObject> events = TrackerHandler.EVENTS.get(key);
        // A key with no events yet counts as zero.
        return events == null ? 0 : events.size();
    }

    @Test
    public void trackEventAndProfileAreEnrichedAndSent() throws Exception {
        // A last flush at time 0 means the interval has passed, so the single event is sent at
        // once.
        EventBuffer.getInstance().lastFlushTime = 0;
        // This path has no slashes, while the other test writes /event/custom/test/, yet both land
        // under the same key.
        MRGSTrackerEvent event = new MRGSTrackerEvent("event/custom/test", "{\"customString_1\":\"sword\"}");
        MRGSTracker.trackEvent(event);
        AnalyticsSdk.await(() -> kept(EVENTS) == 1);
        JSONObject sent = TrackerHandler.EVENTS.get(EVENTS).get(0);
        assertEquals("sword", sent.getString("customString_1"));
        assertEquals("tracked-user", sent.getString("userId"));
        assertEquals("5.1.0:11350", sent.getString("mrgsSDKVersion"));
        assertTrue(sent.getString("deviceId").length() > 0);

        EventBuffer.getInstance().lastFlushTime = 0;
        MRGSTracker.trackUserProfile(new MRGSTrackerUserProfile("{\"profileString_1\":\"knight\"}"));
        AnalyticsSdk.await(() -> kept(PROFILES) == 1);
        assertEquals("tracked-user", TrackerHandler.EVENTS.get(PROFILES).get(0).getString("userId"));
    }

    @Test
    public void eventsWaitForTwentyOrForAMinute() throws Exception {
        EventBuffer buffer = EventBuffer.getInstance();
        // A flush marked as just now holds the events back, so the twenty go out together in
        // exactly one request.
        buffer.lastFlushTime = MRGSUtils.currentTimeSeconds();
        int from = ApiServer.requests().size();
        for (int i = 0; i < 20; i++) {
            MRGSTracker.trackEvent(new MRGSTrackerEvent("/event/custom/test/"));
        }
        AnalyticsSdk.await(() -> kept(EVENTS) == 20);
        int batches = 0;
        for (ApiServer.Request request : ApiServer.requests().subList(from, ApiServer.requests().size())) {
            batches += request.path.endsWith("/event/custom/test/") ? 1 : 0;
        }
        assertEquals(1, batches);

        // Moving the last flush one interval back sends the 21st event alone.
        buffer.lastFlushTime = MRGSUtils.currentTimeSeconds() - EventBuffer.FLUSH_INTERVAL_SECONDS;
        MRGSTracker.trackEvent(new MRGSTrackerEvent("/event/custom/test/"));
        AnalyticsSdk.await(() -> kept(EVENTS) == 21);
    }

    @Test
    public void aProfileWithoutAUserIsDropped() {
        // With no user logged in, the profile never reaches the pending list for its path.
        MRGSUsers.getInstance().logoutCurrentUser();
        MRGSTracker.trackUserProfile(new MRGSTrackerUserProfile("{\"profileString_1\":\"knight\"}"));
        List<MRGSTrackerEvent> pending = EventBuffer.getInstance().pendingEvents.get("/event/custom/profile/");
        assertTrue(pending == null || pending.isEmpty());
    }
}
