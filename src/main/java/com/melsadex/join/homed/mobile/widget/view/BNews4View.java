/*
 * Builds one feed section inside a MergeAdapter: a header row, a big poster for the first program
 * item, then a news module for up to three further items. setData replaces the list and spreads it
 * over the two child views. That spreading only happens once createView has built both children,
 * so a list passed to the constructor is applied at the end of createView. setListener forwards
 * the listener to whichever children already exist.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条大图推荐荐
 */
public class BNews4View extends ProgramBaseView {

    private ProgramBigPosterView bigPosterView;
    private NewsModule newsModule;
    private List<ProgramListObject.ProgramListItem> items;

    public ProgramViewListener getListener() {
        return listener;
    }

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
        if (bigPosterView != null)
            bigPosterView.setListener(listener);
        if (newsModule != null)
            newsModule.setListener(listener);
    }

    /**
     * Only stores its arguments; no views are built until createView.
     */
    public BNews4View(Context context, ViewGroup root, TypeListObject.TypeChildren currentType, List<ProgramListObject.ProgramListItem> items) {
        this.mContext = context;
        this.root = root;
        mCurrentType = currentType;
        this.items = items;
    }


    @Override
    public void createView(MergeAdapter mergeAdapter) {
        // Without a current type nothing is added to the adapter, and later setData calls change
        // nothing because the child views stay null.
        if (mCurrentType == null) return;

        // A null list becomes an empty one, so NewsModule is never handed null.
        if (items == null) {
            items = new ArrayList<>();
        }
        // The header, the poster and the news rows are added in this order.
        mergeAdapter.addView(addHeader());

        this.bigPosterView = new ProgramBigPosterView(mContext, root);
        bigPosterView.setListener(listener);
        bigPosterView.setmCurrentType(mCurrentType);
        mergeAdapter.addView(bigPosterView.createView());

        this.newsModule = new NewsModule(mContext, items);
        newsModule.setListener(listener);
        newsModule.setmCurrentType(mCurrentType);
        newsModule.createView(mergeAdapter);

        updateView();
    }

    @Override
    public void setData(List<ProgramListObject.ProgramListItem> programListItems) {
        this.items = programListItems;
        updateView();
    }

    private void updateView() {
        if (bigPosterView != null && newsModule != null) {
            int size;
            // Item 0 always goes to the poster. With 2 items the news module gets subList(1, 2),
            // one item; with 6 items it gets items 1 to 3. With exactly 1 item the news module is
            // not updated and keeps whatever it showed before.
            if (items != null && ((size = items.size()) > 0)) {
                header_layout.setVisibility(View.VISIBLE);
                bigPosterView.setData(items.get(0));
                if (size >= 4) {
                    newsModule.setData(items.subList(1, 4));
                } else if (size > 1 && size < 4) {
                    newsModule.setData(items.subList(1, size));
                }
            }
        }
    }

}
