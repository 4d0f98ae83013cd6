// Stands in for android-pdf-viewer's OnPageChangeListener (com.github.barteksc.pdfviewer), which
// no public registry serves at the versions tried. Plain stand-in: told the page shown (counted
// from 1) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
