/*
 * Attaches the complaint-submission screen's widgets to the fragment. These are the entry fields,
 * attachment controls, three spinners, action buttons, and the placeholder, form and success
 * panels. The constructor finds all of them in source in one pass, and the first missing or
 * mistyped view stops it with an exception naming that field. Unbind sets every field it set back
 * to null, after clearing the stored target. A binding can therefore be unbound only once, and a
 * second call throws before touching the fragment.
 */
package com.dranovio.cpc.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class SubmitComplainFragment_ViewBinding implements Unbinder {
  private SubmitComplainFragment target;

  @UiThread
  public SubmitComplainFragment_ViewBinding(SubmitComplainFragment target, View source) {
    this.target = target;

    target.complainTitleBox = Utils.findRequiredViewAsType(source, R.id.complain_title, "field 'complainTitleBox'", EditText.class);
    target.complainBox = Utils.findRequiredViewAsType(source, R.id.complain_box, "field 'complainBox'", EditText.class);
    // companyBox is an AutoCompleteTextView, so the view under company_box must be that class or a
    // subclass. A plain EditText there makes the lookup throw.
    target.companyBox = Utils.findRequiredViewAsType(source, R.id.company_box, "field 'companyBox'", AutoCompleteTextView.class);
    target.amount_box = Utils.findRequiredViewAsType(source, R.id.amount_box, "field 'amount_box'", EditText.class);
    // The attachment icon and cancel icon must be ImageViews, and the attached-file label must be
    // a TextView.
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.attach_file_item, "field 'attachImage'", ImageView.class);
    target.attachedFileText = Utils.findRequiredViewAsType(source, R.id.file_attached_text, "field 'attachedFileText'", TextView.class);
    target.cancelFile = Utils.findRequiredViewAsType(source, R.id.file_attached_cancel, "field 'cancelFile'", ImageView.class);
    // All three spinners are typed as Spinner, so each id must point to a Spinner or a subclass.
    target.industriesSpinner = Utils.findRequiredViewAsType(source, R.id.industries_spinner, "field 'industriesSpinner'", Spinner.class);
    target.categoriesSpinner = Utils.findRequiredViewAsType(source, R.id.categories_spinner, "field 'categoriesSpinner'", Spinner.class);
    target.stateSpinner = Utils.findRequiredViewAsType(source, R.id.states_spinner, "field 'stateSpinner'", Spinner.class);
    target.getStartedButton = Utils.findRequiredViewAsType(source, R.id.getStartedButton, "field 'getStartedButton'", Button.class);
    target.submitComplains = Utils.findRequiredViewAsType(source, R.id.submit_complaints, "field 'submitComplains'", Button.class);
    // The three panels use findRequiredView without a type, so their layout elements may be any
    // view class, as long as the ids exist.
    target.emptyComplainsPlaceHolder = Utils.findRequiredView(source, R.id.empty_complains_placeholder, "field 'emptyComplainsPlaceHolder'");
    target.complaintForm = Utils.findRequiredView(source, R.id.complaint_form, "field 'complaintForm'");
    target.complainSubmittedSuccessfully = Utils.findRequiredView(source, R.id.complain_submitted_successfully, "field 'complainSubmittedSuccessfully'");
    // The case id shown after a successful submission must be a TextView under case_id.
    target.newlyCreatedCaseId = Utils.findRequiredViewAsType(source, R.id.case_id, "field 'newlyCreatedCaseId'", TextView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'okButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitComplainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes a second unbind throw before any field is touched.
    this.target = null;

    target.complainTitleBox = null;
    target.complainBox = null;
    target.companyBox = null;
    target.amount_box = null;
    target.attachImage = null;
    target.attachedFileText = null;
    target.cancelFile = null;
    target.industriesSpinner = null;
    target.categoriesSpinner = null;
    target.stateSpinner = null;
    target.getStartedButton = null;
    target.submitComplains = null;
    target.emptyComplainsPlaceHolder = null;
    target.complaintForm = null;
    target.complainSubmittedSuccessfully = null;
    target.newlyCreatedCaseId = null;
    target.okButton = null;
  }
}
