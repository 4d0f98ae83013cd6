/*
 * Shows a numeric keypad remote and turns each button press into a key code sent through the
 * shared SendMessage singleton. onCreateView inflates the layout and initView looks up every
 * button, attaching one shared click listener to the digits, the home icon and the two extra keys.
 * That listener vibrates, maps the clicked view's id to a code, and sends it with message type
 * 10103. The name label calls the mode-change callback installed by setListener, and the back icon
 * hands control to the host activity.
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
import com.melsadex.join.homed.utils.VibratorUtil;

public class DigitControlFragment extends BaseFragment {

	public final String TAG = DigitControlFragment.class.getSimpleName();

	
	
	private ImageView back ;
	private TextView name ;
	private ImageView home ;

	private TextView digit0 ;
	private TextView digit1 ;
	private TextView digit2 ;
	private TextView digit3 ;
	private TextView digit4 ;
	private TextView digit5 ;
	private TextView digit6 ;
	private TextView digit7 ;
	private TextView digit8 ;
	private TextView digit9 ;
	
	private ImageView digit_ipanel ;
	private ImageView digit_return;
	
	/**
	 * Stays null until setListener is called, so a tap on the name label before wiring does
	 * nothing.
	 */
	private RemoteControlActivity.ChangeModeListener mListener;
	
	public void setListener(RemoteControlActivity.ChangeModeListener listener) {
		mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater
				.inflate(R.layout.fragment_digitcontrol, container, false);
		initView(view);
		return view;
	}

	/**
	 * Each cast assumes the layout has a view of that type under that id; a missing id leaves the
	 * field null and the setOnClickListener call that follows throws.
	 */
	private void initView(View v) {
		back = (ImageView) v.findViewById(R.id.back);
		name = (TextView) v.findViewById(R.id.name);
		home = (ImageView) v.findViewById(R.id.rcontrol_home);
		// Home goes through the same key listener as the digits, so it vibrates and sends code 512
		// rather than navigating locally.
		home.setOnClickListener(listener);
		name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onModeChange();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back sends no key code; it only runs the host activity's back handling.
				getActivity().onBackPressed();
			}
		});
		digit0 = (TextView) v.findViewById(R.id.digit0);
		digit1 = (TextView) v.findViewById(R.id.digit1);
		digit2 = (TextView) v.findViewById(R.id.digit2);
		digit3 = (TextView) v.findViewById(R.id.digit3);
		digit4 = (TextView) v.findViewById(R.id.digit4);
		digit5 = (TextView) v.findViewById(R.id.digit5);
		digit6 = (TextView) v.findViewById(R.id.digit6);
		digit7 = (TextView) v.findViewById(R.id.digit7);
		digit8 = (TextView) v.findViewById(R.id.digit8);
		digit9 = (TextView) v.findViewById(R.id.digit9);
		digit_ipanel = (ImageView) v.findViewById(R.id.ipanel);
		digit_return = (ImageView) v.findViewById(R.id.btn_return);
		
		
		digit0.setOnClickListener(listener);
		digit1.setOnClickListener(listener);
		digit2.setOnClickListener(listener);
		digit3.setOnClickListener(listener);
		digit4.setOnClickListener(listener);
		digit5.setOnClickListener(listener);
		digit6.setOnClickListener(listener);
		digit7.setOnClickListener(listener);
		digit8.setOnClickListener(listener);
		digit9.setOnClickListener(listener);
		digit_ipanel.setOnClickListener(listener);
        digit_return.setOnClickListener(listener);
		
	}

	/**
	 * Built by a field initializer when the fragment is constructed, so it already exists when
	 * initView attaches it to the buttons.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new VibratorUtil is created on every click, and the vibration starts before the
			// code is worked out.
			VibratorUtil vi = new VibratorUtil(DigitControlFragment.this.getActivity());
			vi.start();
			int id = v.getId();
			int keyvalue = 0;
			
			// The digits map to consecutive codes in digit order, starting at 48 for digit0, so
			// digit7 gives 48 + 7 = 55.
			switch (id) {
			case R.id.digit0:
				keyvalue = 48;
				break;
			case R.id.digit1:
				keyvalue = 49;
				break;
			case R.id.digit2:
				keyvalue = 50;
				break;
			case R.id.digit3:
				keyvalue =51;
				break;
			case R.id.digit4:
				keyvalue = 52;
				break;
			case R.id.digit5:
				keyvalue = 53;
				break;
			case R.id.digit6:
				keyvalue = 54;
				break;
			case R.id.digit7:
				keyvalue = 55;
				break;
			case R.id.digit8:
				keyvalue = 56;
				break;
			case R.id.digit9:
				keyvalue = 57;
				break;
			case R.id.btn_return:
				keyvalue = 340;
				break;
			case R.id.ipanel:
				keyvalue = 513;
				break;
			case R.id.rcontrol_home:
				keyvalue = 512;
				break;
			// An id not listed here falls back to 512, the same code as home.
			default:
			    keyvalue = 512;
				break;
			}
			// Every branch, default included, assigns a nonzero code, so each click sends exactly
			// one key message.
			if(keyvalue != 0)
				SendMessage.getInstance(getActivity()).sendKeyMessage(10103, keyvalue);
	
		}
	};

	
	
	
}
