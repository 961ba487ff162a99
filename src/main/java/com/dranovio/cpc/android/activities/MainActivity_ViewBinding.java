package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns MainActivity's bound views (base view, app bar items and bottom navigation) from views
 * looked up by id, and clears them again on unbind.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message. baseView is bound as a plain View, so its type is never checked.
    target.baseView = Utils.findRequiredView(source, R.id.base_view, "field 'baseView'");
    target.userProfileImageView = Utils.findRequiredViewAsType(source, R.id.user_profile_image, "field 'userProfileImageView'", ImageView.class);
    target.bottomNavBar = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_home, "field 'bottomNavBar'", BottomNavigationView.class);
    target.appbarName = Utils.findRequiredViewAsType(source, R.id.appbar_name, "field 'appbarName'", TextView.class);
    target.cpcLogoHolder = Utils.findRequiredViewAsType(source, R.id.cpc_holder, "field 'cpcLogoHolder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.baseView = null;
    target.userProfileImageView = null;
    target.bottomNavBar = null;
    target.appbarName = null;
    target.cpcLogoHolder = null;
  }
}
