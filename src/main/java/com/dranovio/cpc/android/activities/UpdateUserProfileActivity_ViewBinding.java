/*
 * Connects UpdateUserProfileActivity's annotated view fields to the views in its layout and
 * disconnects them again. The one-argument constructor uses the activity's window decor view as
 * the search root. The two-argument one looks up each required view by id and type and assigns it
 * to the target. unbind clears the stored target before nulling the fields, so a second call finds
 * null and throws.
 */
package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class UpdateUserProfileActivity_ViewBinding implements Unbinder {
  private UpdateUserProfileActivity target;

  @UiThread
  public UpdateUserProfileActivity_ViewBinding(UpdateUserProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateUserProfileActivity_ViewBinding(UpdateUserProfileActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view has another type; the
    // quoted field name is the label used in that message.
    target.firstNameBox = Utils.findRequiredViewAsType(source, R.id.first_name_box, "field 'firstNameBox'", EditText.class);
    target.lastNameBox = Utils.findRequiredViewAsType(source, R.id.last_name_box, "field 'lastNameBox'", EditText.class);
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'genderSpinner'", Spinner.class);
    target.updateProfileView = Utils.findRequiredViewAsType(source, R.id.update_profile, "field 'updateProfileView'", TextView.class);
    target.phoneNumBox = Utils.findRequiredViewAsType(source, R.id.phone_num_box, "field 'phoneNumBox'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateUserProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameBox = null;
    target.lastNameBox = null;
    target.genderSpinner = null;
    target.updateProfileView = null;
    target.phoneNumBox = null;
    target.toolbar = null;
  }
}
