/*
 * Shares a link to QQ friends or to Qzone through the inherited mTencent client and reports the
 * outcome in toasts. Both share methods choose the target URL from shareParams.type, fill a Bundle
 * of share fields and hand it to mTencent with the shared qqShareListener. ready() checks for a QQ
 * session with an open id and asks the user to log in when there is none.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.QQConstantsStrategy;
import com.melsadex.join.homed.share.ShareParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomedQQConstantsStrategy extends QQConstantsStrategy{
	private static final String TAG = HomedQQConstantsStrategy.class.getSimpleName();

	@Override
	public void sharedToQQ(Activity activity, ShareParams shareParams) {
		Log.i(TAG, "shareToQzone");
		// Type 0 uses the fixed SHARE_WEB_APP_DOWNLOAD_URL. Type 22 builds a roomid link with
		// sharetime in seconds and adds eventid only when videoid is non-empty. Any other type
		// builds a videoid link with sharetime in raw milliseconds.
		String actionUrl;
		if(shareParams.type == 0) {
			actionUrl = Config.SHARE_WEB_APP_DOWNLOAD_URL;
		}
		else if(shareParams.type == 22) {
			actionUrl = Config.SHARE_WEB_URL + "?roomid=" + shareParams.roomid + "&type=" + shareParams.type + "&userid=" + Config.user_id
					+ "&sharetime=" + System.currentTimeMillis()/1000;
			if(!TextUtils.isEmpty(shareParams.videoid))
				actionUrl += ("&eventid="+shareParams.videoid);
		}
		else {
			actionUrl = Config.SHARE_WEB_URL + "?videoid=" + shareParams.videoid + "&userid=" + Config.user_id
					+ "&type=" + shareParams.type + "&sharetime=" + System.currentTimeMillis();
		}
		Log.d(TAG, "actionUrl = " + actionUrl);


		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareParams.videoname);
		// A des shorter than 19 characters passes unchanged. Longer ones keep their first 19
		// characters plus an ellipsis, so a 30-character des becomes 20 characters. A des of
		// exactly 19 keeps all 19 and still gains the ellipsis.
		if (shareParams.des.length()<19)
				params.putString("summary", shareParams.des);
		else
			params.putString("summary", shareParams.des.substring(0,19)+"…");
		params.putString("targetUrl", actionUrl);
		// imageUrl is set only when a poster exists, so without one the share carries no picture.
		if(!TextUtils.isEmpty(shareParams.poster)) {
			params.putString("imageUrl", shareParams.poster);
		}
		params.putString("appName", mContext.getString(R.string.app_name));
		mTencent.shareToQQ(activity, params, qqShareListener);
	}

	@Override
	public void shareToQzone(Activity activity, ShareParams shareParams) {
		Log.i(TAG, "shareToQzone");
		String actionUrl;
		if(shareParams.type == 0) {
			actionUrl = Config.SHARE_WEB_APP_DOWNLOAD_URL;
		}
		else if(shareParams.type == 22) {
			actionUrl = Config.SHARE_WEB_URL + "?roomid=" + shareParams.roomid + "&type=" + shareParams.type + "&userid=" + Config.user_id
					+ "&sharetime=" + System.currentTimeMillis()/1000;
			if(!TextUtils.isEmpty(shareParams.videoid))
				actionUrl += ("&eventid="+shareParams.videoid);
		}
		else {
			actionUrl = Config.SHARE_WEB_URL + "?videoid=" + shareParams.videoid + "&userid=" + Config.user_id
					+ "&type=" + shareParams.type + "&sharetime=" + System.currentTimeMillis();
		}


		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareParams.videoname);
		// Unlike the QQ path, the summary is not shortened. The poster goes in as a one-element
		// string list rather than a single string.
		params.putString("summary", shareParams.des);
		params.putString("targetUrl", actionUrl);
		if (!TextUtils.isEmpty(shareParams.poster)) {
			ArrayList<String> imageUrls = new ArrayList<>();
			imageUrls.add(shareParams.poster);
			params.putStringArrayList("imageUrl", imageUrls);
		}
		mTencent.shareToQzone(activity, params, qqShareListener);
	}

	/**
	 * Both share methods use this listener. A completion counts as success only when the JSON
	 * response has ret equal to 0. A missing ret throws JSONException and is shown as failure.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel");
			Toast.makeText(mContext,"分享取消",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			Log.i(TAG, "BaseUiListener:" + response);
			try {
				JSONObject jsonObj = (JSONObject)response;
				int ret = jsonObj.getInt("ret");
				if(ret == 0){
					Toast.makeText(mContext,"分享成功",Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onError(UiError e) {
			Log.i(TAG, "onError:" + e.errorCode);
			Log.i(TAG, "onError:" + e.errorDetail);
			Log.i(TAG, "onError:" + e.errorMessage);
			Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean ready() {
		// With no client it returns false without a toast. Otherwise it needs both a valid session
		// and a non-null open id, and a false result shows a prompt to log in with QQ.
		if(mTencent == null){
			return false;
		}
		boolean ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;

		if(!ready){
			Toast.makeText(mContext, "请使用\tQQ帐号登录" + mContext.getString(R.string.app_name), Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	@Override
	public void sharedToWeibo(Activity activity, ShareParams shareParams) {
		Log.i(TAG, "sharedToWeibo");
		if(!ready()){
			return;
		}
	}
}
