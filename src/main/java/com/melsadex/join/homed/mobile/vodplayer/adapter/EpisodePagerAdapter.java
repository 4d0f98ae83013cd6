/*
 * Splits an episode list into pager pages of 15 episodes each, keyed on each item's numeric series
 * index. getCount derives the page count from maxNum, and getPageTitle labels each page with its
 * index range. instantiateItem inflates one ListView per page, copies the matching items into a
 * new list and hands them to a TVShowAdapter along with programId and the stored click listener.
 * The listener is copied when a page is built, so it should be set before pages are created.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.widget.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EpisodePagerAdapter extends PagerAdapter implements IconPagerAdapter{

	/**
	 * Total episode count. It fixes the page count and caps the last page title, independently of
	 * how many items mList actually holds.
	 */
	int maxNum;
	String programId;

	OnItemClickListener onItemClickListener;
	Context context;
	List<SeriesInfoListItem> mList;
	
	public EpisodePagerAdapter(Context context, List<SeriesInfoListItem> mObject,int max_num,String programId){
		mList = mObject;
		this.maxNum = max_num;
		this.context = context;
		this.programId = programId;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


	@Override
	public CharSequence getPageTitle(int position) {
		// Example: maxNum 40 at position 2 gives start 31 and end 45, clamped to 40, so the title
		// is "31-40".
		String start = "" + (position * 15 + 1);
		int endNum = (position + 1) * 15;
		if (endNum > maxNum) {
			endNum = maxNum;
		}
		String end = "" + endNum;
		return start + "-" + end;
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public boolean useStroke(int index) {
		return true;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView listview = (ListView) LayoutInflater.from(container.getContext()).inflate(R.layout.homed_listview, container, false);
		listview.setDividerHeight(0);
		List<SeriesInfoListItem> tempList = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
		// each page shows the 15 episodes whose index falls in its range
		int start = position * 15 + 1;
		int end = (position + 1) * 15;
		for(SeriesInfoListItem item : mList){
			// Indexes are 1-based, so episode 15 lands on page 0 and episode 16 on page 1; a
			// non-numeric series index makes parseInt throw NumberFormatException.
			if(Integer.parseInt(item.getSeries_idx())>=start&& Integer.parseInt(item.getSeries_idx())<=end){
				tempList.add(item);
			}
		}
		// The stored context is cast to Activity here, so the constructor must be given an
		// Activity.
		TVShowAdapter adapter = new TVShowAdapter((Activity)this.context,programId,tempList);
		adapter.setOnItemClickListener(onItemClickListener);
		listview.setAdapter(adapter);
		container.addView(listview);
		return listview;
	}

	@Override
	public int getCount() {
		// Integer ceiling of maxNum / 15: 30 gives 2 pages, 31 gives 3, and 0 gives none.
		if(maxNum%15==0){
			return maxNum/15;
		}
		return maxNum/15+1;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ListView itself as the page key, so identity comparison
		// matches a page to its view.
		return arg0 == arg1;
	}
}
