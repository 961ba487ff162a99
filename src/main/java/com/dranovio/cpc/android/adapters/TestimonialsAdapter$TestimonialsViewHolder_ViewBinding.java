/*
 * Finds the three text views of a testimonial row in source and stores them on the row holder.
 * Unbind sets all three back to null so the holder no longer refers to the row's views. Unbind
 * sets target to null before clearing the fields, so a repeat call throws IllegalStateException
 * before touching any field.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class TestimonialsAdapter$TestimonialsViewHolder_ViewBinding implements Unbinder {
  private TestimonialsAdapter.TestimonialsViewHolder target;

  @UiThread
  public TestimonialsAdapter$TestimonialsViewHolder_ViewBinding(
      TestimonialsAdapter.TestimonialsViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, using the quoted field name, when its id is absent or the view is not a
    // TextView.
    target.testimonialMessage = Utils.findRequiredViewAsType(source, R.id.testimonial_message, "field 'testimonialMessage'", TextView.class);
    target.testimonialTime = Utils.findRequiredViewAsType(source, R.id.testimonial_time, "field 'testimonialTime'", TextView.class);
    target.testimonialTitle = Utils.findRequiredViewAsType(source, R.id.testimonial_title, "field 'testimonialTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestimonialsAdapter.TestimonialsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.testimonialMessage = null;
    target.testimonialTime = null;
    target.testimonialTitle = null;
  }
}
