/*
 * Assigns the date header's single TextView from its source view and nulls it again on unbind.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class ComplainsReplyAdapter$RepliesDateHolder_ViewBinding implements Unbinder {
  private ComplainsReplyAdapter.RepliesDateHolder target;

  @UiThread
  public ComplainsReplyAdapter$RepliesDateHolder_ViewBinding(ComplainsReplyAdapter.RepliesDateHolder target,
      View source) {
    this.target = target;

    // The message_date_view id must be present as a TextView, or binding fails.
    target.dateView = Utils.findRequiredViewAsType(source, R.id.message_date_view, "field 'dateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplainsReplyAdapter.RepliesDateHolder target = this.target;
    // A second unbind finds the target already cleared and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateView = null;
  }
}
