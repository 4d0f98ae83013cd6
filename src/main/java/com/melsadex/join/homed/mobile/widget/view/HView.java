/*
 * Builds a recommendation section in a MergeAdapter: a header, an optional big poster, and a grid
 * of horizontal posters. Poster count (4 or 6) and whether a big poster is used are configured
 * before createView. updateView then picks one of four routines that trim the list to a count the
 * layout can fill. setData replaces the list and reruns that selection. The child views exist only
 * after createView, so setListener forwards to them only when they already exist.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class HView extends BaseView {

    /**
     * H4 and H6 are the two grid sizes that updateView tells apart.
     */
    public static final int H4 = 4;
    public static final int H6 = 6;

    HorizontalPosterModule horizontalPosterModule;
    private List<RecommendData.RecommendInfo> recommendInfoLists;
    /**
     * 海报数量
     */
    private int posterNumber;

    /**
     * 是否需要大海报
     */
    private boolean hasBigPoster;
    RecommendBigPosterView bigPosterView;

    /**
     * Defaults to six posters and no big poster; call the setters before createView to change
     * them.
     */
    public HView(Context context, ViewGroup root, TypeListObject.TypeChildren currentType, List<RecommendData.RecommendInfo> recommendInfoLists) {
        this.mContext = context;
        this.root = root;
        mCurrentType = currentType;
        /**
         * 海报数量默认为六个
         */
        this.posterNumber = H6;
        /**
         * 默认为不需要大海报
         */
        this.hasBigPoster = false;
        this.recommendInfoLists = recommendInfoLists;
    }

    public RecommendViewListener getListener() {
        return listener;
    }

    public void setListener(RecommendViewListener listener) {
        this.listener = listener;
        if (bigPosterView != null)
            bigPosterView.setListener(listener);
        if (horizontalPosterModule != null)
            horizontalPosterModule.setListener(listener);
    }

    public List<RecommendData.RecommendInfo> getRecommendInfoLists() {
        return recommendInfoLists;
    }

    public void setRecommendInfoLists(List<RecommendData.RecommendInfo> recommendInfoLists) {
        this.recommendInfoLists = recommendInfoLists;
    }

    public int getPosterNumber() {
        return posterNumber;
    }

    /**
     * Any value other than H4 is handled as the six-poster layout.
     */
    public void setPosterNumber(int posterNumber) {
        this.posterNumber = posterNumber;
    }

    public boolean isHasBigPoster() {
        return hasBigPoster;
    }

    /**
     * Has effect only before createView, because the big poster view is created there, and only
     * when this flag is true.
     */
    public void setHasBigPoster(boolean hasBigPoster) {
        this.hasBigPoster = hasBigPoster;
    }

    @Override
    public void createView(MergeAdapter mergeAdapter) {
        if (mCurrentType == null)
            return;

        mergeAdapter.addView(addHeader());

        if (hasBigPoster) {
            this.bigPosterView = new RecommendBigPosterView(mContext, root, null);
            bigPosterView.setListener(listener);
            bigPosterView.setmCurrentType(mCurrentType);
            mergeAdapter.addView(bigPosterView.createView());
        }

        // The module is given null data and gets its rows added to the adapter first; listener and
        // type are set afterwards.
        this.horizontalPosterModule = new HorizontalPosterModule(mContext, null);
        horizontalPosterModule.createView(mergeAdapter);
        horizontalPosterModule.setListener(listener);
        horizontalPosterModule.setmCurrentType(mCurrentType);
        mergeAdapter.notifyDataSetChanged();

        // Lists that are empty or null leave the grid unfilled.
        if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
            updateView();
        }

    }

    @Override
    public void setData(List<RecommendData.RecommendInfo> rs) {
        this.recommendInfoLists = rs;
        if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
            updateView();
        }
    }

    /**
     * The big-poster routines return early unless bigPosterView exists, which requires
     * hasBigPoster to have been true when createView ran.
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

    private void updateH4View() {
        if (horizontalPosterModule == null) return;
        int size;
        // Rounds down to an even count the two-column grid can fill: 2 or 3 items show 2, and 4 or
        // more show 4. Fewer than 2 items shows nothing new.
        if (recommendInfoLists != null && ((size = recommendInfoLists.size()) >= 2)) {
            header_layout.setVisibility(View.VISIBLE);
            if (size == 2 || size == 3) {
                horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
            } else if (recommendInfoLists.size() >= 4) {
                horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
            }
        }
    }

    private void updateH6View() {
        if (horizontalPosterModule == null) return;
        int size;
        // Same even rounding up to six: 5 items show 4, and 9 items show 6.
        if (recommendInfoLists != null && ((size = recommendInfoLists.size()) >= 2)) {
            header_layout.setVisibility(View.VISIBLE);
            if (size == 2 || size == 3) {
                horizontalPosterModule.setData(recommendInfoLists.subList(0, 2));
            } else if (size == 4 || size == 5) {
                horizontalPosterModule.setData(recommendInfoLists.subList(0, 4));
            } else if (size >= 6) {
                horizontalPosterModule.setData(recommendInfoLists.subList(0, 6));
            }
        }
    }

    private void updateH4ViewWithBigPoster() {
        if (bigPosterView == null || horizontalPosterModule == null) return;
        int size;
        // Item 0 goes to the big poster and the rest are rounded down to even counts. 1 or 2 items
        // give the poster only, 3 or 4 give items 1 and 2 below it, and 5 or more give items 1 to
        // 4.
        if (recommendInfoLists != null && ((size = recommendInfoLists.size()) > 0)) {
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

    private void updateH6ViewWithBigPoster() {
        if (bigPosterView == null || horizontalPosterModule == null) return;
        int size;
        // The same scheme up to six grid posters: 6 items give the poster plus items 1 to 4, and 7
        // or more give items 1 to 6.
        if (recommendInfoLists != null && ((size = recommendInfoLists.size()) > 0)) {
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
