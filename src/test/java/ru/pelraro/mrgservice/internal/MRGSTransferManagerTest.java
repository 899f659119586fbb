/*
 * Tests MRGSTransferManager's queue of MRGSMap items sent to /pub/transfer.php: common fields
 * added to every item, addMetric items merged into one multimetrics request, the queue written to
 * sendBuf.buf when an activity stops and sent after a restart except NOT_STORE items, and a
 * refused item sent once more with the previous attempt's id unless DONT_RESEND is set. An item is
 * a map with a GET map of query fields, an optional POST map and optional SENDING_PARAMS flags.
 * start caches an advertising id, starts the SDK on the given context and registers a userLogin
 * listener that records replies. sent polls ApiServer until enough transfer requests arrived.
 */
package ru.pelraro.mrgservice.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGServiceTest;
import ru.pelraro.mrgservice.internal.identifier.advertising.GoogleAdvertisingProvider;

@RunWith(RobolectricTestRunner.class)
public class MRGSTransferManagerTest {
    private final List<String> replies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        MRGServiceTest.newProcess();
    }

    /** A new start on this app with an advertising id at hand, so the loop sends at once. */
    private void start(Object context) {
        ((GoogleAdvertisingProvider) GoogleAdvertisingProvider.getInstance()).cachedInfo =
                new GoogleAdvertisingProvider.GoogleAdvertisingInfo(new AdvertisingIdClient.Info("adv-1", false));
        // The listener is registered after the start, so newProcess and start must come first.
        MRGServiceTest.start(context);
        MRGServiceImpl.registerActionListener("userLogin", new MRGSTransferManager.ResultListener() {
            @Override
            public void onSuccess(String response, MRGSMap params) {
                replies.add(response);
            }

            @Override
            public void onFailure(MRGSMap item, String response, MRGSMap params) {
                replies.add("failed " + response);
            }
        });
    }

    private static MRGSMap item(String action, String flag) {
        MRGSMap get = new MRGSMap("action", action);
        MRGSMap item = new MRGSMap("GET", get);
        if (flag != null) {
            // Each flag is stored as true under SENDING_PARAMS.
            item.put("SENDING_PARAMS", new MRGSMap(flag, true));
        }
        return item;
    }

    /** The transfer queue's requests the server got, once it got count of them. */
    private static List<ApiServer.Request> sent(int count) throws InterruptedException {
        List<ApiServer.Request> sent = new ArrayList<>();
        // The i == 0 test makes even a count of 0 wait once and collect; after at most 1000 rounds
        // of 20 ms the list is returned as it is, and callers assert its size.
        for (int i = 0; i < 1000 && (i == 0 || sent.size() < count); i++) {
            Thread.sleep(20);
            sent.clear();
            for (ApiServer.Request request : ApiServer.requests()) {
                if (request.path.equals("/pub/transfer.php")) {
                    sent.add(request);
                }
            }
        }
        return sent;
    }

    private static Map<String, String> get(ApiServer.Request request) {
        return ApiServer.parseForm(request.query);
    }

    private static JSONObject post(ApiServer.Request request) throws Exception {
        // Only the text from the first opening brace to the last closing one is parsed as JSON,
        // dropping whatever surrounds it in the body.
        return new JSONObject(request.body.substring(request.body.indexOf('{'), request.body.lastIndexOf('}') + 1));
    }

    @Test
    public void itemsReachTheServerWithTheCommonFieldsAndMetricsGoInOneBatch() throws Exception {
        start(RuntimeEnvironment.getApplication());
        MRGSMap login = item("userLogin", null);
        MRGSMap user = new MRGSMap("userId", "u1");
        // The name is written with Unicode escapes to check that non-ASCII text survives the POST
        // encoding.
        user.put("name", "\u0418\u0432\u0430\u043d");
        login.put("POST", new MRGSMap("user", user));
        MRGSTransferManager.enqueueRequest(login);
        for (int i = 0; i < 5; i++) {
            MRGSMap metric = item("addMetric", null);
            ((MRGSMap) metric.get("GET")).put("metricId", i);
            MRGSTransferManager.enqueueRequest(metric);
        }

        List<ApiServer.Request> sent = sent(2);
        assertEquals(2, sent.size());
        // The login and the metric batch can arrive in either order, so the login is picked out by
        // its action.
        ApiServer.Request first = get(sent.get(0)).get("action").equals("userLogin") ? sent.get(0) : sent.get(1);
        Map<String, String> get = get(first);
        assertEquals(MRGServiceTest.APP_ID, get.get("appId"));
        assertEquals(MRGSConfigImpl.INSTANCE.sessionId, get.get("sessionId"));
        assertEquals("Android", get.get("platform"));
        assertNotNull(get.get("deviceName"));
        JSONObject post = post(first);
        // openUDID carries the advertising id cached by start.
        assertEquals("adv-1", post.getString("openUDID"));
        assertEquals("u1", post.getJSONObject("user").getString("userId"));
        assertEquals("\u0418\u0432\u0430\u043d", post.getJSONObject("user").getString("name"));

        ApiServer.Request batch = sent.get(0) == first ? sent.get(1) : sent.get(0);
        // All five metric items arrive as one request flagged multimetrics=1 with five entries.
        assertEquals("1", get(batch).get("multimetrics"));
        assertEquals(5, post(batch).getJSONArray("metrics").length());
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The login's reply reaches the registered listener, and its status field is 0.
        assertEquals(0, new JSONObject(replies.get(0)).getInt("status"));
    }

    @Test
    public void theQueueIsKeptOnDiskAndSentAfterARestartExceptNotStoreItems() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the items stay in the sending buffer, which the loop below waits
        // to fill with two.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        start(activity.get());
        MRGSTransferManager.enqueueRequest(item("userLogin", null));
        MRGSTransferManager.enqueueRequest(item("notStored", "NOT_STORE"));
        for (int i = 0; i < 500 && MRGSTransferManager.sendingBuffer.size() < 2; i++) {
            Thread.sleep(20);
        }
        // Pausing and stopping the activity writes the buffer to sendBuf.buf; the loop waits until
        // that file can be read.
        activity.pause().stop();
        String path = SdkFiles.folder() + "sendBuf.buf";
        for (int i = 0; i < 500 && SdkFiles.read(path) == null; i++) {
            Thread.sleep(20);
        }

        // After the restart with the network back, only the login arrives, and a second count
        // after 500 ms confirms that no second request, NOT_STORE item included, followed.
        MRGServiceTest.newProcess();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        start(RuntimeEnvironment.getApplication());
        List<ApiServer.Request> sent = sent(1);
        Thread.sleep(500);
        assertEquals(1, sent(1).size());
        assertEquals("userLogin", get(sent.get(0)).get("action"));
    }

    @Test
    public void aFailedItemIsSentAgainWithThePreviousIdUnlessDontResend() throws Exception {
        start(RuntimeEnvironment.getApplication());
        // without an action the server refuses the item
        MRGSTransferManager.enqueueRequest(new MRGSMap("GET", new MRGSMap("n", "again")));
        MRGSMap once = new MRGSMap("GET", new MRGSMap("n", "once"));
        once.put("SENDING_PARAMS", new MRGSMap("DONT_RESEND", true));
        MRGSTransferManager.enqueueRequest(once);

        List<JSONObject> again = new ArrayList<>();
        int onceCount = 0;
        // Every transfer request here has an n field: "again" ones are kept for comparison, the
        // rest counted as the DONT_RESEND item.
        for (int i = 0; i < 1000 && again.size() < 2; i++) {
            Thread.sleep(20);
            again.clear();
            onceCount = 0;
            for (ApiServer.Request request : sent(0)) {
                if (get(request).get("n").equals("again")) {
                    again.add(post(request));
                } else {
                    onceCount++;
                }
            }
        }
        assertEquals(2, again.size());
        assertEquals(1, onceCount);
        // The resend names the first attempt's requestUniqueId as its previous request, and its
        // failure reason contains the 400 the server gave.
        assertEquals(again.get(0).getString("requestUniqueId"), again.get(1).getString("previousRequestIdentifier"));
        assertTrue(again.get(1).getString("previousRequestFailReason").contains("400"));
    }
}
