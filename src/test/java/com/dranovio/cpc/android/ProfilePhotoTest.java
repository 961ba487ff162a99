/*
 * Exercises the profile photo of a signed-in account, from the home bar into UserProfileActivity,
 * through the picker and the upload job, and back out to the home bar. A 7×5 PNG is written to the
 * cache so that shows7x5 can tell the uploaded image apart from any placeholder. The photo is read
 * from two places, the server's user record and the user saved in CPCPreferences, and the tests
 * wait until both agree. Dialog buttons are pressed through choose, which idles the main looper so
 * the work that follows the click has run.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.fragments.UserProfileActivity;
import com.evernote.android.job.HostJobs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The profile photo, from the home bar: changed through the picker and Cloudinary, shown on the profile and the bar, deleted. */
public class ProfilePhotoTest extends AppTestSupport {

    /**
     * Reads the first seeded user's profilePicture from server state; it throws if the field is
     * absent.
     */
    String serverPhoto() {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("profilePicture").getAsString();
    }

    /**
     * optString yields an empty string when no photo is stored, which is the value the waits check
     * for.
     */
    static String storedPhoto() {
        return CPCPreferences.getAuthenticatedUser().optJSONObject("data").optString("profilePicture");
    }

    /**
     * Matches only a bitmap of exactly 7 by 5 pixels, the size of the test image, so resource
     * placeholders fail it.
     */
    static boolean shows7x5(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7 && ((BitmapDrawable) d).getBitmap().getHeight() == 5;
    }

    /**
     * Presses a button on the latest alert dialog; in these tests the positive button leads to the
     * picker and the negative one deletes.
     */
    static void choose(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPhotoIsUploadedShownAndDeleted() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView bar = home.get().findViewById(R.id.user_profile_image);
        bar.performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // Home is stopped while the profile is in front, so its later restart brings the refresh
        // checked below.
        home.pause().stop();
        ImageView photo = profile.findViewById(R.id.user_profile_image);

        profile.findViewById(R.id.edit_profile_photo).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs as a job tagged "CLD", and running the pending jobs by hand must find
        // exactly one.
        assertEquals(1, HostJobs.runPending("CLD"));
        waitUntil("the uploaded photo on the profile", () -> !storedPhoto().isEmpty() && shows7x5(photo));
        assertEquals(storedPhoto(), serverPhoto());
        // The upload comes before the user update, and no other POST is sent.
        assertEquals(Arrays.asList("POST /v1_1/cpcapp/raw/upload", "POST /v1/users/update/user-1"), ConversationsTest.posts(this));

        profile.finish();
        // Restarting home reloads the bar image, which must now show the uploaded photo.
        home.restart().resume();
        waitUntil("the photo on the home bar", () -> shows7x5(bar));

        bar.performClick();
        profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ImageView shown = profile.findViewById(R.id.user_profile_image);
        // Here UiUtils.loadSignedInUserPhoto alone shows it, fetched from onCreate and onResume: both are let finish.
        waitUntil("the photo on the profile", () -> shows7x5(shown)
                && server.requests().stream().filter(r -> r.startsWith("GET /files/")).count() == 4);
        // Tapping the shown photo opens the dialog whose negative button deletes it.
        shown.performClick();
        choose(DialogInterface.BUTTON_NEGATIVE);
        // Deletion must clear both copies of the photo and fall back to the default avatar
        // resource.
        waitUntil("the photo deleted", () -> serverPhoto().isEmpty() && storedPhoto().isEmpty()
                && shown.getDrawable() != null && shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.default_profile_avatar);
    }

    @Test
    public void leavingDuringADeleteTakesItsDialogAlong() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        // Seeds an existing photo URL on the test server so the profile has something to delete.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("profilePicture", server.rootUrl() + "/files/f1/me.png");
        signIn("ada@example.com");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        // The stand-in answers no request while its lock is held: the user deletes the photo and leaves.
        synchronized (server) {
            profile.get().findViewById(R.id.user_profile_image).performClick();
            choose(DialogInterface.BUTTON_NEGATIVE);
            // The progress dialog is up while the delete request is held.
            assertEquals("Delete In Progress", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            // Destroying the activity while the request is held must dismiss its progress dialog
            // with it.
            profile.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the delete still completes, both on the server and in
        // preferences.
        waitUntil("the photo deleted", () -> serverPhoto().isEmpty() && storedPhoto().isEmpty());
    }
}
