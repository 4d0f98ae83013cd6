/*
 * Builds Weibo multi-part messages from text, the poster bitmap and a webpage card, and sends them
 * through the inherited mWeiboShareAPI. sharedToWeibo sends the description with a card pointing
 * at the plain SHARE_WEB_URL. sharedToWeiboAllInOne derives the text and card link from the share
 * parameters. It also passes OAuth details and any stored access token, and stores a new token
 * when authorization completes.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.ShareParams;
import com.melsadex.join.homed.share.WBConstants;
import com.melsadex.join.homed.share.WBConstantsStategy;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class HomedWBConstantsStrategy extends WBConstantsStategy {
	private static final String TAG = HomedWBConstantsStrategy.class.getSimpleName();

	@Override
	public void sharedToWeibo(Activity activity, ShareParams shareParams) {
		Log.i(TAG, "sharedToWeibo");

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = shareParams.des;
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(shareParams.posterBitmap);
		weiboMessage.imageObject = imageObject;

		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on every call gives each card its own identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = mContext.getResources().getString(R.string.app_name);
		mediaObject.description = "下载" + mContext.getString(R.string.app_name);
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), com.melsadex.join.homed.mobile.R.drawable.logo_share);
		mediaObject.setThumbImage(thumb);
		thumb.recycle();
		mediaObject.actionUrl = Config.SHARE_WEB_URL;
		mediaObject.defaultText = "Webpage 默认文案";
		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds is the transaction string that tags this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(activity, request);
	}

	@Override
	public void sharedToWeiboAllInOne(final Activity activity, ShareParams shareParams) {
		Log.i(TAG, "sharedToWeiboAllInOne");

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		// The text is the video name in 《》 brackets. When des is non-empty, up to 40 characters of
		// it follow, plus an ellipsis. For example, name A with a 60-character des gives 《A》, then
		// its first 40 characters, then the ellipsis. A 10-character des is kept whole but still
		// gains the ellipsis.
		if(TextUtils.isEmpty(shareParams.des))
			textObject.text = "《"+shareParams.videoname+"》";
		else
			textObject.text = "《"+shareParams.videoname+"》"+(shareParams.des.length()>40?shareParams.des.substring(0,40):shareParams.des)+"…";
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(shareParams.posterBitmap);
		weiboMessage.imageObject = imageObject;

		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "";
		mediaObject.description = "下载" + mContext.getString(R.string.app_name);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Android rounds inSampleSize down to a power of two, so 10 decodes the logo at one eighth
		// of its width and height.
		options.inSampleSize = 10;
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), com.melsadex.join.homed.mobile.R.drawable.logo_share, options);
		mediaObject.setThumbImage(thumb);
		thumb.recycle();
		// Type 22 returns here, after the thumbnail is already recycled, so nothing is sent for
		// it. Other types link by videoid with sharetime in milliseconds.
		if(shareParams.type == 0) {
			mediaObject.actionUrl = Config.SHARE_WEB_APP_DOWNLOAD_URL;
		}
		else if(shareParams.type == 22) {
			return;
		}
		else {
			mediaObject.actionUrl = Config.SHARE_WEB_URL + "?videoid=" + shareParams.videoid + "&userid=" + Config.user_id
					+ "&type=" + shareParams.type+"&sharetime="+System.currentTimeMillis();
		}

		weiboMessage.mediaObject = mediaObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;


		// The app key, redirect address and scope list describe the OAuth request handed to the
		// SDK together with the message.
		AuthInfo authInfo = new AuthInfo(activity, Config.WB_APP_KEY, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = WBConstants.readAccessToken(activity);
		// The token stays empty when nothing has been stored. Only its emptiness is logged, never
		// its value.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		Log.i(TAG,"token empty="+TextUtils.isEmpty(token));
		boolean isSuccess = mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
			@Override
			public void onWeiboException( WeiboException arg0 ) {
				Log.i(TAG,"onWeiboException,"+arg0.toString());
			}

			@Override
			public void onComplete( Bundle bundle ) {
				Log.i(TAG,"onComplete");
				// A valid token from the authorization bundle is saved through WBConstants, so the
				// next call reads it back above. An invalid one only logs the returned code.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (newToken.isSessionValid()) {
					WBConstants.writeAccessToken(mContext, newToken);
				} else {
					Log.d(TAG, bundle.getString("code"));
				}

				Toast.makeText(mContext,
						"onAuthorizeComplete",
						Toast.LENGTH_SHORT).show();
			}


			@Override
			public void onCancel() {
				Log.i(TAG,"onCancel");
			}
		});
		// The result goes only to the log; callers learn nothing of it.
		Log.d(TAG, "sendRequest isSuccess = " + isSuccess);
	}
}
