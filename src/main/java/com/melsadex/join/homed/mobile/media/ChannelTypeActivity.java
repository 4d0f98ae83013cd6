package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

/**
 * The channel lists by type (ChannelListFragment_2), or with the extra "islookback" the look-back
 * lists (ChannelLookBackListFragment), under a title bar.
 */
public class ChannelTypeActivity extends BaseToolBarActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_channeltype;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		boolean lookback = getIntent().getBooleanExtra("islookback", false);
		setTitleText(lookback ? "回看" : "频道");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_channeltype, lookback ? new ChannelLookBackListFragment() : new ChannelListFragment_2())
				.commit();
	}
}
