/*
 * Fills an IndustryNameHolder's single text field from the industry_name_view child of the given
 * root, and sets it back to null on unbind. The lookup names the field in its error if the view is
 * missing or is not a TextView. The target is cleared before the field, so a second unbind throws
 * IllegalStateException.
 */
package com.dranovio.cpc.android.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

public class IndustriesSpinnerAdapter$IndustryNameHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which guards against a repeat call.
   */
  private IndustriesSpinnerAdapter.IndustryNameHolder target;

  @UiThread
  public IndustriesSpinnerAdapter$IndustryNameHolder_ViewBinding(
      IndustriesSpinnerAdapter.IndustryNameHolder target, View source) {
    this.target = target;

    target.industryNameView = Utils.findRequiredViewAsType(source, R.id.industry_name_view, "field 'industryNameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndustriesSpinnerAdapter.IndustryNameHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.industryNameView = null;
  }
}
