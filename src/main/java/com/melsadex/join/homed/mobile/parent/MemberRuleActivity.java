/*
 * Shows one member's rule menu, titled with the "username" extra, whose two rows open the period
 * list and the channel screen.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

/**
 * One family member's rules (extras "userid", "username"): the viewing periods
 * (PeriodListActivity) and the channels shown to the member (AddChannelActivity).
 */
public class MemberRuleActivity extends BaseToolBarActivity {
	private String userid;

	@Override
	protected int getLayout() {
		return R.layout.activity_member_rule;
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		// Kept in a field so each later click can forward it; if the extra is missing, null is
		// passed on.
		userid = getIntent().getStringExtra("userid");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText(getIntent().getStringExtra("username"));
		findViewById(R.id.rule_period).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(PeriodListActivity.class);
			}
		});
		findViewById(R.id.rule_channel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(AddChannelActivity.class);
			}
		});
	}

	/**
	 * Starts the given screen with the member's id under "userid", the same key for both targets,
	 * which is the extra AddChannelActivity shows channels for.
	 */
	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("userid", userid);
		startActivity(intent);
	}
}
