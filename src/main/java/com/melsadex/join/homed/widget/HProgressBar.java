/*
 * A SeekBar that draws small white squares over its normal drawing at positions given by setDots.
 * Each dot is a fraction of the full view width, so 0.5 on a 200 px bar gives a 10 px square from
 * x 100 to 110, spanning 5 px above and below the vertical middle. setDots copies the values and
 * does not invalidate, so new dots show at the next redraw, and a null array throws
 * NullPointerException.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {

	private float[] dots = null;

	private Paint mPaint;

	public HProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public HProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void setDots(float[] datas) {
		dots = new float[datas.length];
		for(int i = 0;i < datas.length; i++) {
			dots[i] = datas[i];
		}
	}

	@SuppressLint("DrawAllocation") 
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();

		if(dots != null) {
			for(int i = 0; i < dots.length; i ++) {
				Rect rect = new Rect((int)(width * dots[i]),
						height / 2 - 5,(int)(width * dots[i] + 10), height / 2 + 5);
				canvas.drawRect(rect, mPaint);
			}
		}
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
	}
}
