/*
 * Banner view that shows itself while there is no network connection and hides once there is. The
 * constructor inflates the tips layout, styles and wires the settings button, sets the starting
 * visibility and registers a connectivity receiver. Attaching and detaching re-register and
 * unregister that receiver, with receiverRegistered keeping the two calls paired. Both the
 * receiver and onVisibilityChanged set visibility from the network type that NetWorkUtils reports.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.R;

public class NetworkNoticeView extends LinearLayout {

	Button button;
	TextView iconView;
	private BroadcastReceiver receiver;
	private boolean receiverRegistered;
	public NetworkNoticeView(Context context,AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.network_tips, this, true);
		button = (Button)findViewById(R.id.to_setting);
		iconView = (TextView)findViewById(R.id.no_network_icon);
		Icon.applyTypeface(iconView);
		
		// Rounded outline with 15px corners and a 1px stroke, used as the button background and
		// tinted like the button text.
		GradientDrawable gd = new GradientDrawable();  
		gd.setCornerRadius(15);  
		try {
			gd.setStroke(1, getResources().getColor(Config.currentThemeColorId));
			button.setTextColor(getResources().getColor(Config.currentThemeColorId));  
		} catch (Exception e) {
			gd.setStroke(1, getResources().getColor(R.color.homed_theme0));  
			button.setTextColor(getResources().getColor(R.color.homed_theme0));  
		}
		button.setBackgroundDrawable(gd);  
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Settings.ACTION_SETTINGS);
				getContext().startActivity(intent);
			}
		});
		
		// 网络类型为0表示未连接
		if (NetWorkUtils.getNetWorkType(context) == 0) {                	
			// When connected, nothing is set here, so the view keeps its visibility from XML until
			// a broadcast or a visibility change arrives.
			this.setVisibility(View.VISIBLE);
		}
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("NetworkNoticeView","onReceive action=" + intent.getAction());
				if (NetWorkUtils.getNetWorkType(context) != 0) {                	
					NetworkNoticeView.this.setVisibility(View.GONE);
				}else {
					NetworkNoticeView.this.setVisibility(View.VISIBLE);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		receiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered once, so this registers again only after a detach
		// has unregistered.
		if (!receiverRegistered) {
			getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiverRegistered) {
			getContext().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Replaces any visibility set from outside with the network state. The nested
		// setVisibility call fires this method again only if it changes the value, and that repeat
		// sets the same value and stops.
		if (NetWorkUtils.getNetWorkType(getContext()) != 0) {                	
			this.setVisibility(View.GONE);
		}else {
			this.setVisibility(View.VISIBLE);
		}
	}
	

}
