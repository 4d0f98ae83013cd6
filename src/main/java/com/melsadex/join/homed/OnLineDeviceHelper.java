package com.melsadex.join.homed;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.RespDevList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server which devices of the signed-in user's home are online now
 * (account/home/get_online_device_list), for pushing to and controlling a TV.
 */
public class OnLineDeviceHelper {

	public interface OnLineDeviceListenner {
		/** The online devices (device_type 1 TV box, 2 smart TV, 3 tablet, 4 phone, 5 PC); null when the request failed. */
		void onResult(List<RespDevList.Device> devices);
	}

	public static void CheckDeviceOnline(final OnLineDeviceListenner listener) {
		String url = Config.SERVER_ACCESS + "account/home/get_online_device_list?accesstoken=" + Config.access_token
				+ "&homeid=" + Config.home_id;
		JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						List<RespDevList.Device> devices = null;
						if (content != null) {
							try {
								JSONObject json = new JSONObject(content);
								JSONArray list = json.optJSONArray("device_list");
								if (json.getInt("ret") == 0 && list != null) {
									devices = new Gson().fromJson(list.toString(),
											new TypeToken<List<RespDevList.Device>>() {}.getType());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listener.onResult(devices);
					}
				});
	}
}
