/*
 * Compound view that inflates an icon and a label and shows a download status chosen by index.
 * setStatus reads IMGS and STATUS in parallel, and any index outside 0..3 is ignored.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

public class IconLinearLayout extends LinearLayout {

	ImageView iconView;
	TextView statusView;
	
	/**
	 * Indices 2 and 3 share the same drawable and are told apart only by their label text.
	 */
	public static int[] IMGS = {R.drawable.ic_offline_downloading, R.drawable.ic_offline_pause, R.drawable.ic_offline_wait, R.drawable.ic_offline_wait};
	public static String[] STATUS = {"缓存中", "已暂停", "等待中", "下载错误"};
	
	public IconLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.icon_linearlayout, this, true);
		iconView = (ImageView)findViewById(R.id.icon_textview);
		statusView = (TextView)findViewById(R.id.status_textview);
	}

	public void setTextColor(int color) {
		// Despite its name, this tints the icon with a color filter and leaves the label's text
		// color unchanged.
		iconView.setColorFilter(color);
	}

	public void setStatus(int status) {
		if (status < IMGS.length && status >= 0) {
			iconView.setImageResource(IMGS[status]);
			statusView.setText(STATUS[status]);
		}
	}
}
