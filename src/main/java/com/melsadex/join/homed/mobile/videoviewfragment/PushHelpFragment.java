/*
 * Shows a full-screen translucent help overlay. Tapping the back icon or the space area dismisses
 * it. Tapping detail opens `ChangeInfoActivity` with type 14 and a bundle carrying a fixed name
 * and `showSearch` set to false. The dialog stays open behind that activity.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;

public class PushHelpFragment extends DialogFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState){
       setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_push_help, container, false);
		initUI(v);
		return v;
	}
	
	private void initUI(View v) {
		ImageView back = (ImageView) v.findViewById(R.id.back);
		// Applies the icon font to `text2` so its glyph characters render as icons.
		Icon.applyTypeface((TextView)v.findViewById(R.id.text2));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		v.findViewById(R.id.space).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		v.findViewById(R.id.detail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen settings travel as a nested "data" Bundle next to the "type" extra;
				// this click does not dismiss the overlay.
				Intent help = new Intent(getActivity(), ChangeInfoActivity.class);
				help.putExtra("type", 14);
				Bundle bundle = new Bundle();
				bundle.putString("name", "多屏小助手");
				bundle.putBoolean("showSearch", false);
				help.putExtra("data", bundle);
				startActivity(help);
			}
		});
	}

	/**
	 * Only delegates to the framework dismiss and adds no behaviour.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
