/*
 * Builds drawables in code: a linear gradient from given colours, or a filled rounded rectangle.
 */
package com.melsadex.join.homed.utils;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

public class ResUtils {

	public static GradientDrawable getGradientDrawable(GradientDrawable.Orientation orientation, int[] colors) {
		return new GradientDrawable(orientation, colors);
	}

	/** A rectangle filled with the colour, corners rounded by 4 dp. */
	public static GradientDrawable getRectThemeDrawable(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		// Converts 4 dp to pixels with the system display density, so at density 2.0 the radius is
		// 8 px.
		drawable.setCornerRadius(4 * Resources.getSystem().getDisplayMetrics().density);
		return drawable;
	}
}
