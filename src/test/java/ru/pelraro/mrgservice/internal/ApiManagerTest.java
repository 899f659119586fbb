/*
 * Tests how ApiManager delivers HttpRequests to ApiServer: a retryable status is retried with
 * headers linking each attempt to the one before, statuses 200, 400 and 404 are not retried, query
 * parameters reach the listener, a reply cut short counts as a failure, and a persistent request
 * outlives a restart. newProcess resets ApiManager's static state (sender thread, sending buffer,
 * restored flag), points MRGServiceImpl.context at the Robolectric application and starts and
 * resets ApiServer; other test classes call it as well. The listener turns each outcome into an
 * "ok" or "failed" line in replies.
 */
package ru.pelraro.mrgservice.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;
import ru.pelraro.mrgservice.internal.api.RequestBodies;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private final List<String> replies = new CopyOnWriteArrayList<>();
    /**
     * onSuccess records the GET map of the params, so a test sees how the URL's query was parsed;
     * onFailure records the response text.
     */
    private final MRGSTransferManager.ResultListener listener = new MRGSTransferManager.ResultListener() {
        @Override
        public void onSuccess(String response, MRGSMap params) {
            replies.add("ok " + params.get("GET"));
        }

        @Override
        public void onFailure(MRGSMap item, String response, MRGSMap params) {
            replies.add("failed " + response);
        }
    };

    /** A fresh process: no sender, an empty queue, this test's app folder. */
    public static void newProcess() throws InterruptedException {
        // The old sender is interrupted and joined for up to 250 rounds of 20 ms, about five
        // seconds, and is dropped even if it is still alive.
        if (ApiManager.sender != null) {
            // a send blocked in I/O may not end at once: it is left behind after a while
            for (int i = 0; i < 250 && ApiManager.sender.isAlive(); i++) {
                ApiManager.sender.interrupt();
                ApiManager.sender.join(20);
            }
            ApiManager.sender = null;
        }
        ApiManager.sendingBuffer.clear();
        // Clearing restored makes the next start load the stored requests again.
        ApiManager.restored = false;
        MRGServiceImpl.context = RuntimeEnvironment.getApplication();
        ApiServer.start();
        ApiServer.reset();
    }

    @Before
    public void setUp() throws InterruptedException {
        newProcess();
    }

    private static HttpRequest configRequest(String appId, String token) {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder()
                .url("https://mrgs-api.my.games/api/" + appId + "/config");
        // Without a token no Authorization header is sent; the first test's "expired" token is
        // answered with 405.
        if (token != null) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        return builder.method(Method.POST, RequestBodies.EMPTY_BODY).build();
    }

    /** Delivers on another thread, cutting RetryInterceptor's waits short by interrupts. */
    private void deliverSkippingWaits(HttpRequest request) throws InterruptedException {
        // deliver reports to the static listener, so it is set before the worker starts.
        ApiManager.listener = listener;
        Thread worker = new Thread(() -> ApiManager.deliver(request));
        worker.start();
        // Interrupting the worker every 20 ms ends each retry wait early, so the test does not sit
        // through RetryInterceptor's delays.
        while (worker.isAlive()) {
            worker.interrupt();
            worker.join(20);
        }
    }

    @Test
    public void retryableStatusIsRetriedThreeTimesWithLinkedIds() throws Exception {
        // Every attempt gets 405, so the server records one send plus three retries, four
        // requests, and the listener gets one failure.
        deliverSkippingWaits(configRequest("YOUR_MRGS_APP_ID", "expired"));

        List<ApiServer.Request> got = ApiServer.requests();
        assertEquals(4, got.size());
        // Each attempt has its own unique id, and the retry names the first attempt's id and its
        // failure reason as the previous request.
        String firstId = got.get(0).header("mrgs-request-unique-id");
        String secondId = got.get(1).header("mrgs-request-unique-id");
        assertNotEquals(firstId, secondId);
        assertEquals(firstId, got.get(1).header("mrgs-previous-request-identifier"));
        assertTrue(got.get(1).header("mrgs-previous-request-fail-reason").startsWith("code: 405"));
        assertEquals("MRGSHTTPRequest", got.get(0).header("User-Agent"));
        assertEquals(List.of("failed code: 405 message: Method Not Allowed"), replies);
    }

    @Test
    public void statuses200And400And404AreNotRetried() throws Exception {
        // An unknown app gets 404, the bad grant 400 and the known app 200; each is sent once, so
        // three requests give three replies.
        deliverSkippingWaits(configRequest("UNKNOWN_APP", null));
        HttpRequest badGrant = new HttpRequest.RequestBuilder().url("https://mrgs-api.my.games/oauth/token/")
                .method(Method.POST, HttpRequest.RequestBody.create(MediaType.APPLICATION_FORM, "grant_type=password")).build();
        deliverSkippingWaits(badGrant);
        deliverSkippingWaits(configRequest("YOUR_MRGS_APP_ID", null));

        assertEquals(3, ApiServer.requests().size());
        assertEquals(3, replies.size());
        assertTrue(replies.get(0), replies.get(0).startsWith("failed code: 404"));
        assertTrue(replies.get(1), replies.get(1).startsWith("failed code: 400"));
        assertTrue(replies.get(2), replies.get(2).startsWith("ok {action=config}"));
    }

    @Test
    public void queryKeyWithoutValueAndValueWithEqualsSignReachTheListener() throws Exception {
        // "debug" has no value and becomes a key with an empty string, "sign=a=b" is split at its
        // first equals sign only, and action=config follows the query's own keys.
        deliverSkippingWaits(new HttpRequest.RequestBuilder()
                .url("https://mrgs-api.my.games/api/YOUR_MRGS_APP_ID/config?debug&sign=a=b")
                .method(Method.POST, RequestBodies.EMPTY_BODY).build());
        assertEquals(List.of("ok {debug=, sign=a=b, action=config}"), replies);
    }

    @Test
    public void replyCutShortByADroppedConnectionIsAFailure() throws Exception {
        // Port 0 makes the OS pick a free loopback port; the thread below answers the single
        // connection by hand.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // The header promises 100 bytes but far fewer follow; a zero linger makes the
                    // close at the end of the try reset the connection, leaving the body short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"action\":".getBytes());
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0); // the connection drops
                } catch (Exception ignored) {
                }
            });
            peer.start();
            deliverSkippingWaits(new HttpRequest.RequestBuilder()
                    .url("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/api/YOUR_MRGS_APP_ID/config")
                    .method(Method.POST, RequestBodies.EMPTY_BODY).build());
            peer.join();
        }
        // The truncated reply reaches the listener exactly once, as a failure.
        assertEquals(1, replies.size());
        assertTrue(replies.get(0), replies.get(0).startsWith("failed"));
    }

    @Test
    public void persistentRequestLeftUnsentIsKeptAndSentAtTheNextStart() throws Exception {
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder()
                .url("https://mrgs-api.my.games/api/YOUR_MRGS_APP_ID/config");
        builder.method(Method.POST, HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, "{\"n\":1}"));
        // The persistent flag makes send store the request, so it outlives the newProcess call
        // that clears the in-memory buffer.
        builder.persistent = true;
        ApiManager.send(builder.build()); // the process ends before the sender starts
        newProcess();

        // The start reloads the stored request and sends it; the loop waits up to ten seconds for
        // its reply.
        ApiManager.start("YOUR_MRGS_APP_ID", listener);
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("ok {action=config}"), replies);
        assertEquals("{\"n\":1}", ApiServer.requests().get(0).body);
        // After the successful send the stored copy is removed.
        assertTrue(ApiManager.store.loadRequests().isEmpty());
    }
}
