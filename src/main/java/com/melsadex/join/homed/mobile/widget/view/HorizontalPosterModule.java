/*
 * Builds the recommended-poster rows for a home page and adds them to a MergeAdapter through an
 * inner BucketListAdapter. createView wraps the stored list in that adapter. setData only swaps
 * the items once the adapter exists, so createView has to run first. Each row bind resets the
 * row's badges, loads a poster and picks a caption from getShowDes, based on the page label in
 * mCurrentType and the item's type. A tapped row carries its item as the view tag, and onClick
 * passes that item with mCurrentType to the listener if one is set.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐部分控件，横向排列的海报
 *
 */
public class HorizontalPosterModule {
	private static String TAG = HorizontalPosterModule.class.getSimpleName();

	/**
	 * createView casts this to Activity, so it has to be an Activity or createView throws
	 * ClassCastException.
	 */
	private Context mContext;
	private HorizontalPosterAdapter mAdapter;
	private List<RecommendData.RecommendInfo> recommendInfoLists;
	private RecommendViewListener listener;
	private TypeListObject.TypeChildren mCurrentType; //当前页面的标签类型

	public RecommendViewListener getListener() {
		return listener;
	}

	public void setListener(RecommendViewListener listener) {
		this.listener = listener;
	}

	public TypeListObject.TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	/**
	 * The list is kept as given; a null list is replaced with an empty one only when createView
	 * runs.
	 */
	public HorizontalPosterModule(Context context, List<RecommendData.RecommendInfo> recommendInfoLists) {
		this.mContext = context;
		this.recommendInfoLists = recommendInfoLists;
	}

	/** 创建view， 并加入到list中*/
	public void createView(MergeAdapter mergeAdapter){
		if (recommendInfoLists == null) recommendInfoLists = new ArrayList<>();
		mAdapter = new HorizontalPosterAdapter((Activity) mContext, recommendInfoLists);
		mergeAdapter.addAdapter(mAdapter);
	}

	/** 设置新的数据 更新view */
	public void setData(List<RecommendData.RecommendInfo> mList){
		// Before createView, mAdapter is null, so the new list is dropped and not even stored in
		// recommendInfoLists.
		if (mAdapter != null){
			this.recommendInfoLists = mList;
			mAdapter.setItems(mList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Chooses the caption under a poster from the page label and the item's fields. It returns an
	 * empty string for type 21 and for any label not matched below, and that empty caption is
	 * later hidden by getBucketElement.
	 */
	public String getShowDes(RecommendData.RecommendInfo currentElement){
		if(currentElement.getType() == 21){//专题
			return "";
		}
		if (CommonHelper.equalId(mCurrentType, Config.LABEL_VOD)){
			// The score is stored at ten times its shown value, so a score of 85 becomes "8.5".
			return currentElement.getScore()/10f + "";
		}

		else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SERIES)){
			// Compares the current index text with the series total turned into a string.
			// current_idx "40" with series_total 40 picks total_series, while "12" picks
			// update_to_latest.
			if (currentElement.getCurrent_idx().equals(""+currentElement.getSeries_total()))
				return String.format(mContext.getResources().getString(R.string.total_series), ""+currentElement.getShowCurrent_idx());
			else
				return String.format(mContext.getResources().getString(R.string.update_to_latest), ""+currentElement.getShowCurrent_idx());
		}

		else if (CommonHelper.equalId(mCurrentType,Config.LABEL_JIAOYU) || CommonHelper.equalId(mCurrentType,Config.LABEL_ZONGYI)){
			//期数不足8位显示更新至多少集，否则显示格式化的期数
			if(currentElement.getCurrent_idx().length()<8)
				return "更新至第"+currentElement.getShowCurrent_idx();
			else
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
		}
		else if (CommonHelper.equalId(mCurrentType, Config.LABEL_MUSIC)){
			// Durations under 3600 seconds use getTimeFromSecond; 3600 and above use
			// getHourFromSecond.
			if(currentElement.getDuration()<3600) {
				return TimeHelper.getTimeFromSecond(currentElement.getDuration());
			}else
				return TimeHelper.getHourFromSecond(currentElement.getDuration());
		}
		else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SPORT)){
			// On sport pages, type 4 items get an episode caption. Type 2 items with more than one
			// episode and a non-empty index get the index caption. Everything else falls back to
			// the duration text.
			if(currentElement.getType() == 4){
				if (currentElement.getShowCurrent_idx().length()<8)
					return "更新至第"+currentElement.getShowCurrent_idx();
				else
					return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			}
			else if(currentElement.getType() == 2 && currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				// An index of exactly eight characters goes through formatEvent_idx with "期"
				// appended; any other length shows "更新至第" plus the display index.
				if (currentElement.getCurrent_idx().length() == 8)
					return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
				else
					return "更新至第"+currentElement.getShowCurrent_idx();
			}
			else {
				if (currentElement.getDuration() < 3600){
					return TimeHelper.getTimeFromSecond(currentElement.getDuration());
				}else{
					return TimeHelper.getHourFromSecond(currentElement.getDuration());
				}
			}
		}
		else if (CommonHelper.equalId(mCurrentType, Config.LABEL_NEWS)) {
			// Same eight-character rule as the sport branch, applied to every item on a news page.
			if(currentElement.getCurrent_idx().length()==8)
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
			else
				return "更新至第"+currentElement.getShowCurrent_idx();
		}
		return "";
	}

	/**
	 * 分数显示格式化
	 */
	private void formatScoreString(TextView tv){
		String text = tv.getText().toString();
		int i = text.indexOf('.');
		if(i == -1){
			return;
		}
		SpannableString styledText = new SpannableString(text);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Returns the percentage elapsed in the first schedule entry. For example, start 1000, end
	 * 4600 and now 2800 give total 3600 and 100*1800/3600 = 50. A null or empty list gives 0, as
	 * does a zero-length slot, which avoids dividing by zero. The result is not clamped here.
	 */
	private int getProgress(RecommendData.RecommendInfo item){
		if(item.getPfInfoList() == null || item.getPfInfoList().size() == 0){
			return 0;
		}
		long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
		return total == 0 ? 0 : (int) (100*((TimeHelper.getUTCtime() - Long.parseLong(item.getPfInfoList().get(0).getStart_time())))/total);
	}

	/**
	 * 横向海报 Adapter
	 */
	class HorizontalPosterAdapter extends  BucketListAdapter<RecommendData.RecommendInfo> implements View.OnClickListener{

		int colorCount = 0;
		/**
		 * The items go straight to setItems, so the adapter holds the same list the module was
		 * given.
		 */
		public HorizontalPosterAdapter(Activity ctx, List<RecommendData.RecommendInfo> objects) {
			super(ctx, 2);
			this.setItems(objects);
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize, RecommendData.RecommendInfo currentElement, ViewGroup parent) {
			// Rows are recycled with their earlier state, so every visibility, image and text
			// below is set on each bind, not only when the row is inflated.
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
			}
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			TextView source = (TextView) convertView.findViewById(R.id.program_source); //标签类型栏目名
			TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);   // vip 角标

			ImageView playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);   //回放标记
			// When is_purchased is 0, the vip badge shows and the playback mark hides. Otherwise
			// the badge hides and the playback mark shows for items flagged for lookback or of
			// type 4.
			if (currentElement.getIs_purchased() == 0){
				//类型为直播时，vip角标距离底部间隔2dp
				if (currentElement.getType()==1){
					FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)vip_text.getLayoutParams();
					layoutParams.bottomMargin= (int) Config.dp2px(2.0f);
					vip_text.setLayoutParams(layoutParams);
				}
				vip_text.setVisibility(View.VISIBLE);
				playbackCorner.setVisibility(View.GONE);
			}else{
				vip_text.setVisibility(View.GONE);
				if (currentElement.isAddLookbackCorner() || currentElement.getType()==4) { //如果是往期节目 也显示回看角标
					playbackCorner.setVisibility(View.VISIBLE);
				}else {
					playbackCorner.setVisibility(View.GONE);
				}
			}
			// Clearing the drawable first keeps a recycled row from showing the previous item's
			// poster while the new one loads.
			imageView.setImageDrawable(null);
			// Live items (type 1) use the realtime poster URL and load nothing if it is missing;
			// other types use the regular poster URL.
			if (currentElement.getType() == 1){
				if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl()))
					ImageLoader.loadImage(mContext,currentElement.getPoster_list().getRealtimePostUrl(), imageView);
			}
			else{
				if (currentElement.getPoster_list().getPostUrl() != null)
					ImageLoader.loadImage(mContext,currentElement.getPoster_list().getPostUrl(), imageView);
			}
			TextView posttext = (TextView) convertView.findViewById(R.id.textview_poster);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			ImageView subject = (ImageView) convertView.findViewById(R.id.subject_flag);

			// The view-count icon and progress bar are reset here because the live branch below
			// swaps them.
			icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			icon.setColorFilter(mContext.getResources().getColor(Config.currentThemeColorId));
			//显示被看次数
			title.setText(currentElement.getShowTimes()+"次");
			//特定版本不显示被观看次数
			if(MobileApplication.isZhaoTongVersion())
			{
				icon.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
			}

			// An even bucketSize gets 10dp left and 5dp right padding, an odd one gets 5dp left
			// and 10dp right; top and bottom stay 4dp.
			if (bucketSize%2 == 0){
				convertView.setPadding((int)Config.dp2px(10), (int)Config.dp2px(4),  (int)Config.dp2px(5),  (int)Config.dp2px(4));
			}else{
				convertView.setPadding((int)Config.dp2px(5), (int)Config.dp2px(4),  (int)Config.dp2px(10),  (int)Config.dp2px(4));
			}
			name.setText(currentElement.getName());
			// Only types 2, 4 and 5 get a caption from getShowDes; every other type clears and
			// hides it.
			if (currentElement.getType() == 2 || currentElement.getType() == 4 || currentElement.getType() == 5){
				posttext.setText(getShowDes(currentElement));
				posttext.setVisibility(View.VISIBLE);
			}
			else{
				posttext.setText("");
				posttext.setVisibility(View.GONE);
			}
			// Live items replace the view-count icon with a progress bar filled from getProgress.
			// Their title becomes the first schedule entry's name, or "无节目信息" when there is no
			// schedule.
			if (currentElement.getType() == 1){
				icon.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(getProgress(currentElement));
				name.setText(currentElement.getName());
				if (currentElement.getPfInfoList() != null && currentElement.getPfInfoList().size()>0)
					title.setText(currentElement.getPfInfoList().get(0).getName());
				else
					title.setText("无节目信息");
			}
			// Type 21 shows the subject flag and hides the caption, whatever the branches above
			// set.
			if (currentElement.getType()==21){//专题
				subject.setVisibility(View.VISIBLE);
				posttext.setVisibility(View.GONE);
			}
			else{
				subject.setVisibility(View.GONE);
			}

			source.setVisibility(View.GONE);
			// A caption that is visible but empty is hidden, so it takes no space; this covers an
			// unmatched label in getShowDes.
			if(posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())){
				posttext.setVisibility(View.GONE);
			}
			// onClick reads the item back from this tag.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// listener and mCurrentType are read at click time, so values set after the row was
			// bound still apply.
			RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo)v.getTag();
			if (listener != null){
				listener.onItemClickListener(mCurrentType, recommendInfo);
			}

		}
	}
}
