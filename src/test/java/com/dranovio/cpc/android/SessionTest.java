/*
 * Checks application start-up and two session behaviours against a local server that each test
 * starts itself. The start-up test only reads objects the application sets up when it starts. The
 * token test signs in, walks from the home screen through the profile to the review screen after
 * the server expires tokens, then waits for the stored token to change and checks that a later
 * industries fetch succeeds. The push-token test drives the messaging service directly and checks
 * both the local preference and the server's user record.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cloudinary.android.MediaManager;
import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.activities.ReviewActivity;
import com.dranovio.cpc.android.components.ApplicationLoader;
import com.dranovio.cpc.android.components.CPCFirebaseMessagingService;
import com.dranovio.cpc.android.fragments.UserProfileActivity;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.google.gson.JsonElement;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start-up, the token refresh and the push token. */
public class SessionTest extends AppTestSupport {

    @Test
    public void startUpInitsTimeZonesMediaManagerAndCrashReporting() {
        // The application Robolectric created must be the one ApplicationLoader hands out, so code
        // that reaches it statically uses the same object.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationLoader.getInstance());
        // DateTimeZone.forID throws for a zone id it cannot resolve, so getting the id back shows
        // the zone data is available.
        assertEquals("Africa/Lagos", DateTimeZone.forID("Africa/Lagos").getID());
        assertNotNull(MediaManager.get());
        assertTrue(Fabric.isInitialized());
    }

    @Test
    public void aStaleTokenMetAboveHomeIsRefreshedForTheStoredEmailAndTheNextCallSucceeds() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        // Captured before the expiry so the wait below can tell a refreshed token from the old
        // one.
        String staleToken = CPCPreferences.getAuthenticatedUser().getString("token");
        ActivityController<MainActivity> home = home();
        home.get().findViewById(R.id.user_profile_image).performClick();
        // Home is paused, the profile set up, then home stopped, the order the lifecycle follows
        // when one activity opens another.
        home.pause();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        home.stop();
        // Tokens expire only once both screens are up, so the stale token is first met on a screen
        // above home.
        server.expireTokens();

        profile.findViewById(R.id.review_prompt).performClick();
        Robolectric.buildActivity(ReviewActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        waitUntil("a new token", () -> !staleToken.equals(CPCPreferences.getAuthenticatedUser().optString("token")));
        // The refresh endpoint must have been called, so the new token came from a refresh and not
        // from another sign-in.
        assertTrue(server.requests().contains("POST /v1/auth/refresh-token"));

        // The callback may run off the test thread; the atomic references make its values visible
        // to the polling wait.
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<List<CPCObject>> industries = new AtomicReference<>();
        JsonApiClient.fetchIndustries((List<CPCObject> result, Exception e) -> {
            industries.set(result);
            error.set(e);
        });
        // The wait ends on either a result or an error, so a failed call stops the wait early
        // rather than running to the timeout.
        waitUntil("the industries", () -> industries.get() != null || error.get() != null);
        assertEquals(4, industries.get().size());
    }

    @Test
    public void aNewPushTokenIsStoredAndSentForTheSignedInUser() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering a token.
        CPCFirebaseMessagingService service = Robolectric.setupService(CPCFirebaseMessagingService.class);

        service.onNewToken("device-token-1");
        // The token is already stored locally when onNewToken returns, before any server reply
        // arrives.
        assertEquals("device-token-1", CPCPreferences.getInstance().getString("user_firebase_token", null));
        JsonElement user = server.state().getAsJsonArray("users").get(0);
        // The upload to the server is asynchronous, so the user record is polled for the
        // firebase_token field.
        waitUntil("the token on the server", () -> user.getAsJsonObject().has("firebase_token"));
        assertEquals("device-token-1", user.getAsJsonObject().get("firebase_token").getAsString());
    }
}
