// Stand-in for the maker's library class cn.ipanel.android.util.ScreenSizeUtils, written from the
// app's calls: the screen size in pixels, read afresh from the display metrics.
package cn.ipanel.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSizeUtils {

	private final int screenWidth;
	private final int screenHeight;

	private ScreenSizeUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** Measures the screen now (so the current orientation counts). */
	public static ScreenSizeUtils reBuildInstance(Context context) {
		return new ScreenSizeUtils(context);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
