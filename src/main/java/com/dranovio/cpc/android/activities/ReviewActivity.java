/*
 * Shows the signed-in user's testimonials in a vertical RecyclerView with sticky headers, and
 * opens FeedBackActivity from the floating button. The activity keeps the testimonials list,
 * passes it to TestimonialsAdapter, and calls notifyDataSetChanged after each change to it. Data
 * comes from JsonApiClient.fetchTestimonials through getTestimonials, whose callback appends to
 * the list and picks between the list and the empty message. onCreate builds the adapter before
 * the first fetch, because the refresh listener, onRestart and the callback all use it.
 */
package com.dranovio.cpc.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.adapters.TestimonialsAdapter;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.rendering.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewActivity extends AppCompatActivity {

    @BindView(R.id.testimonials_recycler)

    RecyclerView testimonialRecycler;
    @BindView(R.id.no_testimonials)

    TextView noTestimonials;
    @BindView(R.id.testimonials_progress_bar)

    ProgressBar testimonialProgress;
    @BindView(R.id.swipe_refresh_testimonials)

    SwipeRefreshLayout swipeRefreshTestimonials;
    @BindView(R.id.toolbar)

    Toolbar toolbar;
    @BindView(R.id.fab)

    FloatingActionButton addReviewFab;

    /**
     * Rows in display order; emptied by refresh and onRestart, and added to only in the fetch
     * callback.
     */
    private List<CPCObject> testimonials = new ArrayList<>();
    /**
     * Built in setupTestimonialsAdapter; it must exist before any refresh, restart or fetch
     * callback calls notifyDataSetChanged on it.
     */
    private TestimonialsAdapter testimonialsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // Must follow setContentView, since the @BindView fields are looked up in the inflated
        // layout and every use of them below needs them set.
        ButterKnife.bind(this);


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

        addReviewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reviewIntent = new Intent(ReviewActivity.this, FeedBackActivity.class);
                startActivity(reviewIntent);
            }
        });

        // Set up before the refresh listener and the first fetch, which both call
        // notifyDataSetChanged on the adapter.
        setupTestimonialsAdapter();

        swipeRefreshTestimonials.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before refetching so the fresh result is not skipped by the
                // containsAll check in getTestimonials. The adapter is told at once, so the rows
                // shown while the fetch runs match the emptied list.
                testimonials.clear();
                testimonialsAdapter.notifyDataSetChanged();
                getTestimonials();
            }
        });

        // First load; the progress bar stays visible until this fetch's callback hides it.
        getTestimonials();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from FeedBackActivity: refetched like a pull to refresh, so a new review lists.
        testimonials.clear();
        testimonialsAdapter.notifyDataSetChanged();
        getTestimonials();
    }

    /**
     * Does nothing when no user id is stored, so the progress bar and refresh spinner are left as
     * they are. Otherwise the callback hides the progress bar, stops the spinner, and shows the
     * list for a non-empty result or the empty message for an empty result or an error.
     */
    private void getTestimonials() {
        String userId = CPCPreferences.getUserId();
        if (userId != null) {
            JsonApiClient.fetchTestimonials(userId, new DoneCallback<List<CPCObject>>() {
                @Override
                public void done(List<CPCObject> result, Exception e) {
                    testimonialProgress.setVisibility(View.GONE);

                    // Stopping the spinner is posted to the layout's message queue rather than
                    // called directly, and only when a refresh is running.
                    if (swipeRefreshTestimonials.isRefreshing()) {
                        swipeRefreshTestimonials.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshTestimonials.setRefreshing(false);
                            }
                        });
                    }

                    if (e == null) {

                        if (!result.isEmpty()) {
                            UiUtils.showView(testimonialRecycler, true);
                            UiUtils.showView(noTestimonials, false);

                            // The append is skipped only when every returned item is already held,
                            // as compared by CPCObject.equals; a result with any item not held is
                            // appended in full.
                            if (!testimonials.containsAll(result)) {
                                // Only the result is reversed before appending. For example, held
                                // [a] plus result [b, c] becomes [a, c, b].
                                Collections.reverse(result);
                                testimonials.addAll(result);
                                testimonialsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            UiUtils.showView(testimonialRecycler, false);
                            UiUtils.showView(noTestimonials, true);
                        }
                    } else {
                        UiUtils.showView(testimonialRecycler, false);
                        UiUtils.showView(noTestimonials, true);
                    }
                }
            });
        }
    }

    private void setupTestimonialsAdapter() {
        // The adapter gets the list that getTestimonials fills.
        testimonialsAdapter = new TestimonialsAdapter(ReviewActivity.this, testimonials);
        // The sticky header decoration is built from the same adapter, so its headers follow the
        // adapter's rows.
        testimonialRecycler
                .addItemDecoration(new StickyRecyclerHeadersDecoration(testimonialsAdapter));
        testimonialRecycler
                .setLayoutManager(new LinearLayoutManager(ReviewActivity.this, LinearLayoutManager.VERTICAL, false));
        testimonialRecycler.setAdapter(testimonialsAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, and returning true marks it handled.
        onBackPressed();
        return true;
    }
}
