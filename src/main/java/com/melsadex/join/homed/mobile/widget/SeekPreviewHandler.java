/*
 * Drives the thumbnail preview shown while a seek bar is dragged. Seek-begin shows the image view,
 * each progress update moves it and schedules a frame image load, and seek-end hides it. The frame
 * base URL and start time come from the detail setters or, asynchronously, from getPreviewData,
 * and must be set before updates can show an image; with no base URL the image stays hidden.
 * Progress is snapped to 10-second steps and turned into an image URL whose form depends on the
 * type string. Optional mark data adds a caption near marked start times.
 */
package com.melsadex.join.homed.mobile.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.BaseImageFetchTask;
import cn.ipanel.android.net.imgcache.ImageFetchTask;
import cn.ipanel.android.net.imgcache.ImageFetcher;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.utils.SeekImageWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SeekPreviewHandler implements ISeekControlListener {
	static final String TAG = SeekPreviewHandler.class.getSimpleName();
	/**
	 * Day-folder format for frame URLs; it is static and shared, and every constructor call sets
	 * its time zone to GMT+8 again.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat FMT_FOLDER = new SimpleDateFormat(
			"yyyyMMdd");
	private MarkInfo markInfo=null;

	/**
	 * Bound to the main looper so delayed image loads run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {};
	/**
	 * A single reusable task; its imgUrl is overwritten on each update, so only the most recently
	 * stored URL gets loaded.
	 */
	UpdateTask updateTask = new UpdateTask();

	View mImgView;
	String iFrameUrl;
	/**
	 * Start time in seconds, added to the snapped progress to form an absolute frame time for
	 * every type other than "0".
	 */
	long startTime;

	/**
	 * Compared against "0" and "1": "0" uses relative-second frame names, and any other value uses
	 * dated absolute-second names.
	 */
	String type;
	TextView mtextView;

	SeekImageWorker mImageWorker;

	public SeekPreviewHandler(ImageView imgView, TextView textView, String id, String type) {
		this.mImgView = imgView;
		this.type = type;
		this.mtextView = textView;
		mImageWorker = new SeekImageWorker(imgView);
		
		FMT_FOLDER.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
	}

	/**
	 * seek进度更新
	 * 
	 * @param x
	 *            预览图在屏幕上的横坐标
	 * @param progress
	 *            视频相对的时间progress
	 */
	@Override
	public void onProgressUpdate(int x, long progress) {
		updatePosition(x, progress);
	}

	/**
	 * 开始seek操作
	 */
	@Override
	public void onSeekBegin() {
		show();
	}

	/**
	 * 结束seek操作
	 */
	@Override
	public void onSeekEnd() {
		hide();
	}

	public void show() {
		mImgView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mImgView.setVisibility(View.INVISIBLE);
		if (markInfo!=null) {
			mtextView.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void updatePosition(int x, long progress) {
		// Progress arrives in milliseconds; getPosterTime snaps it to seconds at a 10-second step,
		// e.g. 27000 gives 30.
		int time = getPosterTime((int) progress);
		//时移信息显示
		if (markInfo!=null) {
			List<MarkInfo.MarkItem> items = markInfo.getMark_list();
			// Shows the first mark whose start lies strictly within 10 seconds of the position; if
			// none matches, the last pass leaves the caption hidden.
			for (int i=0;i<items.size();i++) {
				long start_time = 0;
				long tt = time;
				// For type "1" marks are compared as absolute seconds, so the start time is added;
				// other types compare relative seconds.
				if("1".equals(type)){//回看
					tt = startTime+time;
				}
				start_time = Long.parseLong(items.get(i).getStart_time());
				if((start_time<(tt+10))&&(start_time>(tt-10))){
					mtextView.setVisibility(View.VISIBLE);
					mtextView.setText(items.get(i).getName());
					mtextView.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}else{
					mtextView.setVisibility(View.INVISIBLE);
				}
			}
			
			ViewGroup.MarginLayoutParams para1;
			para1 = (ViewGroup.MarginLayoutParams) mtextView.getLayoutParams();
			// Centres the caption on x but keeps it on screen: with a 1080 px screen and a 200 px
			// view, x=1050 gives min(1050,980)-100=880, and x=50 gives max(0,-50)=0. The params
			// object is changed in place.
			para1.leftMargin = Math.max(0, Math.min(x, mtextView.getResources()
					.getDisplayMetrics().widthPixels - mtextView.getWidth() / 2)
					- mtextView.getWidth() / 2);
		}
		
		ViewGroup.MarginLayoutParams para;
		para = (ViewGroup.MarginLayoutParams) mImgView.getLayoutParams();
		// Same on-screen clamp as the caption, applied to the preview image.
		para.leftMargin = Math.max(0, Math.min(x, mImgView.getResources()
				.getDisplayMetrics().widthPixels - mImgView.getWidth() / 2)
				- mImgView.getWidth() / 2);
		if (TextUtils.isEmpty(iFrameUrl)) {
			mImgView.setVisibility(View.INVISIBLE);
		} else {
			String imgUrl;
			
			if ("0".equals(type)){
				// Relative frame name, e.g. time 30 gives base + "30.jpg".
				imgUrl = iFrameUrl + time + ".jpg";
			} else if ("1".equals(type)) {
				long tt = startTime + time;
				// The absolute frame time in seconds picks both a yyyyMMdd folder in GMT+8 and the
				// file name: base + day + "/" + seconds + ".jpg".
				imgUrl = iFrameUrl + FMT_FOLDER.format(new Date(tt * 1000)) + "/" + tt+ ".jpg";
			} else {
				long tt = startTime + time;
				imgUrl = iFrameUrl + FMT_FOLDER.format(new Date(tt * 1000)) + "/" + tt+ ".jpg";
			}
			Log.d(TAG, "iframe img:" + imgUrl);
			mImgView.setVisibility(View.VISIBLE);
			
			// Cancels any pending load and reschedules it 30 ms later, so a fast drag loads only
			// the frame where movement pauses.
			handler.removeCallbacks(updateTask);
			updateTask.imgUrl = imgUrl;
			handler.postDelayed(updateTask, 30);
			
			// Committing the params makes the new left margin take effect.
			mImgView.setLayoutParams(para);
		}
	}

	/**
	 * Loads the frame through the SeekImageWorker and also through the shared fetcher with a
	 * memory-only cache policy. The bitmap already shown is kept as the loading image, so the
	 * preview does not go blank between frames.
	 */
	public void showImage(String imgUrl) {
		mImageWorker.load(imgUrl);
		ImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(mImgView.getContext());
		BaseImageFetchTask task = fetcher.getBaseTask(imgUrl);
		task.setTaskCachePolicy(ImageFetchTask.CachePolicy.MEM_ONLY);
		//加载时保留当前显示的图像
		if (mImgView instanceof ImageView && ((ImageView) mImgView).getDrawable() instanceof BitmapDrawable) {
			task.setLoadingBitmap(((BitmapDrawable) ((ImageView) mImgView).getDrawable()).getBitmap());
		}
		fetcher.loadImage(task, mImgView);
	}
	
	public void setVideoDetail(VideoDetail video) {
		iFrameUrl = video.getIframe_url();
	}

	public void setEventDetail(EventDetail event) {
		iFrameUrl = event.getIframe_url();
		startTime = event.getStart_time();
	}

	/**
	 * Takes the start time from the first PFinfo entry; a null or empty list leaves the previous
	 * start time.
	 */
	public void setChannelDetail(ChannelDetail channel) {
		iFrameUrl = channel.getIframe_url();
		List<PFinfo> infos = channel.getPf_info();
		if (infos != null && infos.size() > 0)
			startTime = infos.get(0).getStart_time();
	}
	
	public void setMarkInfo(MarkInfo _markinfo){
		markInfo = _markinfo;
	}

	/**
	 * Fetches video info (type "0") or event info (any other type) and stores its frame directory
	 * as the base URL, plus the start time for events. Cached data is served first and the call is
	 * asynchronous, so updates made before the response still use the old values. An empty id does
	 * nothing.
	 */
	public void getPreviewData(String id,String type) {
		if (TextUtils.isEmpty(id)) return;
		
		String url;
		if ("0".equals(type)){
			url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken="
					+ Config.access_token + "&videoid=" + id + "&verifycode="
					+ Config.deviceid;
		}else{
			url = Config.SERVER_SLAVE + "media/event/get_info?accesstoken="
					+ Config.access_token + "&eventid=" + id + "&verifycode="
					+ Config.deviceid;
		}
		
		Log.d(TAG, "getData: " + url);
		JSONApiHelper.callJSONAPI(mImgView.getContext(),JSONApiHelper.CallbackType.CacheFirst, url, null,new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String json) {
				if (json == null )return;
				Log.d(TAG, "get_info result:\n" + json);
				Gson gson = new Gson();
				
				// Branches on the type argument given to getPreviewData, not on the type field set
				// in the constructor.
				if ("0".equals(type)){
					VideoDetail vd = gson.fromJson(json, VideoDetail.class);
					// These two return codes end the callback without touching the base URL or
					// start time.
					if (vd.getRet() == 9021 || vd.getRet() == 9022) {
						System.out.println("退出登录：   "+TAG+"   getPreviewData");
						return;
					}
					iFrameUrl = vd.getIframe_dir();
				}else{
					EventDetail ed = gson.fromJson(json, EventDetail.class);
					if (ed.getRet() == 9021 || ed.getRet() == 9022) {
						return;
					}
					iFrameUrl = ed.getIframe_dir();
					startTime = ed.getStart_time();
				}
				
				Log.d(TAG, "iframeUrl = " + iFrameUrl);
			}
		});
	}

	/**
	 * Rounds to the nearest multiple of 10 seconds, with a units digit of 5 rounding down: 27000
	 * ms gives 27, then (27+10)/10*10=30; 25000 ms gives 25, then 25/10*10=20.
	 */
	public static int getPosterTime(int position) {
		int time1 = position / 1000;
		int time;
		if (time1 % 10 > 5) {
			time = (time1 + 10) / 10;
		} else {
			time = time1 / 10;
		}
		time = time * 10;
		return time;
	}

	/**
	 * Posted by updatePosition; it reads imgUrl when it runs, so it loads whatever URL was stored
	 * last.
	 */
	class UpdateTask implements Runnable{
		String imgUrl;
		@Override
		public void run() {
			showImage(imgUrl);
		}
		
	}
}
