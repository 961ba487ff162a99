/*
 * Drives the complaint form on MainActivity end to end against a local server. It covers loading
 * the form's lists, validation, attaching files through the popup menu and the permission flow,
 * uploading those files and posting the case. openForm signs in, opens the form and waits until
 * the three spinners and the company suggestions are filled, so every test starts from a loaded
 * form. grant and attach play the system's part by answering permission requests and file pickers.
 * Results are checked on screen and in the server's recorded requests and stored cases, whose
 * order shows that uploads come before the case is posted.
 */
package com.dranovio.cpc.android;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.dranovio.cpc.android.TrackComplaintsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.fragments.TrackComplainsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SubmitComplaintTest extends AppTestSupport {

    /**
     * Starts a fresh server each time, so it belongs once at the start of a test; the complaint
     * text is already set when it returns, so tests fill in only the other fields.
     */
    private MainActivity openForm() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        MainActivity activity = TrackComplaintsTest.main(this);
        activity.findViewById(R.id.getStartedButton).performClick();
        assertTrue(activity.findViewById(R.id.complaint_form).isShown());
        AutoCompleteTextView company = activity.findViewById(R.id.company_box);
        // Once the industries arrive the first one is selected: its 3 companies become the suggestions.
        waitUntil("lists", () -> spinner(activity, R.id.industries_spinner).getCount() == 4
                && spinner(activity, R.id.states_spinner).getCount() == 6 && spinner(activity, R.id.categories_spinner).getCount() == 4
                && company.getAdapter() != null && company.getAdapter().getCount() == 3);
        ((EditText) activity.findViewById(R.id.complain_box)).setText("Charged twice");
        return activity;
    }

    /**
     * findViewById infers Spinner from the return type, so an id that names another kind of view
     * fails here with a ClassCastException.
     */
    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the _id of a nested object in the posted case; for example, an industry object with
     * _id ind-telecoms gives ind-telecoms.
     */
    private static String id(JsonObject sent, String field) {
        return sent.getAsJsonObject(field).get("_id").getAsString();
    }

    @Test
    public void formFromServerListsSendsTheComplaintAndOkOpensTrack() throws Exception {
        MainActivity activity = openForm();
        EditText title = activity.findViewById(R.id.complain_title);
        AutoCompleteTextView company = activity.findViewById(R.id.company_box);
        EditText amount = activity.findViewById(R.id.amount_box);
        // With the title still empty, the title check is the one that reports, as an error on that
        // field.
        activity.findViewById(R.id.submit_complaints).performClick();
        assertEquals("Please enter a title for this complain", String.valueOf(title.getError()));

        // Selecting an industry loads its companies asynchronously, so the suggestions are polled
        // until the two telecoms companies replace the first industry's three.
        spinner(activity, R.id.industries_spinner).setSelection(1, false);
        waitUntil("telecoms companies", () -> company.getAdapter().getCount() == 2
                && "SkyLink Mobile".equals(company.getAdapter().getItem(0).toString()));
        spinner(activity, R.id.states_spinner).setSelection(1, false);
        spinner(activity, R.id.categories_spinner).setSelection(2, false);
        title.setText("no refund");
        company.setText("Sky");
        // The dropdown must be shown for the list popup to exist; clicking its first row sets the
        // company to the full name, which is what is later sent.
        company.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Appending one character at a time runs the field's formatting on each keystroke, as
        // typing would, which is how the grouping comma appears.
        for (char c : "1250.5".toCharArray()) {
            amount.append(String.valueOf(c));
        }
        assertEquals("1,250.5", amount.getText().toString());
        // The earlier rejected submit must not have posted a case.
        assertFalse(server.requests().contains("POST /v1/cases"));

        activity.findViewById(R.id.submit_complaints).performClick();
        waitUntil("success panel", () -> activity.findViewById(R.id.complain_submitted_successfully).isShown());
        assertEquals("#CPC-0001", text(activity, R.id.case_id));
        JsonObject sent = server.state().getAsJsonArray("cases").get(0).getAsJsonObject();
        assertEquals("no refund / Charged twice / SkyLink Mobile", sent.get("title").getAsString() + " / "
                + sent.get("complaint").getAsString() + " / " + sent.get("company").getAsString());
        // The industry comes from the chosen company's id.
        assertEquals("ind-telecoms loc-abuja cat-defective-product",
                id(sent, "industry") + " " + id(sent, "location") + " " + id(sent, "category"));
        // A delta of 0 requires exactly 1250.5, so the grouping comma has been removed before
        // sending.
        assertEquals(1250.5, sent.get("amount").getAsDouble(), 0);

        activity.findViewById(R.id.ok_button).performClick();
        // OK must switch the container to the Track fragment; the count reads 1 because the case
        // just posted is the only one.
        waitUntil("track screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof TrackComplainsFragment
                && "1 complaint submitted".equals(text(activity, R.id.complain_count_txt)));
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_home);
        assertTrue(bar.getMenu().findItem(R.id.track_complaints).isChecked());
    }

    /** The host's answer to the last permission request: granted, handed in as the system does. */
    private static void grant(MainActivity activity, String permission) {
        // Checks that the request asked for exactly this one permission, then grants it in the
        // shadow application before delivering the result, so permission checks agree with the
        // callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // The extras use the framework's keys for a permission result;
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection.
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, result));
    }

    /** Picks a file through the attach menu and hands the picker's answer back as the host would. */
    private static void attach(MainActivity activity, int menuItem, Uri picked) {
        activity.findViewById(R.id.attach_file_item).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu has three items: upload_picture, upload_video and upload_others.
        assertEquals(3, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        // The picture item first shows a dialog; its negative button is pressed and the looper
        // idled so the picker start that follows has run.
        if (menuItem == R.id.upload_picture) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Peeking leaves the intent queued; the result is handed back with RESULT_OK and the
        // chosen Uri as data, as a picker would return it.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(activity.findViewById(R.id.file_attached_text).isShown());
    }

    @Test
    public void submittingBeforeTheStatesAndCategoriesArriveAsksForThem() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        // The stand-in answers no request while its lock is held.
        synchronized (server) {
            MainActivity activity = TrackComplaintsTest.main(this);
            activity.findViewById(R.id.getStartedButton).performClick();
            ((EditText) activity.findViewById(R.id.complain_title)).setText("no refund");
            ((EditText) activity.findViewById(R.id.complain_box)).setText("Charged twice");
            ((EditText) activity.findViewById(R.id.company_box)).setText("SkyLink Mobile");
            // With no reply released yet the states and categories are not loaded, so the form
            // stops at that check and shows a toast.
            activity.findViewById(R.id.submit_complaints).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please select a state and a category", ShadowToast.getTextOfLatestToast());
        }
        // Checked after the lock is released: the submit never produced a case post.
        assertFalse(server.requests().contains("POST /v1/cases"));
    }

    /** Taps submit and waits for the failure's toast, the progress dialog closed. */
    private static void submitAndFail(MainActivity activity) {
        // Clearing earlier toasts keeps the wait from being met by a toast from a previous submit.
        ShadowToast.reset();
        activity.findViewById(R.id.submit_complaints).performClick();
        // Waiting for the dialog to close as well ensures the failed submit has finished before
        // the test changes files or server data.
        waitUntil("the failure", () -> "Error submitting complain. Please try again.".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedUploadResumesAndAFailedCaseUploadsEveryFileAgain() throws Exception {
        MainActivity activity = openForm();
        // Granting both permissions up front lets attach open the menu without any request
        // prompts.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        File video = new File(activity.getCacheDir(), "clip.mp4");
        File pdf = new File(activity.getCacheDir(), "terms.pdf");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        attach(activity, R.id.upload_video, Uri.fromFile(video));
        attach(activity, R.id.upload_others, Uri.fromFile(pdf));
        ((EditText) activity.findViewById(R.id.complain_title)).setText("Broken phone");
        ((EditText) activity.findViewById(R.id.company_box)).setText("SkyLink Mobile");

        // The second file is gone when its turn comes: its upload fails.
        pdf.delete();
        submitAndFail(activity);
        // Recreated so the later submits can upload it.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // The server refuses the case: every location is gone.
        JsonArray locations = server.state().getAsJsonArray("locations");
        // The empty array makes the case post fail even though the uploads before it succeed; the
        // saved array is restored afterwards.
        server.state().add("locations", new JsonArray());
        submitAndFail(activity);
        // Restoring the same locations lets the third submit succeed with the location chosen in
        // openForm.
        server.state().add("locations", locations);

        activity.findViewById(R.id.submit_complaints).performClick();
        waitUntil("success panel", () -> activity.findViewById(R.id.complain_submitted_successfully).isShown());
        // The video once, the file that failed, then both again after the refused case.
        assertEquals(4, server.requests().stream().filter("POST /v1/files/upload"::equals).count());
        StringBuilder sent = new StringBuilder();
        for (JsonElement file : server.state().getAsJsonArray("cases").get(0).getAsJsonObject().getAsJsonArray("file")) {
            sent.append(file.getAsJsonObject().get("type").getAsString()).append(' ');
        }
        // The types in the posted case follow the order in which the files were attached.
        assertEquals("VIDEO PDF ", sent.toString());
    }

    @Test
    public void attachmentsAreUploadedBeforeTheCaseAndCancelClearsThem() throws Exception {
        MainActivity activity = openForm();
        // With a rationale required for storage, tapping attach shows the explanation dialog
        // before any permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.attach_file_item).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_read_storage_rationale), shadowOf(rationale).getMessage());
        // The positive button goes on to the permission requests; idling lets the first one be
        // made.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host grants each request in turn; after the second the menu opens.
        grant(activity, READ_EXTERNAL_STORAGE);
        grant(activity, CAMERA);
        assertEquals(3, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        File pdf = new File(activity.getCacheDir(), "terms.pdf");
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // The video is attached through the others item and then cancelled, so that attachment
        // must not be uploaded; it is attached again below through the video item.
        attach(activity, R.id.upload_others, Uri.fromFile(video));
        activity.findViewById(R.id.file_attached_cancel).performClick();
        assertFalse(activity.findViewById(R.id.file_attached_text).isShown());

        Uri photo = Uri.parse("content://media/external/images/photo.jpg");
        // The content Uri has no file behind it, so its bytes are registered with the shadow
        // resolver for the app to read.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        attach(activity, R.id.upload_picture, photo);
        attach(activity, R.id.upload_video, Uri.fromFile(video));
        attach(activity, R.id.upload_others, Uri.fromFile(pdf));
        ((EditText) activity.findViewById(R.id.complain_title)).setText("Broken phone");
        ((EditText) activity.findViewById(R.id.company_box)).setText("SkyLink Mobile");
        activity.findViewById(R.id.submit_complaints).performClick();

        waitUntil("success panel", () -> activity.findViewById(R.id.complain_submitted_successfully).isShown());
        List<String> requests = server.requests();
        // Three uploads, one for each remaining attachment and none for the cancelled one, and all
        // of them come before the case post.
        assertEquals(3, requests.stream().filter("POST /v1/files/upload"::equals).count());
        assertTrue(requests.lastIndexOf("POST /v1/files/upload") < requests.indexOf("POST /v1/cases"));
        StringBuilder sent = new StringBuilder();
        for (JsonElement file : server.state().getAsJsonArray("cases").get(0).getAsJsonObject().getAsJsonArray("file")) {
            String url = file.getAsJsonObject().get("url").getAsString();
            assertTrue(url.startsWith(server.rootUrl() + "/files/"));
            // Each url lies under the server root's files path and ends with the file's name; for
            // example, .../files/clip.mp4 with type VIDEO becomes VIDEO/clip.mp4.
            sent.append(file.getAsJsonObject().get("type").getAsString()).append(url.substring(url.lastIndexOf('/'))).append(' ');
        }
        assertEquals("IMAGE/photo.jpg VIDEO/clip.mp4 PDF/terms.pdf ", sent.toString());
    }
}
