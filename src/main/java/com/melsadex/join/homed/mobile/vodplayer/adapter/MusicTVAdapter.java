/*
 * RecyclerView adapter that shows episodes as poster tiles and marks the tile whose video id
 * equals currentProgramId with a cover and a broadcast overlay. Each bind first loads a 246x138
 * poster from the item, then requests the video's details from APIManager and, when the response
 * arrives, swaps in the detail poster. Each holder records the video id it was last bound to in
 * boundVideoId, so a late response for a recycled holder is dropped. Both updateCurrentProgramId
 * and setItems trigger a full rebind.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnRecyclerViewItemClickListener;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicTVAdapter extends Adapter<MusicTVAdapter.MusicViewHolder> {

	/**
	 * Replaced by the constructor and by setItems; it may end up null, which getItemCount treats
	 * as empty.
	 */
	List<SeriesInfoListItem> list = new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
	OnRecyclerViewItemClickListener listener;
	private String currentProgramId;
	public MusicTVAdapter(String currentProgramId,List<SeriesInfoListItem> list){
		this.currentProgramId = currentProgramId;
		this.list = list;
	}
	
	public void updateCurrentProgramId(String currentProgramId){
		this.currentProgramId = currentProgramId;
		// A full refresh is needed because both the previously highlighted tile and the newly
		// highlighted tile must be rebound.
		notifyDataSetChanged();
	}
	
	public void setItems(List<SeriesInfoListItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return list == null? 0 : list.size();
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.listener = listener;
	}

	public SeriesInfoListItem getItem(int position) {
		// Throws for a position outside the list, and also throws when the list is null.
		return list.get(position);
	}

	@Override
	public void onBindViewHolder(final MusicViewHolder viewHolder, final int position) {
		SeriesInfoListItem item = list.get(position);
		if(item.getVideo_poster_list() != null){
			// When the item has no poster list, no image is requested at bind time and only the
			// detail response can set one.
			String src = item.getVideo_poster_list().getFitPostUrl("246x138");
			ImageLoader.loadImage(viewHolder.img.getContext(), src, viewHolder.img);
		}
		// equals is called on the item's video id, so that id must be non-null; a null
		// currentProgramId simply highlights nothing.
		if(item.getVideo_id().equals(currentProgramId)){
			viewHolder.cover.setVisibility(View.VISIBLE);
			viewHolder.broadcast.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cover.setVisibility(View.GONE);
			viewHolder.broadcast.setVisibility(View.GONE);
		}
		viewHolder.clickView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(MusicTVAdapter.this, v, position);
				}
			}
		});
		final String videoId = item.getVideo_id();
		// Set before the request goes out so that the callback compares against the latest
		// binding. Example: a holder is bound to A and then rebound to B; A's response then sees
		// "A" against "B" and is ignored.
		viewHolder.boundVideoId = videoId;
		APIManager.getInstance().getVideoInfo(item.getVideo_id(), new StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				// A response for an episode the holder no longer shows is ignored.
				if (!videoId.equals(viewHolder.boundVideoId)) {
					return;
				}
				// Null content, a null parse result or a missing poster list all leave the
				// bind-time image in place.
				if(content != null){
					Gson gson = new Gson();
					VideoDetail videoDetail = gson.fromJson(content, VideoDetail.class);
					if (videoDetail == null || videoDetail.getPoster_list() == null) {
						return;
					}
					String url = videoDetail.getPoster_list().getPostUrl();
					// An empty detail URL also keeps the image loaded at bind time.
					if (!TextUtils.isEmpty(url)) {
						ImageLoader.loadImage(viewHolder.img.getContext(), url, viewHolder.img);
					}
				}
			}
		});
	}
	
	

	@Override
	public MusicViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		MusicViewHolder holder = new MusicViewHolder(LayoutInflater.from(arg0.getContext()).inflate(R.layout.list_item_muvic_tv, arg0, false));
		return holder;
	}

	/**
	 * Holds one tile's views; the whole item view serves as the click target.
	 */
	public class MusicViewHolder extends RecyclerView.ViewHolder {

		public ImageView img;
		public View broadcast;
		public View cover;
		public View clickView;
		String boundVideoId;

		public MusicViewHolder(View arg0) {
			super(arg0);
			img = (ImageView) arg0.findViewById(R.id.img);
			broadcast = arg0.findViewById(R.id.layout_broadcast);
			cover = arg0.findViewById(R.id.cover);
			// The broadcast icon gets the icon typeface once, when the holder is created.
			Icon.applyTypeface((TextView) broadcast.findViewById(R.id.icon_broadcast));
			clickView = arg0;
		}
	}
}
