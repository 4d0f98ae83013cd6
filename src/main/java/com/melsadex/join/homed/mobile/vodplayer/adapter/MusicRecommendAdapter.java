/*
 * Binds RecommendInfo items to music program rows in a list. getView inflates a row only when no
 * recycled view is offered; otherwise it reads a MusicHolder from the view's tag, then fills the
 * name, play count, singer and poster. It also sets the topic, VIP and playback-corner badges from
 * the item's type and purchase state. Row clicks are passed with their position to an optional
 * listener.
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
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.List;

public class MusicRecommendAdapter extends ArrayAdapter<RecommendInfo> {

	OnItemClickListener onItemClickListener;

	public MusicRecommendAdapter(Context context, List<RecommendInfo> objects) {
		super(context, 0, objects);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicHolder musicHolder;
		// View lookups and the icon typeface are applied only when a row is inflated; recycled
		// rows reuse the holder stored as the tag.
		if (convertView == null) {
			musicHolder = new MusicHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_music_program,parent, false);
			musicHolder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
			musicHolder.vip_text = convertView.findViewById(R.id.vip_text);
			musicHolder.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
			musicHolder.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
			musicHolder.icon_music = (TextView) convertView.findViewById(R.id.icon_music);
			musicHolder.play_times = (TextView) convertView.findViewById(R.id.play_times);
			musicHolder.name = (TextView) convertView.findViewById(R.id.name);
			musicHolder.player = (TextView) convertView.findViewById(R.id.player);
			Icon.applyTypeface(musicHolder.icon_music);
			convertView.setTag(musicHolder);
		} else {
			musicHolder = (MusicHolder) convertView.getTag();
		}

		RecommendInfo data = getItem(position);

		musicHolder.name.setText(data.getName());

		// Concatenation turns the count into text, since passing a bare int to setText would be
		// read as a string resource id.
		musicHolder.play_times.setText("" + data.getShowTimes());
		
		if(TextUtils.isEmpty(data.singer_name)){
			// An empty or null singer name shows a fixed placeholder label instead.
			musicHolder.player.setText("歌手:无");
		}else{
			musicHolder.player.setText(data.singer_name);
		}
		if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
			ImageLoader.loadImage(data.getPoster_list().getPostUrl(), musicHolder.poster);
		} else {
			// Clearing the drawable keeps a recycled row from showing the previous item's poster.
			musicHolder.poster.setImageDrawable(null);
		}
		//专题
		if(data.getType()==21){
			// Each badge is set both ways on every bind because recycled rows keep whatever
			// visibility they had before.
			musicHolder.subject.setVisibility(View.VISIBLE);
		}else{
			musicHolder.subject.setVisibility(View.GONE);
		}
		// An is_purchased value of 0 shows the VIP label and always hides the playback corner. Any
		// other value hides the label and shows the corner only when the type is 4 or
		// isAddLookbackCorner is true.
		if(data.getIs_purchased()==0){
			musicHolder.vip_text.setVisibility(View.VISIBLE);
			musicHolder.playbackCorner.setVisibility(View.GONE);
		}else{
			musicHolder.vip_text.setVisibility(View.GONE);
			//如果打开回看那么所有都把回看角标显示
			if(data.getType()!=4&&!data.isAddLookbackCorner()){
				musicHolder.playbackCorner.setVisibility(View.GONE);
			}else{
				musicHolder.playbackCorner.setVisibility(View.VISIBLE);
			}
		}
		// A fresh listener is attached on every bind so that it captures this row's current
		// position rather than the one from its earlier use.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(MusicRecommendAdapter.this, v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class MusicHolder {
		RatioImageView poster;
		TextView icon_music;
		TextView play_times;
		TextView name;
		TextView player;
		ImageView subject;
		View vip_text;
		ImageView playbackCorner;
	}
}
