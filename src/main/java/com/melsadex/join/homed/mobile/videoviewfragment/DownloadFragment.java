/*
 * Shows a full-screen dialog for queuing downloads, either of a video's episodes or, for a single
 * video, at one of its rates. getInstance packs the type, series info, rate list and starting rate
 * into arguments. onCreateView reads them, builds the views in initUI and then picks an adapter in
 * getData. Episode adapters download at currentRate, which the rate popup changes, while the
 * single-video adapter takes the rate from the tapped row. selectedMap, currentRate and the
 * pending-download badge more_count are shared by all adapters, and each request not turned away
 * for the network bumps the badge by one without recounting tasks.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.widget.autoscale.AutofitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Styled as a translucent full-screen dialog with no title. It closes from the back view or the
 * space view, and after a single-video download is queued.
 */
public class DownloadFragment extends DialogFragment {
	SeriesInfoListObject mSeriesInfoListObject;
	List<SeriesInfoListItem> mList;
	private ListView mListView;
	private TextView title;
	private TextView rateButton;
	private ImageView rateIconButton;
	/**
	 * Rate key used for new downloads, replaced by the currentRate argument in onCreateView. Keys
	 * other than shd, hd, sd and ld, such as this default "normal", display as 原画.
	 */
	String currentRate="normal";
	private List<String> rateList;
	PopupWindow popupWindow;
	/**
	 * Keyed by video id. getData fills it with false for every listed id, and a successful tap in
	 * an episode adapter flips the entry. The adapters unbox its values directly, so every id they
	 * show must be present.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Reset to 0 by getData, then raised or lowered by each episode tap that gets past the network
	 * check.
	 */
	private int selectedCount = 0;
	View linear_rate;
	/**
	 * Badge of unfinished downloads. Click handlers parse its text back as an int, so it must
	 * always hold a plain decimal count.
	 */
	TextView more_count;
	/**
	 * Argument type, default 2. A value of 3 makes episode taps call downloadSeries, and any other
	 * value calls downloadMovie.
	 */
	private int videoType;

	/**
	 * Everything goes through the argument bundle, which survives fragment recreation, so
	 * onCreateView reads the bundle rather than fields. info must be non-null because onCreateView
	 * dereferences it at once.
	 */
	public static DownloadFragment getInstance(int type, SeriesInfoListObject mInfo,
			ArrayList<String> rate_list, String currentRate) {
		DownloadFragment f = new DownloadFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putSerializable("info", mInfo);
		b.putStringArrayList("rate_list", rate_list);
		b.putString("currentRate", currentRate);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to take effect before the dialog is built, so it is called here, ahead of
		// super.onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		videoType = b.getInt("type",
				2);
		// downloadType mirrors videoType. MovieDownAdapter reads the copy, while the episode
		// adapters read videoType.
		downloadType = videoType;
		mSeriesInfoListObject = (SeriesInfoListObject) b.getSerializable("info");
		rateList = b.getStringArrayList("rate_list");
		currentRate=b.getString("currentRate");
		mList = mSeriesInfoListObject.getVideo_list();

		View view = inflater.inflate(
				R.layout.frag_download_fullscreen, container, false);
		// initUI must run before getData, which writes to the title, list view and rate controls
		// that initUI looks up.
		initUI(view);
		getData();
		return view;
	}

	View.OnClickListener spaceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DownloadFragment.this.dismiss();
		}
	};
	/**
	 * Looks up views in dependency order. linear_rate, rateButton and rateIconButton are assigned
	 * before setRateButtonText uses them, and more_count before the badge is filled.
	 */
	private void initUI(View v) {
		v.findViewById(R.id.space).setOnClickListener(spaceListener);
		linear_rate=v.findViewById(R.id.linear_rate);
		title=(TextView) v.findViewById(R.id.title);
		rateButton=(TextView) v.findViewById(R.id.rate);
		rateIconButton=(ImageView) v.findViewById(R.id.rate_icon);
		setRateButtonText();
		more_count=(TextView)v.findViewById(R.id.more_count);
		updateDownloadCountButton();
		v.findViewById(R.id.back).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				DownloadFragment.this.dismiss();
			}
		});
		
		linear_rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no rates the selector does nothing, matching setRateButtonText, which also
				// makes it unclickable and hides its arrow.
				if (rateList == null || rateList.size() == 0) {
					return;
				}
				// Toggles the popup and flips the arrow between up and down to match.
				if(popupWindow!=null&&popupWindow.isShowing()){
					rateIconButton.setImageResource(R.drawable.ic_common_down);
					popupWindow.dismiss();
					
				}else{
					rateIconButton.setImageResource(R.drawable.ic_common_up);
					showPopUp(rateButton);
				}
			}
		});
		
		mListView = (ListView) v.findViewById(R.id.listview);
		v.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MyHomeActivity with extra type 103 while this dialog stays open
				// underneath.
				Intent intent=new Intent(DownloadFragment.this.getActivity(),MyHomeActivity.class);
				intent.putExtra("type", 103);
				DownloadFragment.this.getActivity().startActivity(intent);
			}
		});
		// The popup is built once here, and later shows reuse it.
		initPopWindow();
	}

	
	/**
	 * Counts tasks whose status is not 2 (finished) and skips null entries. For example, tasks
	 * with statuses 0, 2 and 1 give a badge of 2.
	 */
	private void updateDownloadCountButton() {
		int count = 0;
		for (DownloadTask task : DownloadTaskManager.getInstance().getAllTasks()) {
			if (task != null) {
				// status 2: download finished
				if(task.status != 2){
					count++;
				}	
			}
		}
		more_count.setText("" + count);
	}

	/**
	 * A null or empty video list returns early with no adapter, leaving the list blank. Otherwise
	 * every id is marked unselected first, because the adapters unbox selectedMap values.
	 */
	private void getData() {
		if (mList != null && mList.size() != 0) {
			selectedCount = 0;
			for (SeriesInfoListItem item : mList) {
				selectedMap.put(item.getVideo_id(), false);
			}
		} else {
			return;
		}
		if (mSeriesInfoListObject!=null&&mSeriesInfoListObject.getVideo_list()!=null&&mSeriesInfoListObject.getSeries_num() > 1) {
			// Short episode labels mean a grid of numbers. An idx of "12" (length 2) picks
			// TVShowAdapter, while an eight-character idx such as "12345678" picks the name list
			// MovieShowAdapter.
			if (mList.get(0).getSeries_idx().length() < 8) {
				mListView.setAdapter(tvAdapter = new TVShowAdapter(getActivity(),
						mList));
			}else{		
				mListView.setAdapter(movieAdapter = new MovieShowAdapter(getActivity(),
						mList));
			}
		} else {
			// A single video (series_num of 1 or less) lists its rates instead. The rate comes
			// from the tapped row, so the top selector is hidden and its click listener removed.
			mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray_textcolor)));
	        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.app_line_height));
			mListView.setAdapter(movieDownAdapter = new MovieDownAdapter(getActivity(), rateList));	
			title.setText("         请选择清晰度");
			title.setTextColor(getResources().getColor(R.color.white));
			rateButton.setVisibility(View.GONE);
			rateIconButton.setVisibility(View.GONE);
			linear_rate.setOnClickListener(null);
		}
	}
	TVShowAdapter tvAdapter = null;
	MovieShowAdapter movieAdapter = null;
	MovieDownAdapter movieDownAdapter = null;
	
	/**
	 * Grid of episode numbers laid out four to a row by the bucket size.
	 */
	class TVShowAdapter extends BucketListAdapter<SeriesInfoListItem> {
		public TVShowAdapter(Activity ctx, List<SeriesInfoListItem> items) {
			super(ctx);
			setBucketSize(4);
			setItems(items);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final SeriesInfoListItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_number2, parent, false);
			}

			final TextView epizode = (TextView) convertView
					.findViewById(R.id.epizode);
			epizode.setTextColor(getResources().getColor(R.color.white));
			final ImageView icon = (ImageView) convertView
					.findViewById(R.id.icon);
			epizode.setText(currentElement.getSeries_idx());
			
			
			// Square corners, a half-transparent black fill and a 1-pixel #555555 border.
			GradientDrawable drawable = getDrawable(0, getResources()
					.getColor(R.color.black_half_transparent), 1,
					Color.parseColor("#555555"));
			FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.parent);
			layout.setBackground(drawable);
			
			// Video ids must parse as long. The task is looked up once per bind and captured by
			// the click listener, so a newly added task only blocks taps after the cells are
			// rebound.
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(
					Long.parseLong(currentElement.getVideo_id()));
			if (task == null) {	
				convertView.setClickable(true);
				icon.setVisibility(View.GONE);
			} else {
				// Status 2 is a finished download and gets a gray icon, while any other status is
				// tinted with the theme colour.
				if (task.status == 2) {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(getResources().getColor(R.color.gray));
				} else {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}
			}
			// The unboxing relies on getData having put every id in the map; a missing id would
			// throw.
			final boolean isSelected = selectedMap.get(currentElement
					.getVideo_id());

			// A selected item is drawn like a queued one, even when no task was found.
			if (isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Episodes that already had a task at bind time ignore taps.
					if (task != null) {
						return;
					}
					int result;
					if(videoType==3){
						result=LocalDownloadManager.getInstance().downloadSeries(currentElement.getVideo_id(), currentRate);
					}else{
						result=LocalDownloadManager.getInstance().downloadMovie(currentElement.getVideo_id(), currentRate);
					}
					// On result 1 a toast is shown and nothing else changes.
					if (isRejectedForNetwork(getActivity(), result)) {
						return;
					}
					if (isSelected) {
						selectedCount--;
					} else {
						selectedCount++;
					}
					Toast.makeText(getActivity(), "成功添加至下载列表",
							Toast.LENGTH_SHORT).show();
					// Flipping the flag and then refreshing rebinds the cells, so the icon appears
					// and each listener captures the task as it now stands.
					selectedMap.put(currentElement.getVideo_id(), !isSelected);
					TVShowAdapter.this.notifyDataSetChanged();
					// The badge is advanced from its own text rather than recounted from the task
					// manager.
					int downloadingCount=Integer.parseInt(more_count.getText().toString());
					downloadingCount++;
					more_count.setText(""+downloadingCount);
					
				}
			});
			return convertView;
		}
	}
	

	/**
	 * One row per episode, showing its name and event index, with the same download flow as
	 * TVShowAdapter.
	 */
	class MovieShowAdapter extends
			ArrayAdapter<SeriesInfoListItem> {
		public MovieShowAdapter(Context context,
				List<SeriesInfoListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_number3, parent, false);
			}

			final SeriesInfoListItem currentElement = getItem(position);

			final TextView name = (TextView) convertView
					.findViewById(R.id.name);
			final TextView epizode = (TextView) convertView
					.findViewById(R.id.epizode);
			final ImageView icon = (ImageView) convertView
					.findViewById(R.id.icon);
			name.setTextColor(getResources().getColor(R.color.white));
			name.setText(currentElement.getVideo_name());
			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(
					Long.parseLong(currentElement.getVideo_id()));
			if (task == null) {
				convertView.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			} else {
				// Unlike the grid, finished and unfinished tasks share the theme tint here.
				if (task.status == 2) {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				} else {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}
			}
			final boolean isSelected = selectedMap.get(currentElement
					.getVideo_id());

			// Selected rows also tint the episode name.
			if (isSelected) {
				icon.setVisibility(View.VISIBLE);
				icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				name.setTextColor(getResources().getColor(Config.currentThemeColorId));
			}

			epizode.setText(currentElement.getShowEvent_idx());
			

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (task != null) {
						return;
					}
					int result;
					if(videoType==3){
						result=LocalDownloadManager.getInstance().downloadSeries(currentElement.getVideo_id(), currentRate);
					}else{
						result=LocalDownloadManager.getInstance().downloadMovie(currentElement.getVideo_id(), currentRate);
					}
					if (isRejectedForNetwork(getActivity(), result)) {
						return;
					}
					if (isSelected) {
						selectedCount--;
					} else {
						selectedCount++;
					}
	
					Toast.makeText(getActivity(), "成功添加至下载列表",
							Toast.LENGTH_SHORT).show();
					selectedMap.put(currentElement.getVideo_id(), !isSelected);
					
					int downloadingCount=Integer.parseInt(more_count.getText().toString());
					downloadingCount++;
					more_count.setText(""+downloadingCount);
					MovieShowAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	/**
	 * Rows of rate keys for the only video. Each row is inflated fresh on every call, without
	 * reusing convertView.
	 */
	class MovieDownAdapter extends
	ArrayAdapter<String> {
		public MovieDownAdapter(Context context,
				List<String> objects) {
			super(context, 0, objects);
		}

		public void setList(List<String> items){
			clear();
			addAll(items); 
			notifyDataSetChanged();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie_download, parent, false);         
			view.setClickable(false);
			view.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
			final AutofitTextView name = (AutofitTextView) view.findViewById(R.id.name);
			final ImageView icon = (ImageView) view
					.findViewById(R.id.icon);
			final TextView time=(TextView)view.findViewById(R.id.time);
			time.setVisibility(View.GONE);
			
			String rateText;
			// Maps keys to labels: for example "hd" gives 高清, and any unknown key, including
			// "normal", gives 原画.
			if(rateList.get(position).equals("shd")){
				rateText="超清";
			}
			else if(rateList.get(position).equals("hd")){
				rateText="高清";
			}else if(rateList.get(position).equals("sd")){
				rateText="标清";
			}else if(rateList.get(position).equals("ld")){
				rateText="流畅";
			}else{
				rateText="原画";
			}
			name.setText(rateText);
			name.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			// The row matching currentRate is tinted with the theme colour.
			if(rateList.get(position).equals(currentRate)){
				name.setTextColor(getResources().getColor(Config.currentThemeColorId));
				time.setTextColor(getResources().getColor(Config.currentThemeColorId));	
			}else{
				name.setTextColor(getResources().getColor(R.color.white));
				time.setTextColor(getResources().getColor(R.color.white));
			}
			
			// Every row downloads the first video in the list, at that row's rate.
			final SeriesInfoListItem item=mSeriesInfoListObject.getVideo_list().get(0);

			final DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(
					Long.parseLong(item.getVideo_id()));
			// When a task exists, the icon's visibility is left at the layout's value.
			if (task == null) {
				view.setClickable(true);
				icon.setVisibility(View.INVISIBLE);
			}
			time.setText(item.getShowEvent_idx());
			view.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Looked up again at tap time rather than captured at bind, so a finished task
					// and an in-progress one get different messages.
					DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(
							Long.parseLong(item.getVideo_id()));
					if (task != null) {
						if(task.status==2){
							Toast.makeText(getContext(), "任务已下载", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getContext(), "请不要重复下载", Toast.LENGTH_SHORT).show();
						}
						return;
					}
					
					// currentRate is set before the request, so it changes even if the request is
					// then turned away.
					currentRate=rateList.get(position);
				
					int result;
					// Same series-or-movie choice as the episode adapters, but keyed on
					// downloadType.
					if(downloadType == 3){
						result=LocalDownloadManager.getInstance().downloadSeries(item.getVideo_id(), currentRate);
					}else{
						result=LocalDownloadManager.getInstance().downloadMovie(item.getVideo_id(), currentRate);
					}
					
					// 100: task added; 1: not on WiFi
					switch (result) {
					case 100:
						Toast.makeText(getContext(), "成功添加至缓存列表",
								Toast.LENGTH_SHORT).show();				
						break;
					case 1:
						// On mobile data (NETWORK_3G and NETWORK_4G) or with no connection (-1), the dialog
						// stays open and the badge is unchanged. Any other network type, like any
						// other result code, falls through to count the task and close.
						int netype=NetWorkUtils.getNetWorkType(getContext());
						if(netype==NetWorkUtils.NETWORK_3G||netype==NetWorkUtils.NETWORK_4G){
							Toast toast=Toast.makeText(getContext(), Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}else if(netype==-1){
							Toast toast=Toast.makeText(getContext(), Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}					
						break;
					default:
						break;
					}
					// The badge is bumped from its text and the dialog closes, so at most one rate
					// is queued per opening.
					int downloadingCount=Integer.parseInt(more_count.getText().toString());
					downloadingCount++;
					more_count.setText(""+downloadingCount);
					DownloadFragment.this.dismiss();
				}
			});
			return view;
		}
	}
	
	/**
	 * Focusable and outside-touchable with a background drawable, so a tap outside closes the
	 * popup. onDismiss resets the arrow however it closes.
	 */
	private void initPopWindow() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_download_rate, null, false);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow		.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				rateIconButton
						.setImageResource(R.drawable.ic_common_down);
			}
		});
		TextView shd=(TextView)popView.findViewById(R.id.shd);
		TextView hd=(TextView)popView.findViewById(R.id.hd);
		TextView sd=(TextView)popView.findViewById(R.id.sd);
		TextView ld=(TextView)popView.findViewById(R.id.ld);
	
		shd.setOnClickListener(onRateClick);
		hd.setOnClickListener(onRateClick);
		sd.setOnClickListener(onRateClick);
		ld.setOnClickListener(onRateClick);
		shd.setSelected(false);
		hd.setSelected(false);
		sd.setSelected(false);
		ld.setSelected(false);
		
		// Only rate views whose key is in rateList are made visible; the others keep the
		// visibility set in the layout.
		if(rateList.size()>0){
			if(rateList.contains("shd")){
				shd.setVisibility(View.VISIBLE);
			}
			if(rateList.contains("hd")){
				hd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("sd")) {
				sd.setVisibility(View.VISIBLE);
			}
			if(rateList.contains("ld")){
				ld.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * The rate key comes from the tapped view's tag, so each rate view in the popup layout must
	 * carry its key as a String tag.
	 */
	View.OnClickListener onRateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentRate = (String) v.getTag();
			setRateButtonText();
			if(popupWindow.isShowing()){
				popupWindow.dismiss();	
				rateIconButton
				.setImageResource(R.drawable.ic_common_down);
			}
		}
	};
	
	/**
	 * Anchors the popup directly below the given view, here the rate label.
	 */
	private void showPopUp(View v) {
		popupWindow
				.showAsDropDown(v);
		rateIconButton
		.setImageResource(R.drawable.ic_common_up);
	}
	
	/**
	 * Shows the label for currentRate: for example "sd" gives 标清, and an unknown key gives 原画.
	 */
	private void setRateButtonText() {
		if (currentRate.equals("shd")) {
			rateButton.setText("超清");
		} else if (currentRate.equals("hd")) {
			rateButton.setText("高清");
		} else if (currentRate.equals("sd")) {
			rateButton.setText("标清");
		} else if (currentRate.equals("ld")) {
			rateButton.setText("流畅");
		} else {
			rateButton.setText("原画");
		}
		// Also enables or disables the selector and its arrow according to whether any rates
		// exist.
		if (rateList == null || rateList.size() == 0) {
			linear_rate.setClickable(false);
			rateIconButton.setVisibility(View.GONE);
		} else {
			linear_rate.setClickable(true);
			rateIconButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treats a missing id as unselected, unlike the adapters' direct unboxing.
	 */
	private boolean isSelected(String id) {
		return selectedMap.get(id) != null && selectedMap.get(id);
	}

	/**
	 * Result 1 means the device is off Wi-Fi and no task was added; a toast says so. The search
	 * screen's download list asks here too.
	 */
	public static boolean isRejectedForNetwork(Context context, int result) {
		// Any result other than 1 passes through with no toast, including 100 for an added task.
		if (result != 1) {
			return false;
		}
		Toast toast;
		// Only NETWORK_NONE picks the not-connected message; every other network type gets the
		// mobile-data message.
		if (NetWorkUtils.getNetWorkType(context) == NetWorkUtils.NETWORK_NONE) {
			toast = Toast.makeText(context, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}

	/**
	 * width is the stroke width in pixels, and radius the corner radius.
	 */
	private GradientDrawable getDrawable(int radius, int fillColor, int width,
			int strokeColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setStroke(width, strokeColor);
		return gradientDrawable;
	}
	
	/**
	 * Defaults to 2 but is overwritten with videoType in onCreateView before any adapter exists.
	 */
	int downloadType=2;
	
}
