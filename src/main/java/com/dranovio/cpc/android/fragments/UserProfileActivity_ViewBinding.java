package com.dranovio.cpc.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns UserProfileActivity's toolbar, profile photo views, profile details and action views
 * from views looked up by id, and clears them again on unbind.
 */
public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.userProfileImg = Utils.findRequiredViewAsType(source, R.id.user_profile_image, "field 'userProfileImg'", ImageView.class);
    target.editProfileImg = Utils.findRequiredViewAsType(source, R.id.edit_profile_photo, "field 'editProfileImg'", ImageView.class);
    target.userProfileNameView = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'userProfileNameView'", TextView.class);
    target.changePasswordButton = Utils.findRequiredViewAsType(source, R.id.change_password_button, "field 'changePasswordButton'", Button.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmail'", TextView.class);
    target.userPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'userPhoneNumber'", TextView.class);
    target.editUserProfileView = Utils.findRequiredViewAsType(source, R.id.edit_profile, "field 'editUserProfileView'", TextView.class);
    target.reviewPromptView = Utils.findRequiredViewAsType(source, R.id.review_prompt, "field 'reviewPromptView'", TextView.class);
    target.logout_btn = Utils.findRequiredViewAsType(source, R.id.logout_button, "field 'logout_btn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.toolbar = null;
    target.userProfileImg = null;
    target.editProfileImg = null;
    target.userProfileNameView = null;
    target.changePasswordButton = null;
    target.userEmail = null;
    target.userPhoneNumber = null;
    target.editUserProfileView = null;
    target.reviewPromptView = null;
    target.logout_btn = null;
  }
}
