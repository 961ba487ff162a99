/*
 * Hosts the home screen: a fragment container switched by a bottom navigation bar, a profile image
 * that opens the profile screen, and an app name and logo that open a fixed website in a browser.
 * onCreate shows SubmitComplainFragment on a fresh start, loads the user photo and sets the
 * notifications tab icon from a fetch of notifications. It also asks Play Core for an update,
 * preferring an immediate update over a flexible one. Results come back in onActivityResult: a
 * logout from the profile screen leads to SigninActivity, and an update flow that does not return
 * RESULT_OK shows a snackbar. Between onStart and onStop a soft keyboard listener hides the bottom
 * bar while the keyboard is up.
 */
package com.dranovio.cpc.android.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.fragments.NotificationsFragment;
import com.dranovio.cpc.android.fragments.SubmitComplainFragment;
import com.dranovio.cpc.android.fragments.TrackComplainsFragment;
import com.dranovio.cpc.android.fragments.UserProfileActivity;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.SoftKeyboardStateManager;
import com.dranovio.cpc.android.utils.UiUtils;

import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.base_view) View baseView;
    @BindView(R.id.user_profile_image) ImageView userProfileImageView;
    @BindView(R.id.bottom_navigation_home) BottomNavigationView bottomNavBar;

    @BindView(R.id.appbar_name)TextView appbarName;
    @BindView(R.id.cpc_holder)ImageView cpcLogoHolder;

    /**
     * Created in initAppUpdateManager from onCreate. onResume and onDestroy use it without a null
     * check, so they rely on onCreate having run.
     */
    private AppUpdateManager mAppUpdateManager;

    /**
     * These request codes tell onActivityResult which started flow is reporting, so the three
     * values must differ.
     */
    private int LOG_OUT_REQUEST_CODE = 11;
    private int REQUEST_CODE_IMMEDIATE_UPDATE = 200;
    private int REQUEST_CODE_FLEXIBLE_UPDATE = 201;
    /**
     * subscribeToSoftKeyboardChanges returns this in onStart, and onStop needs it to unsubscribe.
     * Each onStart replaces it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener softKeyboardStateListener;
    /** Installs a flexible update once Play Core reports it downloaded. */
    private final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                mAppUpdateManager.completeUpdate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // shown fragment, and a new transaction here would replace it.
        if (savedInstanceState == null)
            transactFragment(new SubmitComplainFragment());
        final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_home);

        // The label is looked up by the id largeLabel, and its padding is cleared only when a
        // TextView with that id is found.
        View v = bottomNavigationView.findViewById(R.id.largeLabel);
        if ( v != null && v instanceof TextView) {
            v.setPadding(0,0,0,0);
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each tap builds a new fragment. Ids other than these three change
                        // nothing, but the item is still selected because true is returned.
                        switch (item.getItemId()) {
                            case R.id.Notifications: {
                                transactFragment(new NotificationsFragment());
                                break;
                            }
                            case R.id.submit_complaints: {
                                transactFragment(new SubmitComplainFragment());
                                break;
                            }
                            case R.id.track_complaints: {
                                transactFragment(new TrackComplainsFragment());
                                break;
                            }
                        }
                        return true;
                    }
                }
        );

        userProfileImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent logoutintent = new Intent(MainActivity.this,UserProfileActivity.class);
                // The profile screen reports back under LOG_OUT_REQUEST_CODE, and onActivityResult
                // treats RESULT_OK from it as a logout.
                startActivityForResult(logoutintent,LOG_OUT_REQUEST_CODE);
            }
        });

        // This passes the bar found by the local lookup, which is the same view bottomNavBar is
        // bound to.
        setNotificationsIcon(bottomNavigationView);

        final Uri website = Uri.parse("http://consumer-agency.example/");
        appbarName.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, website);
                PackageManager packageManager = getPackageManager();
                // This checks that some installed activity can handle the view intent, because
                // startActivity throws ActivityNotFoundException when none can.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(browserIntent, 0);
                boolean isIntentSafe = activities.size() > 0;
                if(isIntentSafe){
                    startActivity(browserIntent);
                }else{
                    CpcLogger.d("Intent Invalid","This Intent Couldn't Pass through!");
                    Toast.makeText(MainActivity.this, "Couldn't Open Browser", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cpcLogoHolder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // This is the same browser check as the app name click, run for the logo.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,website);
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(browserIntent,0);
                boolean isIntentSafe = activities.size() > 0;
                if(isIntentSafe){
                    startActivity(browserIntent);
                }else{
                    CpcLogger.d("Intent Invalid","This Intent Couldn't Pass through!");
                    Toast.makeText(MainActivity.this,"Couldn't Open Browser",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The photo is loaded here and again in onResume, so a photo changed on the profile screen
        // shows after returning.
        UiUtils.loadSignedInUserPhoto(this, userProfileImageView);

        initAppUpdateManager();
    }


    private void initAppUpdateManager() {

        mAppUpdateManager = AppUpdateManagerFactory.create(this);

        // The update check is asynchronous. Only a successful lookup reaches onSuccess, and a
        // failed lookup is not handled here.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                // An immediate update is tried first, and a flexible one only when an update is
                // available but immediate is not allowed. Example: UPDATE_AVAILABLE with only
                // FLEXIBLE allowed takes the second branch, and with neither allowed nothing
                // happens.
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    requestImmediateUpdate(result);

                } else if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        // Request a flexible update if applicable.
                        result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    requestFlexibleUpdate(result);

                }
            }
        });
    }

    private void requestFlexibleUpdate(AppUpdateInfo result) {
        try {
            // Play Core shows the update UI. Its outcome comes back in onActivityResult under the
            // given code, and a SendIntentException is only logged. The download runs on, and
            // the listener installs it when it is done.
            mAppUpdateManager.registerListener(installStateUpdatedListener);
            mAppUpdateManager.startUpdateFlowForResult(
                    result,
                    AppUpdateType.FLEXIBLE,
                    this,
                    REQUEST_CODE_FLEXIBLE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void requestImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The outcome reaches onActivityResult under REQUEST_CODE_IMMEDIATE_UPDATE, and a
            // SendIntentException is only printed.
            mAppUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQUEST_CODE_IMMEDIATE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void setNotificationsIcon(final BottomNavigationView bottomNavigationView) {
        // With no stored user id, no fetch is made and the tab keeps the icon it already has.
        String UserId = CPCPreferences.getUserId();
        if (UserId != null) {
            JsonApiClient.fetchNotifications("0", UserId
                    , new DoneCallback<List<CPCObject>>() {
                        @Override
                        public void done(List<CPCObject> result, Exception e) {
                            // A non-empty list sets the active icon, and an empty list or any
                            // error sets the plain one. Example: three notifications returned with
                            // no error give the active icon.
                            if (e == null) {
                                if (!result.isEmpty()) {
                                    Menu menu = bottomNavigationView.getMenu();
                                    MenuItem Notifications = menu.findItem(R.id.Notifications);
                                    Notifications.setIcon(R.drawable.ic_notifications_active_black_24dp);
                                }
                                else {
                                    Menu menu = bottomNavigationView.getMenu();
                                    MenuItem Notifications = menu.findItem(R.id.Notifications);
                                    Notifications.setIcon(R.drawable.notifications);
                                }
                            }
                            else {
                                Menu menu = bottomNavigationView.getMenu();
                                MenuItem Notifications = menu.findItem(R.id.Notifications);
                                Notifications.setIcon(R.drawable.notifications);
                            }
                        }
                    });
        }
    }
    /**
     * Lets other code set the tab icon directly: Read true shows the plain icon and false shows
     * the active one. The Boolean is unboxed, so it must not be null.
     */
    public void resetNotifications(BottomNavigationView bottomNavBar, Boolean Read) {
        if (Read){
            Menu menu = bottomNavBar.getMenu();
            MenuItem Notifications = menu.findItem(R.id.Notifications);
            Notifications.setIcon(R.drawable.notifications);
        }
        else {
            Menu menu = bottomNavBar.getMenu();
            MenuItem Notifications = menu.findItem(R.id.Notifications);
            Notifications.setIcon(R.drawable.ic_notifications_active_black_24dp);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        UiUtils.loadSignedInUserPhoto(this, userProfileImageView);

        // This check runs on every resume. An update this app started that is still in progress is
        // picked up again as an immediate flow.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    requestImmediateUpdate(result);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A logout replaces this screen with SigninActivity, and finishing means back does not
        // return here.
        if(requestCode ==LOG_OUT_REQUEST_CODE && resultCode == RESULT_OK){
            startActivity(new Intent(this,SigninActivity.class));
            finish();
        }else if ((requestCode==REQUEST_CODE_IMMEDIATE_UPDATE  ||requestCode==REQUEST_CODE_FLEXIBLE_UPDATE) && resultCode != RESULT_OK) {
            showSnackBarForCompleteUpdate();
            CpcLogger.d("InApp update","In spp update failed");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing in onStart and unsubscribing in onStop keeps the listener attached only
        // between those two calls.
        softKeyboardStateListener =  SoftKeyboardStateManager.subscribeToSoftKeyboardChanges(baseView,
                new SoftKeyboardStateManager.SoftKeyboardStateListener() {
                    @Override
                    public void onKeyboardShown() {
                        bottomNavBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onKeyboardHidden() {
                        bottomNavBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showSnackBarForCompleteUpdate() {
        Snackbar.make(baseView, getString(R.string.update_message), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check skips unsubscribing when no listener was ever stored.
        if (softKeyboardStateListener != null)
            SoftKeyboardStateManager.unsubscribeToSoftKeyboardChanges(baseView, softKeyboardStateListener);
    }

    @Override
    protected void onDestroy() {
        // This runs before super and is called whether or not requestFlexibleUpdate registered the
        // listener.
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void transactFragment(Fragment fragment) {
        // Fragments are compared by simple class name. SubmitComplainFragment replaces the
        // container without a back stack entry, while any other fragment is added to the back
        // stack under its class name, so back returns to the previous fragment.
        if (fragment.getClass().getSimpleName().equals(SubmitComplainFragment.class.getSimpleName())) {
            getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
        }

        else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }

        // This marks the Track tab as checked when that fragment is shown by a caller other than
        // the bar, so the bar matches the container.
        if (fragment instanceof TrackComplainsFragment) {
            MenuItem itemTrackComplaints = bottomNavBar.getMenu().findItem(R.id.track_complaints);
            if (!itemTrackComplaints.isChecked()) {
                itemTrackComplaints.setChecked(true);
            }
        }
    }

}
