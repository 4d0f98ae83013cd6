/*
 * Pager adapter that shows each poster URL as its own page, with each page taking 40% of the pager
 * width so that several pages are visible at once. A click on any page passes the whole URL list
 * to the listener rather than the clicked index.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.List;

public class PosterAdapter extends PagerAdapter {

	List<String> post_urls;
	OnItemClickListener listener;

	public PosterAdapter(List<String> _lists) {
		this.post_urls = _lists;
	}

	@Override
	public int getCount() {
		// The URL list must be non-null, because its size is read directly.
		return post_urls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.grid_item_poster, container, false);
		RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
		// A null or empty URL leaves the page without an image load.
		if (!TextUtils.isEmpty(post_urls.get(position))) {
			SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(post_urls.get(position), imageView);
		}
		// Only the first page has its padding set to zero on all sides; the other pages keep the
		// padding from the layout.
		if (position == 0) {
			view.setPadding((int) Config.dp2px(0), (int) Config.dp2px(0), (int) Config.dp2px(0), (int) Config.dp2px(0));
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener receives every URL, not just the clicked page's, so the
					// position is not available to it.
					listener.onItemClick(v, post_urls);
				}
			}
		});
		container.addView(view);
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {

		public void onItemClick(View view, List<String> post_urls);
	}

	@Override
	public float getPageWidth(int position) {
		// At 0.4 of the pager width, about two and a half pages fit on screen.
		return 0.4f;
	}
}
