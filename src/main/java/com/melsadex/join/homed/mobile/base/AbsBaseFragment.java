package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsadex.join.homed.mobile.BaseFragment;

/**
 * Base of the fragments built from one layout: inflates getLayout() into rootView, binds the
 * @BindView fields, then runs initData (arguments, preferences, rows), initViews and initEvent.
 */
public abstract class AbsBaseFragment extends BaseFragment {
	protected View rootView;
	protected Context mContext;

	protected abstract int getLayout();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(getLayout(), container, false);
		ButterKnife.bind(this, rootView);
		initData();
		initViews(savedInstanceState);
		initEvent();
		return rootView;
	}

	protected void initViews(Bundle savedInstanceState) {
	}

	protected void initEvent() {
	}

	protected void initData() {
	}
}
