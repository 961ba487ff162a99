/*
 * Confirms the package's launch intent resolves to SigninActivity and that submitting with an
 * empty email raises an inline error without reaching the server.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dranovio.cpc.android.activities.SigninActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTestSupport {

    @Test
    public void launcherShowsSignInAndAnEmptyEmailSendsNothing() throws Exception {
        startServer("{}");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SigninActivity.class.getName(), launch.getComponent().getClassName());

        // The activity is built from the same launch intent the launcher would send.
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class, launch).setup().get();
        EditText email = activity.findViewById(R.id.input_signin_userid);
        EditText password = activity.findViewById(R.id.input_signin_password);
        // The password is filled so that the only failing check is the missing email.
        password.setText("secret1");
        activity.findViewById(R.id.signin_btn).performClick();

        assertEquals("Please enter email", String.valueOf(email.getError()));
        // Gives any stray background request time to arrive before checking that the server log is
        // still empty.
        Thread.sleep(200);
        assertTrue(server.requests().isEmpty());
    }
}
