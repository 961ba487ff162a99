/*
 * Binds a NotificationsDateHolder's dateView to the message_date_view child of the header root,
 * and sets it back to null on unbind. The lookup names the field in its error if the view is
 * missing or is not a TextView. unbind works once per instance: the target is nulled first, so
 * another call throws IllegalStateException.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class NotificationsAdapter$NotificationsDateHolder_ViewBinding implements Unbinder {
  private NotificationsAdapter.NotificationsDateHolder target;

  @UiThread
  public NotificationsAdapter$NotificationsDateHolder_ViewBinding(
      NotificationsAdapter.NotificationsDateHolder target, View source) {
    this.target = target;

    target.dateView = Utils.findRequiredViewAsType(source, R.id.message_date_view, "field 'dateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsAdapter.NotificationsDateHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateView = null;
  }
}
