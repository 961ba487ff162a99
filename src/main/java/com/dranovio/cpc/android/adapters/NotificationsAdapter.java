/*
 * Shows notifications in a RecyclerView under sticky date headers and opens the details screen
 * when a row is tapped. Each row shows the message, the title and the creation time as hour and
 * minute. getHeaderId returns the day string of each row's createdAt, which serves as that row's
 * header id. onBindHeaderViewHolder writes the same day string into the header view. Both
 * formatters are static and are shared by the adapter and its holders.
 */
package com.dranovio.cpc.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.activities.ComplainDetailsActivity;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Instant;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<NotificationsAdapter.NotificationsDateHolder> {

    /**
     * The device locale is read once, when the class loads. This pattern gives a 12-hour time such
     * as "3:07 PM".
     */
    static final SimpleDateFormat DATE_FORMATTER_IN_12HRS = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * Used for both the header id and the header text, so the two always agree.
     */
    static final SimpleDateFormat DATE_FORMATTER_IN_DAY_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * May be null, and getItemCount treats that as an empty list. The row and header methods index
     * the list directly.
     */
    private List<CPCObject> notifications;

    public NotificationsAdapter(Context context, List<CPCObject> notifications) {
        this.context = context;
        this.notifications = notifications;
        this.layoutInflater = LayoutInflater.from(context);

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = layoutInflater.inflate(R.layout.notifications_item, parent, false);
        return new NotificationsAdapter.NotificationsViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationsAdapter.NotificationsViewHolder notificationsViewHolder = (NotificationsAdapter.NotificationsViewHolder) holder;
        notificationsViewHolder.bindNotification(context, notifications.get(position));
    }

    @Override
    public String getHeaderId(int position) {
        String date = notifications.get(position).getObjectProperties().optString("createdAt");
        Instant dateInstance = Instant.parse(date);
        return DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis()));

    }

    @Override
    public NotificationsDateHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = layoutInflater.inflate(R.layout.section_content_view_header, parent, false);
        return new NotificationsDateHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(NotificationsDateHolder holder, int position) {
        // bindDate reparses createdAt with the same formatter instead of reusing getHeaderId, and
        // gets the same text.
        holder.bindDate(notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    static class NotificationsDateHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.message_date_view) TextView dateView;

        NotificationsDateHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindDate(CPCObject notificationObject) {
            String date = notificationObject.getObjectProperties().optString("createdAt");
            Instant dateInstance = Instant.parse(date);
            dateView.setText(DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis())));
        }
    }

    static class NotificationsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.notification_body) TextView notificationBody;

        @BindView(R.id.time_notif) TextView notification_time;

        @BindView(R.id.notification_title) TextView notificationTitle;

        NotificationsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindNotification(final Context context, CPCObject cpcObject) {
            final JSONObject data = cpcObject.getObjectProperties();

            String notificationMessage = data.optString("message");
            notificationBody.setText(notificationMessage);

            String Title = data.optString("title");
            notificationTitle.setText(Title);

            String date = data.optString("createdAt");
            // Needs the same ISO-8601 createdAt as the header. Only the time of day appears here,
            // because the header carries the date.
            Instant instant = Instant.parse(date);
            notification_time.setText(DATE_FORMATTER_IN_12HRS.format(new Date(instant.getMillis())));


            // Replaced on each bind, so a tap opens the notification currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComplain(context, data);
                }
            });
        }

        private void openComplain(Context context, JSONObject notification) {
            Intent complainIntent = new Intent(context, ComplainDetailsActivity.class);
            // Sends the notification JSON under "notification_object", which is a different key
            // from the one ComplaintsAdapter uses for the same activity.
            complainIntent.putExtra("notification_object", notification.toString());
            context.startActivity(complainIntent);
        }
    }
}
