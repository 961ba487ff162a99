/*
 * Shows a form with the signed-in user's first name, last name, gender and phone, pre-filled from
 * the user stored by CPCPreferences. Tapping the update view runs validateForm, which checks the
 * fields and sends them through JsonApiClient.updateUserProfile while a progress dialog shows. On
 * success the returned properties replace the data object of the stored user, which is persisted
 * again before the screen closes. On failure a toast asks for a retry. The signedInUser and user
 * fields set during prefill are what the update and its callback later read and write.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProfileActivity extends AppCompatActivity{

    /**
     * ButterKnife.bind in onCreate fills these views by id; they stay non-private so the binding
     * class in the same package can assign them.
     */
    @BindView(R.id.first_name_box)
    EditText firstNameBox;

    @BindView(R.id.last_name_box)
    EditText lastNameBox;

    @BindView(R.id.gender_spinner)
    Spinner genderSpinner;

    @BindView(R.id.phone_num_box)
    EditText phoneNumBox;

    @BindView(R.id.update_profile)
    TextView updateProfileView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ProgressDialog progressDialog;
    /**
     * Whole stored user object, kept so the update callback can swap its data entry and persist it
     * back.
     */
    private JSONObject signedInUser;
    /**
     * The data object inside signedInUser; validateForm reads its _id, so it depends on
     * preFillLoggedInUserDetails having found one.
     */
    private JSONObject user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_update_layout);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserProfileActivity.this.finish();
            }
        });

        updateProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("Updating Profile");
        progressDialog.setMessage("Please wait...");

        preFillLoggedInUserDetails();

    }

    private void preFillLoggedInUserDetails(){
        signedInUser = CPCPreferences.getAuthenticatedUser();

        // Each level is optional: with no stored user or no data object the form stays empty and
        // user stays null.
        if (signedInUser != null) {
            user = signedInUser.optJSONObject("data");

            if (user != null) {
                String firstName = user.optString("firstName");
                String lastName = user.optString("lastName");
                String gender = user.optString("gender");
                String phone = user.optString("phone");

                //populate form with signed in user data
                firstNameBox.setText(WordUtils.capitalize(firstName));
                lastNameBox.setText(WordUtils.capitalize(lastName));
                phoneNumBox.setText(phone);
                // Only an exact lowercase "male" picks position 0; any other value, including the
                // empty string optString returns for a missing key, selects position 1.
                if (gender.equals("male")) {
                    genderSpinner.setSelection(0);
                } else {
                    genderSpinner.setSelection(1);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void validateForm() {
        String firstName = firstNameBox.getText().toString().trim();
        String lastName = lastNameBox.getText().toString().trim();
        String phone = phoneNumBox.getText().toString().trim();

        //make the necessary validations
        if (StringUtils.isEmpty(firstName)) {
            firstNameBox.setError("Provide your first name");
        } else if (StringUtils.isEmpty(lastName)) {
            lastNameBox.setError("Provide your last name");
        } else if (StringUtils.isEmpty(phone)) {
            phoneNumBox.setError("Please, provide a correct phone number");
        } else if (phone.length() != 11) {
            phoneNumBox.setError("Please, provide a correct phone number");
        } else {
            String signedInUserId = user.optString("_id");
            progressDialog.show();
            // The spinner item is cast to String and lowercased, so an entry such as "Male" is
            // sent as "male", the form the prefill comparison expects.
            JsonApiClient.updateUserProfile(signedInUserId, firstName, lastName, ((String) genderSpinner.getSelectedItem()).toLowerCase(),
                    phone, new DoneCallback<CPCObject>() {
                        @Override
                        public void done(CPCObject result, Exception e) {
                            // The dialog is dismissed before any outcome is handled, so both the
                            // success and error paths leave it closed.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (result != null && e == null) {
                                try {
                                    signedInUser.put("data", result.getObjectProperties());
                                    CPCPreferences.persistAuthenticatedUser(signedInUser);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Toast.makeText(UpdateUserProfileActivity.this,
                                        "Profile Updated successfully",
                                        Toast.LENGTH_LONG).show();
                                UpdateUserProfileActivity.this.finish();
                            } else {
                                Toast.makeText(UpdateUserProfileActivity.this,
                                        "Error updating profile. Please try again.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
}
