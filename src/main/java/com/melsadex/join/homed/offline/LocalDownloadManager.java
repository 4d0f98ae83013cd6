/*
 * Starts and resumes offline downloads of on-demand videos and lookback events through one shared
 * instance, which init must create before getInstance returns anything but null. Each start method
 * first checks the id, any existing task and the Wi-Fi preference, and returns a status code. Only
 * after that does it fetch content details asynchronously. The callback parses the JSON with Gson,
 * appends playback and auth query parameters to the first demand URL, and passes the result to
 * DownloadTaskManager. Resuming repeats the fetch for an existing task and replaces its URL before
 * resuming it.
 */
package com.melsadex.join.homed.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class LocalDownloadManager {

    /**
     * Set only by init; getInstance returns null until then, and a second init replaces the
     * instance.
     */
    private static LocalDownloadManager mManager;
    private SharedPreferences preferences;
    private Context context;

    public static LocalDownloadManager getInstance() {
        return mManager;
    }

    /**
     * Keeps the application context rather than ctx itself, so an Activity passed here is not held
     * by the singleton.
     */
    public static void init(Context ctx) {
        mManager = new LocalDownloadManager(ctx.getApplicationContext());
    }

    private LocalDownloadManager(Context ctx) {
        preferences = ctx.getSharedPreferences(Config.SP_KEY_SET, Context.MODE_PRIVATE);
        context = ctx;
    }

    /**
     * Returns 0 for an empty id, 2 if a task for this id already exists, and 1 when off Wi-Fi
     * while nonwifidown is false, which is its default. Otherwise it returns 100 once the info
     * request is sent; 100 does not mean a task exists, since a null response adds nothing. The id
     * must parse as a long.
     */
    public int downloadMovie(final String id, final String rate) {
        if (TextUtils.isEmpty(id))
            return 0;
        // The duplicate check runs before the network check, so an id that is already queued
        // reports 2 even when off Wi-Fi.
        if (DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(id)) != null) {
            return 2;
        }

        boolean downloadWithoutWIFI = preferences.getBoolean("nonwifidown", false);
        int currentNetwork = DownloadTaskManager.getNetworkType(context.getApplicationContext());
        // 100 is the network type reported for Wi-Fi
        if (!downloadWithoutWIFI && currentNetwork != 100) {
            return 1;
        }

        // The info request is built by string concatenation from the current global access token
        // and device id.
        String url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken=" + Config.access_token + "&videoid=" + id +"&deviceid=" + Config.deviceid;
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                // Runs later in the JSON helper's callback; a null body ends the attempt without
                // any notice to the caller, which already has 100.
                if (data != null) {
                    Gson gson = new Gson();
                    VideoDetail mVideo = gson.fromJson(data, VideoDetail.class);
                    // Only the first demand URL is used, and every following parameter is appended
                    // to it.
                    String playUrl = mVideo.getDemand_url().get(0);

                    Uri.Builder builder = Uri.parse(playUrl).buildUpon();
                    builder.appendQueryParameter("playtype", "demand");
                    builder.appendQueryParameter("protocol", "http");
                    builder.appendQueryParameter("accesstoken", Config.access_token);
                    builder.appendQueryParameter("programid", id);
                    builder.appendQueryParameter("playtoken", mVideo.getPlay_token());
                    builder.appendQueryParameter("verifycode", "" + Config.deviceid);
                    builder.appendQueryParameter("auth", "no");
                    // The value normal means no rate parameter is sent; any other value, for
                    // example hd, adds rate=hd.
                    if (!rate.equals("normal"))
                        builder.appendQueryParameter("rate", rate);
                    playUrl = builder.build().toString();
                    // Type 2 marks a video task; downloadSeries uses 4, and resumeDownload treats
                    // any type other than 2 as an event.
                    DownloadTaskManager.getInstance().download(Long.parseLong(id), 2, playUrl, mVideo);
                }
            }
        });
        return 100;
    }

    /**
     * Same checks and return codes as downloadMovie, but event details come through APIManager and
     * the URL is built for lookback.
     */
    public int downloadSeries(final String id, final String rate) {
        if (TextUtils.isEmpty(id))
            return 0;
        if (DownloadTaskManager.getInstance().getTaskBy(Long.parseLong(id)) != null) {
            return 2;
        }
        boolean downloadWithoutWIFI = preferences.getBoolean("nonwifidown", false);
        int currentNetwork = DownloadTaskManager.getNetworkType(context.getApplicationContext());
        if (!downloadWithoutWIFI && currentNetwork != 100) {
            return 1;
        }
        APIManager.getInstance().getEventInfo(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String data) {
                if (data != null) {
                    Gson gson = new Gson();
                    EventDetail mEvent = gson.fromJson(data, EventDetail.class);
                    String playUrl = mEvent.getDemand_url().get(0);
                    long startTime = mEvent.getStart_time();
                    long endTime = mEvent.getEnd_time();

                    Uri.Builder builder = Uri.parse(playUrl).buildUpon();
                    builder.appendQueryParameter("playtype", "lookback");
                    builder.appendQueryParameter("protocol", "http");
                    // The lookback window comes from the event's start and end times, formatted by
                    // TimeHelper.
                    builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(startTime));
                    builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
                    builder.appendQueryParameter("accesstoken", Config.access_token);
                    builder.appendQueryParameter("programid", id);
                    builder.appendQueryParameter("playtoken", mEvent.getPlay_token());
                    builder.appendQueryParameter("verifycode", "" + Config.deviceid);
                    builder.appendQueryParameter("auth", "no");
                    if (!rate.equals("normal"))
                        builder.appendQueryParameter("rate", rate);
                    playUrl = builder.build().toString();
                    DownloadTaskManager.getInstance().download(Long.parseLong(id), 4, playUrl, mEvent);
                }
            }
        });

        return 100;
    }

    /**
     * Fetches details again for an existing task so its URL carries the play token just returned,
     * then resumes it. Unlike the start methods, it makes no Wi-Fi or duplicate check and adds
     * neither an auth nor a rate parameter.
     */
    public void resumeDownload(final DownloadTask task) {
        // The numeric content id is turned into a string so it fits the same request and
        // query-building calls as the start methods.
        final String contentId = task.contentId + "";
        if (task.type == 2) {
            String url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken=" + Config.access_token + "&videoid=" + contentId + "&deviceid=" + Config.deviceid;
            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String data) {
                    if (data != null) {
                        Gson gson = new Gson();
                        VideoDetail mVideo = gson.fromJson(data, VideoDetail.class);
                        String playUrl = mVideo.getDemand_url().get(0);

                        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
                        builder.appendQueryParameter("playtype", "demand");
                        builder.appendQueryParameter("protocol", "http");
                        builder.appendQueryParameter("accesstoken", Config.access_token);
                        builder.appendQueryParameter("programid", contentId);
                        builder.appendQueryParameter("playtoken", mVideo.getPlay_token());
                        builder.appendQueryParameter("verifycode", "" + Config.deviceid);

                        // The task is updated in place before resumeTask, so the resumed task
                        // downloads from the new URL.
                        task.url = builder.build().toString();
                        DownloadTaskManager.getInstance().resumeTask(task);
                    }
                }
            });
        } else {
            APIManager.getInstance().getEventInfo(contentId, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String data) {
                    if (data != null) {
                        Gson gson = new Gson();
                        EventDetail mEvent = gson.fromJson(data, EventDetail.class);
                        String playUrl = mEvent.getDemand_url().get(0);
                        long startTime = mEvent.getStart_time();
                        long endTime = mEvent.getEnd_time();

                        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
                        builder.appendQueryParameter("playtype", "lookback");
                        builder.appendQueryParameter("protocol", "http");
                        builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(startTime));
                        builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
                        builder.appendQueryParameter("accesstoken", Config.access_token);
                        builder.appendQueryParameter("programid", contentId);
                        builder.appendQueryParameter("playtoken", mEvent.getPlay_token());
                        builder.appendQueryParameter("verifycode", "" + Config.deviceid);

                        int currentRate = preferences.getInt("download_rate", 0);

                        task.url = builder.build().toString();
                        DownloadTaskManager.getInstance().resumeTask(task);
                    }
                }
            });
        }
    }

    /**
     * Maps a preferred level from 0 to 4 to the first name, from that level down, that rateLis
     * contains, in the order shd, hd, sd, ld, then normal. For example, currentRate 1 with rateLis
     * [sd, ld] misses hd in case 1, falls into case 2 and returns sd. A null or empty list returns
     * null, and any level outside 0 to 4 returns normal.
     */
    private String getRate(int currentRate, List<String> rateLis) {
        if (rateLis == null || rateLis.size() <= 0) {
            return null;
        } else {
            String rate = "";
            // falls through to the next lower quality when the preferred one is unavailable
            switch (currentRate) {
                case 0:
                    if (rateLis.contains("shd")) {
                        rate = "shd";
                        break;
                    }
                case 1:
                    if (rateLis.contains("hd")) {
                        rate = "hd";
                        break;
                    }
                case 2:
                    if (rateLis.contains("sd")) {
                        rate = "sd";
                        break;
                    }
                case 3:
                    if (rateLis.contains("ld")) {
                        rate = "ld";
                        break;
                    }
                // Level 4 and a miss at level 3 both end at normal, so a non-empty list never
                // yields an empty name.
                case 4:
                    rate = "normal";
                    break;
                default:
                    rate = "normal";
                    break;
            }
            return rate;
        }
    }
}
