/*
 * Drives the conversation screen of a case. openConversations seeds a user, the case and its
 * replies, signs in, creates home and then stops it, opens ComplainDetailsActivity and follows its
 * conversations button. The list is read back through screen, which rebuilds the sticky headers
 * the decoration would draw; the server's request log and state show what was sent. An attachment
 * goes through the attach menu and a gallery result, is uploaded by a Cloudinary job that HostJobs
 * runs on demand, and only after that is the reply posted. The tall h1600dp qualifier gives every
 * row of these lists room on screen.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.activities.ComplainDetailsActivity;
import com.dranovio.cpc.android.activities.ConversationsActivity;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.StickyRecyclerHeadersAdapter;
import com.evernote.android.job.HostJobs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Conversations, reached from the details of a case with an assigned officer; then its attachments. */
@Config(qualifiers = "h1600dp")
public class ConversationsTest extends AppTestSupport {
    /**
     * Used both as seed data and as the intent extra. Its assignedTo officer is what the last test
     * strips to show a pull that sends nothing.
     */
    static final String CASE = "{\"_id\":\"case-1\",\"caseID\":\"CPC-0001\",\"title\":\"refund\",\"status\":\"open\",\"user\":\"user-1\","
            + "\"createdAt\":\"2025-06-01T12:00:00.000Z\",\"assignedTo\":{\"_id\":\"off-1\",\"firstName\":\"Bola\",\"lastName\":\"Ade\"}}";

    /**
     * senderType follows the sender: user-1 becomes User and any other id becomes Officer.
     * createdAt is noon UTC on the given day. The text is inserted unescaped, so it must not
     * contain quotes.
     */
    static String reply(String sender, String text, String createdAt) {
        return "{\"caseID\":\"case-1\",\"senderType\":\"" + (sender.equals("user-1") ? "User" : "Officer") + "\",\"sender\":{\"senderID\":\""
                + sender + "\"},\"text\":\"" + text + "\",\"file\":[],\"createdAt\":\"" + createdAt + "T12:00:00.000Z\"}";
    }

    ConversationsActivity openConversations(String replies) throws Exception {
        startServer("{\"users\":[" + USER + "],\"cases\":[" + CASE + "],\"conversations\":[" + replies + "]}");
        signIn("ada@example.com");
        // Home is created so its first requests and token handling run, then paused and stopped as
        // it would be under the details screen.
        home().pause().stop();
        ComplainDetailsActivity details = Robolectric.buildActivity(ComplainDetailsActivity.class,
                new Intent().putExtra("complain_object", CASE)).setup().get();
        details.findViewById(R.id.complain_conversations).performClick();
        // Starts the Activity the details screen launched, with its Intent and extras.
        return Robolectric.buildActivity(ConversationsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /** The list as shown: "[day]" for a header drawn above a row, then the row's texts joined by ": ". */
    static List<String> screen(RecyclerView list, int... textIds) {
        // The adapter must also implement StickyRecyclerHeadersAdapter, or the cast fails.
        StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with top decoration space is the first of its day. A header is built and bound
            // for its adapter position to read the day text.
            if (list.getLayoutManager().getTopDecorationHeight(row) > 0) {
                RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
                headers.onBindHeaderViewHolder(header, list.getChildAdapterPosition(row));
                lines.add("[" + ((TextView) header.itemView).getText() + "]");
            }
            StringBuilder line = new StringBuilder();
            for (int id : textIds) {
                line.append(line.length() > 0 ? ": " : "").append(((TextView) row.findViewById(id)).getText());
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** A day header as the lists show it (the app's pattern, in the local zone). */
    static String day(String date) {
        // Uses noon UTC, as reply does, formatted with the default zone and locale, so the
        // expected text shifts the same way the app's does.
        return "[" + new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(Date.from(Instant.parse(date + "T12:00:00Z"))) + "]";
    }

    static List<String> posts(AppTestSupport test) {
        // Only POSTs are kept. The writes are what the tests count, while the GETs vary with home
        // and list refreshes.
        return test.server.requests().stream().filter(r -> r.startsWith("POST")).collect(Collectors.toList());
    }

    static List<String> replies(RecyclerView list) {
        return screen(list, R.id.sender, R.id.complain_body);
    }

    static void send(ConversationsActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.reply_entry_box)).setText(text);
        activity.findViewById(R.id.send_reply).performClick();
    }

    @Test
    public void repliesShowUnderDayHeadersSendAndRefresh() throws Exception {
        ConversationsActivity activity = openConversations(reply("off-1", "We are on it", "2025-06-02") + ","
                + reply("user-1", "Thanks", "2025-06-02") + "," + reply("off-1", "Refund approved", "2025-06-03"));
        RecyclerView list = activity.findViewById(R.id.case_replies_recycler_view);
        // Waits for three rows only, because headers are decorations and not children.
        waitUntil("the replies", () -> list.getChildCount() == 3);
        // Two days give two headers. The user's own reply shows as Me and the officer's as
        // Assigned Officer.
        assertEquals(Arrays.asList(day("2025-06-02"), "Assigned Officer: We are on it", "Me: Thanks",
                day("2025-06-03"), "Assigned Officer: Refund approved"), replies(list));

        // Text of only spaces counts as empty: it shows a toast and sends no request.
        send(activity, "   ");
        assertEquals("Please enter a reply first", ShadowToast.getTextOfLatestToast());
        send(activity, "Still waiting");
        waitUntil("the sent reply", () -> list.getChildCount() == 4);
        assertEquals("Me: Still waiting", replies(list).get(replies(list).size() - 1));
        // The fourth entry is the one just posted, marked as sent by the user.
        JsonObject sent = server.state().getAsJsonArray("conversations").get(3).getAsJsonObject();
        assertEquals("User", sent.get("senderType").getAsString());
        // Exactly one POST so far, so the blank reply sent nothing.
        assertEquals(Arrays.asList("POST /v1/conversations"), posts(this));

        // With a stale token the reply is refused: the text stays, the error shows, home refreshes the token.
        String staleToken = CPCPreferences.getAuthenticatedUser().getString("token");
        // Every token issued so far is now refused, so the next POST fails.
        server.expireTokens();
        send(activity, "Any news?");
        waitUntil("the refusal and a new token", () -> "Error adding reply. Please try again.".equals(ShadowToast.getTextOfLatestToast())
                && !staleToken.equals(CPCPreferences.getAuthenticatedUser().optString("token")));
        // The text stays in the box so it can be sent again, and the server still holds four
        // replies.
        assertEquals("Any news?", ((TextView) activity.findViewById(R.id.reply_entry_box)).getText().toString());
        assertEquals(4, server.state().getAsJsonArray("conversations").size());

        // An officer answers on the server; the user pulls the list down.
        server.state().getAsJsonArray("conversations").add(new JsonParser().parse(reply("off-1", "Paid today", "2025-06-04")));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_conversations);
        // A real drag: down at y 100, moves in steps of 100 down to y 1000, then up, far enough
        // for the layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 1000; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // The host draws no frames, so it ends the spinner's animation, which then calls the listener.
        View spinner = swipe.getChildAt(1);
        // The spinner is child 1 of the layout, beside the list, and its onAnimationEnd is reached
        // by reflection.
        Method animationEnd = spinner.getClass().getMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        waitUntil("the refreshed replies", () -> list.getChildCount() == 5 && !swipe.isRefreshing());
        assertEquals(Arrays.asList(day("2025-06-04"), "Assigned Officer: Paid today"), replies(list).subList(5, 7));
    }

    /** Picks a picture from the gallery through the attach menu, answered as the host would. */
    static File attachPicture(ConversationsActivity activity, String name) throws Exception {
        // Both permissions are granted up front, so the menu goes straight on without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.attach_file).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the upload-picture item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.upload_picture));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button leads to the gallery, as the ACTION_GET_CONTENT check
        // shows. Idling lets the picker Intent be started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a real 7 by 5 PNG, so the attached file is a readable image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Answers the picker with a file Uri to the picture, as a gallery would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    @Test
    public void attachedFileIsUploadedToCloudinaryAndOpensInACustomTab() throws Exception {
        ConversationsActivity activity = openConversations(reply("off-1", "Send the receipt", "2025-06-02"));
        RecyclerView list = activity.findViewById(R.id.case_replies_recycler_view);
        waitUntil("the replies", () -> list.getChildCount() == 1);
        attachPicture(activity, "receipt.png");

        send(activity, "Here it is");
        // Sending queues one upload job under the tag CLD. Running it posts to the server's
        // Cloudinary path, and the reply itself is posted only after the upload.
        assertEquals(1, HostJobs.runPending("CLD"));
        waitUntil("the reply with its file", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("POST /v1_1/cpcapp/image/upload", "POST /v1/conversations"), posts(this));
        JsonObject file = server.state().getAsJsonArray("conversations").get(1).getAsJsonObject().getAsJsonArray("file").get(0).getAsJsonObject();
        assertEquals("IMAGE", file.get("type").getAsString());
        String url = file.get("url").getAsString();
        // The reply carries the URL the server gave the upload, typed IMAGE and ending in the
        // file's name.
        assertTrue(url, url.startsWith(server.rootUrl() + "/files/") && url.endsWith("/receipt.png"));

        // Only the row with a file shows the icon. Clicking it opens the URL with ACTION_VIEW.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.attached_file_present).getVisibility());
        View icon = list.getChildAt(1).findViewById(R.id.attached_file_present);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url, tab.getDataString());
    }

    @Test
    public void afterAFailedUploadFewerFilesCanBeSent() throws Exception {
        ConversationsActivity activity = openConversations(reply("off-1", "Send the receipts", "2025-06-02"));
        RecyclerView list = activity.findViewById(R.id.case_replies_recycler_view);
        waitUntil("the replies", () -> list.getChildCount() == 1);
        attachPicture(activity, "first.png");
        File second = attachPicture(activity, "second.png");
        send(activity, "Here they are");
        assertEquals(1, HostJobs.runPending("CLD"));
        // Waits until the first upload has posted, so the deletion below affects only the second
        // job.
        waitUntil("the first upload", () -> posts(this).size() == 1);
        // The second file is gone before its upload runs: the upload fails.
        second.delete();
        assertEquals(1, HostJobs.runPending("CLD"));
        // The second job meets a missing file and fails. The send button is enabled again, which
        // ends the wait.
        waitUntil("the failure", () -> activity.findViewById(R.id.send_reply).isEnabled());

        // Cancelling drops the pending attachments and hides the holder, so the next send carries
        // only the new picture.
        activity.findViewById(R.id.attach_file_cancel).performClick();
        assertFalse(activity.findViewById(R.id.attached_file_holder).isShown());
        attachPicture(activity, "third.png");
        activity.findViewById(R.id.send_reply).performClick();
        assertEquals(1, HostJobs.runPending("CLD"));
        waitUntil("the reply with its file", () -> list.getChildCount() == 2);
        JsonObject sent = server.state().getAsJsonArray("conversations").get(1).getAsJsonObject();
        // Exactly one file, the third: nothing from the failed batch was kept.
        assertEquals(1, sent.getAsJsonArray("file").size());
        assertTrue(sent.getAsJsonArray("file").get(0).getAsJsonObject().get("url").getAsString().endsWith("/third.png"));
    }

    @Test
    public void aPullOnACaseWithoutAnOfficerOnlyEnds() throws Exception {
        // Removes the assignedTo object from the case JSON; the pattern works because that object
        // has no nested braces.
        String unassigned = CASE.replaceFirst(",\"assignedTo\":\\{[^}]*\\}", "");
        startServer("{\"users\":[" + USER + "],\"cases\":[" + unassigned + "],\"conversations\":[" + reply("user-1", "Hello?", "2025-06-02") + "]}");
        signIn("ada@example.com");
        // Opened directly with the unassigned case, skipping home and details, so the request log
        // starts empty.
        ConversationsActivity activity = Robolectric.buildActivity(ConversationsActivity.class,
                new Intent().putExtra("complain_object", unassigned)).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_conversations);
        pull(swipe);
        waitUntil("the pull ended", () -> !swipe.isRefreshing());
        // The pull ends the spinner without sending any request for replies.
        assertTrue(server.requests().isEmpty());
    }
}
