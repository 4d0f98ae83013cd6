package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.protocol.a7.ServiceHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/channel/v1/player")
@SuppressLint("NewApi")
public class VideoView_TV extends BaseActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();
	int type = 1, count = 0;

	private EventDetail mEventDetail = null;

	List<RecommendData.RecommendInfo> recommendInfos = new ArrayList<RecommendData.RecommendInfo>();

	private long TimeDelay = 0;

	String playRate = "normal";
	List<String> rateList = null;

	private enum STATE {
		movie, ad_before, ad_middle, ad_after,
	};

	private MarkInfo markInfo;

	String eventid, channel_id, label;

	STATE playState = STATE.movie;

	/**
	 * usedefalutRate resets the rate to the first entry of the event's rate list. jumpAd plays the
	 * program without fetching ads.
	 */
	private void getEventInfo(Boolean usedefalutRate, boolean jumpAd) {
		if (TextUtils.isEmpty(eventid)) {
			Toast.makeText(this, "eventid为空，请检查网络", Toast.LENGTH_SHORT).show();
			showErrorLayout(0);
			return;
		}

		APIManager.getInstance().getEventInfo(eventid,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mEventDetail = gson.fromJson(content,
									EventDetail.class);
							if (mEventDetail != null
									&& mEventDetail.getRet() == 0) {
								if (usedefalutRate) {
									rateList = mEventDetail.getRate_list();
									playRate = "normal";
									if (rateList != null && rateList.size() > 0) {
										playRate = rateList.get(0);
									}
									setRateButtonText();

								}

								if (mEventDetail.getMark_info() != null) {
									String str = mEventDetail.getMark_info();
									// The first 9 characters of mark_info are dropped and replaced
									// by the quoted key "mark_list", then wrapped in braces, so
									// what remains must start with the colon and value. Only
									// JsonSyntaxException is caught, and on that error markInfo is
									// left null.
									String jsontext = str.substring(9);
									jsontext = "\"mark_list\"" + jsontext;
									jsontext = "{" + jsontext + "}";
									System.out.println("jsontext:" + jsontext);
									Gson gson2 = new Gson();
									try {
										markInfo = gson2.fromJson(jsontext,
												MarkInfo.class);
									} catch (JsonSyntaxException e) {
										markInfo = null;
										Log.d(TAG, e.toString());
									}
								}

								// An empty play token means no right to watch. Remind fragment 1
								// is shown when not logged in, otherwise fragment 3.
								if (TextUtils.isEmpty(mEventDetail.getPlay_token())) {// 无权限观看

									if (Config.islogin < 0) {
										showRemindFragment(1);
									} else {
										showRemindFragment(3);
									}

								} else {
									// Ads are fetched only when not skipped by the caller, the
									// "video_ad" preference is on (default 1) and the event asks
									// for ads. Otherwise the first demand URL plays at once.
									if (!jumpAd && preferences.getInt("video_ad", 1) == 1 && mEventDetail.getAd_needed() == 1) {
										getAdListByProgramId(false);
									}else {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}

							} else {

								Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} else {

							Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
									Toast.LENGTH_SHORT).show();
							showErrorLayout(1);

						}
					}

				});
	}

	SharedPreferences preferences;

	VideoSurface mVideoSurface, mAdVideoSurface;

	View adView;

	ImageView vip_image;

	TextView adSecond, addetail;

	MediaController mMediaController;

	AdListResp mVideoAdList;

	int currentAdIndex = 0;

	/**
	 * Seconds of the current ad already watched. Zero means start from the beginning.
	 */
	long adOfftime = 0L;

	private void getAdListByProgramId(final boolean isLogin) {
		APIManager.getInstance().getAdListByProgramid(eventid, label,
				AdListResp.class,
				new ServiceHelper.ResponseHandlerT<AdListResp>() {

					@Override
					public void onResponse(boolean isSuccess, AdListResp result) {
						if (isSuccess) {
							if (result != null && result.list != null
									&& result.list.size() > 0) {
								if (result.is_vip == 1) {
									is_vip = true;
								} else {
									is_vip = false;
								}
								mVideoAdList = result;
								// The sort must run before any index walk, because hasNextAd and
								// the duration sums rely on ads of the same slot being adjacent.
								mVideoAdList.sortAdByInsertTime();
								mMediaController.setAdList(mVideoAdList.list);

								System.out.println("mVideoAdList.list.size:  "
										+ mVideoAdList.list.size());
								System.out.println("currentAdIndex: "
										+ currentAdIndex);
								System.out.println("adofftime: " + adOfftime);
								// If the current ad is not a pre-roll, no ad plays now and the
								// main program starts directly when type is 5.
								if (mVideoAdList.list.get(currentAdIndex).insert_time
										.equals("0")) {
									String adId = mVideoAdList.list
											.get(currentAdIndex).adid;
									initAdPlayer();
									getAdDetail(STATE.ad_before, adId);
								} else {
									if (type == 5) {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}
								// When called after a login, non-members go to the order page and
								// members skip the ads.
								if (isLogin) {
									if (!is_vip) {
										Intent intent = new Intent(
												VideoView_TV.this,
												OrderVipActivity.class);
										intent.putExtra("vodid", channel_id);
										intent.putExtra("series_id", eventid);
										intent.putExtra("type", type);// 点播类型
										intent.putExtra("name", "");
										startActivity(intent);
									} else {
										onAdComplete();
									}
								}
							} else {
								if (isLogin) {
								} else {
									if (type == 5) {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}
							}

						} else {
							showRemindFragment(4);
						}
					}
				});
	}

	boolean is_vip = false;

	/**
	 * Slot totals, indexed 0 for pre-roll, 1 for mid-roll and 2 for post-roll.
	 */
	int[] adDurationList = { 0, 0, 0 };

	private void initAdPlayer() {
		if (mAdVideoSurface != null) {
			mAdVideoSurface.stopPlayback(0);

		}

		mAdVideoSurface.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// adOfftime is kept in seconds and seekTo takes milliseconds, so 12 becomes
				// seekTo(12000). It is reset to 0 so the resume point is used only once.
				if (adOfftime != 0) {
					mAdVideoSurface.seekTo(adOfftime * 1000);
				}
				adOfftime = 0;
				adHandler.sendEmptyMessageDelayed(0, 1000);

			}
		});
		mAdVideoSurface.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {// 播放错误，只提示
				Toast.makeText(VideoView_TV.this, "广告播放出错", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		if (type == 5) {
			// The extra idx text is added only when event_idx has at least 8 characters.
			if (mEventDetail.getEvent_idx().length() >= 8) {
				((TextView) findViewById(R.id.ad_name)).setText(mEventDetail
						.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
			} else {
				((TextView) findViewById(R.id.ad_name)).setText(mEventDetail
						.getEvent_name());
			}
		}
		if (mVideoSurface.getVisibility() == View.VISIBLE) {
			mVideoSurface.setVisibility(View.INVISIBLE);
		}
		if (adView.getVisibility() != View.VISIBLE) {
			adView.setVisibility(View.VISIBLE);
		}
		// 如果不是已登录的VIP用户，则不显示VIP标志
		if (is_vip && Config.islogin > 0) {
			vip_image.setVisibility(View.VISIBLE);
		} else {
			vip_image.setVisibility(View.GONE);
		}

		if (mAdVideoSurface.getVisibility() != View.VISIBLE) {
			mAdVideoSurface.setVisibility(View.VISIBLE);
		}

	}

	private void getAdDetail(final STATE adType, final String adId) {

		APIManager.getInstance().getVideoInfo(adId,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							VideoDetail response = gson.fromJson(content,
									VideoDetail.class);
							if (response != null && response.getRet() == 0) {

								if (adType == STATE.ad_before) {
									// 根据广告详情，获取广告时长
									adDurationList[0] = response.getDuration();

									// Only later items of the same slot are added, so the total is
									// the time left from the current ad on. For example, the
									// current pre-roll is 15 and later "0" items are "10" and "5",
									// giving 30.
									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										if (item.insert_time.equals("0")) {
											adDurationList[0] += Long
													.parseLong(item.duration);
										}
									}
								} else if (adType == STATE.ad_middle) {
									// 根据广告详情，获取广告时长
									adDurationList[1] = response.getDuration();
									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										if (item.insert_time.equals(""
												+ mVideoAdList.list
														.get(currentAdIndex).insert_time)) {
											adDurationList[1] += Long
													.parseLong(item.duration);
										}
									}
								} else if (adType == STATE.ad_after) {
									// 根据广告详情，获取广告时长
									adDurationList[2] = response.getDuration();
									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										if (item.insert_time.equals("-1")) {
											adDurationList[2] += Long
													.parseLong(item.duration);
										}
									}
								}

								if (mVideoAdList != null
										&& mVideoAdList.list != null
										&& currentAdIndex < mVideoAdList.list
												.size()
										&& mVideoAdList.list
												.get(currentAdIndex).urls != null
										&& currentUrlsIndex < mVideoAdList.list
												.get(currentAdIndex).urls.length
										&& !TextUtils.isEmpty(mVideoAdList.list
												.get(currentAdIndex).urls[currentUrlsIndex])) {
									addetail.setVisibility(View.VISIBLE);
								} else {
									addetail.setVisibility(View.GONE);
								}
								playAd(response, adId, adType);
							} else {
								Toast.makeText(VideoView_TV.this, "获取广告详情失败",
										Toast.LENGTH_LONG).show();
								onAdComplete();
							}
						} else {
							showRemindFragment(4);
						}

					}

				});
	}

	private void playAd(VideoDetail response, String adId, STATE adType) {
		// Only the first demand URL is used. If the list is null or that entry is empty, this ad
		// is skipped and the next one is tried.
		if (response.getDemand_url() == null
				|| TextUtils.isEmpty((CharSequence) response.getDemand_url().get(0))) {
			Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();

			onAdComplete();
			return;
		}

		String adPlayRate = "normal";
		if (response.getRate_list() != null && response.getRate_list().size() > 0) {
			adPlayRate = (String) response.getRate_list().get(0);
		}

		Uri.Builder builder = Uri.parse((String) response.getDemand_url().get(0))
				.buildUpon();
		builder.appendQueryParameter("playtype", "demand");
		builder.appendQueryParameter("protocol", "http");
		builder.appendQueryParameter("accesstoken", Config.access_token);
		builder.appendQueryParameter("programid", adId);
		builder.appendQueryParameter("playtoken", response.getPlay_token());
		builder.appendQueryParameter("verifycode", "" + Config.deviceid);
		// The rate parameter is added only when the rate is not "normal".
		if (!adPlayRate.equals("normal")) {
			builder.appendQueryParameter("rate", adPlayRate);
		}
		String adPlayUrl = builder.build().toString();

		System.out.println("adPlayUrl:  " + adPlayUrl);
		stopLoading();

		updateAdInfo();
		if (mAdVideoSurface.getVisibility() != View.VISIBLE) {
			mAdVideoSurface.setVisibility(View.VISIBLE);
		}
		mAdVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);

		if (playState != adType) {
			playState = adType;
		}
		updateUserActionParams();
	}

	/**
	 * 显示广告信息
	 */
	private void updateAdInfo() {
		currentUrlsIndex = 0;

		adSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An ad flagged is_vip == 1 moves the index to the last item, so hasNextAd is
				// false for every slot and onAdComplete ends the ad phase.
				if (mVideoAdList.list.get(currentAdIndex).is_vip == 1) {
					destoryAdPlayer();
					adOfftime = 0;
					currentAdIndex = mVideoAdList.list.size() - 1;
					onAdComplete();
				} else {
					if (Config.islogin > 0) {
						// Saves the seconds already played so the next prepare of the ad player
						// can seek back to this point.
						adOfftime = (long) (mAdVideoSurface.getCurrentPosition() / 1000L);// 记录广告已经播放的时长
						mAdVideoSurface.stopPlayback(0);

						Log.i(TAG, "adOfftime:  " + adOfftime);
						if (!is_vip) {
							// 非会员用户跳到订购页面购买
							
							Intent intent = new Intent(VideoView_TV.this,
									OrderVipActivity.class);
							intent.putExtra("vodid", channel_id);
							startActivity(intent);
							
						} else {

							// 会员用户，跳过当前时段剩余的广告
							while (hasNextAd(playState)) {
								currentAdIndex++;
							}
							onAdComplete();
						}
					} else {
						Intent intent = new Intent(VideoView_TV.this,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		// With more than one URL, message 2 is posted after url_times[0] milliseconds.
		if (mVideoAdList.list.get(currentAdIndex).urls != null
				&& mVideoAdList.list.get(currentAdIndex).urls.length > 1) {
			adHandler.sendEmptyMessageDelayed(2,
					mVideoAdList.list.get(currentAdIndex).url_times[0]);
		}
	}

	private Handler adHandler;

	int currentUrlsIndex;

	/**
	 * 广告播放完毕，继续播放主片，或者继续播放下一条广告
	 */
	private void onAdComplete() {
		System.out.println("adplayer,onCompletion:" + playState);

		// The index moves forward before the next detail request, so getAdDetail always reads the
		// ad it is playing.
		if (hasNextAd(playState)) {
			String adId = mVideoAdList.list.get(currentAdIndex + 1).adid;
			currentAdIndex++;
			getAdDetail(playState, adId);
		} else {
			destoryAdPlayer();
			if (playState == STATE.ad_before) {// 前贴播放结束
				jumpAdBefore = true;
				if (type == 5) {
					playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
				}
			}
			if (playState == STATE.ad_after) {// 后贴播放结束
				onPlayEnd();
				// Reset so a replay starts from the first ad.
				currentAdIndex = 0;
			}
			// After a mid-roll, the event is fetched again with jumpAd true so ads are not
			// requested again. usedefalutRate is false so the chosen rate is kept.
			if (playState == STATE.ad_middle) {// 中插播放结束

				mMediaController.doPauseResume();
				if (type == 5) {
					getEventInfo(false, true);// 获取点播地址，并播放点播
				}

			}
		}
	}

	boolean jumpAdBefore;

	/**
	 * Only the item right after currentAdIndex is checked, so ads of one slot must sit next to
	 * each other. In the list, "0" marks a pre-roll, "-1" a post-roll and any other value a
	 * mid-roll group that shares the same insert_time.
	 */
	private boolean hasNextAd(STATE playState) {
		if (playState == STATE.ad_before) {
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals("0");
		}

		if (playState == STATE.ad_after) {
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals("-1");
		}

		if (playState == STATE.ad_middle) {
			String insertTime = mVideoAdList.list.get(currentAdIndex).insert_time;
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals(insertTime);
		}

		return false;
	}

	/**
	 * 销毁播放器并隐藏View
	 */
	private void destoryAdPlayer() {
		adSecond.setText("");
		if (adView.getVisibility() == View.VISIBLE) {
			adView.setVisibility(View.GONE);
		}
		if (mVideoSurface.getVisibility() != View.VISIBLE) {
			mVideoSurface.setVisibility(View.VISIBLE);
		}
		mAdVideoSurface.stopPlayback(0);
		if (mAdVideoSurface.getVisibility() != View.GONE) {
			mAdVideoSurface.setVisibility(View.GONE);
		}
		// Both pending messages are cleared so nothing fires after the ad view is hidden.
		adHandler.removeMessages(0);
		adHandler.removeMessages(2);
	}

	private PopularAdapter popularAdapter;

	private void getRecommend(String id) {

		APIManager.getInstance().getRecommendById(id, 20, "1",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							GsonBuilder gsonBuilder2 = new GsonBuilder();
							Gson gson2 = gsonBuilder2.create();
							RecommendData response2 = gson2.fromJson(content,
									RecommendData.class);
							// A null list keeps the previous recommendations.
							if (response2.getRecommendList() == null) {
								return;
							}

							recommendInfos = response2.getListByIndex(0);

							if (popularAdapter != null) {

								// Resets the rotation so the new list is shown from its start.
								count = 0;
								popularAdapter.setData(getRecommengData());
								postUserAction(
										29,
										"20", 0);

							}
						}
					}
				});

	}

	private void getTimeDelay() {
		APIManager.getInstance().getCurrentUtc(new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if (0 == ret) {
							long server_time = jsonObject.getInt("utc");
							// Local seconds minus server seconds. For example, local 1000 and
							// server 990 give 10, meaning the device is ahead.
							TimeDelay = (System.currentTimeMillis() / 1000 - server_time);
							System.out.println("enw timeDelay: " + TimeDelay);
							mMediaController.setTimeDelay(TimeDelay);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns an empty list unless there are more than 3 items. Otherwise it returns 3 items
	 * starting at count and wraps past the end. With 5 items and count 3, it returns items 3, 4
	 * and 0, and count ends at 1.
	 */
	List<RecommendData.RecommendInfo> getRecommengData() {
		List<RecommendData.RecommendInfo> datas = new ArrayList<RecommendData.RecommendInfo>();
		if (recommendInfos != null && recommendInfos.size() > 3) {
			for (;;) {
				if (count >= recommendInfos.size() && recommendInfos.size() > 3) {
					count = 0;
				}

				if (datas.size() == 3 || datas.size() == recommendInfos.size()) {
					break;
				}
				datas.add(recommendInfos.get(count++));

			}

		}
		return datas;
	}
}
