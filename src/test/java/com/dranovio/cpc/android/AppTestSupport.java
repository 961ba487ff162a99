/*
 * Base for all the app's Robolectric tests. Subclasses call startServer to seed and start
 * ApiStubServer, signIn to store a user, and home or waitUntil to let asynchronous replies land.
 * startServer repoints JsonApiClient.BASE_URL and the Cloudinary upload prefix at the server, so a
 * test must start it, or plainServer, before any request. The server field is shared: signIn, home
 * and scrollWhilePulling read it, and the @After method stops it. waitUntil is the one way the
 * tests synchronise with OkHttp's threads.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import apistub.ApiStubServer;

import com.cloudinary.android.MediaManager;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's tests: starts the API stand-in, signs users in and waits for replies the way
 * the host would. After each test the stand-in stops, and MediaManager, a process-wide singleton
 * that Robolectric's next Application would init again, and the default EventBus, which still
 * holds the test's activities, are cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * The one seeded account. It keeps its password so the server can check sign-ins; signIn drops
     * the password before storing the user.
     */
    public static final String USER = "{\"_id\":\"user-1\",\"firstName\":\"ada\",\"lastName\":\"obi\",\"gender\":\"female\","
            + "\"email\":\"ada@example.com\",\"phone\":\"08031234567\",\"password\":\"secret1\",\"profilePicture\":\"\"}";

    protected ApiStubServer server;

    @After
    public void stopServerAndClearSingletons() throws ReflectiveOperationException {
        if (server != null) {
            server.stop();
        }
        // The field names must match the libraries' private statics; if either is renamed, every
        // test fails here with NoSuchFieldException.
        Field instance = MediaManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The shipped seed (reference lists) with the given top-level keys put over it; BASE_URL points at it. */
    protected ApiStubServer startServer(String extraSeed) throws IOException {
        // The path is resolved against the working directory, so the tests must run from the
        // directory that holds stubs/server/seed.json.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Each top-level key of extraSeed replaces the seed's key whole. Passing users, for
        // example, swaps the entire users array rather than merging entries. An empty object
        // leaves the seed unchanged.
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(extraSeed).getAsJsonObject().entrySet()) {
            seed.add(entry.getKey(), entry.getValue());
        }
        // Port 0 lets the system pick a free port.
        server = ApiStubServer.start(0, seed.toString(), 0);
        JsonApiClient.BASE_URL = server.baseUrl();
        // Cloudinary uploads go to the same server, which is why they appear as POSTs in its
        // request log.
        MediaManager.get().getCloudinary().config.uploadPrefix = server.rootUrl();
        return server;
    }

    /** Stores the user as a sign-in would: the login reply with a fresh token. */
    protected void signIn(String email) throws JSONException {
        // Keeps the last user whose email matches. With no match, user stays null and the remove
        // below throws a NullPointerException.
        JsonObject user = null;
        for (JsonElement element : server.state().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("email").getAsString().equals(email)) {
                // A deep copy, so removing the password does not change the server's state.
                user = element.getAsJsonObject().deepCopy();
            }
        }
        user.remove("password");
        // Has the same shape as a login reply: success, token and data. The token comes from the
        // server, so its later requests are accepted.
        JSONObject reply = new JSONObject().put("success", true).put("token", server.tokenFor(email))
                .put("data", new JSONObject(user.toString()));
        CPCPreferences.persistAuthenticatedUser(reply);
    }

    /**
     * Home, which stays created under every signed-in screen, once its first requests (the form's
     * lists and the bell's notifications) have reached the stand-in.
     */
    protected ActivityController<MainActivity> home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Requests are logged as method and path. The wait keeps later checks on the log from
        // racing these first GETs.
        waitUntil("home's requests", () -> server.requests().containsAll(Arrays.asList("GET /v1/industries", "GET /v1/companies",
                "GET /v1/casecategories", "GET /v1/locations", "GET /v1/notifications/unread/" + CPCPreferences.getUserId())));
        return home;
    }

    /** A server on loopback that answers every request with this status and body; BASE_URL points at it. */
    protected static HttpServer plainServer(int status, String body) throws IOException {
        // Binds to port 0 on loopback. The chosen port is read back after start to build BASE_URL.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the body's byte count. For an empty body that is 0, which makes
            // HttpServer use chunked encoding; closing the exchange then ends the empty reply.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        plain.start();
        JsonApiClient.BASE_URL = "http://127.0.0.1:" + plain.getAddress().getPort() + "/v1/";
        return plain;
    }

    /** A pull on the list: what SwipeRefreshLayout calls once a pull has brought its spinner in. */
    static void pull(SwipeRefreshLayout swipe) {
        // Sets the spinner first, so the app sees the same state as after a real pull, then calls
        // the listener directly.
        swipe.setRefreshing(true);
        // mListener is a private field of the support library. Reading it by reflection skips the
        // drag gesture and the animation.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** With more rows than the screen holds, the user scrolls on while the reply to a pull is slow. */
    protected void scrollWhilePulling(SwipeRefreshLayout swipe, RecyclerView list) {
        // The list must be able to scroll down; otherwise the scroll below would do nothing.
        waitUntil("more rows than the screen holds", () -> list.canScrollVertically(1));
        // The stand-in answers no request while its lock is held.
        synchronized (server) {
            // While the lock is held, the pull's request waits unanswered, so the scroll happens
            // while the reply is pending.
            pull(swipe);
            list.scrollBy(0, list.getHeight());
        }
        // The wait needs both rows and a stopped spinner: a refresh that overlapped a scroll must
        // not leave the list empty.
        waitUntil("the rows again", () -> list.getChildCount() > 0 && !swipe.isRefreshing());
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds, checking about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the paused main looper, including callbacks posted by
            // OkHttp replies, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Later sleeps then throw at once, so polling goes on
                // without pauses until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Names what was awaited, so the failure says what never happened.
        fail("timed out waiting for " + what);
    }
}
