/*
 * Base for the WeChat sharing implementations that WXConstants forwards to. WXConstants.init
 * injects the context and the registered IWXAPI through the setters, so subclass fields stay null
 * until then.
 */
package com.melsadex.join.homed.share;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public abstract class WXConstantsStategy {
	protected Context mContext;
	protected IWXAPI api;
	private static final String TAG = WXConstantsStategy.class.getSimpleName();

	public WXConstantsStategy(){
		
	}
	public void  setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public void setIWXAPI(IWXAPI api){
		this.api = api;
	}

	abstract public void sharePicturesToWx(String url , boolean isPengyouquan);

	abstract public void sharedToWX(boolean isPengyouquan , ShareParams shareParams);
	
	/**
	 * Same format as WXConstants.buildTransaction: the type followed by the current millisecond
	 * time, or the time alone when the type is null.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
}
