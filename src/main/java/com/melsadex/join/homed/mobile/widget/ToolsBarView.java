/*
 * Home toolbar that inflates its own layout and opens a separate screen for each of four icons:
 * remote control, history, search and QR scanning.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

public class ToolsBarView extends LinearLayout implements View.OnClickListener{
	
	ImageView remote, search_icon, scan_qr,history_record;
	public ToolsBarView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// Inflated with attach set to true, so the icons become children of this LinearLayout and
		// findViewById on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.toolbar_home_new, this, true);
		remote = (ImageView) findViewById(R.id.icon_remote);	
		history_record = (ImageView) findViewById(R.id.icon_history);
		search_icon = (ImageView) findViewById(R.id.icon_search);
		scan_qr = (ImageView) findViewById(R.id.icon_code);	 
		remote.setOnClickListener(this);
		history_record.setOnClickListener(this);
		search_icon.setOnClickListener(this);
		scan_qr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, since all four icons share this one listener.
		switch (v.getId()) {
		case R.id.icon_remote:
			Intent contIntent = new Intent(getContext(), RemoteControlActivity.class);
			getContext().startActivity(contIntent);
			break;
		case R.id.icon_history:
			Intent history = new Intent(getContext(), MyHomeActivity.class);
			// History opens MyHomeActivity with the type extra 101.
			history.putExtra("type", 101);
			getContext().startActivity(history);
			break;
		case R.id.icon_search:
			Intent intent = new Intent(getContext(), SearchActivity_2.class);
			getContext().startActivity(intent);
			break;
		case R.id.icon_code:
			Intent intent_scan = new Intent(getContext(), QRZbarActivity.class);
			getContext().startActivity(intent_scan);
			break;
		}
		
	}
}
