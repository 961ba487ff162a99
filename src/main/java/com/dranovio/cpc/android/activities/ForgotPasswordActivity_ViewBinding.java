package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns ForgotPasswordActivity's toolbar, email box and send button from views looked up by id,
 * and clears them again on unbind.
 */
public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.forgotEmailView = Utils.findRequiredViewAsType(source, R.id.forgot_email_text, "field 'forgotEmailView'", EditText.class);
    target.requestSend = Utils.findRequiredViewAsType(source, R.id.forgot_password_send, "field 'requestSend'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.toolbar = null;
    target.forgotEmailView = null;
    target.requestSend = null;
  }
}
