/*
 * Static facade over the WeChat open SDK. init creates and registers the IWXAPI, builds the
 * singleton and passes the context and API to a strategy that performs sharing. Instance methods
 * send login, auth and pay requests through that API, route incoming intents to an event handler,
 * and forward share calls to the strategy. Token fields live in a private preferences file, and
 * checkTokenValid validates the stored token remotely, refreshing and rewriting it when the check
 * fails. init must run before getInstance or any instance method, since api and the singleton are
 * null until then.
 */
package com.melsadex.join.homed.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WXConstants {

	private static final String TAG = "WXConstants";
    private static final int THUMB_SIZE = 150;
    public static final String PREFERENCES_NAME = "com_wx_sdk_android";
    public static final String KEY_OPEN_ID = "wx_open_id";
    public static final String KEY_ACCESS_TOKEN = "wx_access_token";
    public static final String KEY_REFRESH_TOKEN = "wx_refresh_token";
    public static final String KEY_EXPIRES_IN = "wx_expires_in";
    public static final String KEY_UNION_ID = "wx_union_id";
	private static IWXAPI api;
	private static Context mContext;
	public static WXConstants mWXConstant;
	public static WXConstantsStategy mWXConstantsStategy;
	
	/**
	 * The strategy must be non-null; otherwise setContext throws after api and the singleton have
	 * already been replaced. Registering the app id here, once, is what later sendReq calls rely
	 * on.
	 */
	public static void init(Context cxt, WXConstantsStategy _WXConstantsStategy){
		mWXConstant = new WXConstants();
		mContext = cxt;
		api = WXAPIFactory.createWXAPI(cxt, Config.WX_APP_ID);
		api.registerApp(Config.WX_APP_ID);
		mWXConstantsStategy = _WXConstantsStategy;
		mWXConstantsStategy.setContext(cxt);
		mWXConstantsStategy.setIWXAPI(api);
	}
	
	public static WXConstants getInstance(Context cxt){
		return mWXConstant;
	}
	
	/**
	 * Requests the user-info scope. The state is "homed" followed by the current millisecond time,
	 * so each request gets a distinct value. The authorisation result arrives asynchronously
	 * through handleIntent, not as a return value.
	 */
	public void login() {
		SendAuth.Req req = new SendAuth.Req();  
		req.scope = "snsapi_userinfo";  
		req.state = buildTransaction("homed");  
		api.sendReq(req);
	}

	/**
	 * Identical to login except for the narrower snsapi_base scope.
	 */
	public void sendAuthRequest() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_base"; 
		req.state = buildTransaction("homed");
		api.sendReq(req);
		
	}
	
	/**
	 * The SDK parses the intent and calls the matching method on the given handler, which is how
	 * login, auth and pay responses reach the app.
	 */
	public void handleIntent(Intent intent,IWXAPIEventHandler event){
		api.handleIntent(intent, event);
	}
	/**
	 * The callback receives only whether sendReq accepted the request, not the payment outcome,
	 * which is delivered separately as an SDK response.
	 */
	public void pay(PayReq payReq , WXReqCallBack wxReqCallBack) {
		boolean result = api.sendReq(payReq);
		if (wxReqCallBack != null) {
			wxReqCallBack.onResult(result);
		}
	}
	
	/**
	 * Forwards to the strategy, or only logs when none has been set.
	 */
	public void sharedToWX(boolean isPengyouquan , ShareParams shareParams){
		Log.i(TAG, "sharedToWX");
		if (mWXConstantsStategy != null){
			Log.i(TAG, "mWXConstantsStategy.sharedToWX");
			mWXConstantsStategy.sharedToWX(isPengyouquan, shareParams);
		}else{
			Log.i(TAG, "sharedToWX mWXConstantsStategy is null");
		}
	}
	
	/**
	 * Returns false before init, because api is only created there.
	 */
	public boolean isWXAppInstalled(){
		if (api != null){
			return api.isWXAppInstalled();
		}
		return false;
	}

	public void sharePicturesToWx(String url , boolean isPengyouquan){
		Log.i(TAG, "sharePicturesToWx");
		if (mWXConstantsStategy != null){
			mWXConstantsStategy.sharePicturesToWx(url, isPengyouquan);
		}
	}

	/**
	 * Compresses losslessly as PNG, which ignores the quality value. When needRecycle is true the
	 * bitmap is recycled after compression, so the caller must not draw it afterwards.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// Checks the access token and, if it is no longer valid, refreshes and stores a new one.
	private void checkTokenValid(String accesstoken, String openid, final String refreshToken) {
		// Both network calls are asynchronous and their results are handled only inside the
		// listeners. A null response skips the refresh entirely.
		String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accesstoken + "&openid=" + openid;
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Log.i(TAG, "sns/auth,content:" + content);
				if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Any nonzero errcode triggers a refresh. A missing errcode key throws
						// JSONException, which is caught and printed, and no refresh happens.
						if (jsonObject == null || jsonObject.getInt("errcode") != 0) {
							// The refresh uses the refresh token captured from the caller's
							// arguments, not one re-read from preferences.
							String url1 = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + Config.WX_APP_ID
									+ "&grant_type=refresh_token&refresh_token=" + refreshToken;
							JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url1,
									null, new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									Log.i(TAG, "refresh_token response received");
									try {
										// All four fields must be present: if any is missing,
										// getString or getLong throws before anything is written,
										// so a partial result never reaches preferences. The union
										// id is passed as empty, so writeAccessToken leaves any
										// stored union id untouched.
										JSONObject jsonObject = new JSONObject(content);
										if (jsonObject != null) {
											String openid = jsonObject.getString("openid").toString().trim();
											String access_token = jsonObject.getString("access_token").toString().trim();
											long expires_in = jsonObject.getLong("expires_in");
											String refresh_token = jsonObject.getString("refresh_token").toString()
													.trim();
											WXConstants.writeAccessToken(BaseApplication.sApp, access_token, expires_in,
													refresh_token, openid, "");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Writes only non-empty strings and a positive expiry, so an empty or zero argument keeps the
	 * previously stored value. For example, expires_in 0 with a new token updates the token but
	 * keeps the old expiry. All changes go in one synchronous commit.
	 */
	public static void writeAccessToken(Context context, 
			String access_token, long expires_in,
			String refresh_token , String openid, String unionid) {
		if (context == null) return ;
		Log.i("WXConstants", "expires_in:"+expires_in+",openid="+openid);
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		if (!TextUtils.isEmpty(openid)) {
			editor.putString(KEY_OPEN_ID, openid);
		}
		if (!TextUtils.isEmpty(access_token)) {
			editor.putString(KEY_ACCESS_TOKEN, access_token);
		}
		if (!TextUtils.isEmpty(refresh_token)) {
			editor.putString(KEY_REFRESH_TOKEN, refresh_token);
		}
		if (expires_in > 0) {
			editor.putLong(KEY_EXPIRES_IN, expires_in);
		}
		if (!TextUtils.isEmpty(unionid)) {
			editor.putString(KEY_UNION_ID, unionid);
		}
		editor.commit();
	}

	/**
	 * Removes every key in the file, including the union id.
	 */
	public static void clear(Context context){
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
	}
	
	/**
	 * A null type yields the bare millisecond time; otherwise the type is prefixed, as with
	 * "homed" in login.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static interface WXReqCallBack {
		public void onResult(boolean result);
	}

	/**
	 * Only the WeChat package is checked. It uses the application object, so it works without
	 * init.
	 */
	public static boolean findWeChatClient(){
		if (Utils.checkPackage(BaseApplication.sApp, "com.tencent.mm")){
			return true;
		}
		return false;
	}
}
