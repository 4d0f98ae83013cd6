/*
 * Posts the app's two system notifications: a reminder that a booked program is about to start,
 * which opens the live player, and a download-finished notice, which opens the local player. Each
 * uses a fixed notification id, 1 for reminders and 2 for downloads. A new notification of the
 * same kind therefore replaces the one already shown instead of adding another. Both build a
 * PendingIntent with FLAG_UPDATE_CURRENT, so an existing matching PendingIntent has its extras
 * replaced by the newest ones.
 */
package com.melsadex.join.homed.mobile.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.utils.ToastUtils;

public class NotificationUtils {
    public static void showOrderNotification(Context ctx, OrderListObject.OrderInfo item) {
        // A null order shows a toast and logs instead of posting anything.
        if ( item == null ) {
        	ToastUtils.toastShow(ctx, "预约节目通知栏显示失败");
        	Log.i( "NotificationUtils","预约节目通知栏显示失败 预约节目OrderInfo为null");
        	return;
        }
        
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
		// Opens the booked channel in live mode with action parameter 7.
		Intent intent = PlayTvHelper.newLiveIntent(ctx, item.getChnl_id(), "", 7L);
		// NEW_TASK is required because ctx may be a non-Activity context, such as a service or
		// receiver raising the reminder.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The app_name string resource id is reused as the request code. The two methods still get
        // separate PendingIntents because their intents target different activities.
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification;
        String starttime = TimeHelper.getTimeString_e(item.getStart_time()); 
        String content_text = "您预定的: " + item.getEvent_name() + " 即将播放，立即观看?";
        
        Notification.Builder builder = new Notification.Builder(ctx)
        .setContentTitle(ctx.getResources().getString(R.string.app_name) + "  " + starttime)
        .setContentInfo(content_text)
        .setTicker(ctx.getResources().getString(R.string.app_name) + "：您预定的节目即将播放")
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.ic_app)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);
        
        notification = builder.build();
        // Assigned after build(), so sound and vibration are added to the built notification
        // directly.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        nm.notify(1, notification);
    }
    
    public static void showDownloadFinishedNotification(Context ctx, DownloadTask item){
        if ( item == null ) {
        	return;
        }

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(ctx, VideoView_Local.class);
        intent.putExtra("filePath" , item.file);
        intent.putExtra("content" , item.contentJson);
        intent.putExtra("type" , item.type);
        // contentId is turned into a string by concatenation, so the player receives "video_id" as
        // a String extra.
        intent.putExtra("video_id" , item.contentId + "");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The video title is read from the stored content JSON. A null parse result would throw on
        // the next line, so contentJson has to hold a valid video detail.
        VideoDetail mVideo = new Gson().fromJson(item.contentJson, VideoDetail.class);
        Notification notification;
        String content_text = "《" + mVideo.getVideo_name() + "》" + "已下载完毕，点击观看";

        Notification.Builder builder = new Notification.Builder(ctx)
                .setContentTitle(ctx.getResources().getString(R.string.app_name))
                .setContentInfo(content_text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_app)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        nm.notify(2, notification);
    }
}
