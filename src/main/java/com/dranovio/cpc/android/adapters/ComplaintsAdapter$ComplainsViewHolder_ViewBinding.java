/*
 * Wires a ComplainsViewHolder to its row layout. The constructor looks up seven child views of the
 * given root by id and stores them in the holder's fields, and unbind sets those fields back to
 * null. Each lookup goes through Utils.findRequiredViewAsType with a field description, so a
 * missing or wrongly typed view fails at bind time with that field named in the message. unbind
 * succeeds once per instance, because the target reference is cleared first and a second call
 * finds it null.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class ComplaintsAdapter$ComplainsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is null once unbind has run, which is how a repeat call is detected.
   */
  private ComplaintsAdapter.ComplainsViewHolder target;

  @UiThread
  public ComplaintsAdapter$ComplainsViewHolder_ViewBinding(ComplaintsAdapter.ComplainsViewHolder target,
      View source) {
    this.target = target;

    target.complainTitleView = Utils.findRequiredViewAsType(source, R.id.complain_title, "field 'complainTitleView'", TextView.class);
    target.complaintView = Utils.findRequiredViewAsType(source, R.id.complaint, "field 'complaintView'", TextView.class);
    target.companyInView = Utils.findRequiredViewAsType(source, R.id.company_in_view, "field 'companyInView'", TextView.class);
    target.complainCreationDate = Utils.findRequiredViewAsType(source, R.id.complain_creation_date, "field 'complainCreationDate'", TextView.class);
    target.agentNameView = Utils.findRequiredViewAsType(source, R.id.agent_name, "field 'agentNameView'", TextView.class);
    target.caseIdView = Utils.findRequiredViewAsType(source, R.id.case_id, "field 'caseIdView'", TextView.class);
    target.statusBackgroundView = Utils.findRequiredViewAsType(source, R.id.status_background, "field 'statusBackgroundView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplaintsAdapter.ComplainsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind trips the check above.
    this.target = null;

    target.complainTitleView = null;
    target.complaintView = null;
    target.companyInView = null;
    target.complainCreationDate = null;
    target.agentNameView = null;
    target.caseIdView = null;
    target.statusBackgroundView = null;
  }
}
