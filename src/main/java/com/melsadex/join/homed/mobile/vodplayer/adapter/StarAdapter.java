/*
 * RecyclerView adapter that lists related people as a round avatar with a name. Child views are
 * looked up in onCreateViewHolder and stored on the holder, using an inflater taken from the
 * constructor's context. Clicking an item passes its subLemmaId to an optional
 * OnStarItemClickListener.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.entity.BaiKeStarListResponse.BaiKeStarItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StarAdapter extends RecyclerView.Adapter<StarAdapter.StarViewHolder>{

	/**
	 * Replaced by the constructor's list, which may be null; getItemCount treats null as empty.
	 */
	List<BaiKeStarItem> mList = new ArrayList<BaiKeStarItem>();
	private LayoutInflater mInflater;
	private OnStarItemClickListener listener;
	
	public StarAdapter(Context context, List<BaiKeStarItem> list){
		mInflater = LayoutInflater.from(context);
		mList = list;
	}
	
	@Override
	public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mInflater.inflate(R.layout.encyclopedia_list_item_relate_star, parent, false);
		StarViewHolder holder = new StarViewHolder(v);
		holder.mImageView = (RoundImageView) v.findViewById(R.id.img_star);
		holder.mName = (TextView) v.findViewById(R.id.tv_star_name);
		return holder;
	}

	@Override
	public void onBindViewHolder(StarViewHolder holder, int position) {
		final BaiKeStarItem item = mList.get(position);
		holder.mName.setText(item.name);
		// With a usable URL, user0 serves as both the placeholder and the error image. Otherwise
		// user0 is loaded directly, so a recycled holder never keeps an earlier avatar.
		if(item.posterList != null && !TextUtils.isEmpty(item.getPosterUrl())){
			ImageLoader.loadImage(holder.mImageView.getContext(), item.getPosterUrl(), R.drawable.user0, R.drawable.user0, holder.mImageView);
		}else{
			ImageLoader.loadImage(R.drawable.user0, holder.mImageView);
		}
		// The listener field is read when the click happens, so a listener set after binding still
		// receives clicks.
		holder.itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClick(item.subLemmaId);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}
	
	public class StarViewHolder extends RecyclerView.ViewHolder{

		RoundImageView mImageView;
		TextView mName;
		
		public StarViewHolder(View itemView) {
			super(itemView);
		}
	}

	public void setOnStarItemClickListener(OnStarItemClickListener _listener) {
		listener = _listener;
	}
	
	/**
	 * Receives the subLemmaId of the clicked person.
	 */
	public static interface OnStarItemClickListener{
		
		public void onClick(String subLemmaId);
	}
}
