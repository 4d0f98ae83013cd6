package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.BaseActivity;

/**
 * Base of the screens built from one layout. onCreate sets the status bar, the layout of
 * getLayout() and reads the intent in getIntentData(); initView and initEvent run in
 * onPostCreate, after a subclass's own onCreate has finished. The @BindView fields are bound each
 * time a layout is set.
 */
public abstract class AbsBaseActivity extends BaseActivity {
	protected Context mContext;

	protected abstract int getLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTranslucentStatus();
		setContentView(getLayout());
		getIntentData();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initView(savedInstanceState);
		initEvent();
	}

	/** Colours the status bar with the theme colour (Android 5 and later). */
	protected void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(Config.currentThemeColorId));
		}
	}

	protected void getIntentData() {
	}

	protected void initView(Bundle savedInstanceState) {
	}

	protected void initEvent() {
	}
}
