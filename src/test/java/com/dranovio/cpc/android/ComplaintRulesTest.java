/*
 * Checks app rules that need no screen flow: CPCObject equality, one sticky header per day in the
 * notifications list, and fetchCompanies on an unreadable body. It also covers UiUtils thousands
 * grouping and FilePathUtils turning picked Uris into file paths. Each test builds its subject
 * directly on the Robolectric application. Only the companies test uses HTTP, through plainServer.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranovio.cpc.android.adapters.NotificationsAdapter;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.models.Company;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.FilePathUtils;
import com.dranovio.cpc.android.utils.UiUtils;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.rendering.StickyRecyclerHeadersDecoration;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ComplaintRulesTest extends AppTestSupport {
    /**
     * Robolectric's application, used here as the context for views, the cache directory and the
     * content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static CPCObject object(String json) throws Exception {
        return new CPCObject(new JSONObject(json));
    }

    @Test
    public void objectsWithTheSameContentAreOneEntryInTheLists() throws Exception {
        List<CPCObject> states = Arrays.asList(object("{\"_id\":\"loc-lagos\",\"name\":\"Lagos\"}"));
        // Equality follows content. The same id with the same name matches, but the same id with
        // another name does not, so the id alone does not decide.
        assertTrue(states.contains(object("{\"_id\":\"loc-lagos\",\"name\":\"Lagos\"}")));
        assertFalse(states.contains(object("{\"_id\":\"loc-lagos\",\"name\":\"Lagos State\"}")));
        // hashCode agrees with equals: two equal objects make a set of size 1.
        assertEquals(1, new HashSet<>(Arrays.asList(states.get(0), object("{\"_id\":\"loc-lagos\",\"name\":\"Lagos\"}"))).size());
    }

    @Test
    public void decorationLeavesOneHeaderPerDay() throws Exception {
        List<CPCObject> notifications = new ArrayList<>();
        // Two notifications share a day and the third falls on the next day.
        for (String at : new String[]{"05T10", "05T12", "06T12"}) {
            notifications.add(object("{\"title\":\"t\",\"createdAt\":\"2024-03-" + at + ":00:00.000Z\"}"));
        }
        NotificationsAdapter adapter = new NotificationsAdapter(context, notifications);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        list.setAdapter(adapter);
        // Measured and laid out by hand at 480 by 2000 px, since no window does it. The height is
        // enough for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        // The first row's top is pushed down by its header, and that offset is used below as the
        // header height.
        int header = list.getChildAt(0).getTop();
        assertTrue(header > 0);
        // The second row sits directly under the first: it is the same day, so no header comes
        // between them.
        assertEquals(list.getChildAt(0).getBottom(), list.getChildAt(1).getTop());
        // The third row starts one header height below the second, because a new day gets its own
        // header.
        assertEquals(list.getChildAt(1).getBottom() + header, list.getChildAt(2).getTop());
    }

    @Test
    public void anUnreadableCompaniesReplyIsAFailedFetch() throws Exception {
        // An empty body (Gson reads it as null) and a page that is no JSON (Gson throws).
        for (String body : new String[]{"", "<html>Bad gateway</html>"}) {
            HttpServer plain = plainServer(200, body);
            try {
                // Both overloads, all companies and one industry's companies, are checked against
                // each body.
                AtomicReference<Exception> all = new AtomicReference<>(), byIndustry = new AtomicReference<>();
                JsonApiClient.fetchCompanies((List<Company> result, Exception e) -> all.set(e));
                JsonApiClient.fetchCompanies("ind-aviation", (List<Company> result, Exception e) -> byIndustry.set(e));
                waitUntil("both replies", () -> all.get() != null && byIndustry.get() != null);
                // Both fail with the same message rather than returning an empty or null list.
                assertEquals("Failed to fetch companies", all.get().getMessage());
                assertEquals("Failed to fetch companies", byIndustry.get().getMessage());
            } finally {
                plain.stop(0);
            }
        }
    }

    @Test
    public void amountsAreGroupedByThousands() {
        // Only the integer part is grouped and the decimal part is kept as written: 1250.5 gives
        // 1,250.5. Three digits stay ungrouped, and a trailing point survives, so 12000. gives
        // 12,000.
        assertEquals("1,250.5", UiUtils.getDecimalFormattedString("1250.5"));
        assertEquals("1,234,567", UiUtils.getDecimalFormattedString("1234567"));
        assertEquals("999", UiUtils.getDecimalFormattedString("999"));
        assertEquals("12,000.", UiUtils.getDecimalFormattedString("12000."));
    }

    @Test
    public void pickedFilesBecomeReadablePaths() throws Exception {
        File file = new File(context.getCacheDir(), "receipt.jpg");
        // A file Uri gives its own path back.
        assertEquals(file.getPath(), FilePathUtils.getPath(context, Uri.fromFile(file)));

        Uri content = Uri.parse("content://com.example.documents/document/report.pdf");
        // A content Uri has no file behind it, so the resolver is given a stream to serve.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("%PDF".getBytes()));
        File copy = new File(FilePathUtils.getPath(context, content));
        // The served bytes are copied into the cache directory, named after the Uri's last path
        // segment, and the copy holds exactly those bytes.
        assertEquals(new File(context.getCacheDir(), "report.pdf"), copy);
        assertEquals("%PDF", new String(Files.readAllBytes(copy.toPath())));

        // A Uri of any other scheme gives FilePathUtils.nopath.
        assertEquals(FilePathUtils.nopath, FilePathUtils.getPath(context, Uri.parse("https://example.com/report.pdf")));
    }
}
