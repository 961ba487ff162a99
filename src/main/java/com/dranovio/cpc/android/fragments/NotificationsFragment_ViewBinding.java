/*
 * Finds the notification screen's recycler, progress bar, swipe layout and placeholder in source
 * and stores them on the fragment. Unbind sets the same four fields back to null. The stored
 * target is cleared first, so unbind succeeds once and a second call throws IllegalStateException.
 */
package com.dranovio.cpc.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  @UiThread
  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    target.notificationsRecycler = Utils.findRequiredViewAsType(source, R.id.notifications_recycler_view, "field 'notificationsRecycler'", RecyclerView.class);
    target.notif_progressbar = Utils.findRequiredViewAsType(source, R.id.notif_progress_bar, "field 'notif_progressbar'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_notifications, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The placeholder is taken as a plain View, so any view class under no_notifications is
    // accepted. The other three must match their stated class, or the lookup throws naming the
    // field.
    target.noNotification = Utils.findRequiredView(source, R.id.no_notifications, "field 'noNotification'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeat call throws before it touches the fragment.
    this.target = null;

    target.notificationsRecycler = null;
    target.notif_progressbar = null;
    target.swipeRefreshLayout = null;
    target.noNotification = null;
  }
}
