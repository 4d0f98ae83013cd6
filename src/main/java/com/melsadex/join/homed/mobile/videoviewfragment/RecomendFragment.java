/*
 * Shows a full-screen dialog over playback with a "next item" panel from the series list and a row
 * of recommended videos. `newInstance` stores the current video id and series data as arguments.
 * `onCreateView` reads them back, and `initUI` wires the back area and fills the next panel
 * through `getNext`. Each `onResume` calls `getData`, which fetches recommendations and rebuilds
 * `mLinearLayout`. Picks are reported through `OnSeriesItemClickListener`, after which
 * `closeDialog` clicks the back area to dismiss. `PAdapter` renders the same recommendations as
 * pager pages and adds a subject flag and subject screen for type 21.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class RecomendFragment extends DialogFragment{
	
	public static String TAG = "RecomendFragment";
	
	/**
	 * May be null when no series data was passed; `getNext` then hides the next panel.
	 */
	private SeriesInfoListObject mSeriresInfoData;
	private String videoId;
	private LinearLayout mLinearLayout;
	
	
	/**
	 * With no listener set, taps on the next panel and on row items do nothing at all, not even
	 * closing.
	 */
	private OnSeriesItemClickListener moreListener;
	
	View back;
	private View linear_next;

    private String playRate, label;

	public static RecomendFragment newInstance(String videoId,SeriesInfoListObject infoData) {
       RecomendFragment f = new RecomendFragment();

       Bundle args = new Bundle();
       args.putSerializable("infoData", infoData);
       args.putSerializable("videoId", videoId);
       f.setArguments(args);

       return f;
	}
	
	
	public void setOnSeriesItemClickListener(OnSeriesItemClickListener l) {
		moreListener = l;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
       setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_recomend, container, false);
		// videoId was stored with `putSerializable` but is read with `getString`; this works
		// because the stored object is a String.
		mSeriresInfoData = (SeriesInfoListObject) getArguments().getSerializable("infoData");
		videoId = getArguments().getString("videoId");
		initUI(v);
		return v;
	}
	
	private void initUI(View v) {
		back = v.findViewById(R.id.back_layout);
		back.setOnClickListener(backListener);
		linear_next = v.findViewById(R.id.linear_next);
		getNext(v);
		mLinearLayout = (LinearLayout) v.findViewById(R.id.mLinearLayout);

	}
	
	/**
	 * Shows the next panel only when the list has at least two items and the last item is not the
	 * current video. Example: five items with the current id at index 2 shows index 3. If the id
	 * is not found, index stays 5, becomes 6 after the increment, and the panel is hidden.
	 */
	private void getNext(View v) {
		if (mSeriresInfoData != null && mSeriresInfoData.getVideo_list() != null
				&& mSeriresInfoData.getVideo_list().size() > 1
				&& !mSeriresInfoData.getVideo_list().get( mSeriresInfoData.getVideo_list().size() - 1).getVideo_id().equals(videoId)) {
			List<SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
			int index = mList.size();
			for (int i = 0; i < mList.size(); i ++) {
				SeriesInfoListItem mItem = mList.get(i);
				if (mItem.getVideo_id().equals(videoId)) {
					index = i;
					break;
				}
			}
			index ++;
			if (index >= mList.size()) {
				linear_next.setVisibility(View.GONE);
				return;
			}
			final SeriesInfoListItem infoItem = mList.get(index);
			
			linear_next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (moreListener != null) {
						Log.d(TAG, "linear_next onClick");
						moreListener.onPlayNewItem(infoItem);
						closeDialog();
					}
				}
			});
			
			// The length of the first item's `series_idx` picks the wording: under 8 characters
			// gives "下一集" and "集" labels, 8 or more gives "上一期" and "期".
			if (mList.get(0).getSeries_idx().length() < 8) {
				((TextView)v.findViewById(R.id.text_next)).setText("下一集");
				ImageView poster = ((ImageView) v.findViewById(R.id.recommend_img));
                // Prefers the item's own poster URL, then the series lookup by video id; when both
                // are empty no image is loaded.
                if(infoItem.getVideo_poster_list()!=null && !TextUtils.isEmpty(infoItem.getVideo_poster_list().getPostUrl()))
                    SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(infoItem.getVideo_poster_list().getPostUrl(), poster);
                else if(!TextUtils.isEmpty(mSeriresInfoData.getPostUrl(infoItem.getVideo_id())))
                    SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(mSeriresInfoData.getPostUrl(infoItem.getVideo_id()), poster);
				((TextView)v.findViewById(R.id.recommend_epizode)).setText("第" + infoItem.getShowEvent_idx() + "集");
				((TextView)v.findViewById(R.id.recommend_name)).setText(infoItem.getVideo_name());
			} else {
				((TextView)v.findViewById(R.id.text_next)).setText("上一期");
				ImageView poster = ((ImageView) v.findViewById(R.id.recommend_img));
                if(infoItem.getVideo_poster_list()!=null && !TextUtils.isEmpty(infoItem.getVideo_poster_list().getPostUrl()))
                    SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(infoItem.getVideo_poster_list().getPostUrl(), poster);
                else if(!TextUtils.isEmpty(mSeriresInfoData.getPostUrl(infoItem.getVideo_id())))
                    SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(mSeriresInfoData.getPostUrl(infoItem.getVideo_id()), poster);
				((TextView)v.findViewById(R.id.recommend_epizode)).setText("第" + infoItem.getShowEvent_idx() + "期");
				((TextView)v.findViewById(R.id.recommend_name)).setText(infoItem.getVideo_name());
			}
			
		} else {
			linear_next.setVisibility(View.GONE);
		}
		
	}
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
    /**
     * Goes through a delayed click on the back area, 100 ms later, so the dismiss runs via
     * `backListener`; if `initUI` has not run yet, `back` is null and nothing happens.
     */
    private void closeDialog(){
    	if (back != null)
    		back.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					back.performClick();
				}
			}, 100);
    }
	/**
	 * Asks for up to 24 recommendations for videoId, with every poster size set to 246x138; the
	 * channel size joins `Config.CHANNEL_POSTER_SIZE` and that value with "|".
	 */
	private void getData(){
		String url = Config.SERVER_SLAVE + "recommend/get_recommend_by_id";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", videoId);
		params.put("num", "24");
		String size = "246x138";
		params.put("sdsize", size);
		params.put("hdsize", size);
		params.put("vodsize", size);
		params.put("chnlsize", Config.CHANNEL_POSTER_SIZE+"|"+size);
		params.put("appsize",size);
		params.put("livesize",size);
		params.put("musicsize", size);
		params.put("option", "1");
		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new StringResponseListener() {
					
					@Override
					public void onResponse(String content) {
						// The `getActivity()` check drops responses that arrive after the fragment
						// has been detached.
						if(content != null && getActivity() != null){
							Gson gson = new GsonBuilder().create();
							RecommendData data = gson.fromJson(content, RecommendData.class);
							// Only the first list in the response is shown.
							List<RecommendInfo> mRecommendInfos = data.getListByIndex(0);
							if(mRecommendInfos != null && mRecommendInfos.size() > 0){
								OnClickListener listener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										RecommendInfo item = (RecommendInfo) v.getTag();
										if (moreListener != null) {
											moreListener.onPlayVideo(item);
											closeDialog();
										}
									}
								};
								// One LayoutParams of 151x110 dp is shared by every item view in
								// the row.
								LayoutParams params = new LayoutParams((int)Config.dp2px(151), (int)Config.dp2px(110));
								// Clearing first keeps repeated `onResume` fetches from stacking
								// duplicate items.
								mLinearLayout.removeAllViews();
								for(int i =0;i<mRecommendInfos.size();i++){
									LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_vod, mLinearLayout,false);
									view.setLayoutParams(params);
									RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
									TextView name = (TextView)view.findViewById(R.id.name);
									RecommendInfo currentElement = mRecommendInfos.get(i);
									// Type 2 hides the episode label; every other type gets "集" or
									// "期" by the same 8-character `series_idx` rule as the next
									// panel.
									if(currentElement.getType()== 2){
										view.findViewById(R.id.epizode).setVisibility(View.GONE);
									}else{
										if(currentElement.getSeries_idx().length() < 8)
											((TextView)view.findViewById(R.id.epizode)).setText("第" + currentElement.getShowEvent_idx() + "集");
										else
											((TextView)view.findViewById(R.id.epizode)).setText("第" + currentElement.getShowEvent_idx() + "期");
									}
									if(!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl()))
										SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(),imageView);
									name.setText(currentElement.getName());
									view.setTag(currentElement);
									
									view.setOnClickListener(listener);
									mLinearLayout.addView(view);
									// This call sits inside the loop, so a response of 24 items
									// posts 24 actions.
									UserActionPoster.getInstance(getActivity()).postDemandAction(videoId,playRate,label,"29","24","0");
								}
							}
						}
					}
				});
    }
	
	/**
	 * `onPlayNewItem` receives the next series entry; `onPlayVideo` receives a tapped
	 * recommendation.
	 */
	public interface OnSeriesItemClickListener {
		void onPlayNewItem(SeriesInfoListItem item);
		void onPlayVideo(RecommendInfo data);
	}
	

	/**
	 * Each page is a `grid_item_vod` view tagged with its `RecommendInfo`, and the adapter itself
	 * handles the clicks.
	 */
	class PAdapter extends PagerAdapter implements OnClickListener{
		
		private List<RecommendInfo> recommendList = new ArrayList<RecommendInfo> ();
		
		public PAdapter(List<RecommendInfo> list){
			// Keeps the caller's list reference; `setItem` swaps it and refreshes the pager.
			recommendList = list;
		}
		
		public void setItem(List<RecommendInfo> list){
			recommendList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return recommendList.size();
		}
		@Override
		public float getPageWidth(int position) {
			// Page width is a fraction of the pager width: 0.3125 fits 3.2 pages when the next
			// panel is visible, and 0.23809525 fits 4.2 pages when it is hidden.
			if (linear_next.getVisibility() == View.VISIBLE) {
				return 0.3125f;
			}
			return 0.23809525f;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(R.layout.grid_item_vod,container, false);
			RatioImageView imageView = (RatioImageView) v.findViewById(R.id.img);
			TextView name = (TextView)v.findViewById( R.id.name);
			RecommendInfo currentElement = recommendList.get(position);
			ImageView subject = (ImageView) v.findViewById( R.id.subject_flag);
			// Unlike `getData`, only type 4 gets an episode label here; other types besides 2 keep
			// the layout's default text.
			if ( currentElement.getType() == 2 ) {
				v.findViewById( R.id.epizode).setVisibility( View.GONE);
			} else if ( currentElement.getType() == 4 ) {
				if(currentElement.getSeries_idx().length() < 8)
					((TextView)v.findViewById( R.id.epizode)).setText("第" + currentElement.getShowEvent_idx() + "集");
				else
					((TextView)v.findViewById( R.id.epizode)).setText("第" + currentElement.getShowEvent_idx() + "期");
			}
			if ( !TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl())){
				SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(),imageView);
			}
			if (currentElement.getType() == 21) {
				subject.setVisibility(View.VISIBLE);
			} else {
				subject.setVisibility(View.GONE);
			}
			name.setText(currentElement.getName());
			v.setTag(currentElement);
			v.setOnClickListener(this);
			// Each page is inserted at index 0 of the container.
			container.addView(v,0);
			
			return v;
		}
		
		@Override
		public void onClick(View v) {
			RecommendInfo item = (RecommendInfo) v.getTag();
			// Type 21 opens `SubjectInfoActivity` with the item id and finishes the host activity.
			// Other types notify the listener if one is set and close the dialog either way.
			if (item.getType() == 21) {
				Intent intent = new Intent(getActivity(), SubjectInfoActivity.class);
				intent.putExtra("id", item.getId());
				startActivity(intent);
				
				getActivity().finish();
			} else {
				if (moreListener != null) {
					Log.d(TAG, "onPlayVideo");
					moreListener.onPlayVideo(item);
				}
				closeDialog();
			}
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		Log.d(TAG, "dismiss");
	}
	
	/**
	 * Fetching on every resume reloads the row each time the dialog returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
}
