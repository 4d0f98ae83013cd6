/*
 * View binding for EBookPdfActivity. The constructor finds the PDF view, the progress ring and the
 * page label in the source view and stores them on the activity. unbind lets the base binding
 * unbind first and then clears these three fields.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;
import com.melsadex.join.homed.mobile.widget.RoundProgressBarWidthNumber;

/**
 * Binds the three EBookPdfActivity views by id (ButterKnife.bind finds this class by name).
 */
public class EBookPdfActivity_ViewBinding<T extends EBookPdfActivity> extends BaseToolBarActivity_ViewBinding<T> {

    @UiThread
    public EBookPdfActivity_ViewBinding(T target, View source) {
        super(target, source);
        // findRequiredViewAsType throws when the id is absent or the view has another type, and it
        // names the quoted field in the message.
        target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
        target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar_2, "field 'progressBar2'", RoundProgressBarWidthNumber.class);
        target.tvPage = Utils.findRequiredViewAsType(source, R.id.tv_page, "field 'tvPage'", TextView.class);
    }

    @Override
    public void unbind() {
        // Kept in a local before super.unbind, so the fields can still be cleared once the base
        // has unbound.
        T target = this.target;

        super.unbind();
        // Nulling the fields stops the activity from holding its views after unbinding.
        target.pdfView = null;
        target.progressBar2 = null;
        target.tvPage = null;
    }
}
