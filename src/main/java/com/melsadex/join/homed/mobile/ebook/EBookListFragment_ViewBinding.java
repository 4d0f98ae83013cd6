/*
 * Wires EBookListFragment's annotated view fields to the views in the fragment layout. The
 * constructor binds the base fragment's views first, then finds each of its own by id and assigns
 * it with a type check. unbind releases the base part and then nulls the same fields.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment_ViewBinding;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;

public class EBookListFragment_ViewBinding<T extends EBookListFragment> extends BaseToolBarFragment_ViewBinding<T> {
  @UiThread
  public EBookListFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.titleBackImage = Utils.findRequiredViewAsType(source, R.id.title_back_image, "field 'titleBackImage'", ImageView.class);
    // spiteLine is bound as a plain View, so findRequiredView checks only that the id exists.
    target.spiteLine = Utils.findRequiredView(source, R.id.spite_line, "field 'spiteLine'");
    target.newtitle1 = Utils.findRequiredViewAsType(source, R.id.newtitle1, "field 'newtitle1'", FrameLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", UnderLinePageIndicator.class);
    // The quoted names only appear in the error raised when a required view is missing or of
    // another type.
    target.homePager = Utils.findRequiredViewAsType(source, R.id.home_pager, "field 'homePager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.titleText = null;
    target.titleBackImage = null;
    target.spiteLine = null;
    target.newtitle1 = null;
    target.indicator = null;
    target.homePager = null;
  }
}
