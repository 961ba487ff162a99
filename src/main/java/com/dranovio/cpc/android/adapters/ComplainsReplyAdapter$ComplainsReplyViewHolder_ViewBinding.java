/*
 * Connects a reply row's sender, time, body and attachment icon fields to the views found under
 * the row's source view, and nulls them again on unbind.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class ComplainsReplyAdapter$ComplainsReplyViewHolder_ViewBinding implements Unbinder {
  private ComplainsReplyAdapter.ComplainsReplyViewHolder target;

  @UiThread
  public ComplainsReplyAdapter$ComplainsReplyViewHolder_ViewBinding(ComplainsReplyAdapter.ComplainsReplyViewHolder target,
      View source) {
    this.target = target;

    // Every one of these four views must exist in the row layout with the given type, or the
    // lookup fails with an exception naming the field.
    target.senderNameView = Utils.findRequiredViewAsType(source, R.id.sender, "field 'senderNameView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'timeView'", TextView.class);
    target.complainBodyView = Utils.findRequiredViewAsType(source, R.id.complain_body, "field 'complainBodyView'", TextView.class);
    target.attachedFilePresent = Utils.findRequiredViewAsType(source, R.id.attached_file_present, "field 'attachedFilePresent'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplainsReplyAdapter.ComplainsReplyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so calling unbind twice throws instead of repeating
    // the clearing.
    this.target = null;

    target.senderNameView = null;
    target.timeView = null;
    target.complainBodyView = null;
    target.attachedFilePresent = null;
  }
}
