/*
 * Fills ReadActivity's three annotated view fields from the source view when it is built, and sets
 * them back to null in unbind, in addition to the base toolbar binding's own work.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class ReadActivity_ViewBinding<T extends ReadActivity> extends BaseToolBarActivity_ViewBinding<T>{

    @UiThread
    public ReadActivity_ViewBinding(T target, View source) {
        super(target, source);
        // Each lookup is required, so an id absent from source fails here, with the quoted field
        // name in the error.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.spiteLine = Utils.findRequiredView(source, R.id.spite_line, "field 'spiteLine'");
        target.newtitle1 = Utils.findRequiredViewAsType(source, R.id.newtitle1, "field 'newtitle1'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // Reads the target into a local first, lets the base class unbind, then nulls this class's
        // three fields.
        T target = this.target;

        super.unbind();
        target.content = null;
        target.spiteLine = null;
        target.newtitle1 = null;
    }
}
