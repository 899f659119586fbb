/*
 * Tests that a user id given to MRGSUsers is stored, is read back by a new MRGSUsersImpl, queues a
 * userLogin transfer and becomes MyTracker's custom user id, and that MRGSMyTracker forwards
 * events only once a user is known and the delegate has started. setUp starts AnalyticsSdk, waits
 * until MyTrackerDelegate has put a MyTrackerImpl behind it, then empties MyTracker's recorded
 * events and flushed lists, so each test sees only the calls it makes itself. Outgoing traffic is
 * checked either on ApiServer's recorded requests or in MRGSTransferManager's buffer and queue.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.tracker.MyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.MRGSUsersImpl;
import ru.pelraro.mrgservice.internal.my.tracker.MyTrackerDelegate;
import ru.pelraro.mrgservice.internal.my.tracker.MyTrackerImpl;

@RunWith(RobolectricTestRunner.class)
public class UsersMyTrackerTest {

    @Before
    public void setUp() throws Exception {
        AnalyticsSdk.start();
        // The delegate's inner object changes class once the start completes, so the wait compares
        // its simple class name; tests run before that would see their tracker calls only logged,
        // as the last test shows for an unstarted delegate.
        AnalyticsSdk.await(() -> ((MyTrackerDelegate) MRGSMyTracker.getInstance()).delegate.getClass().getSimpleName().equals("MyTrackerImpl"));
        MyTracker.events.clear();
        MyTracker.flushed.clear();
    }

    /**
     * Counts a login as queued when a transfer.php request with action=userLogin carrying the id
     * reached the server, or while the id is still waiting in the transfer manager, so a poll
     * passes whether or not the send has happened yet.
     */
    private static boolean loginQueued(String userId) {
        for (ApiServer.Request request : ApiServer.requests()) {
            if (request.path.endsWith("/transfer.php") && request.query.contains("action=userLogin") && request.body.contains(userId)) {
                return true;
            }
        }
        // Both collections are joined through their string forms and searched for the id as plain
        // text.
        return (MRGSTransferManager.sendingBuffer + " " + MRGSTransferManager.sendingQueue).contains(userId);
    }

    @Test
    public void setUserIdStoresTheUserQueuesTheLoginAndTellsMyTracker() throws Exception {
        MRGSUsers.getInstance().setUserId("user-1");
        assertEquals("user-1", MRGSUsers.getInstance().getCurrentUserId());
        // a restart reads the stored user
        MRGSUsersImpl restarted = new MRGSUsersImpl();
        assertEquals("user-1", restarted.getCurrentUserId());
        MRGSMap user = restarted.loadUserInfo().get();
        // Both timestamps must already be stored for the user after the first setUserId.
        assertNotNull(user.get("loginTime"));
        assertNotNull(user.get("registerTime"));
        assertEquals("user-1", MyTracker.getTrackerParams().getCustomUserId());
        // The login transfer is sent from a background loop, so it is polled for rather than
        // asserted at once.
        AnalyticsSdk.await(() -> loginQueued("user-1"));
    }

    @Test
    public void anEmailGivenBeforeLoginIsSentAfterItWithThatUsersId() throws Exception {
        // Logging out first makes the email arrive while no user is current; the check then needs
        // the later email/add request to carry player-A's id and to have been answered with 200.
        MRGSUsers.getInstance().logoutCurrentUser();
        MRGSUsers.getInstance().setEmail("parent@example.com");
        MRGSUsers.getInstance().setUserId("player-A");
        AnalyticsSdk.await(() -> ApiServer.requests().stream().anyMatch(r -> r.path.endsWith("/email/add/")
                && r.reply != null && r.reply.code == 200 && r.body.contains("\"userId\":\"player-A\"") && r.body.contains("parent@example.com")));
    }

    @Test
    public void loginAndRegistrationReachMyTrackerWithTheUser() throws Exception {
        MRGSUsers.getInstance().setUserId("user-2");
        MRGSMyTracker.getInstance().trackRegistrationEvent();
        MRGSMyTracker.getInstance().trackLoginEvent();
        MRGSMyTracker.getInstance().trackEvent("level_up", null);
        MRGSMyTracker.getInstance().trackPurchaseEvent("{\"productId\":\"gem\"}", "{\"orderId\":\"o1\"}", "signature");
        MRGSMyTracker.getInstance().flush();
        // After flush nothing is left pending: every tracked call has moved into the flushed list.
        assertTrue(MyTracker.events.isEmpty());
        // authorizeUser entries are removed so that the comparison covers only the tracked calls;
        // one registration call shows up as two entries, registration and registerUser, and every
        // entry carries user-2.
        MyTracker.flushed.removeIf(event -> event.name.equals("authorizeUser"));
        assertEquals("[registration(user-2, null), registerUser(user-2, null), login(user-2, null), level_up(user-2, null),"
                + " purchase(user-2, null)]", MyTracker.flushed.toString());
    }

    @Test
    public void withoutAUserLoginAndRegistrationAreDropped() {
        // With the custom user id cleared no user is known, so neither call records anything in
        // either list.
        MyTracker.getTrackerParams().setCustomUserId(null);
        MRGSMyTracker.getInstance().trackRegistrationEvent();
        MRGSMyTracker.getInstance().trackLoginEvent();
        assertTrue(MyTracker.events.isEmpty() && MyTracker.flushed.isEmpty());
    }

    @Test
    public void theListenerIsClearedByNullAfterTheStart() {
        MRGSMyTracker.getInstance().setMyTrackerListener(tracker -> { });
        MRGSMyTracker.getInstance().setMyTrackerListener(null);
        // The casts reach through the delegate to MyTrackerImpl's listener field, which a null
        // must clear after a non-null one was set.
        assertNull(((MyTrackerImpl) ((MyTrackerDelegate) MRGSMyTracker.getInstance()).delegate).myTrackerListener);
    }

    @Test
    public void theRemoteConfigSetsMyTrackersProxyHost() throws Exception {
        // The proxy host comes from the remote config fetched after the start, so it is polled
        // for.
        AnalyticsSdk.await(() -> "tracker-api.example".equals(MyTracker.getTrackerConfig().proxyHost));
    }

    @Test
    public void beforeTheStartCallsOnlyLog() {
        // A delegate built here has never been started, so its calls leave both of MyTracker's
        // lists empty.
        MyTrackerDelegate notStarted = new MyTrackerDelegate();
        notStarted.trackLoginEvent();
        notStarted.trackEvent("level_up", null);
        notStarted.flush();
        assertTrue(MyTracker.events.isEmpty() && MyTracker.flushed.isEmpty());
    }
}
