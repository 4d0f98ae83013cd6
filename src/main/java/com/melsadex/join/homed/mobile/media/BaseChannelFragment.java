package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

/**
 * Base of the channel list pages that sit in a pager: the view comes from initView, and initData
 * runs only once the page is both made and shown to the user, once per page unless a subclass
 * clears isDataInitiated or prepareFetchData is given forceUpdate.
 */
public abstract class BaseChannelFragment extends BaseFragment {
	protected boolean isViewInitiated;
	protected boolean isDataInitiated;

	protected abstract View initView(LayoutInflater inflater);

	public abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewInitiated = true;
		prepareFetchData(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		prepareFetchData(false);
	}

	protected void prepareFetchData(boolean forceUpdate) {
		if (getUserVisibleHint() && isViewInitiated && (!isDataInitiated || forceUpdate)) {
			initData();
			isDataInitiated = true;
		}
	}

	/** The "load more" row put under a channel list. */
	protected View getFootView(ListView listView) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listView, false);
	}
}
