package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns UpdatePasswordActivity's three password boxes, save button and toolbar from views
 * looked up by id, and clears them again on unbind.
 */
public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message. saveChangesView is bound as a plain View, so its type is never
    // checked.
    target.newPasswordBox = Utils.findRequiredViewAsType(source, R.id.new_password_box, "field 'newPasswordBox'", EditText.class);
    target.repeatPasswordBox = Utils.findRequiredViewAsType(source, R.id.repeat_password_box, "field 'repeatPasswordBox'", EditText.class);
    target.currentPasswordBox = Utils.findRequiredViewAsType(source, R.id.current_password_box, "field 'currentPasswordBox'", EditText.class);
    target.saveChangesView = Utils.findRequiredView(source, R.id.save_changes, "field 'saveChangesView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.newPasswordBox = null;
    target.repeatPasswordBox = null;
    target.currentPasswordBox = null;
    target.saveChangesView = null;
    target.toolbar = null;
  }
}
