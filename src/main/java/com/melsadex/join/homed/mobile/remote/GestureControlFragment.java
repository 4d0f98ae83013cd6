/*
 * Offers a gesture touchpad remote in which drawn shapes and taps on an overlay become key codes
 * sent through SendMessage. Drawn strokes are matched against a gesture library loaded from a raw
 * resource, and only the "return", "left" and "right" shapes are acted on. The same touches also
 * feed a GestureDetector, whose listener sends codes for single tap, double tap, long press and
 * vertical flings. Both paths go through the private SendMessage(int) method, which maps an
 * internal gesture constant to a key code. The issend flag links the two paths: it is cleared on
 * each touch-down and set by a vertical fling, which blocks the drawn-gesture command for that
 * touch.
 */
package com.melsadex.join.homed.mobile.remote;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.widget.MyGestureOverlayView;
import com.melsadex.join.homed.widget.SlideSwitch;

import java.util.ArrayList;

public class GestureControlFragment extends BaseFragment implements
		GestureOverlayView.OnGesturePerformedListener {
	public final String TAG = GestureControlFragment.class.getSimpleName();
	
	/**
	 * The Gesture_ constants are only internal selectors for the SendMessage switch; the value
	 * actually sent is the key code chosen there.
	 */
	public final static int Gesture_return = 101;
	public final static int Gesture_up = 102;
	public final static int Gesture_down = 103;
	public final static int Gesture_left = 104;
	public final static int Gesture_right = 105;
	public final static int Gesture_singletap = 106;
	public final static int Gesture_doubletap = 107;
	public final static int Gesture_longpress = 108;;

	ImageView mBackIcon;

	private SlideSwitch open;
	private MyGestureOverlayView overlayView;
	private ImageView helpImage;
	private TextView name;

	/**
	 * Cleared in onDown and set when an up or down fling is sent; onGesturePerformed ignores
	 * recognized shapes while it is true.
	 */
	private boolean issend = false;

	private GestureLibrary gLibrary;
	private GestureDetector mGestureDetector;
	
	private RemoteControlActivity.ChangeModeListener mListener;
	
	public void setListener(RemoteControlActivity.ChangeModeListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater
				.inflate(R.layout.fragment_gerturecontrol, container, false);

		// The library has to load before any stroke is recognized; if load() fails the activity is
		// finished, but this method still goes on to initView and returns the view.
		gLibrary = GestureLibraries.fromRawResource(getActivity(),
				R.raw.gestures);
		if (!gLibrary.load()) {
			getActivity().finish();
		}
		initView(view);

		return view;
	}

	private void initView(View v) {
		mBackIcon = (ImageView) v.findViewById(R.id.back);
		open = (SlideSwitch) v.findViewById(R.id.help_button);
		helpImage = (ImageView) v.findViewById(R.id.help_image);
		overlayView = (MyGestureOverlayView) v
				.findViewById(R.id.gestureOverlay);
		// With the single stroke type, each stroke is recognized on its own rather than combined
		// with earlier ones.
		overlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
		overlayView.setGestureColor(Color.parseColor("#0168B7"));
		overlayView.setUncertainGestureColor(Color.parseColor("#0168B7"));
		overlayView.setGestureStrokeWidth(30);
		overlayView.setFadeOffset(500);
		// Registers this fragment for recognized strokes; onDestroy removes it again.
		overlayView.addOnGesturePerformedListener(this);
		name = (TextView) v.findViewById(R.id.name);
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onModeChange();
			}
		});

		mGestureDetector = new GestureDetector(getActivity(),
				new MyOnGestureListener());
		// Every touch on the overlay is also passed to the GestureDetector, and returning true
		// claims the touch stream so the detector keeps getting the rest of each gesture.
		overlayView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});


		mBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// The slide switch only shows or hides the help image and sends nothing.
		open.setSlideListener(new SlideSwitch.SlideListener() {
			public void open() {
				helpImage.setVisibility(View.VISIBLE);
			}

			public void close() {
				helpImage.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// Only the first prediction is considered, and it must score above 1.0; a weaker or empty
		// result sends nothing.
		ArrayList<Prediction> predictions = gLibrary.recognize(gesture);
		if (predictions.size() > 0) {
			if (predictions.get(0).score > 1.0) {
				String action = predictions.get(0).name;
				System.out.println("   " + action);
				// The name is printed before the issend check, so a shape that is blocked by an
				// earlier vertical fling still appears in the output.
				if (issend)
					return;
				// Names other than these three are recognized but ignored.
				if (action.equals("return")) {
					SendMessage(Gesture_return);
				} else if (action.equals("left")) {
					SendMessage(Gesture_left);
				} else if (action.equals("right")) {
					SendMessage(Gesture_right);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// The listener is removed before super.onDestroy so the overlay holds no callback into a
		// destroyed fragment.
		overlayView.removeOnGesturePerformedListener(this);
		super.onDestroy();
	}

	/**
	 * Gives a label for logging only; ACTION_CANCEL and any action not listed produce an empty
	 * string.
	 */
	private String getActionName(int action) {
		String name = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;
		}
		return name;
	}

	/**
	 * Each callback logs the event, and the ones that send a code also pass a type number to the
	 * overlay (0 single tap, 1 double tap, 2 long press) and redraw it.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "onSingleTapUp-----" + getActionName(e.getAction()));
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(TAG, "onLongPress-----" + getActionName(e.getAction()));
			SendMessage(Gesture_longpress);
			overlayView.setType(e, 2);
			overlayView.invalidate();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i(TAG,
					"onScroll-----" + getActionName(e2.getAction()) + ",(" + e1.getX() + "," + e1.getY() +") ,("+ e2.getX() + "," + e2.getY() + ")" );
			return false;
		}

		/**
		 * Only vertical flings are handled here, and left and right come from drawn shapes. For
		 * example, a fling from y=500 to y=300 with x moving 50 and velocityY of -800 passes every
		 * test: 200 > 120, 800 > 10 and 200 > 50, so up is sent.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float minmove = 120;         //最小滑动距离
		    float minVelocity   =10;      //最小滑动速度
		    float startx = e1.getX();
		    float endx = e2.getX();
		    float starty = e1.getY();
		    float endy =e2.getY();
		    
		    // The vertical distance must exceed the horizontal one, so a mostly sideways swipe
		    // sends neither up nor down.
		    if(starty - endy >minmove&&Math.abs(velocityY)>minVelocity&&Math.abs(starty-endy)>Math.abs(startx-endx)){//上滑
		    	issend = true;
				SendMessage(Gesture_up);
		    }else if(endy - starty >minmove&&Math.abs(velocityY)>minVelocity&&Math.abs(starty-endy)>Math.abs(startx-endx)){//下滑
		    	issend = true;
				SendMessage(Gesture_down);
		    }
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i(TAG, "onShowPress-----" + getActionName(e.getAction()));
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "onDown-----" + getActionName(e.getAction()));
			// Runs at the start of every touch, so the block set by a fling lasts only until the
			// next touch-down.
			issend = false;
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i(TAG, "onDoubleTap-----" + getActionName(e.getAction()));
			overlayView.setType(e, 1);
			overlayView.invalidate();
			SendMessage(Gesture_doubletap);
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i(TAG, "onDoubleTapEvent-----" + getActionName(e.getAction()));
			return false;
		}

		/**
		 * The detector reports this only once the double-tap timeout has passed, so a double tap
		 * does not also send a single-tap code.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i(TAG,
					"onSingleTapConfirmed-----" + getActionName(e.getAction()));
			overlayView.setType(e, 0);
			overlayView.invalidate();
			SendMessage(Gesture_singletap);
			return false;
		}

	}

	/**
	 * Maps the gesture constant to the key code used by the button remotes (up 1, down 2, left 3,
	 * right 4, tap 13), then sends it as message type 10103. An unlisted value leaves the code at
	 * 0 and nothing is sent.
	 */
	private void SendMessage(int messagetype) {
		int keyvalue = 0;
		switch (messagetype) {
		case Gesture_return:
			keyvalue = 340;
			break;
		case Gesture_up:
			keyvalue = 1;
			break;
		case Gesture_down:
			keyvalue = 2;
			break;
		case Gesture_left:
			keyvalue = 3;
			break;
		case Gesture_right:
			keyvalue = 4;
			break;
		case Gesture_singletap:
			keyvalue = 13;
			break;
		case Gesture_doubletap:
			keyvalue = 513;
			break;
		case Gesture_longpress:
			keyvalue = 512;
			break;
		}
		if (keyvalue != 0)
			SendMessage.getInstance(getActivity()).sendKeyMessage(10103,
					keyvalue);

	}
}
