/*
 * Connects each @BindView field of ComplainDetailsActivity to its view in the inflated layout and
 * clears them again on unbind. The one-argument constructor searches the window's decor view, so
 * it must run after setContentView. Each lookup fails if a view is absent or has another type, and
 * the quoted field name appears in the message. unbind nulls the fields and the stored target, so
 * a second call throws.
 */
package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class ComplainDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind, so it also marks whether this binding has already
     * been unbound.
     */
    private ComplainDetailsActivity target;

    @UiThread
    public ComplainDetailsActivity_ViewBinding(ComplainDetailsActivity target) {
        // The decor view is the root of the whole window, so ids anywhere in the content layout
        // are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ComplainDetailsActivity_ViewBinding(ComplainDetailsActivity target, View source) {
        this.target = target;
        // The fields are assigned directly, which is why the activity's bound fields are
        // package-private rather than private.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.caseIdView = Utils.findRequiredViewAsType(source, R.id.case_id, "field 'caseIdView'", TextView.class);
        target.complainTitleView = Utils.findRequiredViewAsType(source, R.id.complain_title, "field 'complainTitleView'", TextView.class);
        target.complainCreationDateView = Utils.findRequiredViewAsType(source, R.id.complain_creation_date, "field 'complainCreationDateView'", TextView.class);
        target.complainStatusView = Utils.findRequiredViewAsType(source, R.id.complain_status, "field 'complainStatusView'", TextView.class);
        target.complainAgentView = Utils.findRequiredViewAsType(source, R.id.complain_agent, "field 'complainAgentView'", TextView.class);
        target.complaintView = Utils.findRequiredViewAsType(source, R.id.complaint, "field 'complaintView'", TextView.class);
        target.complainConversations = Utils.findRequiredViewAsType(source, R.id.complain_conversations, "field 'complainConversations'", TextView.class);
        target.complainLocation = Utils.findRequiredViewAsType(source, R.id.complain_location, "field 'complainLocation'", TextView.class);
        target.complainAmount = Utils.findRequiredViewAsType(source, R.id.complain_amount, "field 'complainAmount'", TextView.class);
        target.complainIndustry = Utils.findRequiredViewAsType(source, R.id.complain_industry, "field 'complainIndustry'", TextView.class);
        target.complainCompany = Utils.findRequiredViewAsType(source, R.id.complain_company, "field 'complainCompany'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ComplainDetailsActivity target = this.target;
        if (target == null) {
            // Guards against calling unbind twice on one binding.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first marks this binding as used before the field resets that
        // follow.
        this.target = null;
        target.toolbar = null;
        target.caseIdView = null;
        target.complainTitleView = null;
        target.complainCreationDateView = null;
        target.complainStatusView = null;
        target.complainAgentView = null;
        target.complaintView = null;
        target.complainConversations = null;
        target.complainLocation = null;
        target.complainAmount = null;
        target.complainIndustry = null;
        target.complainCompany = null;
    }
}
