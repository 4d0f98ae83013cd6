package com.melsadex.join.homed.mobile.vodplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	// 视频播放码率
	private String playRate = "normal";
	private String mProgramId;
	private String label;
	private long offTime;

	//-------------------view_holder------------------------
    VideoSurface mVideoView;
    VodMediaController mMediaController;
    ListView mListView;
    View commentPopView;
    View remindView;
    PageStateLayout mStateView;

	//-------------------data_holder------------------------
	VideoDetail mVideoDetail;
	EventDetail mEventDetail;
	SeriesInfoListObject mSeriesInfoListObject;
	private List<String> rateList = null;

	private boolean isPushScreenState = false;

	public boolean isShow = false;

	private boolean dataError = false;
	boolean dataToast = false;
	boolean netToast = false;
	boolean serverToast = false;
	View mTopErrorView;

	private void showRatePopUpWindow(View parentView) {
		if (rateList == null || rateList.size() == 0) {
			return;
		}
		mMediaController.hide();
		final SwitchRateFragment f = SwitchRateFragment.newInstance(rateList, playRate);
		f.setOnSwitchRateListener(new SwitchRateFragment.OnSwitchRateListener() {
			@Override
			public void onSwitch(String rate) {
				// Picking the current rate does nothing, so playback is not restarted.
				if (playRate.equals(rate)) {
					return;
				}
				// Save the position in seconds before switching, so the new rate resumes from the
				// same point.
				offTime = mVideoView.getCurrentPosition() / 1000;
				playRate = rate;
				setRateButtonText(rateList, playRate);
				resumePlayVideo();
				// Only switches to a rate other than "normal" are reported, as action 12.
				if (!"normal".equals(playRate)) {
					postUserAction(12, playRate, 0);
				}
			}
		});
		f.show(getSupportFragmentManager(), "SwitchRateFragment");
	}

	private void postUserAction(int cmd, String string, int value) {
		LogUtils.d("VodPlayerActivity", "postUserAction:" + cmd + "    video_id: " + mProgramId);
		// An empty or "0" label falls back to the root id, when a root exists.
		if (TextUtils.isEmpty(label) || label.equals("0")) {
			if (MobileApplication.sApp.root != null) {
				label = "" + MobileApplication.sApp.root.getId();
			}
		}
		if (isLookBack()) {
			// Without event details the start, end and channel fields are sent as empty strings.
			UserActionPoster.getInstance(VodPlayerActivity.this).postLookbackAction(mProgramId, playRate, label, "" + cmd,
					mEventDetail == null ? "" : "" + mEventDetail.getStart_time(), mEventDetail == null ? "" : "" + mEventDetail.getEnd_time(),
					string, "" + value, mEventDetail == null ? "" : mEventDetail.chnl_id);
		} else {
			UserActionPoster.getInstance(VodPlayerActivity.this).postDemandAction(mProgramId, playRate, label, "" + cmd,
					string, "" + value);
		}
	}

	private void postPlayState(int playState) {
		if (isLookBack()) {
			UserActionPoster.getInstance(VodPlayerActivity.this).postPlaystateAction("0103", mProgramId, "" + playState, "http");
		} else {
			UserActionPoster.getInstance(VodPlayerActivity.this).postPlaystateAction("0104", mProgramId, "" + playState, "http");
		}
	}

	/**
	 * Pushing to a set-top box needs a login (Config.islogin > 0) and a program id; otherwise only
	 * a toast or nothing happens.
	 */
	private void pushScreenOperation() {
		if (Config.islogin <= 0) {
			showToast("登录才能使用此功能，请先登录！");
			return;
		}
		if (TextUtils.isEmpty(mProgramId)) {
			return;
		}
		OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
			@Override
			public void onResult(List<RespDevList.Device> devices) {
				// Fewer than two online devices, or no device of type "1" or "2", shows the push
				// help dialog instead of pushing.
				if (devices != null && devices.size() >= 2) {
					List<RespDevList.Device> onlineStbDevices = new ArrayList<>();
					for (RespDevList.Device dev : devices) {
						if (dev.device_type.equals("1") || dev.device_type.equals("2")) {
							onlineStbDevices.add(dev);
						}
					}
					if (onlineStbDevices.size() == 0) {
						mMediaController.hide();
						switchFragment(8);
					} else {
						mMediaController.show();
						mMediaController.updatePushIcon(false, isPushScreenState);
						// The push icon is set again after one second so it matches the state once
						// the controller has finished showing.
						mMediaController.postDelayed(new Runnable() {
							@Override
							public void run() {
								mMediaController.updatePushIcon(false, isPushScreenState);
							}
						}, 1000);//同步update ui

						if (isPushScreenState) {
							final MessageDialog dialog = MessageDialog.getInstance(100);
							dialog.show(getSupportFragmentManager(), "exitPushScreen");
							// The dialog's views must exist before setText and setVisible run, so
							// the pending show transaction is executed first.
							getSupportFragmentManager().executePendingTransactions();
							dialog.setText("是否结束投屏？", "否", "", "是");
							dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
							dialog.setDialogClickListener(new DialogClickListener() {
								@Override
								public void onMessageDialogClick(int id) {
									// 104 is the fourth button ("是"); ending the push resets local
									// state before the stop message goes to the box.
									if (id == 104) {
										Toast.makeText(getApplicationContext(), "结束投屏", Toast.LENGTH_LONG).show();
										exitPushScreenState();
										SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10110, -1, 0);//退出投屏
									}
								}
							});
						} else {
							processPushScreen();//向机顶盒发送投屏请求
							postUserAction(11, null, 0);
						}
					}
				} else {
					mMediaController.hide();
					switchFragment(8);
				}
			}
		});
	}

	private void processPushScreen() {
		// Position is in seconds; 0 means playback has not started yet, so the offset saved at the
		// last rate switch is sent instead.
		if (mVideoView.getCurrentPosition() / 1000 == 0) {
			processPushScreen(offTime);
		} else {
			processPushScreen(mVideoView.getCurrentPosition() / 1000);
		}
	}

	/**
	 * mProgramId must parse as a long: lookback sends it as "eventid" with type 4, on-demand as
	 * "videoid" with type 2.
	 */
	private void processPushScreen(long offtime) {
		JSONObject param = null;
		try {
			if (!isLookBack()) {
				param = new JSONObject();
				param.put("videoid", Long.parseLong(mProgramId));
				param.put("offtime", offtime);
				JSONArray parameter = new JSONArray();
				parameter.put(param);
				SendMessage.getInstance(VodPlayerActivity.this).sendPushMessage(10102, 2, parameter);
			} else {
				param = new JSONObject();
				param.put("eventid", Long.parseLong(mProgramId));
				param.put("offtime", offtime);
				JSONArray parameter = new JSONArray();
				parameter.put(param);
				SendMessage.getInstance(VodPlayerActivity.this).sendPushMessage(10102, 4, parameter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Silent mode is set only when entering the push state, so repeated calls do not silence it
	 * again.
	 */
	private void enterPushScreenState() {
		if (!isPushScreenState) {
			mMediaController.setSilentMode();
		}
		isPushScreenState = true;
		mMediaController.updatePushIcon(true, true);
	}

	/**
	 * Returns early so the volume is reset only once, when actually leaving the push state.
	 */
	private void exitPushScreenState() {
		if (!isPushScreenState) {
			return;
		}

		isPushScreenState = false;
		mMediaController.resetVolume();
		mMediaController.updatePushIcon(true, false);//同步update ui
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While pushing, volume keys are sent to the box as +1 or -1 and consumed, so the phone
		// volume does not change; other keys fall through.
		if (isPushScreenState) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP://音量增加
					SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10109, -1, 1);
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN://音量减少
					SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10109, -1, -1);
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showRemindFragment(int type) {
        // Type 3 needs a login; without one the type 1 reminder is shown instead.
        if (type == 3 && !isLogin()) {
            showRemindFragment(1);
            return;
        }
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindView.setVisibility(View.VISIBLE);
		RemindFragment fragment;
		// An existing RemindFragment in the holder is reused and only its type changes.
		if (!(f instanceof RemindFragment)) {
			fragment = RemindFragment.createFragment(type);
		} else {
			fragment = (RemindFragment) f;
			fragment.setType(type);
		}
        fragment.setRemindClickListener(remindListener);

		// commitAllowingStateLoss lets this run after the state is saved without throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

    private void showFullScreenRecommend() {
        LogUtils.d("VodPlayerActivity", "showFullScreenRecommend");
        mVideoView.pause();
        // The controller is marked ended before the dialog; the dialog cannot be cancelled, so
        // only button 103 ("确定") leaves, and it finishes the activity.
        mMediaController.hasEnd = true;
        LogUtils.d("VodPlayerActivity", orientation != Configuration.ORIENTATION_PORTRAIT);
        showExitDialog();
    }

    private void showExitDialog() {
        final MessageDialog dialog = MessageDialog.getInstance(100);
        dialog.show(getSupportFragmentManager(), "exitPlayer");
        getSupportFragmentManager().executePendingTransactions();
        dialog.setCancelable(false);
        dialog.setText("播放结束，请返回", "", "确定", "");
        dialog.setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int id) {
                if (id == 103) {
                    finish();
                }
            }
        });
    }

	/**
	 * Dialogs are found by their type number used as the tag, and the whole back stack is popped
	 * before a new one is shown; an already showing dialog of the same kind is not shown twice.
	 */
	public void switchFragment(int fragmentType) {
		DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + fragmentType);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (fragmentType) {
			case 2:
				if (!(f instanceof TVShowFragment)) {
					TVShowFragment fragment = TVShowFragment.newInstance(mProgramId, mSeriesInfoListObject);
					fragment.setOnSeriesItemClickListener(new TVShowFragment.OnSeriesItemClickListener() {
						@Override
						public void onSeriesItemClick(String name, String eventId, String seriesId, int position) {
							// position indexes the video list of mSeriesInfoListObject, so that
							// list must match what the dialog shows.
							playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) mSeriesInfoListObject.getVideo_list().get(position));
						}
					});
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 3:
				if (!(f instanceof RecomendFragment)) {
					RecomendFragment recomendFragment = RecomendFragment.newInstance(mProgramId, mSeriesInfoListObject);
					recomendFragment.setOnSeriesItemClickListener(new RecomendFragment.OnSeriesItemClickListener() {
						@Override
						public void onPlayVideo(RecommendData.RecommendInfo item) {
							resetProgramData(item.getId(), item.getSeries_id(), item.getType());
							// hasEnd is cleared so the end-of-play handling can run again for the
							// new item.
							mMediaController.hasEnd = false;
						}

						@Override
						public void onPlayNewItem(SeriesInfoListObject.SeriesInfoListItem infoItem) {
							playNewEventItem(infoItem);
							mMediaController.hasEnd = false;
						}
					});
					recomendFragment.show(ft, "" + fragmentType);
					break;
				}
				break;
			case 4:
				if (!(f instanceof PortalShareFullScreenDialog)) {
                    if (isLookBack()) {
                        PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mEventDetail.getDesc(), mEventDetail
                                .getPoster_list().getPostUrl(), mProgramId, mEventDetail.getEvent_name(), mEventDetail.getPoster_list()
                                .getPostUrlBySize("640x338"), 4);

                        fragment.show(getSupportFragmentManager(), "PortalShareFragment");
                        isShow = true;
                        break;
                    }
					PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mVideoDetail.getDesc(), mVideoDetail
							.getPoster_list().getPostUrl(), mProgramId, mVideoDetail.getVideo_name(), mVideoDetail.getPoster_list()
							.getPostUrlBySize("640x338"), 2);

					fragment.show(getSupportFragmentManager(), "PortalShareFragment");
					isShow = true;
				}
				break;
			case 6:
				if (!(f instanceof DownloadFragment)) {
					int netWorkType = getNetWorkType(this);
					// A series with more than one episode, or more than one rate, opens the
					// download chooser; rateList must be an ArrayList for the cast.
					if (mSeriesInfoListObject != null && mSeriesInfoListObject.getVideo_list() != null && mSeriesInfoListObject.getSeries_num() > 1) {
						DownloadFragment fragment = DownloadFragment.getInstance(isLookBack()?3:98, mSeriesInfoListObject, (ArrayList<String>) rateList, playRate);
						fragment.show(ft, "" + fragmentType);
					}
					else if (rateList != null && rateList.size() > 1) {
						// 单部电影 显示码率选择
						DownloadFragment fragment = DownloadFragment.getInstance(isLookBack()?3:98, mSeriesInfoListObject, (ArrayList<String>) rateList, playRate);
						fragment.show(ft, "" + fragmentType);
					} else {
						// Result 100 means added, 2 a duplicate, 1 a network problem; any other
						// result shows nothing.
						int result = LocalDownloadManager.getInstance().downloadMovie(mProgramId, playRate);
						switch (result) {
							case 100:
								Toast.makeText(this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(this, "请不要重复下载", Toast.LENGTH_SHORT).show();

								break;
							case 1:
								// No toast is shown on Wi-Fi, the only type this check leaves out.
								if (netWorkType == -1) {
									Toast toast = Toast
											.makeText(this, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (netWorkType == 2 || netWorkType == 3) {
									Toast toast = Toast
											.makeText(this, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								break;
						}
					}
				}
				break;
			case 7:
				if (!(f instanceof VideoSetFragment)) {
					VideoSetFragment fragment = new VideoSetFragment();
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 8:
				if (!(f instanceof PushHelpFragment)) {
					PushHelpFragment fragment = new PushHelpFragment();
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 9:
				if (!(f instanceof SeekHelpFragment)) {
					SeekHelpFragment fragment = new SeekHelpFragment();
					fragment.setOnDismissCallback(new SeekHelpFragment.OnDismissCallback() {
						@Override
						public void onDismiss() {
							mMediaController.doPauseResume(false);
						}
					});
					fragment.show(ft, "" + fragmentType);
					// Playback stays paused while the seek help is open and resumes when it is
					// dismissed.
					mMediaController.pause(false);
				}
				break;
		}
	}

	/**
	 * The loading view shares the holder with the reminder, so showing it replaces any reminder.
	 */
	private void startLoading()
	{
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindView.setVisibility(View.VISIBLE);
		mMediaController.hide();

		PlayLoadingFragment fragment;
		if (!(f instanceof PlayLoadingFragment)) {
			fragment = new PlayLoadingFragment();
		} else {
			fragment = (PlayLoadingFragment) f;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

	private void stopLoading()
	{
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		// Removes only the loading fragment and only while the holder is visible, so a reminder
		// shown since is left in place.
		if (f instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
		}
	}

	private void hideErrorLayout()
	{
		dataError = false;
		findViewById(R.id.player_wrap).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		commentPopView.setVisibility(View.VISIBLE);
		mTopErrorView.setVisibility(View.GONE);
		findViewById(R.id.error_layout_name).setVisibility(View.GONE);
		mStateView.loadingComplete();
	}

	private void  showErrorLayout(int type)
	{
		// Full screen is left first so the portrait error layout can be seen.
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			mMediaController.exitFullScreen();
		}
		dataError = true;
		mTopErrorView.setVisibility(View.VISIBLE);
		findViewById(R.id.player_wrap).setVisibility(View.GONE);
		commentPopView.setVisibility(View.GONE);
		View view = findViewById(R.id.error_layout_name);
		view.setVisibility(View.VISIBLE);
		mStateView.loadingComplete();

		TextView text = (TextView) findViewById(R.id.error_msg);
		// 1 is a data error, -1 no network, and any other value a server error.
		if (type == 1) {//data
			text.setText("数据异常，请稍后重试");
			mStateView.setResources(R.drawable.image_service_exception, "数据异常", true).show();
			// Each kind of toast shows once per activity; hideErrorLayout never clears these
			// flags.
			if (!dataToast) {
				showToast("数据访问异常");
				dataToast = true;
			}
		} else if (type == -1) {//network
			text.setText("网络未连接，请稍后重试");
			mStateView.setResources(R.drawable.image_network_not_connection, "网络未连接", true).show();
			if (!netToast) {
				showToast("网络未连接，检查网络设置");
				netToast = true;
			}
		} else {
			text.setText("后台返回错误，请稍后重试");//server
			mStateView.setResources(R.drawable.image_server_return_false, "后台返回错误", true).show();
			if (!serverToast) {
				serverToast = true;
				showToast("页面后台返回错误");
			}
		}
		// Both retry paths show the loading view and reload; the listeners are set again on each
		// call, replacing the old ones.
		mTopErrorView.findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStateView.showLoadingView();
				startLoadData();
			}
		});

		mStateView.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
                mStateView.showLoadingView();
				startLoadData();
			}
		});
	}

	///报错
	private void showToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	//获取网络类型
	public int getNetWorkType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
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
			netType = ConnectivityManager.TYPE_WIFI;
		}
		return netType;
	}

	private enum STATE {
		movie,
		ad_before,
		ad_middle,
		ad_after,
		free
	}
}
