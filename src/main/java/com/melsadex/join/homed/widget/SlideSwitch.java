package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsadex.join.homed.Config;

/**
 * An on/off switch: a rounded track, in the theme colour when on, with a white knob at the on or
 * off end. A tap turns it over and tells the SlideListener.
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private boolean isOpen;
	private boolean slideEnable = true;
	private boolean needCallback = true;
	private SlideListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/** A switch that is not enabled ignores taps; setState still moves it. */
	public void setSlideEnable(boolean enable) {
		slideEnable = enable;
	}

	/** When false, setState moves the switch without telling the listener. Taps always tell it. */
	public void setNeedCallbackWhenChangeStatus(boolean need) {
		needCallback = need;
	}

	public void setState(boolean open) {
		isOpen = open;
		invalidate();
		if (needCallback) {
			notifyListener();
		}
	}

	private void notifyListener() {
		if (listener == null) {
			return;
		}
		if (isOpen) {
			listener.open();
		} else {
			listener.close();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		track.set(0, 0, getWidth(), height);
		paint.setColor(isOpen ? getResources().getColor(Config.currentThemeColorId) : Color.parseColor("#C4C4C4"));
		canvas.drawRoundRect(track, height / 2, height / 2, paint);
		paint.setColor(Color.WHITE);
		float radius = height / 2 - 2;
		canvas.drawCircle(isOpen ? getWidth() - height / 2 : height / 2, height / 2, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slideEnable) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		if (slideEnable) {
			isOpen = !isOpen;
			invalidate();
			notifyListener();
		}
		return super.performClick();
	}
}
