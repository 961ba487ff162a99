/*
 * Connects SignUpActivity's view fields to the views in its layout and clears them again. The
 * constructor looks each field up by id and checks its type. unbind nulls every field and can run
 * only once per binding.
 */
package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class SignUpActivity_ViewBinding implements Unbinder {
  private SignUpActivity target;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name goes into that error message.
    target.firstNameBox = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'firstNameBox'", EditText.class);
    target.lastNameBox = Utils.findRequiredViewAsType(source, R.id.input_lastname, "field 'lastNameBox'", EditText.class);
    target.emailBox = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'emailBox'", EditText.class);
    target.passwordBox = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passwordBox'", EditText.class);
    target.retypePasswordBox = Utils.findRequiredViewAsType(source, R.id.re_input_password, "field 'retypePasswordBox'", EditText.class);
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'genderSpinner'", Spinner.class);
    target.phoneNumberBox = Utils.findRequiredViewAsType(source, R.id.input_phonenum, "field 'phoneNumberBox'", EditText.class);
    target.signUpButton = Utils.findRequiredViewAsType(source, R.id.sign_up_button, "field 'signUpButton'", Button.class);
    // rootView is taken as a plain View, so no type check is made.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_signup, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    target.firstNameBox = null;
    target.lastNameBox = null;
    target.emailBox = null;
    target.passwordBox = null;
    target.retypePasswordBox = null;
    target.genderSpinner = null;
    target.phoneNumberBox = null;
    target.signUpButton = null;
    target.rootView = null;
    target.toolbar = null;
  }
}
