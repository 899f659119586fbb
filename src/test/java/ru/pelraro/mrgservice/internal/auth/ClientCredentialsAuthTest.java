package ru.pelraro.mrgservice.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

import apiserver.ApiServer;
import ru.pelraro.mrgservice.internal.ApiConfigImpl;
import ru.pelraro.mrgservice.internal.api.DefaultInterceptor;
import ru.pelraro.mrgservice.internal.api.HttpCall;
import ru.pelraro.mrgservice.internal.api.HttpClient;
import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.MediaType;
import ru.pelraro.mrgservice.internal.api.Method;
import ru.pelraro.mrgservice.internal.api.RequestBodies;

@RunWith(RobolectricTestRunner.class)
public class ClientCredentialsAuthTest {
    private static final String CONFIG_URL = "https://mrgs-api.my.games/api/YOUR_MRGS_APP_ID/config";

    private ClientCredentialsAuth auth;
    private HttpClient client;

    @Before
    public void setUp() {
        // start() does nothing after its first call in a run, so reset() is what gives each test
        // an empty request log and no issued tokens.
        ApiServer.start();
        ApiServer.reset();
        auth = new ClientCredentialsAuth("YOUR_MRGS_APP_ID", "YOUR_MRGS_APP_SECRET", new ApiConfigImpl());
        client = new HttpClient(new HttpClient.Builder()
                .addInterceptor(new DefaultInterceptor())
                .addInterceptor(new AuthInterceptor(auth)));
    }

    /**
     * A refusal such as 405 comes back as the returned code, not as an exception.
     */
    private int call() throws IOException {
        HttpRequest request = new HttpRequest.RequestBuilder().url(CONFIG_URL)
                .method(Method.POST, RequestBodies.EMPTY_BODY).build();
        return new HttpCall(client, request).execute().code;
    }

    private long tokenRequests() {
        // The path is compared exactly, so a token request without the trailing slash would not be
        // counted.
        return ApiServer.requests().stream().filter(r -> r.path.equals("/oauth/token/")).count();
    }

    @Test
    public void tokenIsFetchedOnceReusedUntilExpiryAndFetchedAgainAfter405() throws Exception {
        assertEquals(200, call());
        assertEquals(200, call());
        assertEquals(1, tokenRequests());
        // Index 0 is the token request, so 1 and 2 are the two config calls; equal headers show
        // that the second call reused the first token.
        String bearer = ApiServer.requests().get(1).header("Authorization");
        assertEquals(bearer, ApiServer.requests().get(2).header("Authorization"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3601));
        assertEquals(200, call());
        assertEquals(2, tokenRequests());

        ApiServer.reset(); // the server forgets its tokens
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3400)); // under 300 s left: the locked path
        // The client still holds a token the server has forgotten, so the config endpoint answers
        // 405 and the client must drop that token.
        assertEquals(405, call());
        assertNull(auth.token);
        assertEquals(200, call());
        // The count is 1, not 3, because reset() also cleared the log; this one fetch is the
        // replacement token.
        assertEquals(1, tokenRequests());
    }

    @Test
    public void tokenRefusedWith401IsDroppedAndFetchedAgain() throws Exception {
        HttpRequest check = new HttpRequest.RequestBuilder().url("https://api.service.example/api/YOUR_MRGS_APP_ID/email/check/")
                .method(Method.POST, HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON, "{\"token\":[]}")).build();
        assertEquals(200, new HttpCall(client, check).execute().code);
        ApiServer.reset(); // the server forgets its tokens
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3400)); // under 300 s left: the locked path
        // A different endpoint refuses the stale token with 401, and the client must drop its
        // token on that code too.
        assertEquals(401, new HttpCall(client, check).execute().code);
        assertNull(auth.token);
        assertEquals(200, new HttpCall(client, check).execute().code);
    }

    @Test
    public void tokenCountsAsValidUntilItsLastSecondAndIsNotRefetchedBefore() throws Exception {
        auth.requestToken();
        int expiresIn = auth.token.expiresIn;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(expiresIn - 100)); // within the last 300 s
        assertTrue(auth.isTokenValid());
        // Even inside the last 300 s, a still valid token is used as is: no second token request
        // is made.
        assertEquals(200, call());
        assertEquals(1, tokenRequests());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        // Validity includes the last second: if expiresIn were 3600, the token is valid at 3500
        // and 3600 s and invalid at 3601 s.
        assertTrue(auth.isTokenValid());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(auth.isTokenValid());
    }

    @Test
    public void wrongSecretIsRefused() {
        // The client has only the AuthInterceptor here; a refused token fetch must surface as an
        // IOException rather than as a request sent without a token.
        auth = new ClientCredentialsAuth("YOUR_MRGS_APP_ID", "wrong", new ApiConfigImpl());
        client = new HttpClient(new HttpClient.Builder().addInterceptor(new AuthInterceptor(auth)));
        try {
            call();
            fail("a request without a token was sent");
        } catch (IOException expected) {
            assertNull(auth.token);
        }
        // The only logged request is the token fetch, which carried the secret as a form field;
        // the config request never reached the server.
        assertEquals(1, ApiServer.requests().size());
        assertEquals("wrong", ApiServer.requests().get(0).form().get("client_secret"));
    }
}
