/*
 * Signs a user in from one identifier field and a password field, and links to password recovery
 * and sign-up. Views are found with findViewById here instead of annotation binding. A tap on the
 * sign-in button checks that both fields are filled, shows the progress dialog and calls
 * JsonApiClient.signInUser. Success opens MainActivity and closes this screen, and a failure
 * toasts the exception message.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class SigninActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and reused for every sign-in attempt.
     */
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);


        final Button button = findViewById(R.id.signin_btn);
        TextView signUpButton= findViewById(R.id.sign_In_button);

        TextView forgotpass = findViewById(R.id.forgotpassword_text);
        // Declared final so the sign-in click listener can read both fields.
        final EditText userEmailEditTextView = findViewById(R.id.input_signin_userid);
        final EditText passwordEditTextView = findViewById(R.id.input_signin_password);
        progressDialog = new ProgressDialog(this);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            String userEmail = userEmailEditTextView.getText().toString().trim();
            // The password is trimmed like the email field, as sign-up and the password change
            // trim the passwords they set.
            String password = passwordEditTextView.getText().toString().trim();

            // Only emptiness is checked; the identifier's format is not validated here.
            if (StringUtils.isEmpty(userEmail)){
                userEmailEditTextView.setError("Please enter email");
            } else if(StringUtils.isEmpty(password)){
                passwordEditTextView.setError("Please enter password");
            }else{
                UiUtils.dismissKeyboard(userEmailEditTextView);

                progressDialog.setTitle("SignIn In Progress");
                progressDialog.setMessage("Please wait...");
                progressDialog.show();

                //determine if username is an email address or mobile phone
                String emailValue = null;
                // find() accepts a partial match, so the input counts as an email when any part of
                // it matches the pattern. The raw input is passed as the second argument in every
                // case, and emailValue stays null when nothing matches.
                if (Patterns.EMAIL_ADDRESS.matcher(userEmail).find()){
                    emailValue = userEmail;
                }

                JsonApiClient.signInUser(emailValue, userEmail, password, new DoneCallback<CPCObject>() {
                    @Override
                    public void done(CPCObject result, Exception e) {
                        // The dialog is closed before either outcome is handled.
                        if (progressDialog !=null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }

                        if (e == null){
                            Intent signInSuccess = new Intent(SigninActivity.this, MainActivity.class);
                            startActivity(signInSuccess);
                            // finish removes the sign-in screen, so back from MainActivity does
                            // not return here.
                            finish();
                        } else{
                            Toast.makeText(SigninActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            }
        });

        forgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened on top of this screen, which stays on the back stack.
                startActivity(new Intent(SigninActivity.this, ForgotPasswordActivity.class));
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up opens on top; after a successful sign-up that screen goes straight to
                // MainActivity.
                startActivity(new Intent(SigninActivity.this, SignUpActivity.class));
            }
        });
    }
}
