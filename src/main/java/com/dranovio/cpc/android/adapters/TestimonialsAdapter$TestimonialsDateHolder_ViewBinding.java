/*
 * Binds the date header holder's dateView to a view found in source, and sets it back to null on
 * unbind. The constructor must run before unbind. Unbind works only once: a second call finds
 * target null and throws.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class TestimonialsAdapter$TestimonialsDateHolder_ViewBinding implements Unbinder {
  private TestimonialsAdapter.TestimonialsDateHolder target;

  @UiThread
  public TestimonialsAdapter$TestimonialsDateHolder_ViewBinding(
      TestimonialsAdapter.TestimonialsDateHolder target, View source) {
    this.target = target;

    // Throws, naming 'dateView', if message_date_view is absent from source or is not a TextView.
    target.dateView = Utils.findRequiredViewAsType(source, R.id.message_date_view, "field 'dateView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestimonialsAdapter.TestimonialsDateHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateView = null;
  }
}
