// Stands in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer), which no public
// registry serves at the versions tried. Plain stand-in view: android.graphics.pdf.PdfRenderer
// draws one page at a time, fitted to the view's width; a sideways fling (when swipe is
// enabled) turns the page. Where PdfRenderer cannot open the file (or has no native side, as
// under Robolectric) the view logs that and stays empty.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * The library's PDFView is a RelativeLayout that draws pages with Pdfium in a scrolling, zoomable
 * strip, while this stub is an ImageView that shows a single page at a time and cannot zoom.
 */
public class PDFView extends ImageView {
    private static final String TAG = "PDFView";

    private PdfRenderer renderer;
    private int page;
    private boolean swipeEnabled;
    private OnPageChangeListener onPageChangeListener;
    private final GestureDetector flings;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_START);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                showPage(velocityX < 0 ? page + 1 : page - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Collects the settings of one document; load() opens it. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private OnPageChangeListener listener;

        private Configurator(File file) {
            this.file = file;
        }

        /** Counted from 0. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public void load() {
            swipeEnabled = enableSwipe;
            onPageChangeListener = listener;
            if (renderer != null) {
                renderer.close();
                renderer = null;
            }
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException | RuntimeException | LinkageError e) {
                // PdfRenderer's native side is missing where there is no device (Robolectric).
                Log.e(TAG, "cannot open " + file, e);
                return;
            }
            page = -1;
            showPage(defaultPage);
        }
    }

    private void showPage(int index) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount() || index == page) {
            return;
        }
        page = index;
        PdfRenderer.Page p = renderer.openPage(index);
        // The page is drawn once at this width, or at the screen width before layout, and is not
        // drawn again when the view is resized as the library's view is.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, width * p.getHeight() / Math.max(1, p.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        setImageBitmap(bitmap);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(index + 1, renderer.getPageCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? flings.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
