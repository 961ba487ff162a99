/*
 * Changes the signed-in user's password after checking three boxes in order, showing one error at
 * a time. When all checks pass, JsonApiClient.updatePassword receives the new and current
 * passwords. Its Boolean result decides between a success toast that closes the screen and a retry
 * toast. The progress dialog's title and message are set once in onCreate and reused on every
 * attempt.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.networking.api.JsonApiClient;

import org.apache.commons.lang3.StringUtils;

public class UpdatePasswordActivity extends AppCompatActivity {
    @BindView(R.id.new_password_box)
    EditText newPasswordBox;

    @BindView(R.id.repeat_password_box)
    EditText repeatPasswordBox;

    @BindView(R.id.current_password_box)
    EditText currentPasswordBox;

    @BindView(R.id.save_changes)
    View saveChangesView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created before the click listener is set, since validateForm shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating Password");
        progressDialog.setMessage("Please wait...");

        saveChangesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * All three inputs are trimmed. The empty checks run first, in the order current, new, repeat;
     * then the length of the new password, then the match check.
     */
    private void validateForm() {
        String currentPassword = currentPasswordBox.getText().toString().trim();
        String newPassword = newPasswordBox.getText().toString().trim();
        String repeatedPassword = repeatPasswordBox.getText().toString().trim();

        if (StringUtils.isEmpty(currentPassword)){
            currentPasswordBox.setError("Enter your current password");
        } else if (StringUtils.isEmpty(newPassword)){
            newPasswordBox.setError("Enter a new password");
        } else if (StringUtils.isEmpty(repeatedPassword)){
            repeatPasswordBox.setError("Repeat Password");
        } else if (newPassword.length() < 6){
            newPasswordBox.setError("Password must be more than 6 characters!");
        } else if (!newPassword.equals(repeatedPassword)){
            Toast.makeText(UpdatePasswordActivity.this, "Passwords don't match", Toast.LENGTH_LONG).show();
        } else {
            progressDialog.show();

            // The new password comes first and the current one second.
            JsonApiClient.updatePassword(newPassword, currentPassword, new DoneCallback<Boolean>() {
                @Override
                public void done(Boolean result, Exception e) {
                    // The dialog is dismissed in both outcomes before any toast.
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // The outcome is read from result alone; e is not examined.
                    if (result){
                        Toast.makeText(UpdatePasswordActivity.this,
                                "Password Updated successfully", Toast.LENGTH_LONG).show();
                        // Closes this screen after success, returning to the previous one.
                        finish();
                    } else {
                        Toast.makeText(UpdatePasswordActivity.this,
                                "Error updating password. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
