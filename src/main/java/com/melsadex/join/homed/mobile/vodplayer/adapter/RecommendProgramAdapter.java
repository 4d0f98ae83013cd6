/*
 * Binds RecommendInfo items to program rows that show a poster, name, score, source icon,
 * description, play count and badges. Like the music adapter, it inflates a row only when none is
 * recycled and keeps child views in a MyView holder stored as the row's tag. Badge rules depend on
 * the item's type and purchase state. An application-wide version check can hide the score, source
 * and play-count views. Row clicks are passed with their position to an optional listener.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.widget.ArrayAdapter;

import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class RecommendProgramAdapter extends ArrayAdapter<RecommendInfo> {
	OnItemClickListener onItemClickListener;

	public RecommendProgramAdapter(Context context, List<RecommendInfo> objects) {
		super(context, 0, objects);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent, false);

			myView = new MyView();
			myView.poster = (ImageView) convertView.findViewById(R.id.poster);
			myView.name = (TextView) convertView.findViewById(R.id.name);
			myView.score = (TextView) convertView.findViewById(R.id.score);
			myView.desc = (TextView) convertView.findViewById(R.id.desc);
			myView.source = (TextView) convertView.findViewById(R.id.program_source);
			myView.play_times = (TextView) convertView.findViewById(R.id.play_times);
			myView.play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
			myView.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
			myView.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
			myView.vip_text = convertView.findViewById(R.id.vip_text);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		RecommendInfo data = getItem(position);

		myView.name.setText(data.getName());

		// The score is first rounded to one decimal place, and the next line divides it by 10 for
		// display. Example: 85 becomes 850, then 85.0, and is shown as 8.5 followed by the score
		// unit.
		float score = (float) Math.round(data.getScore() * 10) / 10;
		myView.score.setText((score / 10) + "分");

		// IconUtils fills the source view from the item's source value.
		IconUtils.getInstance().applyIcon(myView.source, data.getSource());
		// The description is set only when it is non-empty. Otherwise the text view is cleared.
		if (!TextUtils.isEmpty(data.getDesc())) {

			myView.desc.setText(data.getDesc());
		} else {
			myView.desc.setText("");
		}

		// The play count is shown with a count-unit character appended.
		myView.play_times.setText(data.getShowTimes() + "次");

		if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
			ImageLoader.loadImage(data.getPoster_list().getPostUrl(), myView.poster);
		} else {
			// Clearing the drawable keeps a recycled row from showing the previous item's poster.
			myView.poster.setImageDrawable(null);
		}
		//专题
		if(data.getType()==21){
			myView.subject.setVisibility(View.VISIBLE);
		}else{
			myView.subject.setVisibility(View.GONE);
		}
		// An is_purchased value of 0 shows the VIP label and hides the corner. Any other value
		// shows the corner only for type 4 or when isAddLookbackCorner is true.
		if(data.getIs_purchased()==0){
			myView.vip_text.setVisibility(View.VISIBLE);
			myView.playbackCorner.setVisibility(View.GONE);
		}else{
			myView.vip_text.setVisibility(View.GONE);
			//如果打开回看那么所有都把回看角标显示
			if(data.getType()!=4&&!data.isAddLookbackCorner()){
				myView.playbackCorner.setVisibility(View.GONE);
			}else{
				myView.playbackCorner.setVisibility(View.VISIBLE);
			}
		}
		// Nothing in this method sets these four views visible again, so when the check is false
		// they keep their visibility from the layout.
		if (MobileApplication.isZhaoTongVersion()) {
			myView.score.setVisibility(View.GONE);
			myView.source.setVisibility(View.GONE);
			myView.play_icon.setVisibility(View.GONE);
			myView.play_times.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind so that it captures the row's current position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(RecommendProgramAdapter.this, v, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class MyView {
		ImageView poster;
		TextView name;
		TextView score;
		TextView source;
		TextView desc;
		TextView play_times;
		ImageView play_icon;
		ImageView subject;
		View vip_text;
		ImageView playbackCorner;
	}
}
