/*
 * On a matching alarm broadcast, shows an order notification when the push setting allows it, then
 * fetches upcoming orders and hands the first one far enough ahead to the application to schedule
 * as the next alarm. Each alarm thus schedules its successor, and the chain stops when no suitable
 * order comes back.
 */
package com.melsadex.join.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.utils.NotificationUtils;
import com.melsadex.join.mobile.application.MobileApplication;

public class NewAlarmReceiver extends BroadcastReceiver {
	Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("android.newalarm.demo.action".equals(action)){
			System.out.println("newalarm received");
			ctx = context;
			SharedPreferences sp= context.getSharedPreferences(Config.SP_KEY_SET, Context.MODE_PRIVATE);
			// A missing preference counts as enabled.
			boolean pushmessage = sp.getBoolean("pushmessage", true);
			if(pushmessage)
			{
				OrderListObject.OrderInfo item = null;
				// If the intent has no "data" bundle, item stays null and is still passed to the
				// notification.
				Bundle b = intent.getBundleExtra("data");
				if(b!=null)
				{
					item = (OrderListObject.OrderInfo)b.getSerializable("orderinfo");
				}
				NotificationUtils.showOrderNotification(ctx, item);

			}
			// Rescheduling runs even when notifications are turned off.
			setNextAlarm();
		}
	}

	private void setNextAlarm() {

		long curr_time = TimeHelper.getUTCtime();
		// Asks for page 1 with 2 entries starting at the current UTC time, so only the two
		// earliest orders are considered.
		String orderListUrl =  Config.SERVER_SLAVE
		+ "media/event/get_order_list?accesstoken=" + Config.access_token
		+ "&pageidx="
		+ 1
		+ "&pagenum="
		+ 2
		+ "&starttime="+curr_time;

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
				orderListUrl, null, new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String json) {
						// A null response leaves no next alarm set.
						if(json != null){
							Gson gson = new GsonBuilder().create();
							OrderListObject this_mine = gson.fromJson(json, OrderListObject.class);
							if(this_mine != null && this_mine.getOrderInfoList()!= null && this_mine.getOrderInfoList().size() > 0){
								// schedule the first order starting later than the pre-order lead time
								for(OrderListObject.OrderInfo item : this_mine.getOrderInfoList()){
									// Items are checked in response order, stopping at the first
									// whose start is more than preOrderTime after now.
									if(item.getStart_time()-TimeHelper.getUTCtime() > Config.preOrderTime){
										MobileApplication.sApp.setAlarm(item);
										break;
									}
								}
							}
						}
					}
				});
	
	
	}
	

}
