/*
 * Extends SeekBar to paint white 10-pixel markers over the normal bar at fractional positions from
 * 0 to 1 that callers supply through setDots. onDraw lets SeekBar draw first, then paints one
 * marker per stored fraction.
 */
package com.melsadex.join.homed.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {

	private float[] dots = null;// 存放点的分布，为浮点型数据，最大为1.0

	private Paint mPaint;// 画笔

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

	/**
	 * 设置那些点有值
	 */
	public void setDots(float[] datas) {
		// Copies the values, so later changes to the caller's array do not move the markers.
		dots = new float[datas.length];
		for (int i = 0; i < datas.length; i++) {
			dots[i] = datas[i];
		}
	}

	/**
	 * 重绘
	 */
	@SuppressLint("DrawAllocation") 
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect;
		int width = getWidth();
		int height = getHeight();
		if (dots != null) {
			for(int i=0; i<dots.length; i++) {
				// Left edge is width times the fraction, with a 10-pixel-square box centred
				// vertically, e.g. width 500, height 40 and fraction 0.5 give (250,15)-(260,25).
				rect = new Rect((int)(width*dots[i]), height/2-5, (int)(width*dots[i]+10), height/2+5);
				canvas.drawRect(rect, mPaint);
			}
		}
	}
	
	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);// 设置填满
	}
	
}
