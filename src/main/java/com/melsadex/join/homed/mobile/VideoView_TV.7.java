package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();

	VideoSurface mVideoSurface;
	private View remindView;

	MediaController mMediaController;

	HFreeListView mListView;
	int type = 1; // 1:直播 4:时移 其它:回看


	String tsstarttime;
	String eventid;
	String label;
	int playmode = 0; //0:http 1:hls
	private int orientation = Configuration.ORIENTATION_PORTRAIT; //横竖屏

	private EventListObject.EventListItem eventItem = null;
	private ChannelDetail mChannelDetail = null;
	private EventDetail mEventDetail = null;
	private PageStateLayout page_state;
	RelativeLayout error_layout;
	String seektime = "0";// 播放时移的时间点

	int shifttype = 1;
	private Boolean akeyshift = false;

	String channel_id;
	String playRate = "normal";
	List<String> rateList = null; //可切换清晰度的类型列表

	PopupWindow popupWindow;
	TextView pushScreenButton;
	TextView rateButton;
	AudioManager mAudioManager;

	private float mDownX;
	private float mDownY;
	private int mSlop;
	/**
	 * Gesture in progress: 0 none, 1 seek (timeshift/lookback), 2 brightness, 3 volume, 4 live
	 * backward seek. It is reset to 0 on every ACTION_UP.
	 */
	private int operation;

	private boolean dataError;

	boolean networkAvailable = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int cur_width = Config.screenWidth;
		int cur_height = Config.screenHeight;

		// Config holds portrait dimensions, so they are swapped in landscape; the left/right half
		// test and the volume scaling use the visible width and height.
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			cur_width = Config.screenHeight;
			cur_height = Config.screenWidth;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// For volume while pushing to the TV, one delta is sent on release rather than one
				// per move. With max volume 15, a 200px upward drag on 1000px height gives
				// -1.5*-200/1000 = 0.3, so 15*0.3 = 4.5, truncated to 4.
				if (operation != 0) {
					if (mMediaController.isPushScreenState) {
						if (operation == 3) {
							// 推屏状态下把音量调节同步给电视
							float diffDistance = event.getY() - mDownY;
							float diffPercentage = (float) (-1.5
									* diffDistance / cur_height);
							int diffDelta = (int) (mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * diffPercentage);
							SendMessage.getInstance(this).sendControlMessage(
									10109L, -1L, diffDelta);
						}
					}

					mMediaController.DismissMessage(operation);
				}

				operation = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				float diffX = event.getX() - mDownX;
				float diffY = event.getY() - mDownY;
				// Nothing happens until the finger passes the touch slop on either axis, so taps
				// still reach the controls.
				if (Math.abs(diffX) > mSlop || Math.abs(diffY) > mSlop) {
					// The first move past the slop only picks the operation and returns. Its
					// deltas are applied from the next move on, and the operation stays fixed
					// until release.
					if (operation == 0) {
						// Horizontal wins ties. Live only allows seeking as operation 4; timeshift
						// and lookback use operation 1. Other types leave operation at 0.
						if (Math.abs(diffX) >= Math.abs(diffY)) {
							if (type == 1) {
								operation = 4;
							}

							if (type == 4 || type == 5) {
								operation = 1;
							}

						} else {
							// A vertical drag on the left half sets brightness; on the right half
							// it sets volume.
							if (mDownX < cur_width / 2) {
								operation = 2;
							} else {
								operation = 3;
							}
						}

						// On live, the overlay only appears when the first move went left.
						if (type == 1 && diffX < 0 || type == 4 || type == 5) {
							mMediaController.ShowMessage(operation);

						}
						return true;
					}

					if (operation == 1) {
						float delta = diffX / Config.screenHeight / 2;
						// Progress offset is a fifth of the horizontal distance, so 100px becomes
						// 20.
						mMediaController.showProgress(diffX / 5);
					} else if (operation == 2) {
						float delta = -diffY / Config.screenWidth;
						mMediaController.onBrightnessSlide(delta);
					} else if (operation == 3) {
						float delta = (float) (-1.5 * diffY / Config.screenWidth);
						mMediaController.onVolumeSlide(delta);
					} else if (operation == 4 && diffX < 0) {
						mMediaController.showProgress(diffX / 5);
					}

					return true;
				}
				break;
		}
		return true;
	}

	/**
	 * Pushing mode uses the theme color when enabled. Otherwise enabled is white, and disabled is
	 * always gray.
	 */
	private void updatePushBtn(boolean enabled) {
		pushScreenButton.setClickable(enabled);
		if(mMediaController.isPushScreenState){
			pushScreenButton.setTextColor(enabled?getResources().getColor(Config.currentThemeColorId):Color.parseColor("#666666"));;
		}else{
			pushScreenButton.setTextColor(Color.parseColor(enabled?"#FFFFFF":"#666666"));;
		}
	}

	/**
	 * Type 1 sends the channel, type 4 sends channel, event and position in seconds, and type 5
	 * sends event and position. Parse failures fall to the catch and nothing is sent.
	 */
	private void processPushScreen() {
		try {
			if (type == 1) {
				JSONObject para = new JSONObject();
				para.put("channelid", Long.parseLong(channel_id));
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 1, array);
			} else if (type == 4) {
				JSONObject para = new JSONObject();
				para.put("channelid", Long.parseLong(channel_id));

				System.out.println("pushListener,eventid=" + eventItem.getEvent_id());
				// Nothing is pushed unless the event id is a non-empty run of digits.
				if (TextUtils.isEmpty(eventItem.getEvent_id()) || !TextUtils.isDigitsOnly(eventItem.getEvent_id())) {
					return;
				}
				para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
				if (shifttype == 1 || akeyshift) {
					// Times from the surface are milliseconds and are sent as seconds. For
					// example, present 1,000,000 minus start 940,000 gives offtime 60.
					para.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000L);
					para.put("starttime", mVideoSurface.getStartTime() / 1000L);
					para.put("endtime", mVideoSurface.getEndTime() / 1000L);
				} else {
					Log.i(TAG, "getPresentTime :" + mVideoSurface.getPresentTime() + "  getStartTime" + mVideoSurface.getStartTime());
					para.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000L);
					para.put("starttime", 0);
					para.put("endtime", 0);
				}
				JSONArray url = new JSONArray();
				// At most the first three timeshift URLs are forwarded.
				if (mChannelDetail.getTstv_url() != null && mChannelDetail.getTstv_url().size() > 0) {
					url.put(mChannelDetail.getTstv_url().get(0));
					if (mChannelDetail.getTstv_url().size() > 1) {
						url.put(mChannelDetail.getTstv_url().get(1));
					}
					if (mChannelDetail.getTstv_url().size() > 2) {
						url.put(mChannelDetail.getTstv_url().get(2));
					}
				}
				para.put("url", url);
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 3, array);
			} else if (type == 5) {
				if (eventItem == null) {

					Toast.makeText(VideoView_TV.this, "获取播放节目失败", Toast.LENGTH_SHORT).show();
				}
				JSONObject para = new JSONObject();
				para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
				if (TextUtils.isEmpty(seektime)) {
					seektime = "0";
				}

				// Under one second of position, the last seek point is sent instead, with an empty
				// seektime treated as 0.
				if (mVideoSurface.getCurrentPosition() / 1000L == 0L) {
					para.put("offtime", Long.parseLong(seektime));
				} else {
					para.put("offtime", mVideoSurface.getCurrentPosition() / 1000L);
				}
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 4, array);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showTip(String tip) {
		MessageDialog dialog = MessageDialog.getInstance(105, tip);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	public void showAutoTip(String tip) {
		MessageDialog dialog = MessageDialog.getInstance(106, tip);
		dialog.show(getSupportFragmentManager(), "autotipDialog");
	}

	private void setRateButtonText() {
		if (playRate.equals("shd")) {
			rateButton.setText("超清");
		}
		if (playRate.equals("hd")) {
			rateButton.setText("高清");
		}
		if (playRate.equals("sd")) {
			rateButton.setText("标清");
		}
		if (playRate.equals("ld")) {
			rateButton.setText("流畅");
		}

		if (playRate.equals("normal")) {
			rateButton.setText("原画");
		}
		
		// With fewer than two rates there is nothing to switch to, so the button is disabled.
		if(rateList==null || rateList.size()==0 || rateList.size()==1) {
			rateButton.setClickable(false);
			rateButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		} else {
			rateButton.setClickable(true);
		}
		
	}

	private void showPopUp(View v) {
		mMediaController.hide();
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_window, null, false);
		// Fixed width of 450 px, full height, anchored to the right edge.
		popupWindow = new PopupWindow(popView, 450, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background is set so outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView shd = (TextView) popView.findViewById(R.id.shd);
		shd.setSelected(false);
		shd.setOnClickListener(selectRateListenner);
		TextView hd = (TextView) popView.findViewById(R.id.hd);
		hd.setSelected(false);
		hd.setOnClickListener(selectRateListenner);
		TextView sd = (TextView) popView.findViewById(R.id.sd);
		sd.setSelected(false);
		sd.setOnClickListener(selectRateListenner);
		TextView ld = (TextView) popView.findViewById(R.id.ld);
		ld.setSelected(false);
		ld.setOnClickListener(selectRateListenner);

		// 只显示可切换的清晰度
		if (rateList != null) {
			if (rateList.contains("shd")) {
				shd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("hd")) {
				hd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("sd")) {
				sd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("ld")) {
				ld.setVisibility(View.VISIBLE);
			}
		}

		if (playRate.equals("shd")) {
			shd.setSelected(true);
		} else if (playRate.equals("hd")) {
			hd.setSelected(true);
		} else if (playRate.equals("sd")) {
			sd.setSelected(true);
		} else if (playRate.equals("ld")) {
			ld.setSelected(true);
		} else {
			playRate.equals("org");
		}

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The popup is only shown when at least one rate is known.
		if (rateList != null && rateList.size() > 0) {
			popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
		}
	}

	View.OnClickListener selectRateListenner;

	IMediaPlayer.OnPreparedListener prepareListener;

	IMediaPlayer.OnErrorListener errorListener;

	/**
	 * 播放完成监听
	 */
	IMediaPlayer.OnCompletionListener completeListener;

	private void postUserAction(int instruction, String content, int duration) {

		Log.i(TAG, "postUserAction : " + instruction);
		// Without channel details nothing is reported.
		if (mChannelDetail == null)
			return;

		// A missing label or "0" falls back to the root id when one exists.
		if (TextUtils.isEmpty(label) || label.equals("0")) {

			if (MobileApplication.sApp.root != null) {
				label = "" + MobileApplication.sApp.root.getId();
			}
		}

		if (type == 1) {
			UserActionPoster.getInstance(this).postLiveAction(playmode == 0 ? "http" : "hls", channel_id, label, mChannelDetail.getChnl_name(), "" + mChannelDetail.getChnl_num(),
					"" + instruction, content, "" + duration);

		} else if (type == 4) {
			if(eventItem == null){
				return;
			}
			UserActionPoster.getInstance(this).postTimeshiftAction(playmode == 0 ? "http" : "hls", channel_id, "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(), label,
					(mChannelDetail.getChnl_name() == null ? "" : mChannelDetail.getChnl_name()), "" + mChannelDetail.getChnl_num(), "" + instruction, content, "" + duration);

		} else {
			// 回看
			if(eventItem == null){
				return;
			}
			UserActionPoster.getInstance(this).postLookbackAction(eventItem.getEvent_id(), playRate, label, "" + instruction, "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(),
					content, "" + duration, channel_id);

		}

	}

	private void postPlayState(int state) {

		// The action code follows the play type: 0101 live, 0102 timeshift, 0103 lookback.
		// Lookback reports the event id and always reports http.
		if (type == 1) {
			UserActionPoster.getInstance(this).postPlaystateAction("0101", channel_id, "" + state, playmode == 0 ? "http" : "hls");
		} else if (type == 4) {
			UserActionPoster.getInstance(this).postPlaystateAction("0102", channel_id, "" + state, playmode == 0 ? "http" : "hls");
		} else {
			UserActionPoster.getInstance(this).postPlaystateAction("0103", eventItem.getEvent_id(), "" + state, "http");
		}

	}

	/**
	 * 播放完成操作
	 */
	private void onPlayEnd(){
		// Live has no end action.
		if (type != 1) {
			if (type == 4) {
				// 时移结束，播放直播
				type = 1;
				getChannelInfo(channel_id);
			} else if (type == 5) {

				// Lookback continues from the end time of the finished event. The event id is
				// cleared so that only the time is carried forward.
				tsstarttime = "" + mEventDetail.getEnd_time();
				eventid = "";
				getPFData();
			}
		}
	}

	private void showRemindFragment(int remind) {
		// Remind 3 needs a login; logged-out users get remind 1 instead.
		if (remind == 3 && Config.islogin <=0) {
			showRemindFragment(1);
			return;
		}

		try {

			if (!isFinishing()) {
				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
				RemindFragment fragment;
				remindView.setVisibility(View.VISIBLE);
				// Controls stay up for an hour, in milliseconds, so they remain visible while the
				// remind is shown.
				mMediaController.show(3600 * 1000);
				// An existing RemindFragment is reused and only its type is changed.
				if (!(frag instanceof RemindFragment)) {
					fragment = RemindFragment.createFragment(remind);
				} else {
					fragment = (RemindFragment) frag;
					fragment.setType(remind);
				}
				fragment.setRemindClickListener(remindListener);
				// The commit allows state loss because this can run from callbacks after the state
				// has been saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commitAllowingStateLoss();

			} else {
				Log.i(TAG, "VideoView_TV is finishing");
			}
		} catch (Exception e) {
			Log.i(TAG, "error massage:" + e.getMessage());
		}

	}

	RemindFragment.RemindClickListener remindListener;

	@Override
	public void showLoginDialog() {
		MessageDialog dialog = MessageDialog.getInstance(104);
		dialog.show(getSupportFragmentManager(), "videoview");

	}

	private void startLoading() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		PlayLoadingFragment fragment = null;
		remindView.setVisibility(View.VISIBLE);
		mMediaController.hide();
		// fragment is still null here, so a new loading fragment is always created.
		if (!(frag instanceof PlayLoadingFragment) || fragment == null) {
			fragment = new PlayLoadingFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commitAllowingStateLoss();

	}

	private void stopLoading() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// Only the loading fragment is removed. A remind fragment in the same holder stays.
		if (frag instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
		}
	}


	private void doPause() {
		networkAvailable = false;
		if (type == 4) {
			// Timeshift keeps its position in seconds for a later resume. Dropping the completion
			// listener keeps the stall from being taken as the end of play, which would switch to
			// live.
			seektime = "" + (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000;
			mVideoSurface.setOnCompletionListener(null);
		}else{
			mVideoSurface.stopPlayback();
			if(type == 1) {
					showRemindFragment(4);
			}
		}
	}

	private void doResume() {
		new AlertDialog.Builder(this).setTitle("网络提示").setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Listeners are reattached because doPause may have cleared the completion
						// listener.
						mVideoSurface.setOnPreparedListener(prepareListener);
						mVideoSurface.setOnErrorListener(errorListener);
						mVideoSurface.setOnCompletionListener(completeListener);
						getChannelInfo(channel_id);

					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				onBackPressed();
			}
		}).show();
	}

	/**
	 * 订阅节目提前提醒
	 */
	private void getOrderList() {
		APIManager.getInstance().getEventOrderList(1, 1, null, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					OrderListObject responseObj = gson.fromJson(content, OrderListObject.class);

					if (responseObj.getOrderInfoList() != null) {
						// Only the first order starting later than Config.preOrderTime from now
						// gets an alarm.
						for (OrderListObject.OrderInfo item : responseObj.getOrderInfoList()) {
							long cha = item.getStart_time() - TimeHelper.getUTCtime();
							if (cha > Config.preOrderTime) {
								// 可以提醒
								MobileApplication.sApp.setAlarm(item);
								break;
							}
						}

					}

				}
			}
		});
	}

	private void hideErrorLayout() {
		dataError = false;
		findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		error_layout.setVisibility(View.GONE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
	}

	/**
	 * The parameter shadows the field type. 1 is data error, -1 is no network, and anything else
	 * is a server error.
	 */
	private void showErrorLayout(int type) {
		dataError = true;
		error_layout.setVisibility(View.VISIBLE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
		findViewById(R.id.video_wrap).setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		TextView error_msg = (TextView) findViewById(R.id.error_msg);
		if (type == 1) {
			// 数据异常
			String msg = "数据异常，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_service_exception, "数据异常", true).show();

			// Each kind of toast is shown at most once per activity instance.
			if (!dataToast) {
				dataToast = true;
				showToast("数据访问异常");
			}

		} else if (type == -1) {
			// 网络未连接
			String msg = "网络未连接，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_network_not_connection, "网络未连接", true).show();

			if (!netToast) {
				netToast = true;
				showToast("网络未连接，检查网络设置");
			}

		} else {
			// 服务器异常
			String msg = "后台返回错误，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_server_return_false, "后台返回错误", true).show();
			
			if (!serverToast) {
				serverToast = true;
				showToast("页面后台返回错误");
			}

		}
	}

	boolean netToast;
	boolean serverToast;
	boolean dataToast;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	public int GetNetype(Context context) {
		int netType = -1;
		ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mgrConn.getActiveNetworkInfo();
		if (networkInfo == null) {
			showErrorLayout(-1);
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}

		return netType;
	}

	@SuppressLint("NewApi")
	private void showToast(String tips) {

		final Toast toast = Toast.makeText(this, tips, 2000);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

}
