/*
 * Collects sign-up details, checks them in a fixed order and, once all pass, sends them to
 * JsonApiClient.signUpUser while a progress dialog shows. Only the first failing check is
 * reported, as a field error or a toast. Success opens MainActivity and closes this screen, and a
 * failure toasts the exception message. The gender spinner's selected item is sent lower-cased.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class SignUpActivity extends AppCompatActivity {

    @BindView(R.id.input_firstname)
    EditText firstNameBox;

    @BindView(R.id.input_lastname)
    EditText lastNameBox;

    @BindView(R.id.input_email)
    EditText emailBox;

    @BindView(R.id.input_password)
    EditText passwordBox;

    @BindView(R.id.re_input_password)
    EditText retypePasswordBox;

    @BindView(R.id.gender_spinner)
    Spinner genderSpinner;

    @BindView(R.id.input_phonenum)
    EditText phoneNumberBox;

    @BindView(R.id.sign_up_button)
    Button signUpButton;

    @BindView(R.id.root_view)
    View rootView;

    @BindView(R.id.toolbar_signup)
    Toolbar toolbar;

    /**
     * Created once in onCreate and reused for every sign-up attempt.
     */
    private ProgressDialog signUpProgressDialog;
    private ViewTreeObserver.OnGlobalLayoutListener softKeyboardStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        //init view bindings
        ButterKnife.bind(this);

        // Created before the button listener is set, since validateForm shows this dialog.
        signUpProgressDialog = new ProgressDialog(this);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only validates; the network call happens inside validateForm, and only
                // when every check passes.
                validateForm();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads and trims every field, then walks one if-else chain, so at most one error appears per
     * tap. Phone is optional: an empty value passes, but a non-empty value shorter than 11
     * characters fails, so a 10-digit number is rejected. The password length is checked only
     * after both password boxes are filled, so a 5-character password with an empty repeat box
     * reports the repeat box first.
     */
    private void validateForm(){
        String userFirstName = firstNameBox.getText().toString().trim();
        String userLastName = lastNameBox.getText().toString().trim();
        String userEmail = emailBox.getText().toString().trim();
        // The spinner's items must be Strings for this cast, and the toLowerCase call below needs
        // a selected item.
        String userGender = (String) genderSpinner.getSelectedItem();
        String userPassword = passwordBox.getText().toString().trim();
        String userRepeatPassword = retypePasswordBox.getText().toString().trim();
        String userPhone = phoneNumberBox.getText().toString().trim();

        if (StringUtils.isEmpty(userFirstName)){
            firstNameBox.setError("Please enter your first name");

        }else if (StringUtils.isEmpty(userLastName)){
            lastNameBox.setError("Please enter your last name");
        }else if (StringUtils.isEmpty(userEmail)){
            emailBox.setError("Please enter a valid email address");
        }else if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()){
            emailBox.setError("Invalid email address provided");
        }else if (!StringUtils.isEmpty(userPhone) && userPhone.length() < 11){
            phoneNumberBox.setError("Please enter a valid phone number");
        }else if (StringUtils.isEmpty(userPassword)){
            passwordBox.setError("Please enter a valid password");
        }else if (StringUtils.isEmpty(userRepeatPassword)){
            retypePasswordBox.setError("Please repeat your password");
        }else if (userPassword.length() < 6){
            passwordBox.setError("Password must be more than 6 characters!");

        }else if (!userRepeatPassword.equals(userPassword)){
            Toast.makeText(SignUpActivity.this, "Sorry, passwords do not match.", Toast.LENGTH_LONG).show();
        }else{
            // The keyboard is dismissed before the dialog covers the form.
            UiUtils.dismissKeyboard(retypePasswordBox);

            signUpProgressDialog.setTitle("Sign Up In Progress");
            signUpProgressDialog.setMessage("Please wait...");
            signUpProgressDialog.show();

            // Arguments go first name, last name, gender, password, email, phone; the phone may be
            // an empty string.
            JsonApiClient.signUpUser(userFirstName, userLastName, userGender.toLowerCase(), userPassword, userEmail, userPhone, new DoneCallback<CPCObject>() {
                @Override
                public void done(CPCObject result, Exception e) {
                    // The dialog is closed before either outcome is handled.
                    if (signUpProgressDialog != null && signUpProgressDialog.isShowing()){
                        signUpProgressDialog.dismiss();
                        signUpProgressDialog.cancel();
                    }

                    if (e ==  null){
                        navigateToMainActivity();
                    }else{
                        Toast.makeText(SignUpActivity.this,
                                e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * finish removes this screen, so back from MainActivity does not return to the form.
     */
    private void navigateToMainActivity(){
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
