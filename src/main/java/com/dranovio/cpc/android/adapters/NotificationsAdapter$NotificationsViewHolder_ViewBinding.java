/*
 * Looks up the three text views of a notification row by id (body, time and title) and stores them
 * in the matching NotificationsViewHolder fields; unbind sets them back to null. Each lookup
 * checks that the view exists and is a TextView, and names the field in the error otherwise. The
 * target reference is cleared first, so only the first unbind succeeds and a repeat call throws
 * IllegalStateException.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class NotificationsAdapter$NotificationsViewHolder_ViewBinding implements Unbinder {
  private NotificationsAdapter.NotificationsViewHolder target;

  @UiThread
  public NotificationsAdapter$NotificationsViewHolder_ViewBinding(
      NotificationsAdapter.NotificationsViewHolder target, View source) {
    this.target = target;

    target.notificationBody = Utils.findRequiredViewAsType(source, R.id.notification_body, "field 'notificationBody'", TextView.class);
    // The view's id is time_notif, while the field it fills is called notification_time.
    target.notification_time = Utils.findRequiredViewAsType(source, R.id.time_notif, "field 'notification_time'", TextView.class);
    target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'notificationTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsAdapter.NotificationsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationBody = null;
    target.notification_time = null;
    target.notificationTitle = null;
  }
}
