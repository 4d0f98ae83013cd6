/*
 * Base for the QQ sharing implementation that QQConstants delegates to. QQConstants.init injects
 * the context and Tencent instance through the setters, so subclass fields stay null until init
 * has run.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.Tencent;

public abstract class QQConstantsStrategy {
	
	protected Context mContext;
	protected Tencent mTencent;

	abstract public void sharedToQQ(Activity activity,ShareParams shareParams);

	abstract public void shareToQzone(Activity activity,ShareParams shareParams);

	abstract public boolean ready();
	
	public QQConstantsStrategy(){
		
	}

	@Deprecated
	abstract public void sharedToWeibo(Activity activity , ShareParams shareParams);

	public void setTencent(Tencent _mTencent){
		mTencent = _mTencent;
	}
	
	public void setContext(Context _mContext){
		mContext = _mContext;
	}
}
