package com.melsadex.join.homed.qrcode.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.Config;

/**
 * The scan frame over the camera preview: a square of 2/3 of the view's width in the middle,
 * outlined by corners in the theme colour, with the rest of the view darkened.
 */
public class FinderView extends View {
	private Rect frame = new Rect();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FinderView(Context context) {
		super(context);
	}

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int side = w * 2 / 3;
		frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
	}

	/**
	 * The frame in a preview picture of w by h pixels that fills the whole view (w across, h
	 * down).
	 */
	public Rect getScanImageRect(int w, int h) {
		float scaleX = (float) w / getWidth();
		float scaleY = (float) h / getHeight();
		return new Rect((int) (frame.left * scaleX), (int) (frame.top * scaleY),
				(int) (frame.right * scaleX), (int) (frame.bottom * scaleY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setColor(Color.parseColor("#60000000"));
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		paint.setColor(getResources().getColor(Config.currentThemeColorId));
		float density = getResources().getDisplayMetrics().density;
		int length = (int) (20 * density);
		int thick = (int) (4 * density);
		canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
		canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);
	}
}
