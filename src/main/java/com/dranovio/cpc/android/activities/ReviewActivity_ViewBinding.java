package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns ReviewActivity's testimonial list, its empty and progress views, the refresh layout,
 * toolbar and add-review button from views looked up by id, and clears them again on unbind.
 */
public class ReviewActivity_ViewBinding implements Unbinder {
  private ReviewActivity target;

  @UiThread
  public ReviewActivity_ViewBinding(ReviewActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReviewActivity_ViewBinding(ReviewActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message.
    target.testimonialRecycler = Utils.findRequiredViewAsType(source, R.id.testimonials_recycler, "field 'testimonialRecycler'", RecyclerView.class);
    target.noTestimonials = Utils.findRequiredViewAsType(source, R.id.no_testimonials, "field 'noTestimonials'", TextView.class);
    target.testimonialProgress = Utils.findRequiredViewAsType(source, R.id.testimonials_progress_bar, "field 'testimonialProgress'", ProgressBar.class);
    target.swipeRefreshTestimonials = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_testimonials, "field 'swipeRefreshTestimonials'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.addReviewFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'addReviewFab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.testimonialRecycler = null;
    target.noTestimonials = null;
    target.testimonialProgress = null;
    target.swipeRefreshTestimonials = null;
    target.toolbar = null;
    target.addReviewFab = null;
  }
}
