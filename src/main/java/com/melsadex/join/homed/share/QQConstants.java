/*
 * Static facade over the Tencent QQ SDK. init stores the context, builds the singleton and the
 * shared Tencent instance, then hands the context and SDK to a pluggable strategy that does the
 * actual sharing. The share methods forward to that strategy and silently do nothing when none is
 * set. Separate static helpers save and clear QQ token fields in a private preferences file and
 * look for an installed QQ or TIM client. init must run before getInstance, which otherwise
 * returns null; getInstance ignores its context argument.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.utils.Utils;
import com.tencent.tauth.Tencent;

public class QQConstants {

	private static Tencent mTencent;
	private static Context mContext;
	public static QQConstants mQQConstants;
	public static QQConstantsStrategy qqConstantsStrategy;



	private static final String TAG = "QQConstants";

	/**
	 * The strategy must be non-null, or setContext throws after the singleton and SDK instance
	 * have already been replaced. Calling init again overwrites all static state.
	 */
	public static void init(Context cxt, QQConstantsStrategy _QQConstantsStrategy){
		mContext = cxt;
		mQQConstants = new QQConstants();
		mTencent = Tencent.createInstance(Config.QQ_APPID, cxt);
		qqConstantsStrategy = _QQConstantsStrategy;
		qqConstantsStrategy.setContext(cxt);
		qqConstantsStrategy.setTencent(mTencent);

	}

	public static QQConstants getInstance(Context cxt){
		return mQQConstants;
	}

	public void sharedToQQ(Activity activity , ShareParams shareParams){
		Log.i(TAG, "shareToQQ");
		if (qqConstantsStrategy != null){
			qqConstantsStrategy.sharedToQQ(activity, shareParams);
		}
	}

	public void shareToQzone(Activity activity , ShareParams shareParams){
		Log.i(TAG, "shareToQzone");
		if (qqConstantsStrategy != null){
			qqConstantsStrategy.shareToQzone(activity, shareParams);
		}
	}

	@Deprecated
	public void sharedToWeibo(Activity activity , ShareParams shareParams){
		Log.i(TAG, "sharedToWeibo");
		if (qqConstantsStrategy != null){
			qqConstantsStrategy.sharedToWeibo(activity, shareParams);
		}
	}

	/**
	 * Returns false before init, because mTencent is only assigned there.
	 */
	public boolean isQQInstalled() {
		if (mTencent != null) {
			return mTencent.isQQInstalled(mContext);
		}
		return false;
	}

    private static final String PREFERENCES_NAME = "com_qq_sdk_android";
    private static final String KEY_OPEN_ID = "qq_open_id";
    private static final String KEY_ACCESS_TOKEN = "qq_access_token";
    private static final String KEY_REFRESH_TOKEN = "qq_refresh_token";
    private static final String KEY_EXPIRES_IN = "qq_expires_in";
    /**
     * Unlike the WeChat version, all four values are written unconditionally, so a null or empty
     * argument overwrites the stored value. unionid is accepted but not stored. commit writes
     * synchronously before returning.
     */
    public static void writeAccessToken(Context context, String access_token, long expires_in,String refresh_token ,String openid, String unionid) {
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_OPEN_ID, openid);
        editor.putString(KEY_ACCESS_TOKEN, access_token);
        editor.putString(KEY_REFRESH_TOKEN, refresh_token);
        editor.putLong(KEY_EXPIRES_IN, expires_in);
        editor.commit();
    }

	/**
	 * Removes every key in this preferences file, not only the four token keys.
	 */
	public static void clear(Context context){
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
	}


	/**
	 * Checks the QQ package first, then TIM, and returns true if either is present. It uses the
	 * application object, so it works without init.
	 */
	public static boolean findQQClient(){
		if (Utils.checkPackage(BaseApplication.sApp, "com.tencent.mobileqq")) {
			return true;
		}
		if (Utils.checkPackage(BaseApplication.sApp, "com.tencent.tim")) {
			return true;
		}
		return false;
	}
}
