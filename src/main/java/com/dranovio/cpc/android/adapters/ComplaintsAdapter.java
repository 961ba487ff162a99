/*
 * Shows complaint records in a RecyclerView, one row per CPCObject, and opens the details screen
 * when a row is tapped. onCreateViewHolder inflates the row layout into a ComplainsViewHolder.
 * onBindViewHolder hands that holder the record at the position, and the record's JSON properties
 * supply the title, text, company, creation date, status and case id. setFilter swaps in a copy of
 * a new list and redraws the rows. The holder's click listener passes the record's JSON to
 * ComplainDetailsActivity as a string extra.
 */
package com.dranovio.cpc.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.activities.ComplainDetailsActivity;
import com.dranovio.cpc.android.models.CPCObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.Instant;
import org.json.JSONObject;

public class ComplaintsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Backing list. The constructor keeps the caller's list as given, while setFilter replaces it
     * with a fresh copy, so later changes to the filter list don't reach the adapter. It may be
     * null, and getItemCount then reports zero rows.
     */
    private List<CPCObject> complains;

    public ComplaintsAdapter(Context context, List<CPCObject> complains) {
        this.context = context;
        this.complains = complains;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's XML layout params apply.
        View itemView = layoutInflater.inflate(R.layout.recycler_item_complain, parent, false);
        return new ComplainsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComplainsViewHolder complainsViewHolder = (ComplainsViewHolder) holder;
        // Every holder comes from onCreateViewHolder, so this cast holds for each position.
        complainsViewHolder.bindComplain(context, complains.get(position));
    }

    @Override
    public int getItemCount() {
        return complains == null ? 0 : complains.size();
    }

    /**
     * filterList must be non-null because addAll iterates it, and an empty list leaves zero rows.
     * notifyDataSetChanged rebinds every visible row rather than animating individual changes.
     */
    public void setFilter(List<CPCObject> filterList) {
        complains = new ArrayList<>();
        complains.addAll(filterList);
        notifyDataSetChanged();
    }

    static class ComplainsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.complain_title) TextView complainTitleView;

        @BindView(R.id.complaint) TextView complaintView;

        @BindView(R.id.company_in_view) TextView companyInView;

        @BindView(R.id.complain_creation_date) TextView complainCreationDate;

        @BindView(R.id.agent_name) TextView agentNameView;

        @BindView(R.id.case_id) TextView caseIdView;

        @BindView(R.id.status_background) RelativeLayout statusBackgroundView;

        ComplainsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Every view is set again on each bind, including colors and backgrounds, because a
         * recycled holder still shows whatever the previous record set.
         */
        void bindComplain(final Context context, CPCObject cpcObject) {

            final JSONObject complainProps = cpcObject.getObjectProperties();

            // optString returns an empty string for a missing key, so an absent field shows as
            // blank text instead of throwing.
            String complainTitle = complainProps.optString("title");
            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word,
            // so "late delivery" becomes "Late Delivery".
            complainTitleView.setText(WordUtils.capitalize(complainTitle));

            String complaint = complainProps.optString("complaint");
            complaintView.setText(complaint);

            String company = complainProps.optString("company");
            companyInView.setText("Company in View: " + company);

            String status = complainProps.optString("status");

            String date = complainProps.optString("createdAt");
            // createdAt must be an ISO-8601 instant string. A missing or malformed value makes
            // Instant.parse throw, and the bind fails.
            Instant instant = Instant.parse(date);

            // Produces an abbreviated weekday, the day without a leading zero, an abbreviated
            // month and a four-digit year, in the device locale and time zone.
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());


            complainCreationDate.setText(dateFormatter.format(new Date(instant.getMillis())));

            // The comparison is case-sensitive, and any other value, including an empty one, falls
            // through to the Closed branch. Each branch sets text, text color and background
            // together, so a recycled row never mixes two states.
            if (status.equals("pending")) {
                agentNameView.setText("Pending");
                agentNameView.setTextColor(ContextCompat.getColor(context, R.color.black_));
                statusBackgroundView.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.pending_complain_background));

            } else if (status.equals("open")) {
                agentNameView.setText("Open");
                agentNameView.setTextColor(ContextCompat.getColor(context, R.color.black_));
                statusBackgroundView.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.open_complain_background));

            } else if (status.equals("awaiting closure")) {
                statusBackgroundView.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.awaiting_closure_background));
                agentNameView.setTextColor(Color.WHITE);
                agentNameView.setText("Awaiting Closure");

            } else {
                statusBackgroundView.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.resolved_complain_background));
                agentNameView.setTextColor(Color.WHITE);
                agentNameView.setText("Closed");
            }

            String caseId = complainProps.optString("caseID");
            caseIdView.setText("Case #" + caseId);

            // A new listener replaces the previous record's listener on each bind. It captures
            // this record's JSON, so a tap opens the record currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComplain(context, complainProps);
                }
            });
        }

        private void openComplain(Context context, JSONObject complain) {
            Intent complainIntent = new Intent(context, ComplainDetailsActivity.class);
            // The whole record travels as JSON text under "complain_object", and the receiving
            // activity has to parse it back.
            complainIntent.putExtra("complain_object", complain.toString());
            context.startActivity(complainIntent);
        }
    }
}
