/*
 * Base for Weibo sharing implementations, holding a context and a Weibo share API that callers
 * supply through the setters. Subclasses see mWeiboShareAPI as null until setIWeiboShareAPI is
 * called.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public abstract class WBConstantsStategy {
	protected Context mContext;
	protected IWeiboShareAPI mWeiboShareAPI = null;

	public void setContext(Context cxt) {
		mContext = cxt;
	}

	public void setIWeiboShareAPI(IWeiboShareAPI _mWeibo) {
		mWeiboShareAPI = _mWeibo;
	}

	abstract public void sharedToWeibo(Activity activity, ShareParams shareParams);
	
	abstract public void sharedToWeiboAllInOne(Activity activity, ShareParams shareParams);
}
