/*
 * Shares to WeChat through the inherited api, sending to a chat or, when zone is true, to the
 * timeline. sharePicturesToWx downloads an image on a worker thread and sends it with a square
 * thumbnail. sharedToWX passes the share parameters to sendWXWebPage, which builds a webpage
 * message linked by type. Its thumbnail is shrunk by imageZoom to at most about 32 KB of JPEG.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.share.ShareParams;
import com.melsadex.join.homed.share.WXConstantsStategy;
import com.melsadex.join.homed.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HomedWXConstantsStrategy extends WXConstantsStategy{
	private static final int THUMB_SIZE = 150;
	private static final String TAG = HomedWXConstantsStrategy.class.getSimpleName();

	@Override
	public void sharePicturesToWx(final String url, final boolean zone){
		// A new thread is used because the code opens a network stream, which Android forbids on
		// the main thread. Any failure, including an undecodable image that leaves bmp null, is
		// printed and the share is dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WXImageObject imgObj = new WXImageObject();
					imgObj.imagePath = url;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					InputStream in = new URL(url).openStream();
					Bitmap bmp;
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// The thumbnail is forced to 150 by 150 pixels whatever the aspect ratio. The
					// full-size bitmap is recycled once the scaled copy exists.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					bmp.recycle();
					msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("homed");
					req.message = msg;
					req.scene = zone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void sharedToWX(boolean zone, ShareParams shareParams) {
		Log.i(TAG, "sharedToWX");
		sendWXWebPage(shareParams.des, zone, shareParams.posterBitmap, shareParams.videoid, shareParams.videoname, shareParams.posterdir,shareParams.type,shareParams.roomid);
	}

	private void sendWXWebPage(String des, boolean zone, Bitmap bitmap, String videoid, String videoname, String posterdir,int type,String roomid) {
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage();
		if(zone) {
			msg.title = videoname;
		} else {
			msg.title = videoname;
		}
		msg.description = des;

		// The link rules match the QQ strategy. Type 0 also replaces the title with des. With a
		// null bitmap no thumbnail is set.
		if(type == 0) {
			msg.title = des;
			webpage.webpageUrl = Config.SHARE_WEB_APP_DOWNLOAD_URL;
			if(bitmap != null)
				msg.setThumbImage(imageZoom(bitmap));
		}
		else if(type == 22){
			if(bitmap != null)
				msg.setThumbImage(imageZoom(bitmap));
			webpage.webpageUrl = Config.SHARE_WEB_URL + "?roomid=" + roomid + "&type=" + type + "&userid=" + Config.user_id
					+ "&sharetime=" + System.currentTimeMillis()/1000;
			if(!TextUtils.isEmpty(videoid))
				webpage.webpageUrl+=("&eventid="+videoid);
		}
		else {
			if(bitmap != null)
				msg.setThumbImage(imageZoom(bitmap));
			webpage.webpageUrl = Config.SHARE_WEB_URL + "?videoid=" + videoid + "&userid=" + Config.user_id
					+ "&type=" + type+"&sharetime="+System.currentTimeMillis();
		}
		msg.mediaObject = webpage;

		Log.d(TAG, "webpage.webpageUrl:" + webpage.webpageUrl);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("homed");
		req.message = msg;
		req.scene = zone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean success = api.sendReq(req);
		Log.i(TAG, "wechat share success:"+success);
	}

	//按比例缩放图片
	private Bitmap imageZoom(Bitmap bitMap) {
		//图片允许最大空间   单位：KB
		double maxSize =32;
		// The first JPEG pass only measures size. For a 131072-byte encoding, zoom is sqrt(32768 /
		// 131072) = 0.5, halving width and height. An encoding under 32 KB yields a zoom above 1
		// and is enlarged.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		//宽高按大小比例的平方根缩放，使压缩后约为最大允许空间
		float zoom = (float) Math.sqrt(maxSize * 1024 / (float) baos.toByteArray().length);
		Matrix matrix = new Matrix();
		matrix.setScale(zoom, zoom);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitMap,0,0,bitMap.getWidth(),bitMap.getHeight(),matrix,true);
		baos.reset();
		resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		//仍超过最大空间则每次缩小到0.9倍
		while (baos.toByteArray().length > maxSize * 1024) {
			System.out.println(baos.toByteArray().length);
			// Each pass shrinks the previous result to about 81% of its area. It repeats until the
			// encoding is at most 32768 bytes.
			matrix.setScale(0.9f, 0.9f);
			resizedBitmap = Bitmap.createBitmap(resizedBitmap,0,0,resizedBitmap.getWidth(),resizedBitmap.getHeight(),matrix,true);
			baos.reset();
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		}
		return resizedBitmap;
	}
}
