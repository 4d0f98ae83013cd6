package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The loading animation: plays the GIF R.raw.loading centred in the view, over and over, while the
 * view is visible.
 */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie is drawn in software only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		InputStream in = getResources().openRawResource(R.raw.loading);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setShow() {
		setVisibility(View.VISIBLE);
	}

	public void setHide() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
				resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A resource that does not decode as a GIF leaves the view blank.
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
