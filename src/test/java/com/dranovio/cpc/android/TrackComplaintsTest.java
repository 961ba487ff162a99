/*
 * Tests the Track screen's list and the details screen a row opens, using cases seeded into the
 * server. trackCase builds the case JSON, main signs in and builds MainActivity, and openTrack
 * opens the tab and waits for the first count text. rows reads the case ids of the rows laid out,
 * which is why the class asks for a tall screen. Tests change server data, pull to refresh, then
 * compare rows, counts and started intents. main and text are also used by SubmitComplaintTest.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovio.cpc.android.activities.ComplainDetailsActivity;
import com.dranovio.cpc.android.activities.ConversationsActivity;
import com.dranovio.cpc.android.activities.MainActivity;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Track complaints and complaint details. A tall screen, so every row of the list is laid out. */
@Config(qualifiers = "h1600dp")
public class TrackComplaintsTest extends AppTestSupport {

    /** A case of the given owner; the last digit of its _id is its day in March 2024. */
    static String trackCase(String id, String caseId, String status, String user) {
        // Only the last character of the id sets the day, so c5 and ca5 both give day 05.
        return "{\"_id\":\"" + id + "\",\"caseID\":\"" + caseId + "\",\"title\":\"lost luggage\",\"complaint\":\"Bag never arrived\","
                + "\"company\":\"Eagle Air\",\"status\":\"" + status + "\",\"amount\":1250,\"user\":\"" + user + "\","
                + "\"location\":{\"_id\":\"loc-lagos\",\"name\":\"Lagos\"},\"industry\":{\"_id\":\"ind-aviation\",\"name\":\"Aviation\"},"
                + "\"createdAt\":\"2024-03-0" + id.charAt(id.length() - 1) + "T12:00:00.000Z\"}";
    }

    /**
     * Signs in before building the activity, so MainActivity starts with a stored user.
     */
    static MainActivity main(AppTestSupport test) throws Exception {
        test.signIn("ada@example.com");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The cast fails if the id does not name a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** MainActivity with the Track screen opened from the bottom bar, its first reply arrived. */
    private MainActivity openTrack() throws Exception {
        MainActivity activity = main(this);
        activity.findViewById(R.id.track_complaints).performClick();
        // The count view may not exist until the fragment is added, hence the null check before
        // its text is read.
        waitUntil("track screen", () -> activity.findViewById(R.id.complain_count_txt) != null
                && text(activity, R.id.complain_count_txt).length() > 0);
        return activity;
    }

    /** The case ids of the rows on screen. */
    private static List<String> rows(MainActivity activity) {
        // getChildCount counts only the rows laid out, not the adapter's items, so rows beyond the
        // screen are missed.
        RecyclerView list = activity.findViewById(R.id.complains_recycler_view);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.case_id)).getText().toString());
        }
        return ids;
    }

    private void refresh(MainActivity activity, String countText) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_cases);
        pull(swipe);
        // Waits for both the new count and the end of the refresh indicator, so the list is not
        // read mid-refresh.
        waitUntil(countText, () -> countText.equals(text(activity, R.id.complain_count_txt)) && !swipe.isRefreshing());
    }

    @Test
    public void listsSearchesFiltersRefreshesAndOpensACase() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        MainActivity activity = openTrack();
        // With no cases the empty view shows and the search box stays hidden.
        assertTrue(activity.findViewById(R.id.empty_complaints_view).isShown());
        assertFalse(activity.findViewById(R.id.search_view).isShown());

        for (String c : new String[]{trackCase("c1", "CPC-0001", "pending", "user-1"), trackCase("c2", "CPC-0002", "open", "user-1"),
                trackCase("c3", "CPC-0003", "awaiting closure", "user-1"), trackCase("c4", "CPC-0012", "closed", "user-1"),
                trackCase("c5", "CPC-0005", "open", "user-2")}) {
            server.state().getAsJsonArray("cases").add(new JsonParser().parse(c));
        }
        // c5 has a different owner and is left out, so the count is 4 of the 5 cases added.
        refresh(activity, "4 complaints submitted");
        assertFalse(activity.findViewById(R.id.empty_complaints_view).isShown());
        assertTrue(activity.findViewById(R.id.search_view).isShown());
        // The order follows createdAt, whose day comes from each id's last digit: c4 gives 04, the
        // latest.
        waitUntil("4 rows, newest first", () -> rows(activity).equals(
                Arrays.asList("Case #CPC-0012", "Case #CPC-0003", "Case #CPC-0002", "Case #CPC-0001")));

        SearchView search = activity.findViewById(R.id.search_view);
        // The lower-case cpc-000 matches CPC-0001 to CPC-0003 but not CPC-0012, so the search
        // ignores case and matches part of the id.
        search.setQuery("cpc-000", false);
        waitUntil("search", () -> rows(activity).equals(Arrays.asList("Case #CPC-0003", "Case #CPC-0002", "Case #CPC-0001")));
        // Clearing the query brings back all rows before the status filter is tried.
        search.setQuery("", false);

        Spinner status = activity.findViewById(R.id.status_spinner);
        String[] byStatus = {"Case #CPC-0001", "Case #CPC-0002", "Case #CPC-0003", "Case #CPC-0012"};
        // Status positions 1 to 4 each leave a single row; byStatus lists them by position:
        // pending, open, awaiting closure, closed.
        for (int position = 1; position <= 4; position++) {
            status.setSelection(position, false);
            String expected = byStatus[position - 1];
            waitUntil(expected, () -> rows(activity).equals(Arrays.asList(expected)));
        }
        // The row that showed "Closed" in white shows "Pending" again in the layout's dark colour.
        status.setSelection(1, false);
        waitUntil(byStatus[0], () -> rows(activity).equals(Arrays.asList(byStatus[0])));
        RecyclerView list = activity.findViewById(R.id.complains_recycler_view);
        TextView label = list.getChildAt(0).findViewById(R.id.agent_name);
        assertEquals("Pending", label.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.black_), label.getCurrentTextColor());

        // The row passes its case to the details screen as a JSON string extra.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplainDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("CPC-0001", new JSONObject(details.getStringExtra("complain_object")).getString("caseID"));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingWhileAPullIsUnansweredKeepsTheListWhole() throws Exception {
        StringBuilder cases = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // The letter steps every 9 cases so the day digit stays between 1 and 9: i=8 gives ca9
            // and i=9 gives cb1; the case ids run from CPC-0010 to CPC-0021.
            cases.append(i > 0 ? "," : "").append(trackCase("c" + (char) ('a' + i / 9) + (i % 9 + 1), "CPC-00" + (10 + i), "open", "user-1"));
        }
        startServer("{\"users\":[" + USER + "],\"cases\":[" + cases + "]}");
        MainActivity activity = openTrack();
        scrollWhilePulling(activity.findViewById(R.id.swipe_refresh_cases), activity.findViewById(R.id.complains_recycler_view));
        assertEquals("12 complaints submitted", text(activity, R.id.complain_count_txt));
    }

    /**
     * Builds the details activity from the intent the row click queued, since Robolectric does not
     * start it by itself.
     */
    private static ComplainDetailsActivity openRow(MainActivity main, int row) {
        ((RecyclerView) main.findViewById(R.id.complains_recycler_view)).getChildAt(row).performClick();
        return Robolectric.buildActivity(ComplainDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rowOpensDetailsAndConversationsOnlyWithAnOfficer() throws Exception {
        startServer("{\"users\":[" + USER + "],\"officers\":[{\"_id\":\"off-1\",\"firstName\":\"Bola\",\"lastName\":\"Ade\"}],"
                + "\"cases\":[" + trackCase("c5", "CPC-0001", "open", "user-1") + "," + trackCase("c6", "CPC-0002", "pending", "user-1") + "]}");
        // Only the first case gets an officer, so only its details screen shows the agent and the
        // conversations button.
        server.state().getAsJsonArray("cases").get(0).getAsJsonObject().addProperty("assignedTo", "off-1");
        MainActivity main = openTrack();
        // c6 (day 06) is newer than c5 (day 05), so CPC-0002 is the top row and CPC-0001 is row 1.
        waitUntil("rows", () -> rows(main).equals(Arrays.asList("Case #CPC-0002", "Case #CPC-0001")));

        ComplainDetailsActivity details = openRow(main, 1);
        // The amount 1250 shows as ₦1250.00, the title is capitalised, and status open reads
        // Opened.
        assertEquals(Arrays.asList("CaseID #CPC-0001", "Lost Luggage", "Bag never arrived", "Eagle Air", "Amount: ₦1250.00",
                "Location: Lagos.", "Industry: Aviation.", "Tue, 5 Mar 2024", "Status: Opened", "Assigned to Agent: Bola Ade"),
                Arrays.asList(text(details, R.id.case_id), text(details, R.id.complain_title), text(details, R.id.complaint),
                        text(details, R.id.complain_company), text(details, R.id.complain_amount), text(details, R.id.complain_location),
                        text(details, R.id.complain_industry), text(details, R.id.complain_creation_date),
                        text(details, R.id.complain_status), text(details, R.id.complain_agent)));
        assertEquals(R.drawable.open_pill_background,
                shadowOf(details.findViewById(R.id.complain_status).getBackground()).getCreatedFromResId());
        assertTrue(details.findViewById(R.id.complain_conversations).isShown());
        details.findViewById(R.id.complain_conversations).performClick();
        Intent conversations = shadowOf(details).getNextStartedActivity();
        assertEquals(ConversationsActivity.class.getName(), conversations.getComponent().getClassName());
        // The conversations screen receives the same case under the same extra key, identified
        // here by its _id c5.
        assertEquals("c5", new JSONObject(conversations.getStringExtra("complain_object")).getString("_id"));

        ComplainDetailsActivity pending = openRow(main, 0);
        assertEquals("Status: Pending", text(pending, R.id.complain_status));
        // The pending case has no assignedTo, so its conversations button is not shown.
        assertFalse(pending.findViewById(R.id.complain_conversations).isShown());
    }
}
