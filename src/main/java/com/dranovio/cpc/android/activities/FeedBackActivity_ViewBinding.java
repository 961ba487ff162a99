package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

/**
 * Assigns FeedBackActivity's toolbar, save button, publish switch, review boxes and header from
 * views looked up by id, and clears them again on unbind.
 */
public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // With no source view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a wrong view type fails here, with the quoted
    // field name in the message. publishHolder is bound as a plain View, so its type is never
    // checked.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.saveChangesView = Utils.findRequiredViewAsType(source, R.id.save_changes, "field 'saveChangesView'", TextView.class);
    target.switchPublish = Utils.findRequiredViewAsType(source, R.id.switch_publish, "field 'switchPublish'", SwitchCompat.class);
    target.titleBox = Utils.findRequiredViewAsType(source, R.id.review_title_box, "field 'titleBox'", EditText.class);
    target.reviewBodyBox = Utils.findRequiredViewAsType(source, R.id.review_body_box, "field 'reviewBodyBox'", EditText.class);
    target.testimonialTextHeader = Utils.findRequiredViewAsType(source, R.id.testimonial_text_header, "field 'testimonialTextHeader'", TextView.class);
    target.publishHolder = Utils.findRequiredView(source, R.id.publish_holder, "field 'publishHolder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields is what lets a second unbind be detected.
    this.target = null;

    target.toolbar = null;
    target.saveChangesView = null;
    target.switchPublish = null;
    target.titleBox = null;
    target.reviewBodyBox = null;
    target.testimonialTextHeader = null;
    target.publishHolder = null;
  }
}
