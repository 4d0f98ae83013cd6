/*
 * Builds one content-type section of a list from a header, an optional big poster and a grid of
 * horizontal posters, all appended to a shared MergeAdapter, and then feeds them slices of the
 * recommended programme list. createView must run first, because it creates the child views and
 * every update method returns without effect while they are null. hasBigPoster and posterNumber
 * decide both what createView builds and which of four slicing rules updateView applies, so they
 * should be set before createView. setData stores a new list and reslices it, while
 * setRecommendInfoLists only stores it.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class  ProgramHView extends ProgramBaseView {


    public static final int H4 = 4;

    public static final int H6 = 6;


    /**
     * Any value other than H4 falls through to the six-poster rules in updateView.
     */
    private int posterNumber = H6;

    /**
     * createView reads this to decide whether to build bigPosterView, and updateView reads it to
     * pick a slicing rule; turning it on after createView makes updates return early because
     * bigPosterView stays null.
     */
    private boolean hasBigPoster = false;

    private List<ProgramListObject.ProgramListItem> recommendInfoLists;

    ProgramBigPosterView bigPosterView;

    ProgramHorizontalPosterModule horizontalPosterModule;

    public ProgramViewListener getListener() {
        return listener;
    }

    /**
     * Forwards the listener to any child that already exists; children built later get it in
     * createView, so this can be called before or after createView.
     */
    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
        if (bigPosterView != null)
            bigPosterView.setListener(listener);
        if (horizontalPosterModule != null)
            horizontalPosterModule.setListener(listener);
    }

    public List<ProgramListObject.ProgramListItem> getRecommendInfoLists() {
        return recommendInfoLists;
    }

    /**
     * Only stores the list; unlike setData it does not refresh the children.
     */
    public void setRecommendInfoLists(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
        this.recommendInfoLists = recommendInfoLists;
    }

    public ProgramHView(Context context, ViewGroup root, TypeListObject.TypeChildren currentType, List<ProgramListObject.ProgramListItem> recommendInfoLists) {
        mContext = context;
        this.root = root;
        mCurrentType = currentType;
        this.recommendInfoLists = recommendInfoLists;

    }

    public int getPosterNumber() {
        return posterNumber;
    }

    public void setPosterNumber(int posterNumber) {
        this.posterNumber = posterNumber;
    }

    public boolean isHasBigPoster() {
        return hasBigPoster;
    }

    public void setHasBigPoster(boolean hasBigPoster) {
        this.hasBigPoster = hasBigPoster;
    }

    @Override
    public void createView(MergeAdapter mergeAdapter) {
         // Without a current type nothing is added and the children stay null, so later setData
         // calls have no visible effect.
         if (mCurrentType == null)
            return;
        mergeAdapter.addView(addHeader());
        if (hasBigPoster) {
            bigPosterView = new ProgramBigPosterView(mContext, root, null);
            bigPosterView.setListener(listener);
            bigPosterView.setmCurrentType(mCurrentType);
            mergeAdapter.addView(bigPosterView.createView());
        }
        horizontalPosterModule = new ProgramHorizontalPosterModule(mContext, null, mCurrentType);
        horizontalPosterModule.setListener(listener);
        horizontalPosterModule.setmCurrentType(mCurrentType);
        horizontalPosterModule.createView(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
        // A list passed to the constructor is applied here, once the children exist.
        if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
            updateView();
        }
    }

    @Override
    public void setData(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
        this.recommendInfoLists = recommendInfoLists;
        if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
            updateView();
        }
    }

    /**
     * Chooses between four cases: with or without a big poster, combined with H4 or any other
     * poster number.
     */
    private void updateView() {
        if (hasBigPoster) {
            if (posterNumber == H4) {
                updateH4ViewWithBigPoster();
            } else {
                updateH6ViewWithBigPoster();
            }
        } else {
            if (posterNumber == H4) {
                updateH4View();
            } else {
                updateH6View();
            }
        }
    }

    /**
     * The grid gets an even number of items capped at four: 2 or 3 items give the first two, and 4
     * or more give the first four, so 5 items show items 0 to 3. With fewer than 2 items nothing
     * is set and the header is not made visible.
     */
    private void updateH4View() {
        if (horizontalPosterModule == null) {
            return;
        }
        if (recommendInfoLists != null) {
            int size = recommendInfoLists.size();
            if (size >= 2) {
                header_layout.setVisibility(View.VISIBLE);
                if (size == 2 || size == 3) {
                    // The grid receives subList views backed by recommendInfoLists, so that list
                    // must not be structurally changed while they are shown.
                    horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
                } else if (recommendInfoLists.size() >= 4) {
                    horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
                }
            }
        }
    }

    /**
     * Same even rounding capped at six: 4 or 5 items give the first four, and 7 items give the
     * first six.
     */
    private void updateH6View() {
        if (horizontalPosterModule == null) {
            return;
        }
        if (recommendInfoLists != null) {
            int size = recommendInfoLists.size();
            if (size >= 2) {
                header_layout.setVisibility(View.VISIBLE);
                if (size == 2 || size == 3) {
                    horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
                } else if (size == 4 || size == 5) {
                    horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
                } else if (recommendInfoLists.size() >= 6) {
                    horizontalPosterModule.setData(recommendInfoLists.subList(0, 6));
                }
            }
        }
    }

    /**
     * Item 0 always goes to the big poster, and the grid gets an even run starting at item 1.
     * Sizes 1 or 2 fill only the big poster, 3 or 4 add items 1 and 2, and 5 or more add items 1
     * to 4, so with 4 items item 3 is not shown.
     */
    private void updateH4ViewWithBigPoster() {
        if (bigPosterView == null || horizontalPosterModule == null) {
            return;
        }
        if (recommendInfoLists != null) {
            int size = recommendInfoLists.size();
            if (size > 0) {
                header_layout.setVisibility(View.VISIBLE);
                if (size == 1 || size == 2) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                } else if (size == 3 || size == 4) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                    horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
                } else if (size >= 5) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                    horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
                }
            }
        }
    }

    /**
     * Same pattern with up to six grid items: 5 or 6 items give grid items 1 to 4, and 7 or more
     * give items 1 to 6, so with 6 items item 5 is not shown.
     */
    private void updateH6ViewWithBigPoster() {
        if (bigPosterView == null || horizontalPosterModule == null) {
            return;
        }
        if (recommendInfoLists != null) {
            int size = recommendInfoLists.size();
            if (size > 0) {
                header_layout.setVisibility(View.VISIBLE);
                if (size == 1 || size == 2) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                } else if (size == 3 || size == 4) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                    horizontalPosterModule.setData(recommendInfoLists.subList(1, 3));
                } else if (size == 5 || size == 6) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                    horizontalPosterModule.setData(recommendInfoLists.subList(1, 5));
                } else if (size >= 7) {
                    bigPosterView.setData(recommendInfoLists.get(0));
                    horizontalPosterModule.setData(recommendInfoLists.subList(1, 7));
                }

            }
        }
    }

}
