package com.melsadex.join.mobile.application;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.BuildConfig;

/**
 * The phone app's Application (named in the manifest). BaseApplication does the set-up and holds
 * sApp; this adds the build's flavour test and the label positions of the operator's own
 * columns.
 */
public class MobileApplication extends BaseApplication {

	/** Label positions (TypeChildren.getLabelPosition) of the operator's columns. */
	public static final int LABEL_WSNEWS = 1001;
	public static final int LABEL_ZQZQ = 1002;
	public static final int LABEL_HSWS = 1003;
	public static final int LABEL_MSFQ = 1004;
	public static final int LABEL_DANGJIAN = 1005;
	public static final int LABEL_XFAQ = 1006;
	public static final int LABEL_DMWS = 12;
	/** The camera (monitor) column. */
	public static final int LABEL_XLGC = Config.LABEL_MONITOR;

	/** Whether this is the "zhaotong" build (BuildConfig.FLAVOR). */
	public static boolean isZhaoTongVersion() {
		return "zhaotong".equals(BuildConfig.FLAVOR);
	}
}
