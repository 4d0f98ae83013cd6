/*
 * Feeds a list of recommended channels into an Android list view, building one popular_item row
 * per entry with poster, channel name, current and next programme, and a progress bar. Each
 * getView call binds a row to the RecommendInfo at that position. setData swaps the backing list
 * and redraws. Row taps go to the optional OnItemClickListener with this adapter and the row
 * position.
 */
package com.melsadex.join.homed.mobile.liveplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.entity.RecommendData.PfInfo;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecommendAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by the constructor and by setData, and may become null; getCount, getItem
	 * and getView all treat null as an empty list.
	 */
	private List<RecommendInfo> programs = new ArrayList<RecommendInfo>();
	private OnItemClickListener clickListener;

	public ChannelRecommendAdapter(List<RecommendInfo> programs) {
		super();
		this.programs = programs;
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setData(List<RecommendInfo> programs) {
		this.programs = programs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (programs != null && programs.size() > 0) {
			return programs.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (programs != null && programs.size() > 0) {
			return programs.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so every text, progress and
		// visibility value below is set on a new view.
		if (programs != null && programs.size() > 0) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.popular_item, parent, false);
			ImageView img = (ImageView) itemView.findViewById(R.id.img);
			TextView program_name = (TextView) itemView.findViewById(R.id.program_name);
			TextView channel_name = (TextView) itemView.findViewById(R.id.channel_name);
			TextView channel_more = (TextView) itemView.findViewById(R.id.channel_more);
			View vip_text = itemView.findViewById(R.id.vip_text);
			ProgressBar progress = (ProgressBar) itemView
					.findViewById(R.id.progress);
			RecommendInfo item = programs.get(position);
			ImageLoader.loadImage(item.getPoster_list().getRealtimePostUrl(), img);
			program_name.setText(item.getName());
			progress.setProgress(getProgress(item));
			// Entry 0 of the programme list is the one getProgress measures against the current
			// time. Entry 1, when present, fills the second line with its formatted start time.
			if (item.getPfInfoList() != null
					&& item.getPfInfoList().size() > 0) {
				channel_name.setText(item.getPfInfoList().get(0).getName());
			} else {
				channel_name.setText("无节目信息");
			}
			if (item.getPfInfoList() != null
					&& item.getPfInfoList().size() > 1) {
				PfInfo item2 = item.getPfInfoList().get(1);
				// start_time is held as a numeric string; Long.parseLong throws
				// NumberFormatException if it is not one.
				channel_more.setText(TimeHelper.getTimeString_e(Long.parseLong(item2.getStart_time())) + "   " + item2.getName());
			} else {
				channel_more.setText("00:00" + "   " + "无节目信息");
			}
			// The vip_text badge is shown only when is_purchased is exactly 0; any other value
			// hides it.
			if (item.getIs_purchased() == 0) {
				vip_text.setVisibility(View.VISIBLE);
			} else {
				vip_text.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(ChannelRecommendAdapter.this,
								v, position);
					}
				}
			});
			return itemView;
		}
		return null;
	}

	/**
	 * Computes the percent of entry 0 that has elapsed as (now - start) * 100 / (end - start),
	 * with now taken from TimeHelper.getUTCtime(). For example, start 1000, end 4600 and now 2800
	 * give 1800 * 100 / 3600 = 50. A zero-length programme yields 0 instead of dividing by zero.
	 * Values are not clamped here: before the start they are negative and after the end they
	 * exceed 100, and ProgressBar.setProgress clamps them to its range.
	 */
	private int getProgress(RecommendInfo item) {
		int progress = 0;
		if (item.getPfInfoList() != null
				&& item.getPfInfoList().size() != 0) {
			long programTs = Long.parseLong(item.getPfInfoList().get(0).getEnd_time())
					- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			long currentTs = TimeHelper.getUTCtime()
					- Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			progress = programTs == 0 ? 0 : (int) (currentTs * 100 / programTs);
		}
		return progress;
	}
}
