/*
 * Fills TrackComplainsFragment's annotated view fields from its inflated layout, looking up each
 * view by id and checking its type, then clears those fields again on unbind. A missing id or a
 * wrong view type fails at bind time, and a second unbind throws because the target reference is
 * cleared after the first.
 */
package com.dranovio.cpc.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class TrackComplainsFragment_ViewBinding implements Unbinder {
  @UiThread
  public TrackComplainsFragment_ViewBinding(TrackComplainsFragment target, View source) {
    // The target is kept so that unbind can later null the same fragment's fields.
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.complainCountView = Utils.findRequiredViewAsType(source, R.id.complain_count_txt, "field 'complainCountView'", TextView.class);
    target.complainsRecyclerView = Utils.findRequiredViewAsType(source, R.id.complains_recycler_view, "field 'complainsRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.emptyComplaints = Utils.findRequiredViewAsType(source, R.id.empty_complaints_view, "field 'emptyComplaints'", TextView.class);
    target.complainsSearch = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'complainsSearch'", SearchView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_cases, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.status_spinner, "field 'statusSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackComplainsFragment target = this.target;
    // A null target means unbind already ran, so a repeated call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the fragment.
    this.target = null;

    target.complainCountView = null;
    target.complainsRecyclerView = null;
    target.progressBar = null;
    target.emptyComplaints = null;
    target.complainsSearch = null;
    target.swipeRefreshLayout = null;
    target.statusSpinner = null;
  }

  private TrackComplainsFragment target;
}
