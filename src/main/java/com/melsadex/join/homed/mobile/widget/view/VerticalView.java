/*
 * Builds one recommendation section into a MergeAdapter: a header, an optional big poster, then a
 * VerticalPosterModule grid. createView makes the children, and setData or createView itself runs
 * updateView, which cuts the list into a big-poster item plus a grid count that is a multiple of
 * 3. The cut depends on hasBigPoster and posterNumber (6 or 9), so both must be set before
 * createView. A list stored before createView is pushed once the children exist.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class VerticalView extends BaseView {
	static String TAG = VerticalView.class.getSimpleName();

	private List<RecommendData.RecommendInfo> recommendInfoLists;

	VerticalPosterModule verticalPosterModule;

	RecommendBigPosterView bigPosterView;

	public static final int V6 = 6;// 竖版6个

	public static final int V9 = 9;// 竖版9个

	/**
	 * Any value other than V6 takes the nine-poster path.
	 */
	private int posterNumber = V9;

	private boolean hasBigPoster = false;

	public RecommendViewListener getListener() {
		return listener;
	}

	/**
	 * Passes the listener to children that already exist; createView also hands it to newly made
	 * children, so either call order works.
	 */
	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
		if (bigPosterView != null)
			bigPosterView.setListener(listener);
		if (verticalPosterModule != null)
			verticalPosterModule.setListener(listener);
	}

	public List<RecommendData.RecommendInfo> getRecommendInfoLists() {
		return recommendInfoLists;
	}

	public void setRecommendInfoLists(List<RecommendData.RecommendInfo> recommendInfoLists) {
		this.recommendInfoLists = recommendInfoLists;
	}

	public VerticalView(Context context, ViewGroup root,
						TypeListObject.TypeChildren currentType, List<RecommendData.RecommendInfo> recommendInfoLists) {
		mContext = context;
		this.root = root;
		this.mCurrentType = currentType;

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
	 * Does nothing when no category is set, leaving the adapter untouched.
	 */
	public void createView(MergeAdapter mergeAdapter) {

		if (mCurrentType == null)
		{
			return;
		}
		mergeAdapter.addView(addHeader());
		if (hasBigPoster) {
			// The big poster must be added before the grid so it appears above it.
			bigPosterView = new RecommendBigPosterView(mContext, root, null);
			bigPosterView.setListener(listener);
			bigPosterView.setmCurrentType(mCurrentType);
			mergeAdapter.addView(bigPosterView.createView());
		}
		verticalPosterModule = new VerticalPosterModule(mContext, root, null);
		verticalPosterModule.setListener(listener);
		verticalPosterModule.setmCurrentType(mCurrentType);
		verticalPosterModule.createView(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		// Pushes any list stored before createView into the new children.
		updateView();
	}

	/**
	 * The list must be non-null because its size is logged first.
	 */
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		Log.d(TAG,"VerticalView-setData-recommendInfoLists.size()"+recommendInfoLists.size());
		this.recommendInfoLists = recommendInfoLists;
		updateView();
	}

	/**
	 * Only the four combinations of hasBigPoster and posterNumber decide the layout.
	 */
	private void updateView() {

		if (hasBigPoster) {
			if (posterNumber == V6) {
				updateV6ViewWithBigPoster();
			} else {
				updateV9ViewWithBigPoster();
			}
		} else {
			if (posterNumber == V6) {
				updateV6View();
			} else {
				updateV9View();
			}
		}
	}

	/**
	 * Fewer than 3 items pushes nothing and leaves the header as it was; 3 to 5 show 3 and 6 or
	 * more show 6, e.g. 5 items show the first 3, so rows stay full.
	 */
	private void updateV6View() {
		if (verticalPosterModule == null)
		{
			return;
		}
		if (recommendInfoLists != null && recommendInfoLists.size() >= 3) {
			header_layout.setVisibility(View.VISIBLE);
			if (recommendInfoLists.size() >= 3
					&& recommendInfoLists.size() < 6) {
				// subList gives the grid a view of this list, not a copy.
				verticalPosterModule.setData(recommendInfoLists.subList(0, 3));

			} else if (recommendInfoLists.size() >= V6) {
				verticalPosterModule.setData(recommendInfoLists.subList(0,
						V6));

			}
		}
	}

	/**
	 * Like updateV6View with one more tier: 6 to 8 items show 6, and 9 or more show the first 9.
	 */
	private void updateV9View() {
		if (verticalPosterModule == null)
		{
			return;
		}
		if (recommendInfoLists != null && recommendInfoLists.size() >= 3) {
			header_layout.setVisibility(View.VISIBLE);
			if (recommendInfoLists.size() >= 3
					&& recommendInfoLists.size() < V6) {
				verticalPosterModule.setData(recommendInfoLists.subList(0, 3));

			} else if (recommendInfoLists.size() >= V6
					&& recommendInfoLists.size() < V9) {
				verticalPosterModule.setData(recommendInfoLists.subList(0,
						V6));

			} else if (recommendInfoLists.size() >= V9) {
				verticalPosterModule.setData(recommendInfoLists.subList(0,
						V9));
			}
		}

	}

	/**
	 * Item 0 always goes to the big poster and the grid takes the next full row or two: 1–3 items
	 * give the big poster only, 4–6 add items 1–3, and 7 or more add items 1–6, e.g. 8 items leave
	 * item 7 unshown.
	 */
	private void updateV6ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null)
		{
			return;
		}
		if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
			header_layout.setVisibility(View.VISIBLE);
			if (recommendInfoLists.size() >= 1
					&& recommendInfoLists.size() < 4) {
				bigPosterView.setData(recommendInfoLists.get(0));
			} else if (recommendInfoLists.size() >= 4
					&& recommendInfoLists.size() < 7) {
				bigPosterView.setData(recommendInfoLists.get(0));
				verticalPosterModule.setData(recommendInfoLists.subList(1, 4));

			} else if (recommendInfoLists.size() >= 7) {
				bigPosterView.setData(recommendInfoLists.get(0));

				verticalPosterModule.setData(recommendInfoLists.subList(1, 7));

			}
		}
	}

	/**
	 * Same as updateV6ViewWithBigPoster with a third row: 10 or more items put items 1–9 in the
	 * grid.
	 */
	private void updateV9ViewWithBigPoster() {
		if (bigPosterView == null || verticalPosterModule == null)
		{
			return;
		}
		if (recommendInfoLists != null && recommendInfoLists.size() > 0) {
			header_layout.setVisibility(View.VISIBLE);
			if (recommendInfoLists.size() >= 1
					&& recommendInfoLists.size() < 4) {
				bigPosterView.setData(recommendInfoLists.get(0));
			} else if (recommendInfoLists.size() >= 4
					&& recommendInfoLists.size() < 7) {
				bigPosterView.setData(recommendInfoLists.get(0));
				verticalPosterModule.setData(recommendInfoLists.subList(1, 4));

			} else if (recommendInfoLists.size() >= 7
					&& recommendInfoLists.size() < 10) {
				bigPosterView.setData(recommendInfoLists.get(0));
				verticalPosterModule.setData(recommendInfoLists.subList(1, 7));

			} else if (recommendInfoLists.size() >= 10) {
				bigPosterView.setData(recommendInfoLists.get(0));
				verticalPosterModule.setData(recommendInfoLists.subList(1, 10));

			}
		}
	}

}
