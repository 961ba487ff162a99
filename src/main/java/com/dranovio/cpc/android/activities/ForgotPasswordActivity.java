/*
 * Asks for an email address and calls JsonApiClient.forgotPassword with it, showing a progress
 * dialog the user cannot cancel while the request runs. On a true result it tells the user to
 * check their email, clears the field and finishes 3000 ms later. On any other result it shows the
 * exception's message and clears the field. The toolbar arrow finishes the activity directly, and
 * onSupportNavigateUp routes up navigation through onBackPressed.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.networking.api.JsonApiClient;

public class ForgotPasswordActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.forgot_email_text) EditText forgotEmailView;
    @BindView(R.id.forgot_password_send) Button requestSend;
    /**
     * The dialog is built once in onCreate, and processRequest sets its message and shows it for
     * each request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressDialog = new ProgressDialog(this);
        // The arrow finishes the activity directly through this click listener.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processRequest();
            }
        });
    }

    private void processRequest() {
        // send email request

        String email = forgotEmailView.getText().toString().trim();
        // The whole field must be an address, so an empty field gets the error too.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            forgotEmailView.setError("Please input a valid email!");

        else {
            progressDialog.setMessage("Please wait...");
            // Because the dialog is not cancelable, back presses and outside taps leave it up, and
            // only the callback closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            JsonApiClient.forgotPassword(email, new DoneCallback<Boolean>() {
                @Override
                public void done(Boolean result, Exception e) {
                    // The guard skips the dismiss when the dialog is no longer showing as the
                    // reply arrives.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                    if (result) {
                        Toast.makeText(ForgotPasswordActivity.this, "New Password Sent, Check your email!"
                                , Toast.LENGTH_LONG ).show();
                        // Clear the email view
                        forgotEmailView.setText(null);
                        // Finishing is put off by 3000 ms. new Handler() binds to the looper of
                        // the thread this callback runs on, so that thread must have one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ForgotPasswordActivity.this.finish();
                            }
                        },3000);
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
                        // The field is cleared on failure as well, so the user retypes the address
                        // before trying again.
                        forgotEmailView.setText(null);
                    }
                }
            });
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
