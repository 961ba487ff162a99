/*
 * Checks the Notifications screen against a test server whose JSON state holds users, cases and
 * notifications. Only unread notifications addressed to the signed-in user are listed, under
 * sticky day headers. Opening one loads its case in ComplainDetailsActivity and marks it read on
 * the server, and the bell icon tracks whether any unread remain. Helpers build notification JSON,
 * read row titles from the RecyclerView, and reach into server state to read or flip a recipient's
 * read flag. The other tests cover replies that arrive after the home activity is destroyed, and
 * notification extras that cannot be read.
 */
package com.dranovio.cpc.android;

import static com.dranovio.cpc.android.TrackComplaintsTest.trackCase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.dranovio.cpc.android.activities.ComplainDetailsActivity;
import com.dranovio.cpc.android.activities.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

/**
 * The tall screen qualifier leaves room for every row to be laid out, so titles() sees all of them
 * as children.
 */
@Config(qualifiers = "h1600dp")
public class NotificationsTest extends AppTestSupport {

    /**
     * day is appended to a fixed year-month prefix after a '0', so only a single digit 1–9 forms a
     * valid timestamp; read sets the flag of the single recipient.
     */
    private static String notification(String id, String day, String caseId, String user, boolean read) {
        return "{\"_id\":\"" + id + "\",\"title\":\"Update on " + caseId + "\",\"message\":\"m\",\"createdAt\":\"2024-03-0" + day
                + "T12:00:00.000Z\",\"refCase\":{\"_id\":\"" + caseId + "\"},\"recipients\":[{\"recipientID\":\"" + user
                + "\",\"read\":" + read + "}]}";
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.notifications_recycler_view);
        // Only laid-out children are read, so off-screen rows would be missing; a missing list
        // yields an empty result rather than an error.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the bell item: a new Notifications screen fetches the unread ones. */
    private static void openBell(MainActivity activity, String... expected) {
        activity.findViewById(R.id.Notifications).performClick();
        // For an empty expectation the no-notifications view must also be showing, since an empty
        // title list already matches before the fetch lands.
        waitUntil("notifications " + Arrays.toString(expected), () -> titles(activity).equals(Arrays.asList(expected))
                && (expected.length > 0 || activity.findViewById(R.id.no_notifications).isShown()));
    }

    /**
     * The index is the notification's position in the seeded array, and only its first recipient
     * is read.
     */
    private JsonObject recipient(int notification) {
        return server.state().getAsJsonArray("notifications").get(notification).getAsJsonObject()
                .getAsJsonArray("recipients").get(0).getAsJsonObject();
    }

    @Test
    public void unreadListUnderDayHeadersOpensTheCaseAndMarksItRead() throws Exception {
        // Of the four notifications, n3 is already read and n4 belongs to another user, so only n1
        // and n2 are expected, in that order.
        startServer("{\"users\":[" + USER + "],\"cases\":[" + trackCase("c1", "CPC-0001", "open", "user-1") + ","
                + trackCase("c2", "CPC-0002", "pending", "user-1") + "],\"notifications\":["
                + notification("n1", "5", "c1", "user-1", false) + "," + notification("n2", "7", "c2", "user-1", false) + ","
                + notification("n3", "6", "c2", "user-1", true) + "," + notification("n4", "6", "c2", "user-2", false) + "]}");
        signIn("ada@example.com");
        ActivityController<MainActivity> home = home();
        MainActivity activity = home.get();
        MenuItem bell = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_home)).getMenu().findItem(R.id.Notifications);
        // The bell switches to its active icon once the home fetch finds unread items.
        waitUntil("active bell", () -> shadowOf(bell.getIcon()).getCreatedFromResId() == R.drawable.ic_notifications_active_black_24dp);

        openBell(activity, "Update on c1", "Update on c2");
        RecyclerView list = activity.findViewById(R.id.notifications_recycler_view);
        // Drawing the list into a bitmap makes the shadow canvas record every text draw in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // The rows first, then one header per day drawn over them by the sticky headers decoration.
        assertTrue(texts.indexOf("Update on c2") < texts.size() - 2);
        // The two trailing draws are the headers for days 5 and 7; day 6 has no header because
        // both of its notifications were filtered out.
        assertEquals(Arrays.asList("Tue, 5 Mar 2024", "Thu, 7 Mar 2024"), texts.subList(texts.size() - 2, texts.size()));

        // Row 0 is n1 for case c1; home is paused before the details screen is built, following
        // the normal lifecycle order.
        list.getChildAt(0).performClick();
        home.pause();
        ComplainDetailsActivity details = Robolectric.buildActivity(ComplainDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        home.stop();
        // The details screen both fetches case CPC-0001 and marks n1 read, so the wait polls for
        // both to avoid asserting on a half-done state.
        waitUntil("case fetched and notification read", () -> TrackComplaintsTest.text(details, R.id.case_id)
                .equals("CaseID #CPC-0001") && recipient(0).get("read").getAsBoolean());
        assertEquals("Status: Opened", TrackComplaintsTest.text(details, R.id.complain_status));

        // Back on the list the read one is gone and nothing repeats.
        home.restart().resume();
        waitUntil("only the unread one", () -> titles(activity).equals(Arrays.asList("Update on c2")));

        // Marking n2 read directly in server state leaves nothing unread, so the bell fetch
        // returns an empty list and the plain icon comes back.
        recipient(1).addProperty("read", true);
        openBell(activity);
        assertEquals(R.drawable.notifications, shadowOf(bell.getIcon()).getCreatedFromResId());

        // After "No notifications yet." a new one shows on return.
        server.state().getAsJsonArray("notifications").add(new JsonParser().parse(notification("n5", "8", "c1", "user-1", false)));
        // A pause and resume alone trigger a refetch, which picks up n5 added to the server state.
        home.pause().resume();
        waitUntil("the new one", () -> activity.findViewById(R.id.notifications_recycler_view).isShown() && titles(activity).equals(Arrays.asList("Update on c1")));
        assertFalse(activity.findViewById(R.id.no_notifications).isShown());
    }

    @Test
    public void aReplyThatComesAfterHomeIsGoneChangesNothing() throws Exception {
        startServer("{\"users\":[" + USER + "],\"notifications\":[" + notification("n1", "5", "c1", "user-1", false) + "]}");
        signIn("ada@example.com");
        ActivityController<MainActivity> home = home();
        // The stand-in answers no request while its lock is held: the user opens the list and leaves.
        synchronized (server) {
            home.get().findViewById(R.id.Notifications).performClick();
            // Idling runs the click's work so the requests are issued, while the held lock keeps
            // them unanswered until after destroy.
            shadowOf(home.get().getMainLooper()).idle();
            home.pause().stop().destroy();
        }
        // The bell's fetch and the list's two (on creation and on resume) are answered.
        waitUntil("the replies", () -> ShadowLog.getLogsForTag("fetchNotifications").size() == 3);
        // Once the three replies are logged, the sleep and final idle let their callbacks run
        // against the destroyed activity; the test passes if none of them throws.
        Thread.sleep(200);
        shadowOf(home.get().getMainLooper()).idle();
    }

    @Test
    public void aNotificationThatCannotBeReadClosesTheLoadingDialog() {
        // Not JSON, and JSON without the recipients and refCase that the case is found by.
        for (String notification : new String[]{"not json", "{\"_id\":\"n1\"}"}) {
            // Each bad extra must still leave the ProgressDialog created and then dismissed.
            Robolectric.buildActivity(ComplainDetailsActivity.class, new Intent().putExtra("notification_object", notification)).setup();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
