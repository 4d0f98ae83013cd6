/*
 * Shows recommendation items as a grid of vertical posters, three to a row, inside a shared
 * MergeAdapter. createView builds a PosterAdapter over the item list and appends it to the
 * MergeAdapter, and setData later swaps the items and refreshes it. For each cell,
 * getBucketElement fills the poster, badges and a caption. getShowDes picks that caption from the
 * current category (mCurrentType) and the item's type. Clicks hand the item and mCurrentType to
 * the RecommendViewListener, so mCurrentType and listener should be set before rows are bound.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

public class VerticalPosterModule {
	static private String TAG = VerticalPosterModule.class.getSimpleName();

	private Context mContext;

	/**
	 * Only seeds the adapter in createView; later lists arrive through setData straight to the
	 * adapter.
	 */
	private List<RecommendData.RecommendInfo> recommendInfoLists;

	private ViewGroup root;

	private PosterAdapter mAdapter;

	/**
	 * Category that decides which caption getShowDes builds and that is passed back on every
	 * click.
	 */
	private TypeListObject.TypeChildren mCurrentType;

	private RecommendViewListener listener;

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

	public VerticalPosterModule(Context context, ViewGroup root,
			List<RecommendData.RecommendInfo> recommendInfoLists) {
		mContext = context;
		this.recommendInfoLists = recommendInfoLists;
		this.root = root;
	}

	/**
	 * Must run before setData, which does nothing while mAdapter is null; mContext must be an
	 * Activity because of the cast below.
	 */
	public void createView(MergeAdapter mergeAdapter) {
		// A null list becomes an empty one so the adapter always starts with a list.
		if (recommendInfoLists == null) {
			recommendInfoLists = new ArrayList<RecommendData.RecommendInfo>();
		}
		mAdapter = new PosterAdapter((Activity) mContext, recommendInfoLists);
		mergeAdapter.addAdapter(mAdapter);
	}

	/**
	 * mCurrentType must already be set because its name is read for the log line.
	 */
	public void setData(List<RecommendData.RecommendInfo> recommendInfoLists) {
		if (mAdapter != null) {
			Log.d("luowl",
					"VerticalPosterModule-setData-recommendInfoLists.size()"
							+ recommendInfoLists.size());
			Log.d("luowl",
					"VerticalPosterModule-setData" + mCurrentType.getName());
			mAdapter.setItems(recommendInfoLists);
			// A failure to refresh is only logged, so the grid may keep showing the old items.
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.d("luowl", "-------------" + e.getMessage());
			}
		}

	}

	/**
	 * Chooses the caption by category, checked in a fixed order; a topic item (type 21) or an
	 * unmatched category gets an empty string, which getBucketElement then hides.
	 */
	public String getShowDes(RecommendData.RecommendInfo currentElement) {
		if (currentElement.getType() == 21) {
			return "";
		}
		if (CommonHelper.equalId(mCurrentType, Config.LABEL_VOD)) {
			// Score is stored in tenths: a score of 85 gives "8.5".
			return currentElement.getScore() / 10f + "";
		} else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SERIES)) {
			// When the current episode equals the total (e.g. "40" and 40) the series is complete
			// and uses total_series; otherwise update_to_latest, both formatted with the shown
			// episode index.
			if (currentElement.getCurrent_idx().equals(
					currentElement.getSeries_total() + ""))
				return String.format(mContext.getResources().getString(
						R.string.total_series), currentElement
						.getShowCurrent_idx());
			else
				return String.format(mContext.getResources().getString(
						R.string.update_to_latest), currentElement
						.getShowCurrent_idx());
		} else if (CommonHelper.equalId(mCurrentType, Config.LABEL_JIAOYU)
				|| CommonHelper.equalId(mCurrentType, Config.LABEL_ZONGYI)) {
			// Short indexes (under 8 characters) read as an episode number; longer ones are passed
			// to formatEvent_idx and suffixed with "期".
			if (currentElement.getShowCurrent_idx().length() < 8) {
				return "更新至第" + (currentElement.getShowCurrent_idx());
			} else
				return CommonHelper.formatEvent_idx(currentElement
						.getCurrent_idx()) + "期";
		} else if (CommonHelper.equalId(mCurrentType, Config.LABEL_MUSIC)) {
			// Durations under one hour (3600 s) use the minutes-seconds form, longer ones the hour
			// form.
			if (currentElement.getDuration() < 3600) {
				return TimeHelper.getTimeFromSecond(currentElement
						.getDuration());
			} else {
				return TimeHelper.getHourFromSecond(currentElement
						.getDuration());
			}
		} else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SPORT)) {
			// Sport captions depend on item type: type 4 as in education and variety,
			// multi-episode type 2 by index, anything else by duration.
			if (currentElement.getType() == 4)
			{
				if (currentElement.getShowCurrent_idx().length() < 8) {
					return "更新至第" + (currentElement.getShowCurrent_idx());
				} else
					return CommonHelper.formatEvent_idx(currentElement
							.getCurrent_idx()) + "期";
			} else if (currentElement.getType() == 2
					&& currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				// Here the test is an exact length of 8, unlike the type 4 branch above, which
				// tests the shown index for fewer than 8.
				if (currentElement.getCurrent_idx().length() == 8) {
					return CommonHelper.formatEvent_idx(currentElement
							.getCurrent_idx()) + "期";
				} else {
					return "更新至第" + (currentElement.getShowCurrent_idx());
				}
			} else {
				if (currentElement.getDuration() < 3600) {
					return TimeHelper.getTimeFromSecond(currentElement
							.getDuration());
				} else {
					return TimeHelper.getHourFromSecond(currentElement
							.getDuration());
				}
			}
		} else if (CommonHelper.equalId(mCurrentType, Config.LABEL_NEWS)) {

			if (currentElement.getCurrent_idx().length() == 8) {

				return CommonHelper.formatEvent_idx(currentElement
						.getCurrent_idx())
						+ "期";
			} else {
				return "更新至第" + (currentElement.getShowCurrent_idx());
			}
		} else {
			return "";
		}

	}

	/**
	 * Lays out three items per list row and forwards cell clicks.
	 */
	class PosterAdapter extends
			BucketListAdapter<RecommendData.RecommendInfo> implements
			View.OnClickListener {
		int colorCount = 0;

		public PosterAdapter(Activity ctx,
				List<RecommendData.RecommendInfo> objects) {
			// The 3 passed to BucketListAdapter matches the three margin cases (i % 3) in getView.
			super(ctx, 3);
			setItems(objects);
		}

		public View getView(int bucketPosition, View convertView,
				ViewGroup parent) {
			ViewGroup bucket = (ViewGroup) convertView;
			boolean createView = false;
			// A recycled row is reused only if it has the right child count and carries the
			// "bucket-layout" tag; otherwise a new LinearLayout is built and its cells are created
			// below.
			if ((bucket == null) || (bucket.getChildCount() != bucketSize.intValue()) || !("bucket-layout".equals(bucket.getTag()))) {
				bucket = (bucketSize.intValue() != 1) ? (ViewGroup) new LinearLayout(ctx) : null;
				if (bucket != null) {
					bucket.setTag("bucket-layout");
				}
				createView = true;
			}

			if (bucketSize.intValue() == 1) {
				return getBucketElement(bucket, bucketPosition,
						elements.get(bucketPosition), bucket);
			}

			for (int i = 0; i < bucketSize.intValue(); ++i) {
				// Zero width with weight 1 gives each cell an equal share of the row, even when
				// the cell is empty.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				FrameLayout bucketElementFrame = null;
				if (createView) {
					bucketElementFrame = new FrameLayout(ctx);
					// Outer cells get 10 dp at the screen edge and 3 dp inside, so neighbouring
					// cells sit 6 dp apart; all cells get 4 dp top and bottom.
					if (i % 3 == 0) {
						layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(4), (int) Config.dp2px(3),
						                        (int) Config.dp2px(4));
					} else if (i % 3 == 1) {
						layoutParams.setMargins((int) Config.dp2px(3), (int) Config.dp2px(4), (int) Config.dp2px(3),
						                        (int) Config.dp2px(4));
					} else if (i % 3 == 2) {
						layoutParams.setMargins((int) Config.dp2px(3), (int) Config.dp2px(4),	(int) Config.dp2px(10), (int) Config.dp2px(4));
					}
					bucketElementFrame.setLayoutParams(layoutParams);
				} else {
					bucketElementFrame = ((FrameLayout) bucket.getChildAt(i));
				}
				// Flat item index: row 2, column 1 with three per row is 3 * 2 + 1 = 7.
				int position = bucketSize.intValue() * bucketPosition + i;
				if (position < elements.size()) {
					// The old child is handed in to be reused, then detached so it can be added
					// again as the cell's only child.
					View cv = bucketElementFrame.getChildAt(0);
					View current = getBucketElement(cv, position,
							elements.get(position), bucketElementFrame);
					if (cv != null) {
						bucketElementFrame.removeAllViews();
					}
					bucketElementFrame.addView(current);
				} else {
					// Cells past the end of the list are emptied, e.g. with 7 items row 2 shows
					// only index 6.
					bucketElementFrame.removeAllViews();
				}
				if (createView) {
					bucket.addView(bucketElementFrame);
				}

			}
			return bucket;
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize,
				RecommendData.RecommendInfo currentElement, ViewGroup parent) {
			// The second parameter receives the item position, not a size.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.grid_item_recommend_vertical, parent, false);
			}
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			TextView source = (TextView) convertView.findViewById(R.id.program_source);
			TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);
			ImageView playbackCorner = (ImageView) convertView
					.findViewById(R.id.playback_corner);
			// Unpurchased items show the VIP label and never the playback corner.
			if (currentElement.getIs_purchased() == 0) {
				vip_text.setVisibility(View.VISIBLE);
				playbackCorner.setVisibility(View.GONE);
			} else {
				vip_text.setVisibility(View.GONE);
				if (currentElement.isAddLookbackCorner() || currentElement.getType() == 4) {
					playbackCorner.setVisibility(View.VISIBLE);
				} else {
					playbackCorner.setVisibility(View.GONE);
				}
			}
			// A missing poster URL clears the image so a recycled cell does not keep the previous
			// poster.
			if (currentElement.getPoster_list().getPostUrlBySize(
					Config.VERTICAL_POSTER_SIZE) != null) {
				ImageLoader.loadImage(
						mContext,
						currentElement.getPoster_list().getPostUrlBySize(
								Config.VERTICAL_POSTER_SIZE), imageView);
			} else {
				imageView.setImageDrawable(null);
			}
			TextView posttext = (TextView) convertView
					.findViewById(R.id.textview_poster);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			ImageView subject = (ImageView) convertView
					.findViewById(R.id.subject_flag);

			icon.setVisibility(View.VISIBLE);
			// The icon is tinted with the current theme colour on every bind.
			icon.setColorFilter(mContext.getResources().getColor(
					Config.currentThemeColorId));
			title.setText(currentElement.getShowTimes() + "次");

			name.setText(currentElement.getName());

			// Only types 4, 2 and 5 get a caption line; a type 21 topic then hides it and shows
			// the subject flag instead.
			if (currentElement.getType() == 4 || currentElement.getType() == 2
					|| currentElement.getType() == 5) {
				posttext.setText(getShowDes(currentElement));

				posttext.setVisibility(View.VISIBLE);

			} else {
				posttext.setVisibility(View.GONE);
			}
			if (currentElement.getType() == 21) // topic
			{
				posttext.setVisibility(View.GONE);
				subject.setVisibility(View.VISIBLE);
			} else {
				subject.setVisibility(View.GONE);
			}
			source.setVisibility(View.GONE);
			// An empty caption is hidden rather than shown as a blank line.
			if (posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())) {
				posttext.setVisibility(View.GONE);
			}
			// The item is stored as the tag so onClick can read it back.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}

		public void onClick(View v) {
			RecommendData.RecommendInfo recommendInfo = (RecommendData.RecommendInfo) v.getTag();
			if (listener != null) {
				listener.onItemClickListener(mCurrentType, recommendInfo);
			}
		}
	}

	/**
	 * Styles a score such as "8.5": text before the first '.' gets text_style_1, the '.' and the
	 * rest get text_style_2; text with no '.' is left as it is.
	 */
	private void formatScoreString(TextView tv) {
		String text = tv.getText().toString();
		int i = text.indexOf('.');
		if (i == -1)
			return;

		SpannableString styledText = new SpannableString(text);

		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.text_style_2), i, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Percent of the first program's time slot that has passed, computed from its start and end
	 * times; 0 when the list is null or empty.
	 */
	private int getProgress(RecommendData.RecommendInfo item) {
		if (item.getPfInfoList() == null
				|| item.getPfInfoList().size() == 0) {
			return 0;
		} else {
			long totalTime = Long.parseLong(item.getPfInfoList().get(0)
					.getEnd_time())
					- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			// Start 1000, end 4600, now 2800 gives 100 * 1800 / 3600 = 50; the result is not
			// clamped, so it is negative before the start and above 100 after the end.
			return (int) (100L * (TimeHelper.getUTCtime() - Long.parseLong(item
					.getPfInfoList().get(0).getStart_time())) / totalTime);
		}
	}
}
