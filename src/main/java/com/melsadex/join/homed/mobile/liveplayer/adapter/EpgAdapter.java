/*
 * Renders up to five EPG events of one channel as event_item2 rows, each with a start time, an
 * event name and a status icon. The status string chooses the icon. The colours depend on two
 * pieces of state, set by the constructor or updateState: whether playback is in look-back mode,
 * and which event id is being replayed. updateState and setData both trigger a full redraw. Row
 * taps go to the optional OnItemClickListener with the row position.
 */
package com.melsadex.join.homed.mobile.liveplayer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;

import java.util.List;

public class EpgAdapter extends BaseAdapter {

	private List<EventListItem> programs;
	/**
	 * Together with currentEventId, decides which row gets the theme colour; changed only by the
	 * constructor or updateState.
	 */
	private boolean isLookBack = false;
	private String currentEventId = "";
	OnItemClickListener onItemClickListener;

	public EpgAdapter(List<EventListItem> programs, String currentEventId,
			boolean isLookBack) {
		super();
		this.programs = programs;
		this.isLookBack = isLookBack;
		this.currentEventId = currentEventId;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void updateState(String currentEventId, boolean isLookBack) {
		this.isLookBack = isLookBack;
		this.currentEventId = currentEventId;
		notifyDataSetChanged();

	}

	public void setData(List<EventListItem> programs) {
		this.programs = programs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the rows at five: a list of 8 events shows indexes 0 to 4 only, and a null or empty
		// list shows none.
		if (programs != null && programs.size() > 0) {
			if (programs.size() > 5) {
				return 5;
			}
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
		// convertView is not recycled, so each row starts from the layout defaults. A row whose
		// status is none of "0", "1" or "-1" keeps the default icon visibility and text colours.
		if (programs != null && programs.size() > 0) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.event_item2, parent, false);
			TextView event_tim = (TextView) itemView
					.findViewById(R.id.event_time);
			TextView event_nam = (TextView) itemView
					.findViewById(R.id.event_name);
			ImageView event_label = (ImageView) itemView
					.findViewById(R.id.event_label);
			EventListItem item = programs.get(position);
			event_tim.setText(TimeHelper.getTimeString_e(item.getStart_time()));
			event_nam.setText(item.getEvent_name());
			if ("0".equals(item.getStatus())) {
				// "0":表示正在播放
				event_label.setVisibility(View.VISIBLE);
				event_label.setImageResource(R.drawable.ic_epg_playing);
				// The live event is highlighted only outside look-back mode. While looking back,
				// the live row is drawn in plain colours so the highlight can move to the replayed
				// event in the "-1" branch.
				if (!isLookBack) {
					event_label.setColorFilter(parent.getContext()
							.getResources()
							.getColor(Config.currentThemeColorId));
					event_tim
							.setTextColor(parent.getContext().getResources()
									.getColor(Config.currentThemeColorId));
					event_nam
							.setTextColor(parent.getContext().getResources()
									.getColor(Config.currentThemeColorId));
				} else {
					event_label.setColorFilter(parent.getContext()
							.getResources().getColor(R.color.color_9));
					event_tim.setTextColor(parent.getContext().getResources()
							.getColor(R.color.black));
					event_nam.setTextColor(parent.getContext().getResources()
							.getColor(R.color.black));
				}
			} else if ("1".equals(item.getStatus())) {
				// "1":表示未播放，可预约
				event_label.setVisibility(View.VISIBLE);
				event_label.setImageResource(R.drawable.ic_epg_order);
				// An is_order below 0 greys the order icon; 0 or above tints it with the theme
				// colour.
				if (item.getIs_order() < 0) {
					event_label.setColorFilter(parent.getContext().getResources().getColor(R.color.color_9));
				} else {
					event_label.setColorFilter(parent.getContext().getResources().getColor(Config.currentThemeColorId));
				}
				event_tim.setTextColor(parent.getContext().getResources()
						.getColor(R.color.black));
				event_nam.setTextColor(parent.getContext().getResources()
						.getColor(R.color.black));

			} else if ("-1".equals(item.getStatus())) {
				event_label.setVisibility(View.VISIBLE);
				// "-1":表示回看
				event_label.setImageResource(R.drawable.ic_epg_lookback);
				// A look-back row is highlighted only when its event_id equals currentEventId. A
				// null or empty currentEventId leaves every look-back row plain.
				if (TextUtils.isEmpty(currentEventId)
						|| !currentEventId.equals(item.getEvent_id())) {
					event_tim.setTextColor(parent.getContext().getResources()
							.getColor(R.color.black));
					event_nam.setTextColor(parent.getContext().getResources()
							.getColor(R.color.black));
					event_label.setColorFilter(parent.getContext()
							.getResources().getColor(R.color.color_9));
				} else {

					event_tim
							.setTextColor(parent.getContext().getResources()
									.getColor(Config.currentThemeColorId));
					event_nam
							.setTextColor(parent.getContext().getResources()
									.getColor(Config.currentThemeColorId));
					event_label
							.setColorFilter(parent.getContext().getResources()
									.getColor(Config.currentThemeColorId));
				}
			}

			// The captured position is both the row index and the programs index, because getCount
			// only trims rows from the end of the list.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(EpgAdapter.this, v,
								position);
					}
				}
			});
			return itemView;
		}
		return null;
	}
}
