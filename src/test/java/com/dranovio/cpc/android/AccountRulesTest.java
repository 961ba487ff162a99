/*
 * Checks the rules under the account screens without driving any UI. The first test covers how
 * CPCPreferences keeps, rejects and clears the signed-in user. The others cover the message
 * JsonApiClient.signInUser passes its callback for a refusal, an unreadable body and a failed
 * connection. Those HTTP cases use plainServer, which points BASE_URL at a loopback server giving
 * one fixed reply, and stop it in finally so a failed assertion does not leave the port bound.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/** The rules that the account screens rest on: the stored user, and how JsonApiClient reads replies. */
public class AccountRulesTest extends AppTestSupport {

    @Test
    public void storedUserAndItsIdSurviveOnlyAsValidJson() throws Exception {
        CPCPreferences.persistAuthenticatedUser(new JSONObject("{\"token\":\"t\",\"data\":{\"_id\":\"user-1\"}}"));
        assertEquals("t", CPCPreferences.getAuthenticatedUser().getString("token"));
        assertEquals("user-1", CPCPreferences.getUserId());

        // Writes a malformed value straight under the preference key the user is kept under.
        // Reading it back gives an empty object and a null id rather than an exception.
        CPCPreferences.getInstance().edit().putString("signed_in_user_object", "{broken").commit();
        assertEquals(0, CPCPreferences.getAuthenticatedUser().length());
        assertNull(CPCPreferences.getUserId());

        // Persisting null clears the user in the same way.
        CPCPreferences.persistAuthenticatedUser(null);
        assertEquals(0, CPCPreferences.getAuthenticatedUser().length());
        assertNull(CPCPreferences.getUserId());
    }

    /** Signs in against a server that answers every request with this status and body. */
    private String signInErrorFrom(int status, String body) throws Exception {
        HttpServer plain = plainServer(status, body);
        try {
            return signInError();
        } finally {
            plain.stop(0);
        }
    }

    /**
     * The wait ends only once an error is set, so a sign-in that succeeds would time out here
     * instead of returning.
     */
    private String signInError() {
        AtomicReference<Exception> error = new AtomicReference<>();
        JsonApiClient.signInUser("ada@example.com", "ada@example.com", "secret1", (CPCObject result, Exception e) -> error.set(e));
        waitUntil("sign-in reply", () -> error.get() != null);
        return error.get().getMessage();
    }

    @Test
    public void aRefusalReadsErrorAndAnUnreadableBodyGivesTheGenericMessage() throws Exception {
        // A 403 with a JSON body yields the body's error field. A 502 with an HTML page yields the
        // generic message.
        assertEquals("Account locked", signInErrorFrom(403, "{\"success\":false,\"error\":\"Account locked\"}"));
        assertEquals("Error Completing operation. Please try again.", signInErrorFrom(502, "<html>Bad gateway</html>"));
    }

    @Test
    public void aFailedConnectionGivesTheNetworkMessage() throws Exception {
        // Binds an ephemeral loopback port and closes it again, leaving a port nothing listens on,
        // so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // OkHttp names the host in the failure ("Failed to connect to localhost/...")
        JsonApiClient.BASE_URL = "http://localhost:" + closedPort + "/v1/";
        // A connection failure gives the network message, which is distinct from the generic
        // message for an unreadable reply.
        assertEquals("Network Error! Please review your data connection and try again", signInError());
    }
}
