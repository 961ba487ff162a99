/*
 * Shows testimonial objects in a RecyclerView with sticky day headers. The list passed to the
 * constructor is stored as given. Each row reads message, title and createdAt from the object's
 * JSON properties. The sticky-header code groups rows by the day text that getHeaderId returns and
 * draws that day with the date holder. Both date formats are shared statics, so a row's time and
 * its header's day come from the same createdAt value. Tapping a row opens FeedBackActivity with
 * that row's JSON as text.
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
import com.dranovio.cpc.android.activities.FeedBackActivity;
import com.dranovio.cpc.android.constants.CPCConstants;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.Instant;
import org.json.JSONObject;

public class TestimonialsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<TestimonialsAdapter.TestimonialsDateHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<CPCObject> testimonials;
    /**
     * Row time as hour, minutes and AM/PM marker. The pattern and locale are fixed when the class
     * loads, so a later change of the device locale is not picked up.
     */
    static final SimpleDateFormat DATE_FORMATTER_IN_12HRS = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * Day name, day of month, short month and four-digit year. getHeaderId and bindDate both use
     * it, so rows on the same day get equal ids and equal header text.
     */
    static final SimpleDateFormat DATE_FORMATTER_IN_DAY_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());

    public TestimonialsAdapter(Context context, List<CPCObject> testimonials) {
        this.context = context;
        this.testimonials = testimonials;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = layoutInflater.inflate(R.layout.testimonial_item, parent, false);
        // Every row uses this one layout and viewType is ignored, which is why onBindViewHolder
        // can cast each holder to TestimonialsViewHolder.
        return new TestimonialsViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TestimonialsViewHolder testimonialsViewHolder = (TestimonialsViewHolder) holder;
        testimonialsViewHolder.bindTestimonial(context, testimonials.get(position));
    }

    @Override
    public String getHeaderId(int position) {
        // The header id is the formatted day text, so rows whose createdAt falls on the same day
        // in the default time zone share one header. createdAt must be ISO-8601 text that
        // Instant.parse accepts, or this throws.
        String date = testimonials.get(position).getObjectProperties().optString("createdAt");
        Instant dateInstance = Instant.parse(date);
        return DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis()));
    }

    @Override
    public TestimonialsDateHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = layoutInflater.inflate(R.layout.section_content_view_header, parent, false);
        return new TestimonialsDateHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(TestimonialsDateHolder holder, int position) {
        // The header is drawn from the item at this position, which has the same day text as the
        // rest of its group.
        holder.bindDate(testimonials.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound. The other methods index the list
        // directly.
        return testimonials != null ? testimonials.size() : 0;
    }

    static class TestimonialsDateHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.message_date_view)
        TextView dateView;

        TestimonialsDateHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Uses the same parse and format as getHeaderId, so the header text matches the group's
         * id.
         */
        void bindDate(CPCObject testimonialObject) {
            String date = testimonialObject.getObjectProperties().optString("createdAt");
            Instant dateInstance = Instant.parse(date);
            dateView.setText(DATE_FORMATTER_IN_DAY_FORMAT.format(new Date(dateInstance.getMillis())));
        }
    }

    static class TestimonialsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.testimonial_message)
        TextView testimonialMessage;
        @BindView(R.id.testimonial_time)
        TextView testimonialTime;
        @BindView(R.id.testimonial_title) TextView testimonialTitle;

        TestimonialsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one row from the object's JSON. optString gives empty text, not null, for a
         * missing message or title.
         */
        void bindTestimonial(final Context context, CPCObject cpcObject) {

            final JSONObject data = cpcObject.getObjectProperties();
            String message = data.optString("message");
            testimonialMessage.setText(message);

            String Title = data.optString("title");
            testimonialTitle.setText(Title);

            String date = data.optString("createdAt");
            Instant instant = Instant.parse(date);
            // createdAt is parsed here the same way as for headers, so an unparsable value throws
            // during binding.
            testimonialTime.setText(DATE_FORMATTER_IN_12HRS.format(new Date(instant.getMillis())));

            // Each bind sets a new listener that replaces the previous one, so a recycled row
            // opens the testimonial it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTestimonial(context, data);
                }
            });
        }

        private void openTestimonial(Context context, JSONObject testimonial){
            Intent testimonialIntent = new Intent(context, FeedBackActivity.class);
            // The testimonial is passed as JSON text under TESTIMONIAL_OBJECT, not as a
            // JSONObject.
            testimonialIntent.putExtra(CPCConstants.TESTIMONIAL_OBJECT, testimonial.toString());
            context.startActivity(testimonialIntent);
        }

    }

}
