/*
 * Builds one home-page section made of a header, an optional big poster, and a vertical poster
 * grid, all added in order to a shared MergeAdapter. createView creates the child views with no
 * data, and then updateView splits recommendInfoLists among them. hasBigPoster must be set before
 * createView, because only then is the big poster view created. posterNumber is read again on each
 * update, so a change takes effect on the next setData.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class ProgramVerticalView extends ProgramBaseView {

    /**
     * Poster counts for a three-column grid: three rows or two. Any posterNumber other than V6 is
     * handled like V9.
     */
    public static final int V9 = 3*3;
    public static final int V6 = 3*2;
	
	private int posterNumber = V9;
	private boolean hasBigPoster = false;
	ProgramBigPosterView bigPosterView;
	ProgramVerticalPosterModule verticalPosterModule;
	private List<ProgramListObject.ProgramListItem> recommendInfoLists;

	public ProgramViewListener getListener() {
		return listener;
	}

	/**
	 * Passes the listener to children that already exist; children created later get it in
	 * createView.
	 */
	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
		if (bigPosterView != null)
			bigPosterView.setListener(listener);
		if (verticalPosterModule != null)
			verticalPosterModule.setListener(listener);
	}

	public List<ProgramListObject.ProgramListItem> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
		this.recommendInfoLists = recommendInfoLists;
	}

	public ProgramVerticalView(Context context, ViewGroup root,TypeListObject.TypeChildren currentType,List<ProgramListObject.ProgramListItem> recommendInfoLists) {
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

	/**
	 * With no current type, nothing is added to the merge adapter. The children are built with
	 * null lists and get their items from updateView at the end.
	 */
	@Override
	public void createView(MergeAdapter mergeAdapter) {
		if(mCurrentType == null)
			return;
		
		mergeAdapter.addView(addHeader());
		
		if(hasBigPoster){
			bigPosterView = new ProgramBigPosterView(mContext, root,null);
			bigPosterView.setListener(listener);
			bigPosterView.setmCurrentType(mCurrentType);
			mergeAdapter.addView(bigPosterView.createView());
		}
		
		verticalPosterModule = new ProgramVerticalPosterModule(mContext, root,null);
		verticalPosterModule.setListener(listener);
		verticalPosterModule.setmCurrentType(mCurrentType);
		mergeAdapter.addView(verticalPosterModule.createView());

		mergeAdapter.notifyDataSetChanged();
		
		updateView();
	}

	@Override
	public void setData(List<ProgramListObject.ProgramListItem> recommendInfoLists) {
		this.recommendInfoLists = recommendInfoLists;
		
		updateView();
	}
	
	private void updateView(){
		if(hasBigPoster){
			if(posterNumber == V6){
				updateV6ViewWithBigPoster();
			}else{
				updateV9ViewWithBigPoster();
			}
		}
		else{
			if(posterNumber == V6){
				updateV6View();
			}else{
				updateV9View();
			}
		}
	}
	
	/**
	 * Rounds the item count down to a multiple of three, capped at six. For example, 5 items show
	 * 3 and 8 show 6. With fewer than 3, the header and grid are left as they were.
	 */
	private void updateV6View() {
		if(verticalPosterModule == null)
			return;

        int size;
        if (recommendInfoLists != null) {
            size = recommendInfoLists.size();
            if (size < 3)
                return;
        } else
            return;
        header_layout.setVisibility(View.VISIBLE);

        if (size >= 3 && size < 6) {
            // subList returns views of recommendInfoLists, so that list must not be structurally
            // changed while the grid shows them.
            verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
        } else if (size >= 6) {
            verticalPosterModule.setData(recommendInfoLists.subList(0, 6));
        }

	}
	
	/**
	 * Same rule as V6 with a cap of nine: 7 items show 6, and 12 show 9.
	 */
	private void updateV9View() {
		if(verticalPosterModule == null)
			return;

        int size;
        if (recommendInfoLists != null) {
            size = recommendInfoLists.size();
            if (size < 3)
                return;
        } else
            return;

        header_layout.setVisibility(View.VISIBLE);

        if (size >= 3 && size < 6) {
            verticalPosterModule.setData(recommendInfoLists.subList(0, 3));
        } else if (size >= 6 && size < 9) {
            verticalPosterModule.setData(recommendInfoLists.subList(0, 6));
        } else if (size >= 9) {
            verticalPosterModule.setData(recommendInfoLists.subList(0, 9));
        }

	}
	
	/**
	 * Item 0 always goes to the big poster, and the rest is rounded down to a multiple of three,
	 * capped at six. For example, 3 items fill only the big poster and leave the grid unchanged, 5
	 * show item 0 plus items 1 to 3, and 8 show item 0 plus items 1 to 6.
	 */
	private void updateV6ViewWithBigPoster(){
		if(bigPosterView == null || verticalPosterModule == null)
			return;
		
		int size;
		if (recommendInfoLists != null) {
			size = recommendInfoLists.size();
			if(size <= 0)
				return;
		} else
			return;
		
		header_layout.setVisibility(View.VISIBLE);
		
		if(size >= 1 && size < 4){
			bigPosterView.setData(recommendInfoLists.get(0));
		}else if (size >= 4 && size < 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 4));
        } else if (size >= 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 7));
        }
	}
	
	/**
	 * Same split as the V6 variant with a grid cap of nine, so 10 or more items show item 0 big
	 * plus items 1 to 9.
	 */
	private void updateV9ViewWithBigPoster(){
		if(bigPosterView == null || verticalPosterModule == null)
			return;
		
		int size;
		if (recommendInfoLists != null) {
			size = recommendInfoLists.size();
			if(size <= 0)
				return;
		} else
			return;
		
		header_layout.setVisibility(View.VISIBLE);
		
		if(size >= 1 && size < 4){
			bigPosterView.setData(recommendInfoLists.get(0));
		}else if (size >= 4 && size < 7) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 4));
        } else if (size >= 7 && size < 10) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 7));
        } else if (size >= 10) {
			bigPosterView.setData(recommendInfoLists.get(0));
			verticalPosterModule.setData(recommendInfoLists.subList(1, 10));
        }
	}

}
