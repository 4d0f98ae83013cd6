/*
 * Binds and clears the title-bar fields of a BaseToolBarActivity. The constructor looks up each
 * view by id inside the source view and stores it on the target. unbind nulls those same five
 * fields and drops the target, so one binding can be released only once.
 */
package com.melsadex.join.homed.mobile.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;

public class BaseToolBarActivity_ViewBinding<T extends BaseToolBarActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseToolBarActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The findRequired lookups throw if the id is absent or has the wrong type; the quoted string
    // names the field in that error.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mTitleBackLayout = Utils.findRequiredView(source, R.id.title_back_layout, "field 'mTitleBackLayout'");
    target.mTitleBackText = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'mTitleBackText'", TextView.class);
    target.mTitleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'mTitleRight'", TextView.class);
    target.mTitleRightIcon = Utils.findRequiredViewAsType(source, R.id.title_right_icon, "field 'mTitleRightIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleText = null;
    target.mTitleBackLayout = null;
    target.mTitleBackText = null;
    target.mTitleRight = null;
    target.mTitleRightIcon = null;

    this.target = null;
  }
}
