/*
 * Shows a feedback form with a title, a body and a publish switch, and sends the form through
 * JsonApiClient.review. When the starting intent carries a testimonial as a JSON string under
 * "testimonial_object", the form is filled from it, both text boxes are locked, and the save
 * control and publish row are hidden, so the screen only displays that testimonial. Otherwise the
 * save control runs validateReviewForm. That method checks the fields, shows a progress dialog
 * while the request runs, and closes the activity on success.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.save_changes) TextView saveChangesView;
    @BindView(R.id.switch_publish) SwitchCompat switchPublish;
    @BindView(R.id.review_title_box) EditText titleBox;
    @BindView(R.id.review_body_box) EditText reviewBodyBox;
    @BindView(R.id.testimonial_text_header) TextView testimonialTextHeader;
    @BindView(R.id.publish_holder) View publishHolder;
    /**
     * The dialog is created once in onCreate and reused for every submit. The callback dismisses
     * it before it reports the outcome.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // This must run after setContentView so that the annotated fields are found, because every
        // line below uses them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This needs the bound views, so it runs after ButterKnife.bind. In read-only mode the
        // save view it hides still gets its listener below, but it cannot be seen.
        offloadIntentExtras();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Submitting Review");
        progressDialog.setMessage("Please wait...");

        saveChangesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateReviewForm();
            }
        });

    }

    private void offloadIntentExtras() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null){
            // get the Testimonial object from the extras
            String testimonialString = intentExtras.getString("testimonial_object");
            if (testimonialString != null){
                JSONObject testimonial;
                try {
                    // Only text that does not parse as JSON reaches the catch. The form is then
                    // left editable with the save control visible.
                    testimonial = new JSONObject(testimonialString);
                    // optString and optBoolean return defaults instead of throwing when a key is
                    // missing, so a partial object still loads.
                    String message = testimonial.optString("message");
                    reviewBodyBox.setText(message);
                    // A null key listener stops typing into the box but leaves the loaded text on
                    // screen.
                    reviewBodyBox.setKeyListener(null);
                    String Title = testimonial.optString("title");
                    titleBox.setText(Title);
                    titleBox.setKeyListener(null);
                    Boolean publish = testimonial.optBoolean("publish");
                    if(publish != null){
                        switchPublish.setChecked(publish);
                    }
                    else {
                        switchPublish.setChecked(false);
                    }
                    // INVISIBLE keeps the save view's space in the layout, while GONE removes the
                    // publish row entirely.
                    saveChangesView.setVisibility(View.INVISIBLE);
                    publishHolder.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void validateReviewForm() {
        // Trimming means a title made only of spaces counts as empty and fails the check.
        String reviewTitle = titleBox.getText().toString().trim();
        String reviewBody = reviewBodyBox.getText().toString().trim();
        Boolean publish = switchPublish.isChecked();

        // Only the first failing field gets an error on each tap. With both fields empty, only the
        // title is marked.
        if (StringUtils.isEmpty(reviewTitle))
            titleBox.setError("Please, provide a Title");
        else if (StringUtils.isEmpty(reviewBody))
            reviewBodyBox.setError("Please drop your feedback here");

        else {
            progressDialog.show();
            JsonApiClient.review(reviewTitle, reviewBody, publish, new DoneCallback<CPCObject>() {
                @Override
                public void done(CPCObject result, Exception e) {
                    // hide progress bar wherever it is
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Success needs both a result and no exception. Any other outcome keeps the
                    // form filled so the user can send it again.
                    if (result != null && e == null) {
                        Toast.makeText(FeedBackActivity.this, "Thanks for the feedback.", Toast.LENGTH_LONG)
                                .show();
                        // The dialog was already dismissed above, so it is not left showing when
                        // the activity closes.
                        finish();
                    }
                    else
                        Toast.makeText(FeedBackActivity.this, "Error submitting feedback. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
