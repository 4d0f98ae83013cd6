/*
 * Lays out episodes as numbered cells and shows each episode's play-show index as text. The cell
 * whose video id equals mProgramId is selected and drawn in the theme color. Other cells are
 * colored by whether their last viewed time is zero. Binding the current episode writes 1 to its
 * last viewed time, so once another episode becomes current it is drawn as viewed.
 * EpisodePagerAdapter builds one of these for each page.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;

import java.util.List;

public class TVShowAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem> {
	OnItemClickListener onItemClickListener;
	String mProgramId = "";
	int width;
	public TVShowAdapter(Activity ctx, String currentProgramId,List<SeriesInfoListItem> items) {
		super(ctx, 5);
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// The display width is read once in the constructor and then used to size every cell.
		width = wm.getDefaultDisplay().getWidth();
		this.mProgramId = currentProgramId;
		setItems(items);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setList(List<SeriesInfoListItem> items) {
		setItems(items);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		// elements is the base class's item list, filled by setItems.
		return elements.get(position);
	}

	protected View getBucketElement(View convertView, final int position, SeriesInfoListItem currentElement, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.series_idx);
		// Each cell is one fifth of the display width; for example, 1080 pixels gives cells of
		// 216.
		textView.setWidth(width/5);
		FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.layout);
		TextView icon = (TextView) convertView.findViewById(R.id.new_icon);
		Icon.applyTypeface(icon);
		convertView.findViewById(R.id.newview);
		textView.setText(currentElement.getPlayShowEvent_idx());
		// The episode is stored as the text view's tag.
		textView.setTag(currentElement);

		textView.setSelected(currentElement.getVideo_id().equals(mProgramId));
		long last_time = currentElement.getLast_viewed_time();
		
		
		if(currentElement.getVideo_id().equals(mProgramId)){
			// This changes the shared item object. EpisodePagerAdapter passes the same references,
			// so the mark survives later binds and page rebuilds.
			currentElement.setLast_viewed_time(1);
			textView.setTextColor(textView.getResources().getColor(Config.currentThemeColorId));
			layout.setSelected(true);
		}else{
			layout.setSelected(false);
			// A last viewed time of 0 gets color_3, and any other value gets color_9.
			if (last_time == 0) {
				textView.setTextColor(textView.getResources().getColor(R.color.color_3));
			} else {
				textView.setTextColor(textView.getResources().getColor(R.color.color_9));
			}
		}
		// A new listener is attached on each bind so that it captures the cell's current position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(TVShowAdapter.this, v, position);
				}
			}
		});
		return convertView;
	}
}
