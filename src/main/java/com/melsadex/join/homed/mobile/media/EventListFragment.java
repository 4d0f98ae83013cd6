/*
 * Shows a channel's past broadcasts under eight date tabs, from today back to seven days ago, each
 * tab holding a list of event cards grouped two to a bucket. The pager adapter builds each page
 * and calls getData with that page's position. getData requests that day's events from the API,
 * keeps only lookback events that start inside the day, and posts a ProgramAdapter to the page's
 * list. Tapping a lookback card starts lookback playback and closes the hosting activity.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends BaseFragment {
	  
	public static String TAG = EventListFragment.class.getSimpleName();

    public TabPageIndicator indicator;
    public ViewPager pager;
    String channel_id;
   
    /**
     * Day offsets from today, indexed by pager position, so dates[position] picks the day a tab
     * shows; the array length sets the tab count.
     */
    int[] dates ={0,  -1, -2, -3, -4, -5,  -6, -7 };
    
    String[] dateString;
    
    public static EventListFragment createFragment(String id) {
    	EventListFragment epgFragment = new EventListFragment();
    	Bundle b = new Bundle();
    	b.putString("id", id);
    	epgFragment.setArguments(b);
    	return epgFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		 View root = inflater.inflate(R.layout.frag_channellist, container, false);
		
	   this.initUI(root);
		return root;
	}

	private void initUI(View root) {
       // The channel id comes from the "id" argument that createFragment stores.
       this.channel_id = this.getArguments().getString("id");
		
		dateString = new String[dates.length];
		// Offsets 0, -1 and -2 get a relative-day word before the date and all other offsets show
		// the date alone; for example, dates[3] = -3 gives a plain date label.
		for (int i = 0; i < dates.length; i++) {
			if (dates[i] == -1) {
				dateString[i] = "昨天"
						+ TimeHelper.getDateWithoutYearString_f(dates[i]);
			} else if (dates[i] == 0) {
				dateString[i] = "今天"
						+ TimeHelper.getDateWithoutYearString_f(dates[i]);
			} else if (dates[i] == -2) {
				dateString[i] = "前天"
						+ TimeHelper.getDateWithoutYearString_f(dates[i]);
			} else{
				dateString[i] = TimeHelper.getDateWithoutYearString_f(dates[i]);
			}
		}
		
	    indicator = (TabPageIndicator) root.findViewById(R.id.tab_layout);
        pager = (ViewPager) root.findViewById(R.id.channel_pager);
        pager.setAdapter(new TypePagerAdapter(dateString));
        indicator.setViewPager(pager);
 
	}
	
	

	
	public  void showData(final int dateid, final ListView listView){
		getData(dateid, listView);
	}
	
	
	
	
	public  void getData(final int dateid, final ListView listView){
		// For dateid 1, dates[1] is -1, so the window runs from getUTCMillisecond(-1) to
		// getUTCMillisecond(0), which covers exactly one day.
		final Long startTime = TimeHelper
				.getUTCMillisecond(dates[dateid]);
		final Long endTime = TimeHelper.getUTCMillisecond(dates[dateid] + 1);
		// The window bounds are sent to the API as decimal strings.
		APIManager.getInstance().getEventList(channel_id, 1, 200, startTime + "",
				endTime + "", null, "246x138", 2,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null response is ignored, so that page's list is left without an
						// adapter.
						if (content == null) {

						} else {
							Gson gson = new GsonBuilder().create();
							EventListObject response = gson.fromJson(content,
									EventListObject.class);
							if (response.getEvent_list() != null) {
								List<EventListObject.EventListItem> mEventList = response
										.getEvent_list();
								// keep only lookback events that start within the selected day
								List<EventListObject.EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
								for (EventListObject.EventListItem item : mEventList) {
									// Events with status "1" or "0" are dropped whatever their
									// time. Events with any other status stay only if they start
									// inside the window.
									if (item.getStatus().equals("1") || item.getStatus().equals("0")) {
										DeleteList.add(item);
                                    }  else{
										// The window is half-open: an event starting at
										// startTime (00:00) is kept, one starting at endTime is not.
										if (item.getStart_time() >= startTime
												&& item.getStart_time() < endTime) {
										} else {
											DeleteList.add(item);
										}
									}
								}

								// Items are removed after the loop rather than inside it, because
								// removing from a list during a for-each over it throws
								// ConcurrentModificationException.
								mEventList.removeAll(DeleteList);
								if (mEventList != null) {
									 final ProgramAdapter mProgramAdapter = new ProgramAdapter(getActivity(), mEventList);
				
									 // post queues setAdapter on the list's UI thread, so it runs
									 // there whichever thread delivers the response.
									 listView.post(new Runnable() {
									    	public void run() {
									    		 listView.setAdapter(mProgramAdapter);
									    	}
									    });
								  
								}
							}
						}
					}
				});
	}
	
	
	class TypePagerAdapter extends PagerAdapter {

		String[] dateString;

		public TypePagerAdapter(String[] categories) {
			dateString = categories;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is removed here, but a request already issued for it still runs and
			// may set an adapter on the detached list.
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return dateString[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View v = LayoutInflater
					.from(container.getContext())
					.inflate(R.layout.homed_listview, container, false);

			 ListView listView = (ListView) v.findViewById(R.id.list);
			 listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			 listView.setDividerHeight(0);
			 
			// Every instantiation sends a new request, so a page that the pager destroys and
			// rebuilds fetches its day again.
			showData(position, listView);
	       
			container.addView(v);

			return v;
		}

		@Override
		public int getCount() {
			return dateString.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so matching a view to its page is a
			// reference comparison.
			return view == object;
		}

	}
	
	
	
	class ProgramAdapter extends BucketListAdapter<EventListObject.EventListItem> {

		public ProgramAdapter( Activity ctx, List<EventListObject.EventListItem> objects) {
			super(ctx, 2);
			setItems(objects);
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize,
				final EventListObject.EventListItem currentElement, ViewGroup parent) {

			// Recycled views are reused, so every field below is reset on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_recommend, parent, false);
			
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			// Clearing the image when there is no poster keeps a recycled card from showing the
			// previous event's poster.
			if (currentElement.getPoster_list()!= null){
				SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(
						currentElement.getPoster_list().getPostUrl(), imageView);
			} else {
				imageView.setImageDrawable(null);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(currentElement.getEvent_name());
			
			TextView count = (TextView) convertView.findViewById(R.id.title);
			String start = TimeHelper.getTimeString_e(currentElement.getStart_time());
			String end = TimeHelper.getTimeString_e(currentElement.getEnd_time());
			count.setText(start + "-" + end);
			
			ImageView event_state = (ImageView) convertView.findViewById(R.id.icon);
			event_state.setVisibility(View.GONE);
			name.setTextColor(getResources().getColor(R.color.black));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only status "-1" starts playback; tapping a card with any other status that
					// passed the filter does nothing.
					if (currentElement.getStatus().equals("-1")){
						PlayTvHelper.playLookBackTV(getContext(), channel_id, currentElement.getEvent_id(), currentElement.getStart_time() + "", currentElement.getLabels_name(), 4L);
						// The hosting activity is closed right after playback is launched.
						getActivity().finish();
					} 
				}
			});
			
			return convertView;
		}
	}
}
