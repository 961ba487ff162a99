/*
 * Drives a signed-in MainActivity under Robolectric and checks four behaviours of its own:
 * bottom-bar navigation with back-stack return, the flexible in-app update path, the app-bar links
 * that open the agency site only when a browser resolves, and hiding the bottom bar while the
 * keyboard takes the window. Every test starts from signedInHome, which seeds the test server with
 * one user and signs in before building the activity, so each case begins on the submit-complaint
 * screen. Fragment checks always run pending transactions first, because bar selection and back
 * commit them asynchronously.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.fragments.NotificationsFragment;
import com.dranovio.cpc.android.fragments.SubmitComplainFragment;
import com.dranovio.cpc.android.fragments.TrackComplainsFragment;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** MainActivity's own parts: the bottom bar, the agency-site links, the keyboard and the update check. */
public class HomeTest extends AppTestSupport {

    /**
     * Order matters: the server must be up and the session stored before setup(), since the
     * activity reads them while it is created and resumed.
     */
    private MainActivity signedInHome() throws Exception {
        startServer("{\"users\":[" + USER + "]}");
        signIn("ada@example.com");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads whichever fragment currently sits in the container; it throws NullPointerException if
     * none has been attached yet.
     */
    private Class<?> shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    @Test
    public void bottomBarSwapsScreensBackReturnsAndTheUpdateCheckStartsNothing() throws Exception {
        MainActivity main = signedInHome();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation_home);
        // Right after setup the submit-complaint fragment is the one shown.
        assertEquals(SubmitComplainFragment.class, shownFragment(main));

        bar.setSelectedItemId(R.id.track_complaints);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(TrackComplainsFragment.class, shownFragment(main));
        // Each list fetches when it arrives; waiting for its progress bar to go keeps the next
        // switch from racing a pending reply.
        waitUntil("the complaints", () -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        bar.setSelectedItemId(R.id.Notifications);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(NotificationsFragment.class, shownFragment(main));
        waitUntil("the notifications", () -> main.findViewById(R.id.notif_progress_bar).getVisibility() == View.GONE);

        // Back pops the last bar transaction, so the previous screen (track complaints) returns
        // rather than the first one.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(TrackComplainsFragment.class, shownFragment(main));

        // Play Core asked the (absent) Play Store: no update flow was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFlexibleUpdateIsInstalledOnceDownloaded() throws Exception {
        MainActivity main = signedInHome();
        // The host's part: a Play Store that offers an update, handed to the flexible flow.
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        // FakeAppUpdateManager reports the version code given here as available through
        // getAppUpdateInfo.
        play.setUpdateAvailable(2);
        // Swaps the activity's update manager by reflection, so the private requestFlexibleUpdate
        // talks to the fake instead of the Play Store.
        ReflectionHelpers.setField(main, "mAppUpdateManager", play);
        ReflectionHelpers.callInstanceMethod(main, "requestFlexibleUpdate",
                ClassParameter.from(AppUpdateInfo.class, play.getAppUpdateInfo().getResult()));
        // These three calls walk the fake through acceptance, download start and completion;
        // idling the main looper then delivers the state updates to the activity, and a visible
        // install splash shows it called completeUpdate.
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void appBarNameAndLogoOpenTheAgencySiteOnlyWithABrowser() throws Exception {
        MainActivity main = signedInHome();
        // With no activity registered for the view intent, the tap only shows a toast and starts
        // nothing.
        main.findViewById(R.id.appbar_name).performClick();
        assertEquals("Couldn't Open Browser", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Uri site = Uri.parse("http://consumer-agency.example/");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly this ACTION_VIEW intent, so resolution now succeeds and
        // the logo tap starts the view intent for the site.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site), browser);
        main.findViewById(R.id.cpc_holder).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(site, started.getData());
    }

    @Test
    public void bottomBarHidesWhileTheKeyboardShows() throws Exception {
        MainActivity main = signedInHome();
        View base = main.findViewById(R.id.base_view);
        View bar = main.findViewById(R.id.bottom_navigation_home);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int fullHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        // At full display height the bar starts visible.
        assertEquals(View.VISIBLE, bar.getVisibility());

        // the host's part: the keyboard takes the lower half of the window's visible frame
        display.setHeight(fullHeight / 2);
        // Dispatching the global-layout callback by hand makes the activity's layout listener
        // re-read the window frame; with half the height gone it hides the bar, and restoring the
        // height shows it again.
        base.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, bar.getVisibility());

        display.setHeight(fullHeight);
        base.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
