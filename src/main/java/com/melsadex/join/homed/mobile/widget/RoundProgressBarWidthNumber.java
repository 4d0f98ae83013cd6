/*
 * Replaces the ProgressBar's own drawing with a grey ring, a progress arc and a percentage, all
 * worked out from getProgress and getMax on each draw. The size defaults to 60dp square, within
 * the parent's limits.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melsadex.join.homed.Config;

/**
 * A round progress bar: a grey ring, an arc in the theme colour from the top for the progress,
 * and the percentage written in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF ring = new RectF();

	public RoundProgressBarWidthNumber(Context context) {
		this(context, null);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// The horizontal style makes the bar determinate, so setProgress counts.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (60 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 3 * density;
		// The ring is inset by half the stroke on each side so the stroke stays inside the view.
		// For example, a 120px square at density 2 gives stroke 6, diameter 114 and a ring from 3
		// to 117.
		float diameter = Math.min(getWidth(), getHeight()) - stroke;
		ring.set((getWidth() - diameter) / 2, (getHeight() - diameter) / 2,
				(getWidth() + diameter) / 2, (getHeight() + diameter) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawOval(ring, paint);
		// Multiplying as long before dividing keeps large progress values from overflowing, and a
		// max of 0 shows 0%. For example, 37 of 80 gives 3700 / 80 = 46.
		int percent = getMax() > 0 ? (int) (getProgress() * 100L / getMax()) : 0;
		paint.setColor(getResources().getColor(Config.currentThemeColorId));
		// -90 degrees is the top; the arc sweeps clockwise 3.6 degrees per percent.
		canvas.drawArc(ring, -90, percent * 360 / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting by half of descent plus ascent centres the text vertically on the middle line.
		canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
