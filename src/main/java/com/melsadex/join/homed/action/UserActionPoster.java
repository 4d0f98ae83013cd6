package com.melsadex.join.homed.action;

import android.content.Context;
import android.util.Log;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what the user does (launch, standby, play, search, register) as UserActionParam
 * strings in UserActionCollecter, and sends the stored ones to the server in one post:
 * POST Config.SERVER_SLAVE + "useraction/report", body {"accesstoken","content"} with content
 * the stored strings joined (each begins with its own line break). Records are sent when
 * POST_COUNT have gathered and at launch and standby; a post that fails puts them back.
 */
public class UserActionPoster {
	private static final String TAG = UserActionPoster.class.getSimpleName();

	private static final int POST_COUNT = 20;

	private static UserActionPoster sPoster;

	private final Context ctx;

	private UserActionPoster(Context c) {
		ctx = c.getApplicationContext();
	}

	public static synchronized UserActionPoster getInstance(Context c) {
		if (sPoster == null) {
			sPoster = new UserActionPoster(c);
		}
		return sPoster;
	}

	/** The app came to the front. */
	public void postLaunchAction() {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_ON);
		save(param, true);
	}

	/**
	 * The app went to the background or closed. When a player was open, what it played is
	 * recorded too (UserActionParam.playstate 1 live, 2 time-shift, 3 look-back, with its ids).
	 */
	public void postStandbyAction() {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_OF);
		if (UserActionParam.isplay) {
			param.putPara("playstate", "" + UserActionParam.playstate);
			param.putPara("id", UserActionParam.id);
			param.putPara("eventid", UserActionParam.event_id);
			param.putPara("starttime", UserActionParam.start_time);
		}
		save(param, true);
	}

	/**
	 * A step of live play: action is the player's instruction code, extend its detail and status
	 * its value.
	 */
	public void postLiveAction(String protocol, String channelId, String label, String chnlName, String chnlNum,
			String action, String extend, String status) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_CHANNEL);
		param.putPara("protocol", protocol);
		param.putPara("channelid", channelId);
		param.putPara("label", label);
		param.putPara("chnlname", chnlName);
		param.putPara("chnlnum", chnlNum);
		param.putPara("action", action);
		param.putPara("extend", extend);
		param.putPara("status", status);
		save(param, false);
	}

	public void postTimeshiftAction(String protocol, String channelId, String startTime, String endTime, String label,
			String chnlName, String chnlNum, String action, String extend, String status) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_TS);
		param.putPara("protocol", protocol);
		param.putPara("channelid", channelId);
		param.putPara("starttime", startTime);
		param.putPara("endtime", endTime);
		param.putPara("label", label);
		param.putPara("chnlname", chnlName);
		param.putPara("chnlnum", chnlNum);
		param.putPara("action", action);
		param.putPara("extend", extend);
		param.putPara("status", status);
		save(param, false);
	}

	public void postLookbackAction(String eventId, String rate, String label, String action, String startTime,
			String endTime, String extend, String status, String channelId) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_LOOKBACK);
		param.putPara("eventid", eventId);
		param.putPara("rate", rate);
		param.putPara("label", label);
		param.putPara("action", action);
		param.putPara("starttime", startTime);
		param.putPara("endtime", endTime);
		param.putPara("extend", extend);
		param.putPara("status", status);
		param.putPara("channelid", channelId);
		save(param, false);
	}

	public void postDemandAction(String videoId, String rate, String label, String action, String extend,
			String status) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_VOD);
		param.putPara("videoid", videoId);
		param.putPara("rate", rate);
		param.putPara("label", label);
		param.putPara("action", action);
		param.putPara("extend", extend);
		param.putPara("status", status);
		save(param, false);
	}

	/**
	 * serviceId is the play kind (0101 live, 0102 time-shift, 0103 look-back, 0104 VOD) and id
	 * its channel, event or video.
	 */
	public void postPlaystateAction(String serviceId, String id, String playState, String protocol) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(serviceId);
		param.putPara("id", id);
		param.putPara("playstate", playState);
		param.putPara("protocol", protocol);
		save(param, false);
	}

	/**
	 * resultId is the result picked, or "" for the search itself.
	 */
	public void postSearchAction(String keyword, String label, String resultId) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_SEARCH);
		param.putPara("keyword", keyword);
		param.putPara("label", label);
		param.putPara("resultid", resultId);
		save(param, false);
	}

	/**
	 * A new account: its user and device, where the phone was (longitude, latitude; "0" unknown)
	 * and its phone number.
	 */
	public void postRegisterAction(String userId, String deviceId, String longitude, String latitude,
			String address, String telephone) {
		UserActionParam param = new UserActionParam();
		param.fillBasePara(UserActionParam.SERVICE_ID_REGISTER);
		param.putPara("userid", userId);
		param.putPara("deviceid", deviceId);
		param.putPara("longitude", longitude);
		param.putPara("latitude", latitude);
		param.putPara("address", address);
		param.putPara("telephone", telephone);
		save(param, false);
	}

	/**
	 * Nothing is stored while the base values are incomplete (no session yet).
	 */
	private void save(UserActionParam param, boolean postNow) {
		String action = param.getString();
		if (action == null) {
			return;
		}
		int count = UserActionCollecter.getInstance(ctx).addAction(action);
		if (postNow || count >= POST_COUNT) {
			post(count);
		}
	}

	/**
	 * The records are taken out of the store before the post, so records added meanwhile stay
	 * for the next one.
	 */
	private void post(int count) {
		final UserActionCollecter collecter = UserActionCollecter.getInstance(ctx);
		final List<String> actions = collecter.getActions(count);
		if (actions.isEmpty()) {
			return;
		}
		collecter.clear();
		StringBuilder content = new StringBuilder();
		for (String action : actions) {
			content.append(action);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("accesstoken", Config.access_token);
			json.put("content", content.toString());
			StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			new AsyncHttpClient().post(ctx, Config.SERVER_SLAVE + "useraction/report", entity, "text/html",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							int ret = -1;
							if (content != null) {
								try {
									ret = new JSONObject(content).getInt("ret");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (ret != 0) {
								putBack(actions);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							Log.w(TAG, "post failed: " + error);
							putBack(actions);
						}
					});
		} catch (Exception e) {
			// JSONException, or the encoding exception that older StringEntity versions declare.
			putBack(actions);
		}
	}

	private void putBack(List<String> actions) {
		for (String action : actions) {
			UserActionCollecter.getInstance(ctx).addAction(action);
		}
	}
}
