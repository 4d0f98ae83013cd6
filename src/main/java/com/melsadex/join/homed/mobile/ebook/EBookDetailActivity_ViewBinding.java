/*
 * Wires EBookDetailActivity's annotated view fields to the views in its layout. The constructor
 * lets the base binding attach its own views first. It then finds each view by id in source and
 * assigns it to the matching field, checked against the field's type. unbind lets the base release
 * its part and then sets these fields back to null.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.ipanel.widget.RatioImageView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class EBookDetailActivity_ViewBinding<T extends EBookDetailActivity> extends BaseToolBarActivity_ViewBinding<T> {
  @UiThread
  public EBookDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    // The quoted field name goes into the error that findRequiredViewAsType raises when the id is
    // missing or the view has another type.
    target.titleBackImage = Utils.findRequiredViewAsType(source, R.id.title_back_image, "field 'titleBackImage'", ImageView.class);
    // spiteLine is a plain View, so no type is checked.
    target.spiteLine = Utils.findRequiredView(source, R.id.spite_line, "field 'spiteLine'");
    target.newtitle1 = Utils.findRequiredViewAsType(source, R.id.newtitle1, "field 'newtitle1'", FrameLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", RatioImageView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.pub = Utils.findRequiredViewAsType(source, R.id.pub, "field 'pub'", TextView.class);
    target.addtime = Utils.findRequiredViewAsType(source, R.id.addtime, "field 'addtime'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.read = Utils.findRequiredViewAsType(source, R.id.read, "field 'read'", TextView.class);
  }

  @Override
  public void unbind() {
    // Fields are cleared through a local copy taken before the base class unbinds.
    T target = this.target;

    super.unbind();

    target.titleBackImage = null;
    target.spiteLine = null;
    target.newtitle1 = null;
    target.image = null;
    target.author = null;
    target.desc = null;
    target.pub = null;
    target.addtime = null;
    target.type = null;
    target.read = null;
  }
}
