/*
 * Shows a list of program items as a grid of vertical posters. createView inflates the grid layout
 * and attaches a PosterAdapter to it, and setData later swaps the adapter's list. For each cell,
 * the adapter loads the poster and picks which badges and caption to show from the item's purchase
 * flag and type code. The caption text comes from getShowDes, which formats it by the content type
 * held in mCurrentType. A tap sends the tapped item and mCurrentType to the listener.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgramVerticalPosterModule
{
	private static String TAG = ProgramVerticalPosterModule.class.getSimpleName();

	private Context mContext;
	private ViewGroup root;
	private GridView gridView;
	private List<ProgramListItem> items;
	private int columnNumber;

	private ProgramViewListener listener;

    private PosterAdapter mAdapter;

	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
	}

	public TypeChildren getmCurrentType() {
		return mCurrentType;
	}

	public void setmCurrentType(TypeChildren mCurrentType) {
		this.mCurrentType = mCurrentType;
	}

	private TypeChildren mCurrentType;
			
	/**
	 * items may be null here; createView replaces a null list with an empty one so the adapter can
	 * always call size().
	 */
	public ProgramVerticalPosterModule(Context context, ViewGroup root,
			List<ProgramListItem> items)
	{
		this.mContext = context;
		this.items = items;
		this.root = root;
	}

	/**
	 * Must run before setData, since setData does nothing until mAdapter exists. The layout is
	 * inflated with attachToRoot false, so the caller adds the returned view to its own container.
	 */
	public View createView()
	{
		View gView = LayoutInflater.from(mContext).inflate(
				R.layout.grid_recommend_vertical, root, false);
		gridView = (GridView) gView.findViewById(R.id.gridview);

		if (items == null)
			items = new ArrayList<ProgramListItem>();

		mAdapter = new PosterAdapter(items);
		gridView.setAdapter(mAdapter);

		return gView;
	}

	/**
	 * The adapter keeps the given list itself and reads it on every redraw, so the list must be
	 * non-null and should not change while the grid shows it.
	 */
	public void setData(List<ProgramListItem> items) {
        if (mAdapter != null) {
            mAdapter.setItems(items);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One adapter instance also acts as the click handler for every cell; the tapped item travels
	 * on the cell's tag.
	 */
	class PosterAdapter extends BaseAdapter implements OnClickListener {
		List<ProgramListItem> objects = new ArrayList<ProgramListItem>();

		public PosterAdapter(List<ProgramListItem> objects) {
			this.objects = objects;
		}
		public void setItems(List<ProgramListItem> list) {
			objects = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled through convertView, so every badge and text below is set on
			// every path; otherwise a reused cell would keep the previous item's state.
			ProgramListItem currentElement = objects.get(position);
			View layout;
			if (convertView == null) {
				layout = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend_vertical, parent, false);
			} else {
				layout = convertView;
			}

			RatioImageView imageView = (RatioImageView) layout.findViewById(R.id.img);
			TextView source = (TextView)layout.findViewById(R.id.program_source);
			TextView vip_text = (TextView)layout.findViewById(R.id.vip_text);
			ImageView subject = (ImageView) layout.findViewById(R.id.subject_flag);
			ImageView playbackCorner = (ImageView) layout.findViewById(R.id.playback_corner);

			// An is_purchased value of 0 shows the VIP text and always hides the playback corner.
			// Otherwise the corner shows when the item asks for it or has type code 4.
			if(currentElement.getIs_purchased() == 0){
				vip_text.setVisibility(View.VISIBLE);
				playbackCorner.setVisibility(View.GONE);
			}else{
				vip_text.setVisibility(View.GONE);

				if(currentElement.isAddLookbackCorner() || currentElement.getType() == 4){
					playbackCorner.setVisibility(View.VISIBLE);
				}else {
					playbackCorner.setVisibility(View.GONE);
				}
			}

			// Clearing first keeps a recycled cell from showing the previous poster while the new
			// one loads or when the item has no poster of this size.
			imageView.setImageDrawable(null);
            if(currentElement.getPoster_list() != null
					&& currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE) != null) {
				ImageLoader.loadImage(mContext,currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE),imageView);
            }

			TextView posttext = (TextView)layout.findViewById(R.id.textview_poster);
			TextView name = (TextView) layout.findViewById(R.id.name);
			TextView title = (TextView)layout.findViewById(R.id.title);
			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			icon.setColorFilter(mContext.getResources().getColor(Config.currentThemeColorId));
			name.setText(currentElement.getName());
			// The show count is displayed with a fixed suffix appended.
			title.setText(currentElement.getShowTimes() + "次");

			title.setVisibility(View.VISIBLE);
			// Only type codes 2, 4 and 5 get a caption over the poster.
			if(currentElement.getType() == 2 || currentElement.getType() == 4 ||
					currentElement.getType() == 5){
				posttext.setText(getShowDes(currentElement));
				posttext.setVisibility(View.VISIBLE);
			}else{
				posttext.setVisibility(View.GONE);
			}
			
			// Type 21 runs after the caption check, so it always hides the caption and shows the
			// subject flag instead.
			if(currentElement.getType() == 21){
				posttext.setVisibility(View.GONE);
				subject.setVisibility(View.VISIBLE);
			}else{
				subject.setVisibility(View.GONE);
			}

			source.setVisibility(View.GONE);

			// Hides a caption that would be empty. For example, a type 2 item under a content type
			// that getShowDes does not handle gets "" and so shows no caption.
			if (posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())) {
				posttext.setVisibility(View.GONE);
			}
			layout.setTag(currentElement);
			layout.setOnClickListener(this);
			
			return layout;
		}

		@Override
		public void onClick(View v) {
			// Reads the item that getView stored on the tag; if no listener is set, the tap is
			// ignored.
			ProgramListObject.ProgramListItem data = (ProgramListObject.ProgramListItem)v.getTag();
			if(listener != null)
				listener.onItemClickListener(mCurrentType, data);
		}

	}

	/**
	 * Picks the caption from mCurrentType, not from the item's own type. The only exception is
	 * type 21, which always gets an empty string.
	 */
	public String getShowDes(ProgramListItem currentElement) {
		if(currentElement.getType() == 21){
			return "";
		}

		if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_VOD)) {
			// The score is divided by ten as a float, so a score of 85 becomes "8.5".
			return currentElement.getScore() / 10.0f + "";
		} else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_SERIES)) {
			// Compares the episode string with the total as text. For example, "20" against 20
			// counts as finished and uses the total-series format; "18" uses the updated-to
			// format.
			if (currentElement.getCurrent_idx().equals(currentElement.getSeries_total() + "")
					) {
				return String.format(mContext.getResources().getString(
						R.string.total_series), currentElement.getShowCurrent_idx());
			} else {
				return String.format(mContext.getResources().getString(
						R.string.update_to_latest), currentElement.getShowCurrent_idx());
			}
		} else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_JIAOYU) || CommonHelper.equalContentType(mCurrentType, Config.LABEL_ZONGYI)) {
			// Short episode labels get a fixed prefix. Labels of 8 or more characters are instead
			// rebuilt from the raw current_idx by formatEvent_idx, with a fixed suffix added.
			if(currentElement.getShowCurrent_idx().length() < 8){
				return "更新至第" + currentElement.getShowCurrent_idx();
			}else {
				return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx())+"期";
			}

		} else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_MUSIC)) {
			// Durations are in seconds. For example, 3599 is formatted without hours, while 3600
			// and above go to the hour format.
			if (currentElement.getDuration() < 60 * 60)
				return TimeHelper.getTimeFromSecond(currentElement.getDuration());
			else
				return TimeHelper.getHourFromSecond(currentElement.getDuration());
		} else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_SPORT)) {
			// Type 4 always shows the episode. Type 2 shows it only when the series has more than
			// one episode and a current index is set. Any other item falls back to its duration.
			if (currentElement.getType() == 4) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			} else if (currentElement.getType() == 2
					&& currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				return "更新至第" + currentElement.getShowCurrent_idx();
			} else {
				if (currentElement.getDuration() < 60 * 60)
					return TimeHelper.getTimeFromSecond(currentElement.getDuration());
				else
					return TimeHelper.getHourFromSecond(currentElement.getDuration());
			}

		}

		// Content types not matched above get no caption.
		return "";

	}

	private void formatScoreString(TextView tv) {
		String text = tv.getText().toString();
		int i = text.indexOf('.');
		if (i == -1)
			return;

		SpannableString styledText = new SpannableString(text);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0,
				i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2),
				i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(styledText, BufferType.SPANNABLE);
	}
	private int getProgress(RecommendInfo item){
		if(item.getPfInfoList() == null || item.getPfInfoList().size() == 0)
			return 0;

		long pmLentht = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) -
				Long.parseLong(item.getPfInfoList().get(0).getStart_time());
		return (int)(100*(TimeHelper.getUTCtime()
				- Long.parseLong(item.getPfInfoList().get(0).getStart_time()))
				/pmLentht);
	}
}
