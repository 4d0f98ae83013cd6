/*
 * Looks up the fragment's four views by id in the inflated root, after the base class binds its
 * own fields, and unbind sets them back to null.
 */
package com.melsadex.join.homed.mobile;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.base.BaseToolBarFragment_ViewBinding;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

import in.srain.cube.views.ptr.PtrHTFrameLayout;

public class HomeNewsFragment_ViewBinding<T extends HomeNewsFragment> extends BaseToolBarFragment_ViewBinding<T> {
  @UiThread
  public HomeNewsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup throws when the id is missing from the layout or the view has the wrong type, so
    // layout changes must keep these ids.
    target.ptrHTFrameLayout = Utils.findRequiredViewAsType(source, R.id.pull_to_fresh_view, "field 'ptrHTFrameLayout'", PtrHTFrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.title = Utils.findRequiredView(source, R.id.newtitle1, "field 'title'");
    target.page_state = Utils.findRequiredViewAsType(source, R.id.page_state, "field 'page_state'", PageStateLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The base class is unbound before this class clears its own fields.
    super.unbind();

    target.ptrHTFrameLayout = null;
    target.recyclerView = null;
    target.title = null;
    target.page_state = null;
  }
}
