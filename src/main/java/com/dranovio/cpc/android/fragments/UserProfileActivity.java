/*
 * Shows the stored signed-in user's name, email, phone and photo, and opens the password,
 * profile-edit and review screens or logs out. Tapping the photo or its edit icon opens a dialog
 * that either deletes the photo through JsonApiClient or opens ImagePicker. A picked image comes
 * back in onActivityResult, is uploaded with MediaManager, and the URL built from that upload is
 * sent with the user's _id to JsonApiClient.uploadProfilePhoto. One ProgressDialog is shared by
 * delete and upload, and every completion path dismisses it only if it is still showing. User
 * details are reloaded in onCreate and in every onResume.
 */
package com.dranovio.cpc.android.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.activities.ReviewActivity;
import com.dranovio.cpc.android.activities.UpdatePasswordActivity;
import com.dranovio.cpc.android.activities.UpdateUserProfileActivity;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;

import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    // view vars
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.user_profile_image)
    ImageView userProfileImg;
    @BindView(R.id.edit_profile_photo)
    ImageView editProfileImg;
    @BindView(R.id.user_profile_name)
    TextView userProfileNameView;
    @BindView(R.id.change_password_button)
    Button changePasswordButton;
    @BindView(R.id.user_email)
    TextView userEmail;
    @BindView(R.id.phone_number)
    TextView userPhoneNumber;
    @BindView(R.id.edit_profile)
    TextView editUserProfileView;

    @BindView(R.id.review_prompt)
    TextView reviewPromptView;

    @BindView(R.id.logout_button)
    TextView logout_btn;

    // signed in user
    private JSONObject signedInUser;

    // progress dialog to show while uploading or deleting photos
    private ProgressDialog uploadProgressDialog;

    // selected image
    private Image selectedImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Fields must be bound before the toolbar and buttons below are used.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon is set after setSupportActionBar, and tapping it simply finishes
        // this screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A single dialog is created here and reused, with its title changed for either a delete
        // or an upload.
        uploadProgressDialog = new ProgressDialog(this);
        fetchSignedInUserDetails();
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the change password activity
                Intent updatePasswordIntent = new Intent(UserProfileActivity.this, UpdatePasswordActivity.class);
                startActivity(updatePasswordIntent);
            }
        });

        reviewPromptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the review activity
                Intent reviewIntent = new Intent(UserProfileActivity.this, ReviewActivity.class);
                startActivity(reviewIntent);
            }
        });

        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored user is cleared before finishing. logOut then reports RESULT_OK with
                // the launching intent to any activity that started this one for a result.
                CPCPreferences.persistAuthenticatedUser(null);
                logOut();
            }
        });
        userProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startalert();

            }
        });
        editProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon reuses the photo's click path, so both open the same dialog.
                userProfileImg.performClick();
            }
        });
    }

    private void logOut(){
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchSignedInUserDetails();
    }

    @Override
    protected void onDestroy() {
        // A photo upload or delete may still run; its dialog goes with the screen, and the
        // later callback finds it no longer showing.
        uploadProgressDialog.dismiss();
        super.onDestroy();
    }

    private void fetchSignedInUserDetails() {
        // The user is re-read from preferences on every call, so anything persisted there since
        // the last call shows when the screen resumes.
        signedInUser = CPCPreferences.getAuthenticatedUser();
        if (signedInUser != null) {
            CpcLogger.d("UserProps", String.valueOf(signedInUser.optJSONObject("data")));
            // The stored user is expected to hold a "data" object. optString gives "" for any
            // field that is missing from it.
            JSONObject userProps = signedInUser.optJSONObject("data");
            String userFirstName = userProps.optString("firstName");
            String userLastName = userProps.optString("lastName");
            String email = userProps.optString("email");
            String phone = userProps.optString("phone");
            userEmail.setText(email);
            userPhoneNumber.setText(phone);
            // capitalize upper-cases the first letter of each space-separated word, for example
            // "first last" becomes "First Last".
            userProfileNameView.setText(WordUtils.capitalize(userFirstName + " " + userLastName));
            UiUtils.loadSignedInUserPhoto(UserProfileActivity.this, userProfileImg);
        }
        // The listener is registered on every call, and each registration replaces the previous
        // one.
        editUserProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open update profile activity
                Intent updateProfileIntent = new Intent(UserProfileActivity.this, UpdateUserProfileActivity.class);
                startActivity(updateProfileIntent);
            }
        });
    }

    /**
     * Dismissing the dialog without pressing a button does nothing.
     */
    private void startalert() {

        new AlertDialog.Builder(this)
                .setTitle("Select what to do:")
                .setPositiveButton("Edit Photo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickPhoto();
                    }
                })
                .setNegativeButton("Delete Photo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadProgressDialog.setTitle("Delete In Progress");
                        uploadProgressDialog.setMessage("Please Wait...");
                        uploadProgressDialog.show();

                        // On completion the dialog is dismissed. Success with a non-null result
                        // resets the image to the default avatar, and an error shows a toast.
                        JsonApiClient.deleteUserPhoto(new DoneCallback<JSONObject>() {
                            @Override
                            public void done(JSONObject result, Exception e) {
                                // dismiss the progress dialog
                                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                                    uploadProgressDialog.dismiss();
                                    uploadProgressDialog.cancel();
                                }

                                if (e == null) {
                                    // A null result with no error leaves the photo unchanged and
                                    // shows no message.
                                    if (result != null) {
                                        userProfileImg.setImageResource(R.drawable.default_profile_avatar);
                                    }
                                } else {
                                    Toast.makeText(UserProfileActivity.this, "Error completing photo delete. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                })
                .show();
    }

    /**
     * The picker returns through onActivityResult, and single mode with limit 1 keeps the result
     * to at most one image.
     */
    private void pickPhoto() {
        ImagePicker.create(this)//activity or fragment
                .returnMode(ReturnMode.ALL)
                // folder mode
                .folderMode(true)
                // folder selection title
                .toolbarFolderTitle("Pick a Photo")
                // image selection title
                .toolbarImageTitle("Tap to select")
                // toolbar arrow color
                .toolbarArrowColor(Color.WHITE)
                // Enable only 1 Image selection mode
                .single()
                // max number of images to select
                .limit(1)
                // show camera tab
                .showCamera(true)
                // folder name for camera tab
                .imageDirectory("Camera")
                // logging
                .enableLog(false)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the picker recognises are handled here; every result is still passed to
        // super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the picked image
            selectedImage = ImagePicker.getFirstImageOrNull(data);
            // The image is stored in a field because uploadPhoto and its later callbacks read its
            // path and name.
            if (selectedImage != null) {
                uploadProgressDialog.setTitle("Upload In Progress");
                uploadProgressDialog.setMessage("Please Wait...");
                uploadProgressDialog.show();
                uploadPhoto();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadPhoto() {
        // The file's name becomes the upload's public_id, so uploads of files with the same name
        // share one id. The resource type is "raw".
        MediaManager.get().upload(selectedImage.getPath())
                .unsigned("YOUR_UPLOAD_PRESET")
                .option("public_id", selectedImage.getName())
                .option("resource_type", "raw")
                .callback(new UploadCallback() {
                    @Override
                    public void onStart(String requestId) {
                        CpcLogger.d("<-----THE SERVICE STARTS HERE--->", "<-----THE SERVICE STARTS HERE--->");
                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {
                        CpcLogger.d("<-----THE SERVICE IS PROGRESSING HERE--->", "<-----THE SERVICE IS PROGRESSING HERE--->");
                        CpcLogger.d("<-----THIS IS AN UPDATE ON PROGRESS", bytes + "    " + totalBytes);
                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {
                        CpcLogger.d("<-----THE SERVICE IS SUCEEDS HERE--->", "<-----THE SERVICE IS SUCEEDS HERE--->");
                        CpcLogger.d("<-----THE SERVICE IS SUCEEDS HERE--->", requestId + "-------" +
                                resultData.toString());
                        // The "url" entry from the upload result is passed through url().generate,
                        // and that output is the value sent to the server.
                        String image = MediaManager.get().url().generate(resultData.get("url").toString());
                        CpcLogger.d("<-----THIS IS THE URL RETURNED--->", image);
                        // The id comes from signedInUser as last loaded by
                        // fetchSignedInUserDetails, which expects a "data" object with an "_id"
                        // field.
                        String ID = signedInUser.optJSONObject("data").optString("_id");
                        JsonApiClient.uploadProfilePhoto(image,ID, new DoneCallback<JSONObject>() {
                            @Override
                            public void done(JSONObject result, Exception e) {
                                // dismiss the progress dialog
                                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                                    uploadProgressDialog.dismiss();
                                    uploadProgressDialog.cancel();
                                }

                                if (e == null) {
                                    if (result != null) {
                                        // The stored photo is loaded and then the picked local
                                        // file is also set directly on the same view.
                                        UiUtils.loadSignedInUserPhoto(UserProfileActivity.this, userProfileImg);
                                        userProfileImg.setImageURI(Uri.parse(selectedImage.getPath()));
                                    }
                                } else {
                                    Toast.makeText(UserProfileActivity.this, "Error completing photo upload. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog.cancel();
                        }
                        UiUtils.showSafeToast("An error occured. \n" + error.getDescription());
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {
                        CpcLogger.d("<-----THE SERVICE IS RESCHEDULED HERE--->", "<-----THE SERVICE IS RESCHEDULED HERE--->");
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            uploadProgressDialog.cancel();
                        }
                        UiUtils.showSafeToast("An error occured. \n" + error.getDescription());
                    }
                })
                .dispatch();
    }

}
