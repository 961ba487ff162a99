/*
 * Feeds a RecyclerView with the replies to a complaint, one row per reply, and supplies date
 * headers keyed by calendar day. Every row and header reads the reply's createdAt ISO timestamp
 * through Joda Instant and formats it with one of the two shared SimpleDateFormat patterns. Rows
 * label the sender as "Me" or "Assigned Officer" by comparing the sender id with the stored user's
 * _id. Each row also shows an attachment icon that opens the first file URL in a Custom Tab. The
 * list passed in is held as given, not copied.
 */
package com.dranovio.cpc.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.models.FileUrlWithType;
import com.dranovio.cpc.android.utils.UiUtils;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Instant;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplainsReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    StickyRecyclerHeadersAdapter<ComplainsReplyAdapter.RepliesDateHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Read by position in every bind and header call; it may be null, which getItemCount reports
     * as zero rows.
     */
    private List<CPCObject> complainReplies;
    private String agentName;

    public ComplainsReplyAdapter(Context context, String agentName, List<CPCObject> complainReplies){
        this.agentName = agentName;
        this.context = context;
        this.complainReplies = complainReplies;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only one row type is ever created, which is what makes the cast in onBindViewHolder hold
        // for every holder.
        View itemView = layoutInflater.inflate(R.layout.recycler_item_complains_reply, parent, false);
        return new ComplainsReplyAdapter.ComplainsReplyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComplainsReplyViewHolder complainsReplyViewHolder = (ComplainsReplyViewHolder) holder;
        complainsReplyViewHolder.bindReply(context, agentName, complainReplies.get(position));
    }

    @Override
    public String getHeaderId(int position) {
        String date = complainReplies.get(position).getObjectProperties().optString("createdAt");
        Instant dateInstance = Instant.parse(date);
        return DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis()));
    }

    @Override
    public ComplainsReplyAdapter.RepliesDateHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = layoutInflater.inflate(R.layout.section_content_view_header, parent, false);
        return new ComplainsReplyAdapter.RepliesDateHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(ComplainsReplyAdapter.RepliesDateHolder holder, int position) {
        // Uses the same day pattern as getHeaderId, so the shown label equals the header's id.
        holder.bindDate(complainReplies.get(position));
    }

    @Override
    public int getItemCount() {
        return complainReplies != null ? complainReplies.size() : 0;
    }

    static class RepliesDateHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.message_date_view)
        TextView dateView;

        RepliesDateHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindDate(CPCObject replyObject){
            String date = replyObject.getObjectProperties().optString("createdAt");
            Instant dateInstance = Instant.parse(date);

            dateView.setText(DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis())));
        }
    }

    static class ComplainsReplyViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.sender)
        TextView senderNameView;

        @BindView(R.id.time_view)
        TextView timeView;

        @BindView(R.id.complain_body)
        TextView complainBodyView;

        @BindView(R.id.attached_file_present)
        AppCompatImageView attachedFilePresent;

        ComplainsReplyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindReply(Context context, String agentName, CPCObject complainReplyObject){
            // Reads the stored user on every bind to get the _id used in the sender comparison
            // below.
            JSONObject signedInUser = CPCPreferences.getAuthenticatedUser();
            JSONObject signedInUserObject = signedInUser.optJSONObject("data");
            String signedInUserId = signedInUserObject.optString("_id");
            JSONObject complainProps = complainReplyObject.getObjectProperties();
            String date = complainProps.optString("createdAt");
            JSONObject sender = complainProps.optJSONObject("sender");
            String complainSender = sender.optString("senderID");
            // Only entries that are JSON objects are collected; a missing file array leaves the
            // list empty.
            JSONArray files = complainProps.optJSONArray("file");
            List<FileUrlWithType> fileUrlWithTypes = new ArrayList<>();
            if (files != null){
                for (int i = 0; i < files.length(); i++){
                    JSONObject urlWithType = files.optJSONObject(i);
                    if (urlWithType != null) {
                        String url = urlWithType.optString("url");
                        String type = urlWithType.optString("type");
                        FileUrlWithType fileUrlWithType = new FileUrlWithType(url, type);
                        fileUrlWithTypes.add(fileUrlWithType);
                    }
                }
            }
            if (fileUrlWithTypes.size() > 0) {
                // Only the first file counts. The icon is shown when its URL is longer than 4
                // characters, so an empty or very short url hides it.
                if (fileUrlWithTypes.get(0).getUrl().length() > 4) {
                    UiUtils.showView(attachedFilePresent, true);
                    // The listener is set again on each bind, so a recycled row opens the URL of
                    // the reply it now holds.
                    attachedFilePresent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(fileUrlWithTypes.get(0).getUrl());
                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                            intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context,
                                    R.color.colorPrimaryDark));
                            // Start and exit use the platform slide animations in mirrored order.
                            intentBuilder.setStartAnimations(context, android.R.anim.slide_out_right,
                                    android.R.anim.slide_in_left);
                            intentBuilder.setExitAnimations(context, android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                            customTabsIntent.launchUrl(context, uri);
                        }
                    });
                } else {
                    UiUtils.showView(attachedFilePresent, false);
                }
            } else {
                UiUtils.showView(attachedFilePresent, false);
            }

            // Matching ids mean the current user sent the reply; any other senderID is shown as
            // the officer.
            if (signedInUserId.equals(complainSender)){
                senderNameView.setText("Me");
            } else {
                senderNameView.setText("Assigned Officer");
            }

            Instant dateInstance = Instant.parse(date);
            // The 12-hour pattern drops the leading zero, so 14:05 local time shows as "2:05 PM"
            // in an English locale.
            timeView.setText(DATE_FORMATTER_IN_12HRS.format(new Date(dateInstance.getMillis())));

            String complaint = complainProps.optString("text");
            complainBodyView.setText(UiUtils.fromHtml(complaint));
        }
    }

    /**
     * Both formatters are shared by all adapters and holders and take the default locale and time
     * zone in effect when the class loads; the day pattern gives a short weekday and an unpadded
     * day of month.
     */
    static final SimpleDateFormat DATE_FORMATTER_IN_DAY_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    static final SimpleDateFormat DATE_FORMATTER_IN_12HRS = new SimpleDateFormat("h:mm a", Locale.getDefault());
}
