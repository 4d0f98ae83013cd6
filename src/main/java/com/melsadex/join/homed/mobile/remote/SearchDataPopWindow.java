/*
 * Shows one series' episodes in a full-screen popup that slides in from the bottom, in one of
 * three modes: pick an episode to send to a RemoteClickListener, pick episodes to download at a
 * chosen rate, or browse variety episodes and start playback. The type code given to the
 * constructor picks the inflated layout and the setup path: initRemoteUI for REMOTE_DEMAND and
 * REMOTE_DEMAND_VARIETY, otherwise initUI followed by getSeriesInfo, which installs the matching
 * adapter. The download adapters share selectedMap, currentRate and the more_count counter;
 * tapping an untracked episode starts a download, flies its label to the counter with addToCount,
 * and increments the count. The static isPopup flag is set by both constructors and cleared by
 * dismiss.
 */
package com.melsadex.join.homed.mobile.remote;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.utils.IconUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDataPopWindow extends PopupWindow{
	/**
	 * Mode codes for downloadType. The four-argument constructor handles REMOTE_DEMAND,
	 * REMOTE_MORE_VARIETY and REMOTE_DEMAND_VARIETY; the six-argument one handles
	 * DOWNLOAD_TELEPLAY, SHOW_MORE_VARIETY and DOWNLOAD_VERITY.
	 */
	public static final int REMOTE_DEMAND = 6;
	public static final int REMOTE_MORE_VARIETY = 7;
	public static final int REMOTE_DEMAND_VARIETY = 9;
	public static final int DOWNLOAD_TELEPLAY = 4;
	public static final int SHOW_MORE_VARIETY = 5; 
	public static final int DOWNLOAD_VERITY = 8;
	/**
	 * Parallel lists: the label for a rate key sits at the same index in RATE_STRING_SHOW. A label
	 * is found with RATE_STRING.indexOf(currentRate), so "hd" maps to index 2 and its label.
	 * currentRate must be one of these keys, or get receives -1.
	 */
	public final static List<String> RATE_STRING = Arrays.asList("normal","shd", "hd", "sd", "ld");
	public final static List<String> RATE_STRING_SHOW = Arrays.asList("原画","超清", "高清", "标清", "流畅");
	View mContentView;
	Activity mActivity;
	ImageView icon_back;
	ListView mListView;
	TextView pop_title,rate_text,more_count;
	ImageView rate_icon;
	VarietyWatchAdapter mVarietyWatchAdapter;
	VarietyDemandAdapter mVarietyDemandAdapter;
	/**
	 * Static, so it is shared by every instance. It stays true from construction until dismiss
	 * runs.
	 */
	private static boolean isPopup = false;
	List<String> rateList;
	String currentRate;
	View linear_rate;
	RelativeLayout layout;
	String series_id;
	/**
	 * Maps each video id to whether it was tapped for download in this window. getSeriesInfo fills
	 * it with false for every episode in the download modes. The download adapters unbox get()
	 * directly, so every listed id must already be a key.
	 */
	private Map<String,Boolean> selectedMap = new HashMap<String,Boolean>();
	private int selectCount = 0;

	/**
	 * Mode code that selects the layout, the setup path and the adapter. The download click
	 * handlers also compare it against 3.
	 */
	int downloadType = 2;
	SeriesInfoListObject mSeriresInfoData;
	RemoteResultFragment_2.RemoteClickListener remoteClickListener;
	/**
	 * Constructor for the remote modes. REMOTE_MORE_VARIETY gets the variety layout and initUI,
	 * which ends up installing VarietyDemandAdapter. The other two remote types share the download
	 * layout and go through initRemoteUI.
	 */
	public SearchDataPopWindow(Activity activity, 
			SeriesInfoListObject mSeriesInfoData,
			int type,
			RemoteResultFragment_2.RemoteClickListener listener
			){
		this.mActivity = activity;
		this.mSeriresInfoData = mSeriesInfoData;
		this.remoteClickListener = listener;
		downloadType = type;
		isPopup = true;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if(type == REMOTE_DEMAND){
			this.mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
			setAnim();
			initRemoteUI();
		}else if(type == REMOTE_MORE_VARIETY){
			this.mContentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
			setAnim();
			initUI();
		}else if(type == REMOTE_DEMAND_VARIETY){
			this.mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
			setAnim();
			initRemoteUI();
		}
	
	}
	

	
	/**
	 * Constructor for the download and browse modes. currentRate may be null; initUI then fills it
	 * from rateList through setRate. series_id is only passed on when VarietyWatchAdapter
	 * dispatches playback.
	 */
	public SearchDataPopWindow(Activity activity,List<String> rate,String currentRate, 
			int DownloadType, 
			SeriesInfoListObject mSeriresInfoData,
			String series_id){
		this.mActivity = activity;
		this.rateList = rate;
		this.currentRate = currentRate;
		downloadType = DownloadType;
		this.mSeriresInfoData = mSeriresInfoData;
		this.series_id = series_id;
		isPopup = true;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if(DownloadType == DOWNLOAD_TELEPLAY){
			this.mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}else if(DownloadType == SHOW_MORE_VARIETY){
			this.mContentView = inflater.inflate(R.layout.popwindow_more_variety_portal, null);
		}else if(DownloadType == DOWNLOAD_VERITY){
			this.mContentView = inflater.inflate(R.layout.popwindow_download_searchresult_portal, null);
		}
		// Must follow inflation: setAnim hands mContentView to setContentView, and initUI looks
		// its views up in that layout.
		setAnim();
		initUI();
	}
	
	public static boolean isPopup(){
		return isPopup;
	}
	
	@SuppressWarnings("deprecation")
	private void setAnim(){
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
	}
	
	/**
	 * Reuses the download layout as a plain picker. It hides the download bar and rate icon, turns
	 * rate_text into a centred title, and installs one of the two remote adapters.
	 */
	private void initRemoteUI(){
		icon_back = (ImageView) mContentView.findViewById(R.id.back);
		icon_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchDataPopWindow.this.dismiss();
				isPopup = false;
			}
		});
		mListView = (ListView)mContentView.findViewById(R.id.listview);
		mContentView.findViewById(R.id.layout).setVisibility(View.GONE);
		mContentView.findViewById(R.id.rate_icon).setVisibility(View.GONE);
		
		// Centres the title within its RelativeLayout parent. The params are applied only after
		// the text is set below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rate_text = (TextView)mContentView.findViewById(R.id.rate_text);
		List<SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		// REMOTE_DEMAND shows episode cells under a fixed prompt using RemoteAdapter.
		// REMOTE_DEMAND_VARIETY shows named rows under the series name using RemoteVerityAdapter.
		if(downloadType != REMOTE_DEMAND_VARIETY){
			rate_text.setText("选择要播放的剧集");
			mListView.setAdapter(new RemoteAdapter(mActivity, 0, mList));
		}else{
			rate_text.setText(mSeriresInfoData.getSeries_name());
			mListView.setAdapter(new RemoteVerityAdapter(mActivity, 0, mList));
		}
		rate_text.setLayoutParams(params);
	}
	
	/**
	 * In the two download modes, wires the rate picker, the counter and the links to the download
	 * page. In SHOW_MORE_VARIETY it only sets the title. Every path then calls getSeriesInfo to
	 * fill the list.
	 */
	private void initUI(){
		icon_back = (ImageView) mContentView.findViewById(R.id.back);
		icon_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchDataPopWindow.this.dismiss();
			}
		});
		mListView = (ListView)mContentView.findViewById(R.id.listview);	
		if(downloadType == DOWNLOAD_TELEPLAY|| downloadType == DOWNLOAD_VERITY){
			rate_icon = (ImageView)mContentView.findViewById(R.id.rate_icon);
			
			rate_text = (TextView)mContentView.findViewById(R.id.rate_text);
			more_count = (TextView)mContentView.findViewById(R.id.more_count);
			// The counter has to be filled before any row click, because the click handlers parse
			// its text as an integer.
			updateDownloadCountButton();
			linear_rate = mContentView.findViewById(R.id.linear_rate);
			
			TextView shd = (TextView) mContentView.findViewById(R.id.shd);
			TextView hd = (TextView) mContentView.findViewById(R.id.hd);
			TextView sd = (TextView) mContentView.findViewById(R.id.sd);
			TextView ld = (TextView) mContentView.findViewById(R.id.ld);
			shd.setOnClickListener(rateSelectListenner);
			hd.setOnClickListener(rateSelectListenner);
			sd.setOnClickListener(rateSelectListenner);
			ld.setOnClickListener(rateSelectListenner);
			
			// Each offered rate among shd, hd, sd and ld gets its button shown. setRate keeps only
			// the first value when currentRate is null, so the check order decides the default.
			// Example: rateList ["sd","hd"] with no currentRate yields "hd", because hd is checked
			// before sd.
			if(rateList != null && rateList.size() > 0){
				if(rateList.contains("shd")){
					shd.setVisibility(View.VISIBLE);
					setRate("shd");
				}
				if(rateList.contains("hd")){
					hd.setVisibility(View.VISIBLE);
					setRate("hd");
				}
				if(rateList.contains("sd")){
					sd.setVisibility(View.VISIBLE);
					setRate("sd");
				}
				if(rateList.contains("ld")){
					ld.setVisibility(View.VISIBLE);
					setRate("ld");
				}
			}else{//没传过来，默认给normal
				System.err.println("------setRate");
				rateList = new ArrayList<String>();
				rateList.add("normal");
				setRate("normal");
			}

			// The icon that toggles the rate panel appears only when there is more than one rate
			// to choose from.
			if(rateList != null && rateList.size() > 1){
				rate_icon.setVisibility(View.VISIBLE);
				rate_icon.setOnClickListener(rateListenner);
			}else{
				rate_icon.setVisibility(View.GONE);
			}
			
			System.err.println("----------currentRate:"+currentRate);
			rate_text.setText("当前清晰度："+RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			TextView more_text = (TextView)mContentView.findViewById(R.id.more_text);
			// The text, the counter and the whole bar all open MyHomeActivity with extra "type"
			// 103.
			more_text.setOnClickListener(listenner);
			more_count.setOnClickListener(listenner);
			mContentView.findViewById(R.id.layout).setOnClickListener(listenner);
		}else if(downloadType ==SHOW_MORE_VARIETY){
			((TextView)mContentView.findViewById(R.id.pop_title)).setText("全部选集");
		}
		getSeriesInfo();
	}
	
	/**
	 * Sets the rate only the first time; later calls never replace a value that is already set.
	 */
	private void setRate(String rate){
		if(currentRate == null){
			currentRate = rate;
		}
	}
	
	/**
	 * Toggles the panel of rate buttons between shown and gone.
	 */
	OnClickListener rateListenner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(linear_rate.getVisibility() == View.VISIBLE){
				linear_rate.setVisibility(View.GONE);
			}else{
				linear_rate.setVisibility(View.VISIBLE);
			}
		}
	};
	OnClickListener listenner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, MyHomeActivity.class);
			intent.putExtra("type", 103);
			mActivity.startActivity(intent);
		}
	};
	/**
	 * Each rate button's tag must be one of the RATE_STRING keys. Picking the current rate does
	 * nothing. Picking a new one changes the rate used by later download taps, and shows the bare
	 * label without the prefix initUI adds.
	 */
	OnClickListener rateSelectListenner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentRate.equals(v.getTag().toString())){
				//do nothing
			}else{
				currentRate = v.getTag().toString();
				rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			}
		}
	};
	/**
	 * Installs the adapter for the mode. In both download modes it first marks every episode
	 * unselected, shows the download bar and rate text, and hides select_text. A SHOW_MORE_VARIETY
	 * window keeps its VarietyWatchAdapter in a field.
	 */
	private void getSeriesInfo(){
		List<SeriesInfoListItem> mList = mSeriresInfoData.getVideo_list();
		if(downloadType == DOWNLOAD_TELEPLAY){
			// Every episode needs an entry here, because the adapters unbox selectedMap.get.
			// Episodes sharing a video id end up as one entry.
			for(SeriesInfoListItem item:mList){
				selectedMap.put(item.getVideo_id(), false);
			}
			selectCount = 0;
			// Overwrites the prefixed text that initUI set, leaving only the rate label.
			rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			rate_text.setVisibility(View.VISIBLE);
			if(rateList != null && rateList.size() > 1){
				rate_icon.setVisibility(View.VISIBLE);
				rate_icon.setOnClickListener(rateListenner);
			}else{
				rate_icon.setVisibility(View.GONE);
			}
			mContentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.GONE);
			mListView.setAdapter(new DownloadTelePlayAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		}else if(downloadType == SHOW_MORE_VARIETY){
			mListView.setAdapter(mVarietyWatchAdapter = new VarietyWatchAdapter(mActivity, mList));
		}else if(downloadType == REMOTE_MORE_VARIETY){
			System.err.println("------------video_list.size:"+mSeriresInfoData.getVideo_list().size());
			mListView.setAdapter(mVarietyDemandAdapter = new VarietyDemandAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		}else if(downloadType == DOWNLOAD_VERITY){
			for(SeriesInfoListItem item:mList){
				selectedMap.put(item.getVideo_id(), false);
			}
			selectCount = 0;
			rate_text.setText(RATE_STRING_SHOW.get(RATE_STRING.indexOf(currentRate)));
			rate_text.setVisibility(View.VISIBLE);
			if(rateList != null && rateList.size() > 1){
				rate_icon.setVisibility(View.VISIBLE);
				rate_icon.setOnClickListener(rateListenner);
			}else{
				rate_icon.setVisibility(View.GONE);
			}
			mContentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			mContentView.findViewById(R.id.select_text).setVisibility(View.GONE);
			mListView.setAdapter(new DownloadVerifyAdapter(mActivity, mSeriresInfoData.getVideo_list()));
		}
	}
	/**
	 * Builds one cell per episode through getBucketElement. Each cell reflects the episode's
	 * download task and its entry in selectedMap.
	 */
	class DownloadTelePlayAdapter extends BucketListAdapter<SeriesInfoListItem>{
		
		public DownloadTelePlayAdapter(Activity context, List<SeriesInfoListItem> items) {
			super(context, 5);
			setItems(items);
		}
		
		public void setList(List<SeriesInfoListItem> items){
			setItems(items);
			notifyDataSetChanged();
		}
		@Override
		protected View getBucketElement(View convertView, int position,
				final SeriesInfoListItem currentElement, ViewGroup parent) {
			
			// Reused views keep old click state. Each bind makes the cell non-clickable and
			// re-enables it only when the episode has no task.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new, parent, false);				
			} 
			convertView.setClickable(false);
			TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
			final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			epizode.setText(currentElement.getSeries_idx());			
			// Video ids must be numeric strings; Long.parseLong throws on anything else. The task
			// found here is captured by the click listener below.
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(currentElement.getVideo_id()));
			
			// With no task the cell shows no icon and stays tappable. Any existing task, with
			// status 2 or another status, shows the same tinted icon.
			if(task == null){
				convertView.setClickable(true);
				icon.setVisibility(View.GONE);
			}else if(task.status == 2){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}else{
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			
			// A cell tapped in this window shows the icon whatever the task lookup returned.
			final boolean isSelected = selectedMap.get(currentElement.getVideo_id());
			if(isSelected){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			// Captured so addToCount can start the flying label at this cell.
			final View view = convertView;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A task found at bind time blocks a repeat download. notifyDataSetChanged
					// below rebinds the cell, which refreshes this captured value.
					if(task != null){
						return;
					}
					int ret;
					// A downloadType of 3 goes to downloadSeries; any other value goes to
					// downloadMovie. Both use the rate selected at the moment of the tap.
					if(downloadType == 3){
						ret = LocalDownloadManager.getInstance().downloadSeries(currentElement.getVideo_id(), currentRate);
					}else{
						ret = LocalDownloadManager.getInstance().downloadMovie(currentElement.getVideo_id(), currentRate);
					}
					// When the download is rejected for network reasons, the method returns early.
					// No animation runs, and neither the count nor the selection changes.
					if(DownloadFragment.isRejectedForNetwork(mActivity, ret)){
						return;
					}
					addToCount(view, currentElement);
					// Increments the number shown rather than recounting tasks; for example, "2"
					// becomes "3".
					int downloadingCount = Integer.parseInt(more_count.getText().toString());
					downloadingCount ++;
					more_count.setText(""+downloadingCount);
					
					// Flips the flag captured at bind time. The rebind then redraws the icon from
					// the new value.
					selectedMap.put(currentElement.getVideo_id(), !isSelected);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Browse rows showing a poster, name and provider icon. Tapping a row starts playback of that
	 * video through ProgramTypeDispatch, passing series_id and action parameter 14, then closes
	 * the popup.
	 */
	class VarietyWatchAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{

		public VarietyWatchAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			MyHolder holder = null;
			if(convertView == null){
				holder = new MyHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_variety_more, parent,false);
				holder.img = (ImageView)convertView.findViewById(R.id.poster);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.source = (TextView)convertView.findViewById(R.id.source_left);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder)convertView.getTag();
			}
			// Hidden on every bind because the row layout is shared with other lists that use
			// these views.
			convertView.findViewById(R.id.source_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.top_space).setVisibility(View.GONE);
			convertView.findViewById(R.id.desc).setVisibility(View.GONE);
			
			// The poster is loaded only when the poster list has a non-empty URL for this video
			// id.
			if(mSeriresInfoData.getVideo_poster_list() != null && !TextUtils.isEmpty(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id())))
				SharedImageFetcher.getSharedFetcher(mActivity).loadImage(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()), holder.img);
			holder.name.setText(item.getVideo_name());
			IconUtils.getInstance().applyIcon(holder.source, mSeriresInfoData.getProviderid());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgramTypeDispatch.create(mActivity,"4".equals(item)? 4: 2, item.getVideo_id())
					.setSeriesId(series_id)
					.setActionParam(14).build().start();
					SearchDataPopWindow.this.dismiss();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches one row's views in the row's tag, which saves findViewById calls on reuse.
		 */
		class MyHolder{
			ImageView img;
			TextView name,source;
		}
		
	}
	
	/**
	 * Same row layout as VarietyWatchAdapter, but with a fixed 130x75 dp poster. A tap reports the
	 * video id to remoteClickListener instead of playing it locally.
	 */
	class VarietyDemandAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{

		public VarietyDemandAdapter(Context context, List<SeriesInfoListObject.SeriesInfoListItem> list) {
			super(context, 0, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			MyHolder holder = null;
			if(convertView == null){
				holder = new MyHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_variety_more, parent,false);
				holder.img = (ImageView)convertView.findViewById(R.id.poster);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.source = (TextView)convertView.findViewById(R.id.source_left);
				convertView.setTag(holder);
			}else{
				holder = (MyHolder)convertView.getTag();
			}
			convertView.findViewById(R.id.source_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.top_space).setVisibility(View.GONE);
			convertView.findViewById(R.id.desc).setVisibility(View.GONE);
			
			// Reapplied on every bind, so recycled rows always get the fixed poster size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)Config.dp2px(130), (int)Config.dp2px(75));
			holder.img.setLayoutParams(params);
			
			if(mSeriresInfoData.getVideo_poster_list() != null && !TextUtils.isEmpty(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id())))
				SharedImageFetcher.getSharedFetcher(mActivity).loadImage(mSeriresInfoData.getVideo_poster_list().getPostUrl(item.getVideo_id()), holder.img);
			holder.name.setText(item.getVideo_name());
			IconUtils.getInstance().applyIcon(holder.source, mSeriresInfoData.getProviderid());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Depends on the listener supplied by the four-argument constructor; the
					// download constructor leaves it unset.
					remoteClickListener.onRemoteClick(item.getVideo_id());
					SearchDataPopWindow.this.dismiss();
				}
			});
			return convertView;
		}
		
		class MyHolder{
			ImageView img;
			TextView name,source;
		}
		
	}

	
	/**
	 * Animates a 180x180 label showing the episode index from the tapped cell toward the counter.
	 * Coordinates are taken relative to R.id.parent. The label moves for 500 ms while
	 * rotateyAnimRun shrinks and fades it, and it is removed when the move ends. Example: parent
	 * at (0,100), a 100x80 cell at (40,300) and a 60-wide counter at (600,50) give a start of
	 * (90,240) and an end of (620,-50).
	 */
	@SuppressLint("NewApi")
	private void addToCount(View view, SeriesInfoListItem  currentElement){
		//动画
		
        layout = (RelativeLayout)mContentView.findViewById(R.id.parent);
        // getLocationInWindow returns window coordinates. Subtracting the parent's position
        // converts them into offsets within the layout that receives the label.
        final int[] parentLoc = new int[2];
        layout.getLocationInWindow(parentLoc);
        // 二、获取动画起点属性值
        final int[] startLoc = new int[2];
        view.getLocationInWindow(startLoc);
        // 三、获取动画终点属性值
        int[] endLoc = new int[2];
        more_count.getLocationInWindow(endLoc);
        // 四、计算动画坐标值
        final float startX = startLoc[0] - parentLoc[0]
                + view.getWidth() / 2;
        float startY = startLoc[1] - parentLoc[1]
                + view.getHeight() / 2;
        float toX = endLoc[0] - parentLoc[0]
                + more_count.getWidth() / 3;
        float toY = endLoc[1] - parentLoc[1];
        // 五、创建动画图片，把要执行动画的View设置到布局中
        final TextView text = new TextView(mActivity);
        text.setText(currentElement.getSeries_idx());
        
		GradientDrawable normor = getDrawable(0, 0xffffffff, 3,mActivity.getResources().getColor(R.color.app_line_color) );
		text.setBackground(normor);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setPadding(20, 20, 20, 20);
		text.setTextColor(Color.BLACK);

        layout.addView(text, new RelativeLayout.LayoutParams(180, 180));

        Path path = new Path();
        path.moveTo(startX, startY);
        // With the control point equal to the start point, the quadratic curve lies on the
        // straight line to the end point. PathMeasure then lets the animation advance by distance.
        path.quadTo(startX, startY, toX, toY);
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        
        // Animates distance along the path from 0 to its length at a constant rate. getPosTan
        // turns each distance into x and y. The label is added with no layout rules, so these
        // translations place its top-left corner on the path.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPathMeasure.getPosTan(value, mCurrentPosition, null);// mCurrentPosition此时就是当前的位置
                text.setTranslationX(mCurrentPosition[0]);
                text.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        rotateyAnimRun(text);
        // Registered after start, which still works because it is added on the UI thread before
        // the first frame. The end callback removes the label from the layout.
        valueAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				layout.removeView(text);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	
	}
	
	 /**
	  * Scratch buffer reused by every update callback. Each callback writes it and reads it
	  * straight back on the UI thread.
	  */
	 final float [] mCurrentPosition = new float[2];

	    /**
	     * Animates a value from 1 to 0 over 600 ms and applies it to alpha and both scales. The
	     * label is removed when the 500 ms move ends, before this value reaches 0.
	     */
	    public  void rotateyAnimRun(final View view) {
	        // The property name is a placeholder; the update listener applies the animated value
	        ObjectAnimator anim=ObjectAnimator.ofFloat(view, "lucw",  new float[]{1f,0f})
	        		.setDuration(600);
	       anim.start();
	        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					view.setAlpha(cVal);
					view.setScaleX(cVal);
					view.setScaleY(cVal);
				}
			});
	    }
	/**
	 * Builds a filled rectangle with a border. addToCount calls it with radius 0, white fill and a
	 * 3-pixel line-coloured stroke.
	 */
	private GradientDrawable getDrawable(int radius, int fillColor,
			int width, int strokeColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setStroke(width, strokeColor); 
		return gradientDrawable;
	}
	
	
	/**
	 * Counts tasks whose status is not 2, skipping null entries. Row clicks then increment this
	 * starting value.
	 */
	private void updateDownloadCountButton(){
		int count = 0;
		for(DownloadTask task : DownloadTaskManager.getInstance().getAllTasks()){
			if(task != null){
				if(task.status != 2)
					count ++;
			}
		}
		more_count.setText(""+count);
	}
	
	/**
	 * Clears the static flag on every dismissal path, including outside touches and the adapters'
	 * own dismiss calls.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		isPopup = false;
	}
	
	 /**
	  * List-row version of DownloadTelePlayAdapter with the same task, selection and download
	  * logic. Untracked rows set the icon to INVISIBLE rather than GONE, so it keeps its space.
	  */
	 class DownloadVerifyAdapter extends ArrayAdapter<SeriesInfoListItem> {

	public DownloadVerifyAdapter(Context context, List<SeriesInfoListItem> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView =  LayoutInflater.from(mActivity).inflate(R.layout.list_item_download_verity, parent,false);
			}
			final SeriesInfoListItem item = getItem(position);
			TextView name =  (TextView) convertView.findViewById(R.id.name);
			// The row label is the video name, two spaces, then the series index.
			name.setText(item.getVideo_name()+"  "+item.getSeries_idx());
			
			final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(item.getVideo_id()));
			if(task == null){
				convertView.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			}else if(task.status == 2){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}else{
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			
			final boolean isSelected = selectedMap.get(item.getVideo_id());
			if(isSelected){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_common_dowdloading);
				icon.setColorFilter(mActivity.getResources().getColor(Config.currentThemeColorId));
			}
			final View view = convertView;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(task != null){
						return;
					}
					int ret;
					if(downloadType == 3){
						ret = LocalDownloadManager.getInstance().downloadSeries(item.getVideo_id(), currentRate);
					}else{
						ret = LocalDownloadManager.getInstance().downloadMovie(item.getVideo_id(), currentRate);
					}
					if(DownloadFragment.isRejectedForNetwork(mActivity, ret)){
						return;
					}
					addToCount(view, item);
					int downloadingCount = Integer.parseInt(more_count.getText().toString());
					downloadingCount ++;
					more_count.setText(""+downloadingCount);
					
					selectedMap.put(item.getVideo_id(), !isSelected);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	 /**
	  * Episode cells with no icon. Each cell's video id goes into its tag, and a single
	  * adapter-level listener reads the tag, reports the id and closes the popup.
	  */
	 class RemoteAdapter extends BucketListAdapter<SeriesInfoListItem> implements OnClickListener{
		

		public RemoteAdapter(Activity context, int resource, List<SeriesInfoListItem> mList) {
			super(context,5);
			setItems(mList);
		}
		
		public void setList(List<SeriesInfoListItem> items){
			setItems(items);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int position, SeriesInfoListItem currentElement, ViewGroup parent) {
			
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lookback_download_new, parent, false);				
			} 
			TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			epizode.setText(currentElement.getSeries_idx());
			
			convertView.setOnClickListener(this);
			// Rewritten on every bind, so a recycled cell reports the episode it currently shows.
			convertView.setTag(currentElement.getVideo_id());

			return convertView;
		}



		@Override
		public void onClick(View v) {
			String video_id =(String) v.getTag();
			if(video_id!=null){
				remoteClickListener.onRemoteClick(video_id);
				SearchDataPopWindow.this.dismiss();
			}
		}
		
	}
	/**
	 * Remote picker rows showing name and index. Unlike the other setList methods, this one
	 * appends the given items to the current ones through addAll.
	 */
	class RemoteVerityAdapter extends ArrayAdapter<SeriesInfoListItem> implements OnClickListener{

		public RemoteVerityAdapter(Activity context, int resource, List<SeriesInfoListItem> mList) {
			super(context, 0, mList);
		}
		
		public void setList(List<SeriesInfoListItem> items){
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =  LayoutInflater.from(mActivity).inflate(R.layout.list_item_download_verity, parent,false);
			}
			final SeriesInfoListItem item = getItem(position);
			TextView name =  (TextView) convertView.findViewById(R.id.name);
			name.setText(item.getVideo_name()+"  "+item.getSeries_idx());
			View icon = convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			convertView.setTag(item.getVideo_id());
			convertView.setOnClickListener(this);
			return convertView;
		}


		@Override
		public void onClick(View v) {
			// Rows without a tag are ignored, and the popup stays open.
			if(v.getTag()!=null){
				String video_id =(String) v.getTag();
				remoteClickListener.onRemoteClick(video_id);
				SearchDataPopWindow.this.dismiss();
			}
			
		}
		
	}
	
	
	
	
}
