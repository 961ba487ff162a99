/*
 * Drives the account screens end to end under Robolectric: each test seeds ApiStubServer through
 * startServer, builds the screen a user starts from, fills its EditTexts with type, clicks, and
 * follows the started Intent into the next Activity with follow. Replies arrive on OkHttp threads,
 * so every check on an outcome first waits with waitUntil until the Activity finishes or a toast
 * appears. Outcomes are read in three places: the next started Activity, the user kept by
 * CPCPreferences, and the server's state, request log and outbox. signIn from the base class
 * stores a user directly, while signInWith goes through the real sign-in screen.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.activities.ForgotPasswordActivity;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.activities.SignUpActivity;
import com.dranovio.cpc.android.activities.SigninActivity;
import com.dranovio.cpc.android.activities.UpdatePasswordActivity;
import com.dranovio.cpc.android.activities.UpdateUserProfileActivity;
import com.dranovio.cpc.android.fragments.UserProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up, sign-in, forgotten password and the profile screens, each from the screen a user would use, against
 * the API stand-in.
 */
public class AccountJobsTest extends AppTestSupport {

    /**
     * Takes the Intent the source Activity started and removes it from the shadow's queue. It
     * checks that the Intent targets the expected class, then runs that Activity through create,
     * start and resume with the same Intent, so any extras reach it. If nothing was started, next
     * is null and the call fails with a NullPointerException.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Signs in through SigninActivity instead of storing a user, so the screen's own request and
     * error handling run.
     */
    private SigninActivity signInWith(String userId, String password) {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.input_signin_userid, userId);
        type(signin, R.id.input_signin_password, password);
        // The toast is reset first so that a toast left by an earlier step cannot end the wait
        // early. The wait then ends either on success, when the screen finishes, or on the first
        // toast, which is how a refusal shows.
        ShadowToast.reset();
        signin.findViewById(R.id.signin_btn).performClick();
        waitUntil("sign-in reply", () -> signin.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return signin;
    }

    /** The stored token reaches no log line: replies that carry it are logged without their body. */
    private static void assertTokenNotLogged() throws JSONException {
        // Reads the token the app just stored. A user must have been stored already, since
        // getString throws JSONException when the key is absent.
        String token = CPCPreferences.getAuthenticatedUser().getString("token");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
    }

    private JsonObject storedUser() {
        // Relies on the account under test being the first entry in the live users array.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void signUpFromTheSignInLinkCreatesAndStoresTheUser() throws Exception {
        startServer("{}");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.sign_In_button).performClick();
        SignUpActivity signUp = follow(signin, SignUpActivity.class);
        type(signUp, R.id.input_firstname, "Ada");
        type(signUp, R.id.input_lastname, "Obi");
        type(signUp, R.id.input_email, "ada@example.com");
        type(signUp, R.id.input_phonenum, "08031234567");
        type(signUp, R.id.input_password, "secret1");
        // The repeat password differs on purpose, so the first click must fail on the screen
        // itself.
        type(signUp, R.id.re_input_password, "secret2");
        ((Spinner) signUp.findViewById(R.id.gender_spinner)).setSelection(1);

        signUp.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Sorry, passwords do not match.", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught locally: the toast shows and the empty request log proves nothing
        // was sent.
        assertTrue(server.requests().isEmpty());

        type(signUp, R.id.re_input_password, "secret1");
        signUp.findViewById(R.id.sign_up_button).performClick();
        waitUntil("sign-up", signUp::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // Spinner position 1, chosen above, must reach the server as female.
        assertEquals("female", storedUser().get("gender").getAsString());
        // The locally kept id must equal the id the server assigned, which shows the app stored
        // the server's own reply.
        assertEquals(storedUser().get("_id").getAsString(), CPCPreferences.getUserId());
        assertTokenNotLogged();
    }

    @Test
    public void signInByEmailOrPhoneAndAWrongPasswordShowsTheServersReason() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        SigninActivity byEmail = signInWith("ada@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), shadowOf(byEmail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("user-1", CPCPreferences.getUserId());

        // Clears the stored user, so the phone sign-in has to store the id again rather than find
        // it left over from the email sign-in.
        CPCPreferences.persistAuthenticatedUser(null);
        assertTrue(signInWith("08031234567", "secret1").isFinishing());
        assertEquals("user-1", CPCPreferences.getUserId());

        SigninActivity wrong = signInWith("ada@example.com", "wrong-password");
        // A wrong password keeps the screen open and shows the error text the server sent, word
        // for word.
        assertFalse(wrong.isFinishing());
        assertEquals("Invalid email/phone or password", ShadowToast.getTextOfLatestToast());
        assertTokenNotLogged();
    }

    @Test
    public void forgotPasswordMailsANewPasswordAndAnUnknownEmailShowsTheMessage() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.forgotpassword_text).performClick();
        ForgotPasswordActivity forgot = follow(signin, ForgotPasswordActivity.class);

        type(forgot, R.id.forgot_email_text, "nobody@example.com");
        forgot.findViewById(R.id.forgot_password_send).performClick();
        // The first toast is the server's refusal for an unknown address.
        waitUntil("unknown email reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account found with that email", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.forgot_email_text, "ada@example.com");
        forgot.findViewById(R.id.forgot_password_send).performClick();
        // Waits for the mail in the outbox and for a second toast. The refusal toast still counts,
        // because ShadowToast was not reset between the two clicks.
        waitUntil("new password", () -> !server.outbox().isEmpty() && ShadowToast.shownToastCount() == 2);
        assertEquals("New Password Sent, Check your email!", ShadowToast.getTextOfLatestToast());
        // The new password is read from the mail the server queued.
        String newPassword = server.outbox().get(0).get("password").getAsString();

        // The old password now fails and the mailed one works, so the reset changed the password
        // held on the server.
        assertFalse(signInWith("ada@example.com", "secret1").isFinishing());
        assertTrue(signInWith("ada@example.com", newPassword).isFinishing());
    }

    /**
     * Opens the profile from home's profile image. Each caller has already stored a user with
     * signIn.
     */
    private UserProfileActivity openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_profile_image).performClick();
        return follow(main, UserProfileActivity.class);
    }

    @Test
    public void profileShowsTheStoredUserAndLogOutReturnsToSignIn() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_profile_image).performClick();
        // The Intent is kept instead of using follow, because receiveResult below must be given
        // the same Intent that started the profile.
        Intent profileIntent = shadowOf(main).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();

        // The name shows capitalised even though USER stores it in lower case.
        assertEquals("Ada Obi", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) profile.findViewById(R.id.user_email)).getText().toString());
        assertEquals("08031234567", ((TextView) profile.findViewById(R.id.phone_number)).getText().toString());

        profile.findViewById(R.id.logout_button).performClick();
        assertTrue(profile.isFinishing());
        // Logout finishes the profile with RESULT_OK and clears the stored user. Home only reacts
        // once that result is handed back to it.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertNull(CPCPreferences.getUserId());

        // Delivers the profile's result to home as the framework would. Home then starts
        // SigninActivity and finishes itself.
        shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        assertEquals(SigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndTheNewOneSignsIn() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        UserProfileActivity profile = openProfile();
        profile.findViewById(R.id.change_password_button).performClick();
        UpdatePasswordActivity update = follow(profile, UpdatePasswordActivity.class);

        type(update, R.id.current_password_box, "not-it");
        type(update, R.id.new_password_box, "newsecret");
        type(update, R.id.repeat_password_box, "newsecret");
        update.findViewById(R.id.save_changes).performClick();
        waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong current password is refused by the server and shown as a generic error.
        assertEquals("Error updating password. Please try again.", ShadowToast.getTextOfLatestToast());

        // Only the current password is corrected; the new and repeat boxes keep their values.
        type(update, R.id.current_password_box, "secret1");
        update.findViewById(R.id.save_changes).performClick();
        waitUntil("update", update::isFinishing);
        // Signing out locally and back in with the new password proves the server holds the
        // change.
        CPCPreferences.persistAuthenticatedUser(null);
        assertTrue(signInWith("ada@example.com", "newsecret").isFinishing());
    }

    @Test
    public void editProfileIsPrefilledAndSavesToServerAndStoredUser() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        UserProfileActivity profile = openProfile();
        profile.findViewById(R.id.edit_profile).performClick();
        UpdateUserProfileActivity edit = follow(profile, UpdateUserProfileActivity.class);

        // The form is filled from the stored user: the capitalised first name, gender position 1
        // for female, and the phone.
        assertEquals("Ada", ((EditText) edit.findViewById(R.id.first_name_box)).getText().toString());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
        EditText phone = edit.findViewById(R.id.phone_num_box);
        assertEquals("08031234567", phone.getText().toString());

        // Ten digits, one fewer than the stored number, fail the local phone check. The field
        // shows an error and no users/update request is sent.
        phone.setText("0803123456");
        edit.findViewById(R.id.update_profile).performClick();
        assertEquals("Please, provide a correct phone number", String.valueOf(phone.getError()));
        assertTrue(server.requests().stream().noneMatch(request -> request.contains("users/update")));

        type(edit, R.id.first_name_box, "Adaeze");
        phone.setText("08099998888");
        edit.findViewById(R.id.update_profile).performClick();
        waitUntil("profile update", edit::isFinishing);
        // The edit lands both in the server's state and in the user kept by CPCPreferences, so
        // later screens see the new name.
        assertEquals("Adaeze", storedUser().get("firstName").getAsString());
        assertEquals("08099998888", storedUser().get("phone").getAsString());
        assertEquals("Adaeze", CPCPreferences.getAuthenticatedUser().getJSONObject("data").getString("firstName"));
    }
}
