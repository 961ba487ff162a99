/*
 * Shows the details of one complaint case, filled either from a case JSON passed in the intent or
 * from a case fetched by id when the screen is opened from a notification. onCreate renders a
 * passed case at once. If a notification is present, it then blocks the screen with a progress
 * dialog, requests the referenced case and asks the server to mark the notification read.
 * offloadCaseJson renders the fetched case with the same field-by-field mapping and replaces
 * complainProps, so that field holds the case last rendered, and the conversations link serialises
 * it for ConversationsActivity.
 */
package com.dranovio.cpc.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.Instant;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainDetailsActivity extends AppCompatActivity {
    @BindView(R.id.case_id)
    TextView caseIdView;
    /**
     * Holds the case currently shown; the conversations click handler reads this field at click
     * time, so a later fetch changes what is passed on.
     */
    private JSONObject complainProps;
    @BindView(R.id.complain_agent)
    TextView complainAgentView;
    @BindView(R.id.complain_amount)
    TextView complainAmount;
    @BindView(R.id.complain_company)
    TextView complainCompany;
    @BindView(R.id.complain_conversations)
    TextView complainConversations;
    @BindView(R.id.complain_creation_date)
    TextView complainCreationDateView;
    @BindView(R.id.complain_industry)
    TextView complainIndustry;
    @BindView(R.id.complain_location)
    TextView complainLocation;
    @BindView(R.id.complain_status)
    TextView complainStatusView;
    @BindView(R.id.complain_title)
    TextView complainTitleView;
    @BindView(R.id.complaint)
    TextView complaintView;
    /**
     * Holds the parsed notification extra; it is read only while onCreate starts the fetch and the
     * read-marking calls.
     */
    private JSONObject notificationProps;
    /**
     * Created only on the notification path, so it stays null when the screen is opened with just
     * a case.
     */
    private ProgressDialog progressDialog;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complain_details_activity);
        // Must run after setContentView so the generated binding can find the views in the
        // inflated layout; before it every @BindView field is null.
        ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        // The toolbar's back arrow simply finishes this activity; onSupportNavigateUp below covers
        // the action-bar up action.
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplainDetailsActivity.this.finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        String complainString = null;
        String notificationString = null;
        // Either extra may be absent; with neither, the layout stays as inflated and no request is
        // made.
        if (extras != null) {
            complainString = extras.getString("complain_object");
            notificationString = extras.getString("notification_object");
        }
        if (complainString != null) {
            try {
                this.complainProps = new JSONObject(complainString);
                // WordUtils capitalises the first letter of each whitespace-separated word, e.g.
                // "late refund" becomes "Late Refund"; a missing title shows as empty.
                this.complainTitleView.setText(WordUtils.capitalize(this.complainProps.optString("title")));
                this.complaintView.setText(this.complainProps.optString("complaint"));
                JSONObject agent = this.complainProps.optJSONObject("assignedTo");
                // Without an assignedTo object the agent line keeps its layout text.
                if (agent != null) {
                    this.complainAgentView.setText("Assigned to Agent: " + agent.optString("firstName") + " " + agent.optString("lastName"));
                }
                // optLong drops any fraction and defaults to 0, so 2500 shows "Amount: ₦2500.00",
                // 12.5 shows "₦12.00" and a missing amount shows "₦0.00".
                this.complainAmount.setText("Amount: ₦" + this.complainProps.optLong("amount") + ".00");
                JSONObject location = this.complainProps.optJSONObject("location");
                if (location != null) {
                    this.complainLocation.setText("Location: " + location.optString("name") + ".");
                }
                JSONObject industry = this.complainProps.optJSONObject("industry");
                if (industry != null) {
                    this.complainIndustry.setText("Industry: " + industry.optString("name") + ".");
                } else {
                    // Unlike location, a missing industry still resets the label, here to a bare
                    // prefix.
                    this.complainIndustry.setText("Industry: ");
                }
                String complainStatus = this.complainProps.optString("status");
                // Joda parses createdAt as an ISO-8601 instant; its milliseconds are then
                // formatted as abbreviated weekday, unpadded day, abbreviated month and four-digit
                // year in the device locale and default time zone.
                Instant instant = Instant.parse(this.complainProps.optString("createdAt"));
                SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                this.complainCreationDateView.setText(dateFormatter.format(new Date(instant.getMillis())));
                // Status strings are compared exactly; anything other than the three known values,
                // including an empty status, is shown as closed.
                if (complainStatus.equals("open")) {
                    this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.open_pill_background));
                    this.complainStatusView.setText("Status: Opened");
                } else if (complainStatus.equals("pending")) {
                    // Pending cases hide the agent line entirely.
                    this.complainAgentView.setVisibility(View.GONE);
                    this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.pending_pill_background));
                    this.complainStatusView.setText("Status: Pending");
                } else if (complainStatus.equals("awaiting closure")) {
                    this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.awaiting_closure_circle));
                    this.complainStatusView.setText("Status: Awaiting Closure");
                } else {
                    this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.resolved_pill_background));
                    this.complainStatusView.setText("Status: Closed");
                }
                String company = this.complainProps.optString("company");
                this.complainCompany.setText(company);
                this.caseIdView.setText("CaseID #" + this.complainProps.optString("caseID"));
                // The conversations link gets a click handler only when an assignedTo object
                // exists, and the same flag goes to UiUtils.showView.
                boolean complainCanBeOpened = this.complainProps.optJSONObject("assignedTo") != null;
                UiUtils.showView(this.complainConversations, complainCanBeOpened);
                if (complainCanBeOpened) {
                    this.complainConversations.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent startConversations = new Intent(ComplainDetailsActivity.this, ConversationsActivity.class);
                            // The whole case is passed as a JSON string under the same extra key
                            // this activity itself reads.
                            startConversations.putExtra("complain_object", ComplainDetailsActivity.this.complainProps.toString());
                            ComplainDetailsActivity.this.startActivity(startConversations);
                        }
                    });
                }
            } catch (JSONException e) {
                // A malformed case string is only logged; fields already set before the failure
                // keep their values.
                e.printStackTrace();
            }
        }
        // The dialog cannot be cancelled, so the screen stays blocked until the fetch callback
        // dismisses it, or the catch below when the notification cannot be read.
        if (notificationString != null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Loading Case...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            try {
                this.notificationProps = new JSONObject(notificationString);
                // optString yields an empty id if the notification has none, and the read-marking
                // request is still sent with it.
                String notificationID = this.notificationProps.optString("_id");
                // Only the first recipient entry is marked as read. A notification without
                // recipients or refCase throws here and is handled like unreadable JSON.
                String recipientID = this.notificationProps.getJSONArray("recipients").getJSONObject(0).optString("recipientID");
                // The case id comes from the nested refCase object; the result goes to
                // offloadCaseJson, which overwrites anything rendered from complain_object.
                JsonApiClient.fetchSingleCase(this.notificationProps.getJSONObject("refCase").optString("_id"), new DoneCallback<JSONObject>() {
                    @Override
                    public void done(JSONObject result, Exception e) {
                        // Closes the blocking dialog whether the fetch succeeded or failed, before
                        // either outcome is handled.
                        if (ComplainDetailsActivity.this.progressDialog != null && ComplainDetailsActivity.this.progressDialog.isShowing()) {
                            ComplainDetailsActivity.this.progressDialog.dismiss();
                            ComplainDetailsActivity.this.progressDialog.cancel();
                        }
                        if (e == null) {
                            ComplainDetailsActivity.this.offloadCaseJson(result);
                        } else {
                            // On failure the screen keeps its earlier content and only the
                            // exception message is toasted.
                            UiUtils.showSafeToast(e.getMessage());
                        }
                    }
                });
                if (this.notificationProps != null) {
                    // Sent right after the fetch is started, without waiting for it; its outcome
                    // is ignored.
                    JsonApiClient.markNotificationRead(notificationID, recipientID, new DoneCallback<Boolean>() {
                        @Override
                        public void done(Boolean result, Exception e) {
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // When this runs no request has gone out, because both JSON lookups that can throw
                // come before the fetch call.
                this.progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true so the framework treats the up navigation as handled after the back
        // behaviour runs.
        onBackPressed();
        return true;
    }

    /**
     * Renders a fetched case with the same mapping as onCreate, but picks the status branch with a
     * switch and uses different background drawables for the awaiting-closure and closed states.
     */
    private void offloadCaseJson(JSONObject result) {
        this.complainProps = result;
        this.complainTitleView.setText(WordUtils.capitalize(this.complainProps.optString("title")));
        this.complaintView.setText(this.complainProps.optString("complaint"));
        JSONObject agent = this.complainProps.optJSONObject("assignedTo");
        if (agent != null) {
            this.complainAgentView.setText("Assigned to Agent: " + agent.optString("firstName") + " " + agent.optString("lastName"));
        }
        this.complainAmount.setText("Amount: ₦" + this.complainProps.optLong("amount") + ".00");
        JSONObject location = this.complainProps.optJSONObject("location");
        if (location != null) {
            this.complainLocation.setText("Location: " + location.optString("name") + ".");
        }
        JSONObject industry = this.complainProps.optJSONObject("industry");
        if (industry != null) {
            this.complainIndustry.setText("Industry: " + industry.optString("name") + ".");
        } else {
            this.complainIndustry.setText("Industry: ");
        }
        String complainStatus = this.complainProps.optString("status");
        String date = this.complainProps.optString("createdAt");
        Instant instant = Instant.parse(date);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        this.complainCreationDateView.setText(dateFormatter.format(new Date(instant.getMillis())));
        // A switch on a null string would throw, but optString returns an empty string for a
        // missing status, which lands in default.
        switch (complainStatus) {
            case "open":
                this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.open_pill_background));
                this.complainStatusView.setText("Status: Opened");
                break;
            case "pending":
                this.complainAgentView.setVisibility(View.GONE);
                this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.pending_pill_background));
                this.complainStatusView.setText("Status: Pending");
                break;
            case "awaiting closure":
                this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.awaiting_closure_background));
                this.complainStatusView.setText("Status: Awaiting Closure");
                break;
            default:
                this.complainStatusView.setBackground(ContextCompat.getDrawable(this, R.drawable.resolved_complain_background));
                this.complainStatusView.setText("Status: Closed");
                break;
        }
        String company = this.complainProps.optString("company");
        this.complainCompany.setText(company);
        this.caseIdView.setText("CaseID #" + this.complainProps.optString("caseID"));
        boolean complainCanBeOpened = this.complainProps.optJSONObject("assignedTo") != null;
        UiUtils.showView(this.complainConversations, complainCanBeOpened);
        if (complainCanBeOpened) {
            // Each call attaches a new listener, replacing any set in onCreate; the handler reads
            // complainProps when clicked.
            this.complainConversations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startConversations = new Intent(ComplainDetailsActivity.this, ConversationsActivity.class);
                    startConversations.putExtra("complain_object", ComplainDetailsActivity.this.complainProps.toString());
                    ComplainDetailsActivity.this.startActivity(startConversations);
                }
            });
        }
    }
}
