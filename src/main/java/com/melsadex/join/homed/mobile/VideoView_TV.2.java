package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.widget.ToastShow;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen for live channels and the time-shift and look-back modes derived from them.
 * Pre-roll, mid-roll and post-roll ads play on a separate surface, and playback can be mirrored to
 * a set-top box ("push screen").
 */
@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();
	
	
	private enum STATE{movie,ad_before,ad_middle,ad_after}
	VideoSurface mVideoSurface;
	VideoSurface mAdVideoSurface;
	MediaController mMediaController;
    PopupWindow popupWindow;
    String playUrl;
    AdListResp mVideoAdList;
    AudioManager mAudioManager;
    /**播放类型 1:直播,3:点播,4:时移,5:回看*/
    int type = 1;
    int playmode = 0;
    private long offtime = 0;
    private Boolean isFavorite = false;
    private Boolean isChangeChannel = false;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private Boolean akeyshift = false;
    private Boolean toLive = true;
    String channel_id;
    String eventid;
    private EventListObject.EventListItem eventItem = null;
    private ChannelDetail mChannelDetail = null;
    String seektime = "0";
    private long TimeDelay = 0;
    TextView channelName;
    TextView adSecond;
    TextView adVoice;
    String tstv_url;
    LimitInfo.Limit_list ts_limit_list;
    String playtoken;
    String playRate = "normal";
    boolean networkAvailable = true;
    public int count_loading = 0;
    STATE playState = STATE.movie;
    int currentAdIndex = 0;
    long adOfftime = 0;
    int originalVolume = -1;
    /**
     * Indexed by ad state: 0 pre-roll, 1 mid-roll, 2 post-roll, in seconds.
     */
    int[] adDurationList = new int[]{0,0,0};//广告持续时间
    ToastShow mToastShow;
    long action_param = -1;
    String currentChannelName = "";
    private final int SHARE_BUTTON_VISIBILITY = View.VISIBLE;
    boolean jumpAdBefore = false;
    boolean playAding = false;
    String currenAId = "";
    TextView pushScreenButton;
    private View remindView;
    private BroadcastReceiver mPushScreenSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent data) {
            if ("com.melsadex.mobile.action.pushscreen".equals(data.getAction())) {
                if (data.hasExtra("multi_screen_sync")) {
                    if (data.getBooleanExtra("multi_screen_sync", false)) {
                        Toast.makeText(getApplicationContext(), "投屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreenState();
                    } else {
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        exitPushScreenState();
                    }
                }

                // The seek offset is in seconds, and -1 means it is absent. Time shift (type 4)
                // seeks to an absolute time from the stream start: offset 30 with start 1,000,000
                // ms gives 1,030,000. The other types seek relative to 0.
                if (data.hasExtra("multi_screen_seek")) {
                    if (mMediaController.isPushScreenState) {
                        long offtime = data.getLongExtra("multi_screen_seek", -1);
                        if (offtime != -1 && null != mVideoSurface) {
                            if (type == 4) {
                                mVideoSurface.seekTo(mVideoSurface.getStartTime() + 1000 * offtime);
                            } else {
                                mVideoSurface.seekTo(1000 * offtime);
                            }
                        }
                    }
                }
                updatePushBtn(true);
            }
        }
    };
	
	boolean actioncollect = false;
	boolean backLimit = false;
	private Handler adHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch(msg.what){
	        case 0://广告倒计时
	        case 1:
	        case 3:
	        case 4:
	        	if (mAdVideoSurface == null) {
					return;
				}
	        	// While the remind dialog is visible, nothing is re-posted, so the countdown stops
	        	// until message 0 is sent again.
	        	if (remindView.getVisibility() == View.VISIBLE) {
					return;
				}
	        	int totalSecond = 0;
	        	if (playState == STATE.ad_before) {
	        		totalSecond = adDurationList[0];
				}else if (playState == STATE.ad_middle) {
					totalSecond = adDurationList[1];
				}else if (playState == STATE.ad_after) {
					totalSecond = adDurationList[2];
				}
	        	// lastSecond counts down from the configured ad length in adDurationList, while
	        	// delta comes from the real media duration. The two can disagree, so the end
	        	// sequence below branches on lastSecond rather than trusting delta alone.
	        	long lastSecond = totalSecond - mAdVideoSurface.getCurrentPosition()/1000;
	        	
	        	long delta = Math.max(0, mAdVideoSurface.getDuration()/1000 - mAdVideoSurface.getCurrentPosition()/1000);
	        	if(msg.what == 1){
	        		adSecond.setText((lastSecond-1)+" 跳过广告>>");
	        		onAdComplete();
				}else if (msg.what == 3) {
					System.out.println("lastSecond: "+lastSecond);
					adSecond.setText("0 跳过广告>>");
					adHandler.sendEmptyMessageDelayed(1, 1000);
				}else if (msg.what == 4) {
					adSecond.setText("1 跳过广告>>");
					adHandler.sendEmptyMessageDelayed(3, 1000);
				}else if (msg.what == 0) {
					// Message 0 re-posts itself every second until the ad has one second left. The
					// text then steps down to "0" before onAdComplete runs. Example: lastSecond 2
					// at delta 1 posts 4 ("1"), then 3 ("0"), then 1 (complete), one second apart.
					// lastSecond 1 starts at 3, and any other value goes straight to 1.
					if (delta >= 2) {
						adSecond.setText(lastSecond+" 跳过广告>>");
						adHandler.sendEmptyMessageDelayed(0, 1000);
					}else if (delta == 1) {
						adSecond.setText(lastSecond+" 跳过广告>>");
						System.out.println("0lastSecond: "+lastSecond);
						if (lastSecond == 1) {
							adHandler.sendEmptyMessageDelayed(3, 1000);
						}else if (lastSecond == 2) {
							adHandler.sendEmptyMessageDelayed(4, 1000);
						}else {
							adHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				}
				break;
				case 2:
				// Cycles through the current ad's urls. Each step waits url_times of the new
				// index, in milliseconds, and it stops after the last url. mVideoAdList and
				// currentAdIndex must be valid here.
				currentUrlsIndex++;
				if (currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length) {
					adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[currentUrlsIndex]);
				}
				break;
	        }
		}
	};

    private int operation = 0;
    
    RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
		
		@Override
		public void onSureButtonClick(int note_type) {
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (note_type) {
			case 4://重新请求数据，并播放
				getChannelInfo(channel_id);
				break;
			case 2://流量提醒，继续播放
				if (mVideoSurface!=null) {
					mVideoSurface.stopPlayback();
				}
				if (playmode==0) {
					// Restarts the same url with mode 3 or 4 according to playmode. The start time
					// is shifted back by TimeDelay.
					mVideoSurface.setVideoURI(Uri.parse(playUrl), 3);
				}else {
					mVideoSurface.setVideoURI(Uri.parse(playUrl), 4);
				}
				updateUserActionParams();
				mMediaController.setStartTime(TimeHelper.getUTCtime()-TimeDelay);
				break;
			case 1:
				Intent it = new Intent(VideoView_TV.this, LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				break;
			case 3:
				// Live (type 1) asks for the channel's price as program type 1. Every other type
				// asks for the event's price as type 3.
				String url = Config.SERVER_SLAVE + "feemanager/ordermanager/get_price_info?accesstoken="+Config.access_token+"&programid="+(type == 1?channel_id:eventid)+"&programtype="+(type == 1?"1":"3");

				JSONApiHelper.callJSONAPI(VideoView_TV.this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener()
				{
					@Override
					public void onResponse(String content)
                    {
                        if (content != null)
                        {
							System.out.println("get_price_info:" + content);
							Gson gson = new Gson();
							PriceInfoObject responseObject = gson.fromJson(content, PriceInfoObject.class);
							if (responseObject == null) {
								Toast.makeText(VideoView_TV.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
							} else {
								Intent i = new Intent(VideoView_TV.this, FeeListActivity.class);
								i.putExtra("pay_response", responseObject);
								i.putExtra("vodid", eventid);
								i.putExtra("type", 0);
								i.putExtra("name",mChannelDetail.getChnl_name());
								startActivity(i);
							}
                        } else {
							Toast.makeText(VideoView_TV.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
						}
                    }
				});
			
				break;
			case 6://跳过广告
				// Skipping advances past every remaining ad of the current state, so onAdComplete
				// continues with the main video.
				while (hasNextAd(playState)) {
					currentAdIndex++;
				}
				onAdComplete();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onCancelButtonClick(int type) {
			remindView.setVisibility(View.INVISIBLE);
			if(type == 6) {//点击了详情
				if(adOfftime != 0){
					int totalSecond = 0;
		        	if (playState == STATE.ad_before) {
		        		totalSecond = adDurationList[0];
					}else if (playState == STATE.ad_middle) {
						totalSecond = adDurationList[1];
					}else if (playState == STATE.ad_after) {
						totalSecond = adDurationList[2];
					}
		        	// Time already played is not counted again, so the label shows the remaining
		        	// seconds frozen at adOfftime.
		        	long lastSecond = totalSecond - adOfftime;//广告播放过的时间就不再计时了
		        	adSecond.setText(lastSecond+" 跳过广告>>");
				}
				String adId = mVideoAdList.list.get(currentAdIndex).adid;
				getAdDetail(playState, adId);
			}
		}
	};
	
	View.OnClickListener pushListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Config.islogin > 0) {
				OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
					@Override
					public void onResult(List<RespDevList.Device> devices) {
						// At least two online devices are needed. Only device types "1" and "2"
						// count as push targets.
						if (devices != null && devices.size() >= 2) {
							List<RespDevList.Device> onlineStbDevices = new ArrayList<>();
							for (RespDevList.Device dev : devices) {
								if (dev.device_type.equals("1") || dev.device_type.equals("2")) {
									onlineStbDevices.add(dev);
								}
							}
							if (onlineStbDevices.size() == 0) {
								mMediaController.hide();
								// The help dialog uses tag "3", and the back stack is cleared
								// first. A new one is shown only when no PushHelpFragment is
								// already present.
								DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
								getSupportFragmentManager().popBackStack(null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								if (!(f instanceof PushHelpFragment) || f == null) {
									DialogFragment fragment = new PushHelpFragment();
									fragment.show(ft, "3");
								}
								return;
							}
							
							mMediaController.show(3000);
							 //禁止 短时间内点击多次投屏按钮
							updatePushBtn(false);
							// Re-enables the button after three seconds, matching the controller's
							// 3000 ms show time.
							pushScreenButton.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									 updatePushBtn(true);
								}
							}, 3000);
							 if (mMediaController.isPushScreenState) {
								final MessageDialog dialog = MessageDialog.getInstance(100);
								dialog.show(getSupportFragmentManager(), "exitPushScreen");
								getSupportFragmentManager().executePendingTransactions();
								dialog.setText("是否结束投屏？", "否", "", "是");
								dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
								dialog.setDialogClickListener(new DialogClickListener() {

									@Override
									public void onMessageDialogClick(int id) {
										// Only id 104 ends push screen. Any other id leaves
										// mirroring running.
										if (id==104) {
											Toast.makeText(getApplicationContext(), "结束投屏", Toast.LENGTH_LONG).show();
											exitPushScreenState();
											SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10110L, -1, 0);
										}
									}
								});
							 } else {
								 processPushScreen();
								 postUserAction(11,null,0);
							 }
						} else {
							mMediaController.hide();
							DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
							getSupportFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							if (!(f instanceof PushHelpFragment) || f == null) {
								DialogFragment fragment = new PushHelpFragment();
								fragment.show(ft, "3");
							}
						}
					}
				});
			} else {
				mToastShow.toastShow("登录才能使用此功能，请先登录！");
			}
		}
	};

	View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mChannelDetail != null) {
				// Sharing needs the channel detail. Nothing happens before it is loaded.
				PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mChannelDetail.getDesc(),mChannelDetail.getPoster_list().getPostUrl(),channel_id,mChannelDetail.getChnl_name(),mChannelDetail.getPoster_list().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE),1);
				fragment.show(getSupportFragmentManager(), "PortalShareFragment");
			}
		}
	};
	
	/** 清晰度选择 */
	View.OnClickListener selectRateListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Choosing the rate that is already active does nothing, so playback is not restarted.
			if(playRate.equals(v.getTag().toString())){
				return;
			}
//			记录播放时间
			if (type == 4) {
				seektime = (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime())/1000+"";
			}
			if (type == 5) {
				long breakPoint = mVideoSurface.getCurrentPosition()/1000;
				offtime = breakPoint;
			}
			
			playRate = v.getTag().toString();
			setRateButtonText();
			
			if (type == 1) {
				playTV();
			}
			else if(type == 4)
				playTSTV();
			else if(type == 5)
				getEventInfo(false,true);
		}
	};
	
	/** 清晰度显示弹窗 */
	View.OnClickListener rateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPopUp(v);
		}
	};
	
	/** 频道切换弹窗 */
	View.OnClickListener channelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mMediaController.hide();
			// Tag "2" keeps a second switch dialog from stacking on an open one.
			DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("2");
			if (!(f instanceof ChannelSwitchFragment) || f == null) {
				ChannelSwitchFragment fragment = ChannelSwitchFragment.createFragment(channel_id);
				fragment.setOnItemClickListener(new ChannelSwitchFragment.OnItemClickListener() {
					
					@Override
					public void onItemClick(String channelId,String channelName) {
						postUserAction(19,null,7);
						isChangeChannel = true;
						// Switching always returns to live (type 1). The old stream is stopped
						// before the new channel's info is requested. An active push screen is
						// re-sent for the new channel.
						if (type == 1||type==4||type==5) {
							type = 1;
							channel_id = channelId;
							if (mVideoSurface!=null) {
								mVideoSurface.stopPlayback(0);
							}
							actioncollect = false;
							action_param = 5;
							getChannelInfo(channel_id);
							currentChannelName = channelName;
							if (mMediaController.isPushScreenState) {
								processPushScreen();
							}
						} 
					}
				});
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				fragment.show(ft, "2");
			}
		}
	};
	
	View.OnClickListener screenShotListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnClickListener fullListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles between portrait and full screen. 0 is passed as the full-screen
			// orientation.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}else {
				showFullscreenPlayer(0);
			}
		}
	};
	
	int currentUrlsIndex = 0;
	View.OnClickListener adDetailListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// Every index is checked before use, so an ad without urls or without a current url
			// only shows a toast.
			if (mVideoAdList == null || mVideoAdList.list == null
					|| currentAdIndex >= mVideoAdList.list.size()
					|| mVideoAdList.list.get(currentAdIndex).urls == null
					|| currentUrlsIndex >=  mVideoAdList.list.get(currentAdIndex).urls.length
					|| TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
				Toast.makeText(VideoView_TV.this, "暂无广告详情", Toast.LENGTH_LONG).show();
			} else {
				int[] link_type = mVideoAdList.list.get(currentAdIndex).link_types;
				String[] url = mVideoAdList.list.get(currentAdIndex).urls;
				LinkTypeUtils.AdIntent(VideoView_TV.this, link_type, url);
			}
		}
	};

    
    View.OnClickListener adVoiceListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tag "0" means sound is on. Unmuting restores originalVolume, which must hold the
			// level captured before muting and starts at -1.
			if (adVoice.getTag().toString().equals("0")) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				adVoice.setText(getResources().getString(R.string.icon_videoview_novoice));
				adVoice.setTag("1");
			}else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
				adVoice.setText(getResources().getString(R.string.icon_videoview_voice));
				adVoice.setTag("0");
			}
		}
	};

    /**
     * 收藏回调
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Config.islogin <= 0) { // 未登录
				showLoginDialog();
            } else {
                if (!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)) {
                    showToast("网络不可用，操作失败");
                }
                APIManager.getInstance().setFavorite(isFavorite, channel_id, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            object.getInt("ret");
                            // isFavorite is flipped only on a "success" reply. The posted action
                            // is then based on the new state.
                            if(object.getString("ret_msg").equals("success")){
                                isFavorite = isFavorite?false:true;
                                postUserAction(isFavorite?2:3,null,0);
                                refreshFavorite();
                                return;
                            } else {
                                showToast("网络未连接，操作失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据异常，操作失败");
                        }
                        showToast("网络未连接，操作失败");
                    }
                });
            }
        }
    };

    MoreListener moreItemListener = new MoreListener() {

        @Override
        public void onShareClick() {

        }

        @Override
        public void onRecomendClick() {

        }

        @Override
        public void onOfflineClick() {

        }

        @Override
        public void onFavoriteClick() {
            APIManager.getInstance().setFavorite(isFavorite, channel_id, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    try {
                        JSONObject object = new JSONObject(content);
                        if (object.getString("ret_msg").equals("success")) {
                            // The favorite state is changed only when the server replies
                            // "success".
                            isFavorite = isFavorite ? false : true;
                        } else {
                            Toast.makeText(VideoView_TV.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VideoView_TV.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onDetailClick() {

        }

        @Override
        public void onChannelSwitch(boolean isNext) {
        }

        @Override
        public void onNextClick(boolean isJumpEnd) {
			
			if(type==4){
				// Clearing toLive makes the next 404 from the player be ignored once instead of
				// switching modes again.
				toLive = false;
				type = 1;
				showAutoTip("追上直播");
				playTV();
			}else if (type == 1) {
				getPFData();
				playTV();
			}
		}

        @Override
        public void onScreenChanged() {
            showPortraitPlayer();
        }

        @Override
        public void onSeriesItemClick(String channelname ,String _eventid, String seriesid) {
            postUserAction(19,null,7);
            isChangeChannel = true;
            if (type == 1||type==4||type==5) {
                type = 1;
                channel_id = _eventid;
                if (mVideoSurface!=null) {
                    mVideoSurface.stopPlayback(0);
                }
                actioncollect = false;
                action_param = 5;
                getChannelInfo(channel_id);
                currentChannelName = channelname;
                if (mMediaController.isPushScreenState) {
                    processPushScreen();
                }
            }
        }

        @Override
        public void goTSPlay(long time) {
            // mChannelDetail must already be loaded. Time shift needs both channel support
            // (is_tstv == 1) and a current event.
            if (mChannelDetail.getIs_tstv() == 1 && eventItem != null) {
                postUserAction(19,null,7);
                type = 4;
                playtoken = mChannelDetail.getPlay_token();
                akeyshift = true;
                playUrl = tstv_url;
                seektime = time+"";
                System.out.println("timetiem00000tiem     "+time);
                showAutoTip("正在切换到时移，请稍后...");
                long currenttime = eventItem.getStart_time()+time;

                if(ts_limit_list == null){
                    if (mMediaController.isPushScreenState) {
                        processPushScreen();
                    }
                    playTSTV();
                    postUserAction(1,"",0);
                    return;
                }else{
                    String start_time = ts_limit_list.getStart_time();
                    String end_time = ts_limit_list.getEnd_time();
                    // Only the first forbit_info entry's playback delay is used. The finish time
                    // is the limit end plus that delay.
                    long finish_time = Long.valueOf(end_time)+Long.valueOf(ts_limit_list.getForbit_info().get(0).getPlayback_delay());

                    // The time-shift target is the event start plus the requested offset. It is
                    // refused while that target is still before the limit end.
                    if(currenttime<finish_time&&currenttime<Long.valueOf(end_time)){
                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                        String end = TimeHelper.getDateTimeString_l(Long.parseLong(end_time));
                        String con = "限播时间："+start+"-"+end;
                        showLimitDialog("此节目时移暂时限播", con);
                    }else{
                        if (mMediaController.isPushScreenState) {
                            processPushScreen();
                        }
                        playTSTV();
                        postUserAction(1,"",0);
                    }
                }
            } else {
                showTip("本频道不支持时移播放！");
            }
        }

        @Override
        public void onStopLoading() {
            // Only every second call triggers stopLoading, one second later. The counter is then
            // reset.
            count_loading++;
            if(count_loading == 2){
                remindView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stopLoading();
                    }
                }, 1000);
                count_loading = 0;
            }
        }

        @Override
        public void onStartLoading() {
            int mtype = NetWorkUtils.getNetWorkType(VideoView_TV.this);
            // Type 0 from getNetWorkType is handled as offline here. Only time shift shows the
            // reconnect prompt (note 4).
            if (mtype == 0 && type == 4 ) {
                // 如果是时移状态，断网时要弹框
                showRemindFragment(4);
            }
        }

        @Override
        public void onTryWatchEnd() {
            // 试看结束，弹框提示
            Log.i(TAG,"onTryWatchEnd");
            // When the trial ends, playback pauses and the purchase prompt (note 3) is shown.
            if (mVideoSurface != null) {
                mVideoSurface.pause();
            }
            showRemindFragment(3);
            mMediaController.hide();
        }

        @Override
        public void onCloseSeekHelpFragment() {
        }

        @Override
        public void onPlayAd(String adId) {
            // The main position is saved in seconds before the mid-roll starts. If adId matches no
            // entry, currentAdIndex keeps its previous value.
            offtime = mVideoSurface.getCurrentPosition()/1000;
            System.out.println("00000000000000000onPlayAd,offtime:  "+offtime);
            mMediaController.doPauseResume();
            initAdPlayer();
            for (int i = 0; i < mVideoAdList.list.size(); i++) {
                if (mVideoAdList.list.get(i).adid.equals(adId)) {
                    currentAdIndex = i;
                    break;
                }
            }
            currenAId = adId;
            getAdDetail(STATE.ad_middle, adId);
        }

        @Override
        public void onSeek(boolean isAdd) {
            Log.d(TAG, "type = " + type + ",onSeek = " + isAdd);
            postUserAction(isAdd?15:16,null,isAdd?3:4);
            if (mMediaController.isPushScreenState) {
                if (type == 4) {
                    Log.d(TAG, "push screen = " + mVideoSurface.getPresentTime() + "," + mVideoSurface.getStartTime());
                    // The push-screen seek is sent in seconds. For time shift it is relative to
                    // the stream start, and 0 when no present time is known yet.
                    long offtime = mVideoSurface.getPresentTime() != 0 ? mVideoSurface.getPresentTime() - mVideoSurface.getStartTime() : 0;
                    SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10106L, offtime / 1000, 0);
                } else {
                    SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10106L, mVideoSurface.getCurrentPosition() / 1000, 0);
                }
            }
        }

        @Override
        public void onPause() {
            postUserAction(18,null,6);
            if (mMediaController.isPushScreenState) {
                SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10107L, -1, -1);
            }
        }

        @Override
        public void onStart() {
            postUserAction(28,null,0);
            if (mMediaController.isPushScreenState) {
                SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10108L, -1, -1);
            }
        }
    };

	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(IMediaPlayer player) {
			mVideoSurface.start();
			// seektime is seconds from the time-shift start. "120" with start T seeks to T +
			// 120,000 ms, and only when that is before the stream end.
			if (type == 4 && !TextUtils.isEmpty(seektime)) {
				long time = Long.parseLong(seektime)*1000+mVideoSurface.getStartTime();
				System.out.println("seekto---"+TimeHelper.getDateTimeString_c(time/1000));
				if (time<mVideoSurface.getEndTime()) {
					mVideoSurface.seekTo((Long.parseLong(seektime)*1000)+mVideoSurface.getStartTime());
				}
			}
			// The look-back position is consumed once and then cleared, so a later prepare starts
			// from the beginning.
			if(type == 5){
				if(offtime > 0)
					mVideoSurface.seekTo(offtime*1000);
				offtime = 0;
			}
			mMediaController.show();				
			postPlayState(0);
		}
	};
	
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(IMediaPlayer player, int what, int extra) {
			Log.i(TAG,"OnErrorListener,out:  "+String.valueOf(toLive));

			postPlayState(9);

			// In live mode this error pair means the decoder crashed. The player is stopped, its
			// listeners are re-attached, and the channel is fetched again to restart it.
			if (what == 5225 && extra == 2222 && type == 1) {
				System.out.println("解码器已崩溃,播放器将重新打开，请稍后。。。");
				mVideoSurface.stopPlayback();
				mVideoSurface.setOnPreparedListener(prepareListener);
				mVideoSurface.setOnErrorListener(errorListener);
				getChannelInfo(channel_id);
			} else if (what == 5225 && extra == 404) {
				// toLive acts as a one-shot flag. When it has been cleared (for example by "catch
				// up with live"), a single 404 is swallowed and the flag is re-armed. Otherwise a
				// 404 during time shift falls back to live.
				if (toLive) {
					if (type == 4) {
						toLive = false;
						type = 1;
						Log.i(TAG,"追上直播");
						playTV();
					}else if (!backLimit) {
						Toast.makeText(VideoView_TV.this, "资源已被删除", Toast.LENGTH_SHORT).show();
					}
				}else {
					toLive = true;
				}
			}else {
				Toast.makeText(VideoView_TV.this, "播放异常【"+what+":"+extra+"】", Toast.LENGTH_SHORT).show();
			}
			// Always reports the error as handled, so the player does not run its own error
			// handling.
			return true;
		}
	};

	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer player) {
			Log.i(TAG,"onCompletion");
			mVideoSurface.stopPlayback(0);
			String endAdId = "";
			{
				if(mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size()>0){
					for(int i = 0;i < mVideoAdList.list.size();i++){
						// An insert_time of "-1" marks a post-roll ad. Only the first such ad is
						// played. If there is none, playback ends directly.
						if(mVideoAdList.list.get(i).insert_time.equals("-1")){
							endAdId = mVideoAdList.list.get(i).adid;//insert_time == -1表示播完之后的广告。
							currentAdIndex = i;
							break;
						}
					}
				}
			}
			if(TextUtils.isEmpty(endAdId))
				onPlayEnd();
			else{
				initAdPlayer();
				getAdDetail(STATE.ad_after, endAdId);
			}
		}
	};

	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo WifiNetInfo = m.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Any state without a connected Wi-Fi network pauses playback, including mobile data.
			if (!WifiNetInfo.isConnected()) {
				doPause();

			} else if (WifiNetInfo.isConnected()){
				boolean available = networkAvailable;
			}
		}
	};
	
  	ChangeOrintationLisenner COlistenner = new ChangeOrintationLisenner() {
		
		@Override
		public void on_REVERSE_PORTRAITE() {
			
		}
		
		@Override
		public void on_REVERSE_LANDSCAPE() {
			// Each orientation callback acts only when the orientation actually changes, so
			// repeated sensor events do not rebuild the layout.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
		
		@Override
		public void on_PORTRAIT() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}
		}
		
		@Override
		public void on_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};

	private boolean dataError = false;
	boolean dataToast = false;
	boolean netToast = false;
	boolean serverToast = false;
	
}
