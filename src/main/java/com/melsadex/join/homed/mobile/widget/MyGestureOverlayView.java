/*
 * Paints a short-lived ring or disc at the last touch point on top of a gesture overlay. A touch
 * release or a setType call sets upFlag. The next onDraw then clears the current gesture, paints
 * the shape chosen by type and posts a delayed message. The handler for that message invalidates
 * the view, and the redraw, with upFlag now false, leaves the shape off.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class MyGestureOverlayView extends GestureOverlayView implements OnTouchListener {
	public static int alpha=255;
	private int point_x = 0,point_y = 0;
	private GestureDetector mGestureDetector;
	private boolean upFlag = false;
	private int type = -1;
	public MyGestureOverlayView(Context context) {
		super(context);
		
	}

	public MyGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
	}

	public MyGestureOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * Does not invalidate, so the shape appears on the next draw, and type must be 0, 1 or 2 for
	 * anything to be painted.
	 */
	public void setType(MotionEvent ev,int _type){
		point_x = (int)ev.getX();
		point_y = (int)ev.getY();
		type = _type;
		upFlag = true;
	}
	int radius = 80;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the view; only message 0 is acted on.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				invalidate();
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void onDraw(Canvas canvas) {
		alpha -= 3;
		canvas.drawColor(Color.TRANSPARENT);
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		if(upFlag){
			MyGestureOverlayView.this.clear(true);
			upFlag = false;
			// Type 0 is one thick ring lasting 3 seconds. Type 1 is two thinner rings of radius 80
			// and 55, and type 2 is a half-transparent filled disc of radius 160; both last 6
			// seconds.
			if(type == 0){
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(180);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(25);
				canvas.drawCircle(point_x, point_y, 80, p);
				if (mHandler!=null) {
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}
				
			}else if (type == 1) {
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(180);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(14);
				canvas.drawCircle(point_x, point_y, 80, p);
				canvas.drawCircle(point_x, point_y, 55, p);
				if (mHandler!=null) {
					mHandler.sendEmptyMessageDelayed(0, 6000);
				}
				
			}else if (type == 2) {
				p.setColor(Color.parseColor("#2DCAEB"));
				p.setAlpha(100);
				p.setStyle(Paint.Style.FILL);
				canvas.drawCircle(point_x, point_y, 160, p);
				if (mHandler!=null) {
					mHandler.sendEmptyMessageDelayed(0, 6000);
				}
				
			}
			
			type = -1;
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * Every event updates the point and redraws, but only ACTION_UP sets upFlag; returning true
	 * consumes the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		this.point_x = (int)event.getX();
		this.point_y = (int)event.getY();
		if(event.getAction() == MotionEvent.ACTION_UP){
			this.upFlag = true;
		}
		invalidate();
		return true;
	}
}
