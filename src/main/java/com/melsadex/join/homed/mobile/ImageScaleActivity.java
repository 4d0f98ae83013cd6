package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.media.BrowseImageFragment;

import java.util.ArrayList;

/**
 * Shows the picture of the extra "url" full screen in BrowseImageFragment. With "home" false
 * (opened from the start screen) leaving it opens the main screen.
 */
public class ImageScaleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(getIntent().getStringExtra("url"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_program, BrowseImageFragment.createFragment(urls, 0)).commit();
	}

	@Override
	public void onBackPressed() {
		if (!getIntent().getBooleanExtra("home", true)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}
}
