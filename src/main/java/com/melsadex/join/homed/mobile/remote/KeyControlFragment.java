/*
 * Shows a directional pad remote whose buttons send key codes through SendMessage. initView looks
 * up the pad, center, return, ipanel and home views, rotates and sets images on the four arrow
 * buttons, and attaches one shared click listener to all of them. That listener vibrates, maps the
 * view id to a code, and sends it with message type 10103. These are the same codes the gesture
 * remote sends for the matching gestures. The name label triggers the mode-change callback from
 * setListener, and back defers to the host activity.
 */
package com.melsadex.join.homed.mobile.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.widget.ImageIconButton;
import com.melsadex.join.homed.mobile.widget.ImageTextButton;
import com.melsadex.join.homed.utils.VibratorUtil;

public class KeyControlFragment extends BaseFragment {
	public final String TAG = KeyControlFragment.class.getSimpleName();
	
	private TextView name ;

	private ImageIconButton dpad_top;
	private ImageIconButton dpad_bottom;
	private ImageIconButton dpad_left;
	private ImageIconButton dpad_right;
	private ImageTextButton dpad_center;
	private ImageView dpad_ipanel,m_return;

	private ImageView mBackIcon;
	private ImageView mHomeIcon;

	/**
	 * Null until setListener is called; the name label's click checks for null before using it.
	 */
	private RemoteControlActivity.ChangeModeListener mListener;

	public void setListener(RemoteControlActivity.ChangeModeListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_keycontrol,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * The casts require the layout to hold ImageIconButton and ImageTextButton views under these
	 * ids, otherwise the lookups throw.
	 */
	private void initView(View v) {
		mBackIcon = (ImageView) v.findViewById(R.id.back);
		mHomeIcon = (ImageView) v.findViewById(R.id.rcontrol_home);
		mHomeIcon.setOnClickListener(listener);
		
		dpad_top = (ImageIconButton) v.findViewById(R.id.button_top);
		dpad_bottom = (ImageIconButton) v.findViewById(R.id.button_bottom);
		dpad_left = (ImageIconButton) v.findViewById(R.id.button_left);
		dpad_right = (ImageIconButton) v.findViewById(R.id.button_right);
		dpad_center = (ImageTextButton) v.findViewById(R.id.button_center);
		dpad_ipanel = (ImageView) v.findViewById(R.id.key_ipanel);
		m_return = (ImageView) v.findViewById(R.id.key_return);

		// Left, top and bottom are rotated 45 degrees and right is rotated -45; their images are
		// set afterwards through setImageResId.
		dpad_left.setRotation(45);
		dpad_right.setRotation(-45);
		dpad_top.setRotation(45);
		dpad_bottom.setRotation(45);
		dpad_left.setIcon();
		dpad_right.setIcon();
		dpad_bottom.setIcon();
		dpad_top.setIcon();
		dpad_left.setImageResId(R.drawable.ic_remote_control_left);
		dpad_right.setImageResId(R.drawable.ic_remote_control_right);
		dpad_bottom.setImageResId(R.drawable.ic_remote_control_down);
		dpad_top.setImageResId(R.drawable.ic_remote_control_up);
		// Tapping the name label only asks the activity to switch control mode; it sends no key.
		name = (TextView)v.findViewById(R.id.name);
		name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onModeChange();
			}
		});

		mBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back sends no key code and only runs the activity's back handling.
				getActivity().onBackPressed();
			}
		});

		dpad_bottom.setOnClickListener(listener);
		dpad_center.setOnClickListener(listener);
		dpad_ipanel.setOnClickListener(listener);
		dpad_left.setOnClickListener(listener);
		dpad_right.setOnClickListener(listener);
		dpad_top.setOnClickListener(listener);
		m_return.setOnClickListener(listener);

	}

	/**
	 * Created by a field initializer during construction, so it is ready when initView attaches
	 * it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Vibration starts on every click before the id is mapped, including clicks on
			// unlisted ids.
			VibratorUtil vi = new VibratorUtil(KeyControlFragment.this.getActivity());
			vi.start();
			int keyvalue = 0;
			// Directions use 1 to 4 (top 1, bottom 2, left 3, right 4), center uses 13, ipanel 513
			// and return 340, matching the gesture remote's codes.
			switch (v.getId()) {
			case R.id.button_bottom:
				keyvalue = 2;
				break;
			case R.id.button_center:
				keyvalue = 13;
				break;
			case R.id.button_left:
				keyvalue = 3;
				break;
			case R.id.button_right:
				keyvalue =4;
				break;
			case R.id.button_top:
				keyvalue = 1;
				break;
			case R.id.key_ipanel:
				keyvalue =513;
				break;
			case R.id.key_return:
				keyvalue = 340;
				break;
			case R.id.rcontrol_home:
                keyvalue = 512;
				break;
			// Any other id falls back to 512, the home code.
			default:
				keyvalue = 512;
				break;
			}
			// Every branch sets a nonzero code, so each click sends exactly one key message.
			if(keyvalue != 0)
				SendMessage.getInstance(getActivity()).sendKeyMessage(10103, keyvalue);
		}
	};

}
