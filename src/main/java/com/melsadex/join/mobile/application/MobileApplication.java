package com.melsadex.join.mobile.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.filedownloader.FileDownloader;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.BuildConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.shareapi.HomedQQConstantsStrategy;
import com.melsadex.join.homed.mobile.shareapi.HomedWBConstantsStrategy;
import com.melsadex.join.homed.mobile.shareapi.HomedWXConstantsStrategy;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.share.QQConstants;
import com.melsadex.join.homed.share.WBConstants;
import com.melsadex.join.homed.share.WXConstants;

/**
 * The phone app's Application (named in the manifest). BaseApplication does the common set-up and
 * holds sApp; this sets up the routes, share helpers and downloads, and adds the build's flavour
 * test and the label positions of the operator's own columns.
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

	static {
		// The lists tag their poster views themselves (for clicks), so Glide keeps its request under
		// its own id. Set once, before the first image request.
		ViewTarget.setTagId(R.id.glide_tag);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The @Route screens and the share helpers are set up once, for the whole app.
		ARouter.init(this);
		QQConstants.init(this, new HomedQQConstantsStrategy());
		WXConstants.init(this, new HomedWXConstantsStrategy());
		WBConstants.init(this, new HomedWBConstantsStrategy());
		// The offline downloads: their getInstance() is null until init, and the download, offline
		// list and local player screens use them.
		DownloadTaskManager.init(this);
		LocalDownloadManager.init(this);
		// The e-book PDF screen downloads with FileDownloader, which needs the app's context first.
		FileDownloader.setup(this);
	}

	/** Whether this is the "zhaotong" build (BuildConfig.FLAVOR). */
	public static boolean isZhaoTongVersion() {
		return "zhaotong".equals(BuildConfig.FLAVOR);
	}
}
