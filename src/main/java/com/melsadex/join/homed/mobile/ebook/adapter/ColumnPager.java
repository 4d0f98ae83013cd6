package com.melsadex.join.homed.mobile.ebook.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.ebook.PagerAdapterText;

import java.util.List;

/**
 * One page per item; an item's getTitle() is its page title. Subclasses make each page's view in
 * createView, add it to the container and return it.
 */
public abstract class ColumnPager<T extends PagerAdapterText> extends PagerAdapter {
	private List<T> items;

	public ColumnPager(List<T> items) {
		this.items = items;
	}

	public abstract Object createView(ViewGroup container, int position);

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getTitle();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createView(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
