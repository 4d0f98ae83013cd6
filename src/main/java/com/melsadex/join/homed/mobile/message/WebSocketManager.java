/*
 * Routes push messages from a shared BaseWebSocketManager to app actions: playing live channels,
 * videos or programme events, switching the socket address, showing account notices, broadcasting
 * multi-screen sync changes and forcing a return to the login screen. getInstance must run first,
 * because it creates the shared manager and installs the single MessageHandler. Every other method
 * reaches that manager's application context, preferences editor and connection fields through the
 * static sManager. Each incoming Message carries the message code in what and a JSON string in
 * obj, which onMessage parses once before switching on the code. Codes the switch does not return
 * for go on to handlerBoMessage, which reposts the 30001 to 30008 group on the Otto bus, while
 * video, event and channel lookups run asynchronously through APIManager and start playback from
 * their response callbacks.
 */
package com.melsadex.join.homed.mobile.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.otto.OttoUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.interaction.InteractionManager;
import com.melsadex.join.homed.message.BaseWebSocketManager;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.wenshan.wxapi.WXPayEntryActivity;
import com.melsadex.join.homed.utils.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
    static final String TAG = WebSocketManager.class.getSimpleName();

    /**
     * Assigned together with sManager inside getInstance and stays null until that first call.
     */
    public static MessageHandler sMessageHandler ;
    /**
     * Null until getInstance runs; the handler, backToLogin and the lookup callbacks all
     * dereference it for the context, editor and connection fields.
     */
    public static BaseWebSocketManager sManager; //应用程序级别管理
    /**
     * Receives only codes that onMessage did not consume. The first switch just logs a label for
     * codes 30001 to 30008. The second posts an Otto event built by produceEvent from the code,
     * the current user id as a string and the raw message. Any other code, such as 10701 or an
     * unknown one, passes through both switches with no effect.
     */
    private static void handlerBoMessage(int code, final String mes) {
        switch (code) {
            case 30001:
                Log.d(TAG, "下发房间状态");
                break;
            case 30002:
                Log.d(TAG, "用户列表");
                break;
            case 30003:
                Log.d(TAG, "房管新增");
                break;
            case 30004:
                Log.d(TAG, "房管撤销");
                break;
            case 30005:
                Log.d(TAG, "设为黑名单");
                break;
            case 30006:
                Log.d(TAG, "撤销黑名单");
                break;
            case 30007:
                Log.d(TAG, "收取弹幕（服务器发送给终端弹幕）");
                break;
            case 30008:
                Log.d(TAG, "进入房间之后返回的消息");
                break;

        }

        switch (code) {
            case 30001:
            case 30002:
            case 30003:
            case 30004:
            case 30005:
            case 30006:
            case 30007:
            case 30008:
                Log.d(TAG, "发送otto消息");
                // Concatenating with "" turns the numeric user id into a string, so an id of 42 is
                // sent as "42".
                OttoUtils.getBus().post(sManager.produceEvent(code, ""
                        + Config.user_id, mes));
                break;
        }
    }


    /**
     * Lazily creates the shared manager on the first call and attaches a new MessageHandler. It is
     * synchronized so two threads racing on the first call cannot build two managers or two
     * handlers. Later calls ignore ctx and return the existing manager.
     */
    public static synchronized BaseWebSocketManager getInstance(Context ctx) {
        if (sManager == null) {
            sManager = BaseWebSocketManager.getInstance(ctx);
            // The handler is attached only after sManager is assigned, so handler code that reads
            // sManager finds it set.
            sManager.setMessageHandler(sMessageHandler = new MessageHandler());
        }
        return sManager;
    }

    RespDevList.Device mStb = null;
    /**
     * Dispatches each socket Message by its what code. Most cases end with return, which skips the
     * log line and the handlerBoMessage repost after the switch; only default and 10701 reach
     * them.
     */
    public static class MessageHandler implements BaseWebSocketManager.WebSocketMessageHandler {
        /**
         * Nothing happens on disconnect; reconnecting is left to case 5 and the redirect case.
         */
        @Override
        public void onDisconnect() {
        }

        @Override
        public void onMessage(Message msg) {
            int type = msg.what;
            try {
                String objString = (String) msg.obj;

                // A null or empty payload leaves paras as an empty object, so user_id stays 0. Any
                // case that then calls getLong, getInt or getString on a missing key throws
                // JSONException, which the catch below prints, and the message is dropped.
                JSONObject paras = new JSONObject();
                long user_id = 0;
                if (!TextUtils.isEmpty(objString)) {
                    paras = new JSONObject(objString);
                }

                // userid is optional. The per-user cases compare it with Config.user_id, so a
                // message for another account, or one without userid (0), is ignored unless the
                // current id is also 0.
                if (paras.has("userid")) {
                    user_id = paras.getLong("userid");
                }
                switch (type) {


                    // Shows a not-in-multi-screen notice and returns before any other handling.
                    case 0:
                        Toast.makeText(sManager.appCtx, "当前页面处在非多屏状态", Toast.LENGTH_SHORT).show();
                        return;

                    // Starts live playback of channelid. NEW_TASK is set because the start comes
                    // from the manager's stored context rather than from an activity.
                    case 1: {
                        long channelid = paras.getLong("channelid");

                        Intent intent2play = PlayTvHelper.newLiveIntent(sManager.appCtx, channelid + "", "", 22L);
                        intent2play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        sManager.appCtx.startActivity(intent2play);
                    }
                    return;
                    // Fetches the video's details asynchronously and jumps only when the response
                    // arrives, passing the series id from the parsed VideoDetail and the offset
                    // offtime. A null response skips the jump.
                    case 2: {
                        final long vodid = paras.getLong("videoid");
                        final int offtime = paras.getInt("offtime");

                        APIManager.getInstance().getVideoInfo(vodid + "", new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content != null) {
                                    Gson gson = new Gson();//解析json串到实体类
                                    VideoDetail detail = gson.fromJson(content, VideoDetail.class);

                                    ProgramTypeDispatch.create(sManager.appCtx, 2, vodid + "").setSeriesId(detail.getSeries_id())
                                            .setOffTime(offtime).setActionParam(22L).build()
                                            .setFlagsAndJump(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                }
                            }
                        });
                    }
                    return;
                    // All five keys must be present, or JSONException drops the message before
                    // getTSInfo runs.
                    case 3: {
                        long chanl_id = paras.getLong("channelid");
                        long event_id = paras.getLong("eventid");
                        long off_time = paras.getLong("offtime");
                        long starttime = paras.getLong("starttime");
                        long endtime = paras.getLong("endtime");

                        getTSInfo(chanl_id, event_id, off_time, starttime, endtime);
                    }
                    return;
                    // eventid and offtime are handed to getEventInfo, which fetches the event and
                    // dispatches it with the offset.
                    case 4: {
                        long eventid = paras.getLong("eventid");
                        int offtime = paras.getInt("offtime");

                        getEventInfo(eventid, offtime);
                    }
                    return;
                    // Asks the manager to reconnect with its current ws_url.
                    case 5:
                        sManager.connect();
                        return;

                    case 1001: {
                        int ret = paras.getInt("ret");
                        if (12501 == ret) {
                            String server = paras.getString("ip");
                            String port = paras.getString("port");
                            if (paras.has("redirect_flag")) {
                                sManager.redirect_flag = paras.getInt("redirect_flag");
                            }
                            if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(port)) {
                                sManager.ws_url = "ws://" + server + ":" + port + "/chat";
                                sManager.connect();
                            }
                        }
                    }
                    return;
                    // On ret 0, restores Config.WS_URL, sets redirect_flag to -1 and out to false,
                    // and stores stb_on as 1 through the manager's shared editor. commit writes
                    // synchronously. Any other ret changes nothing.
                    case 1002: {
                        int ret = paras.getInt("ret");
                        if (0 == ret) {
                            sManager.ws_url = Config.WS_URL;
                            sManager.redirect_flag = -1;
                            sManager.out = false;
                            sManager.editor.putInt("stb_on", 1);
                            sManager.editor.commit();
                        }
                    }
                    return;
                    // Reposts the whole parsed payload on the Otto bus as event 1101, but only for
                    // the current user.
                    case 1101: {
                        if (user_id == Config.user_id) {
                            OttoUtils.getBus().post(sManager.produceEvent(1101, ""
                                    + Config.user_id, paras.toString()));
                        }
                    }
                    return;
                    // Shows a notice that a family-link request was accepted (1) or rejected (0);
                    // any other permission value shows nothing.
                    case 1102: {
                        if (user_id == Config.user_id) {
                            int permission = paras.getInt("permission");
                            if (permission == 0) {
                                Toast.makeText(sManager.appCtx, "您的关联家庭申请已被拒绝！", Toast.LENGTH_SHORT).show();
                            } else if (permission == 1) {
                                Toast.makeText(sManager.appCtx, "您的关联家庭申请已通过！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return;
                    // The password was changed, so the user is told and then forced out through
                    // backToLogin.
                    case 10102: {
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "此账号密码已被修改，请重新登录！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                    }
                    return;
                    // This case and the next two send a local broadcast with the pushscreen
                    // action. It carries either a seek position taken from offtime, or whether
                    // multi-screen sync is on (10152) or off (10110). Only receivers in this
                    // process get it.
                    case 10106: {
                        long seekTime = paras.getLong("offtime");

                        Intent intent = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent.putExtra("multi_screen_seek", seekTime);
                        LocalBroadcastManager.getInstance(sManager.appCtx).sendBroadcast(intent);
                    }

                    return;
                    case 10110: {
                        Intent intent = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent.putExtra("multi_screen_sync", false);
                        LocalBroadcastManager.getInstance(sManager.appCtx).sendBroadcast(intent);
                    }

                    return;
                    case 10152: {
                        Intent intent = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent.putExtra("multi_screen_sync", true);
                        LocalBroadcastManager.getInstance(sManager.appCtx).sendBroadcast(intent);
                    }

                    return;

                    // Opens the pay result screen with the raw payload string. This case ends with
                    // break, so it also reaches the log line and handlerBoMessage below, where
                    // 10701 matches nothing.
                    case 10701: {
                        Intent intent = new Intent(sManager.appCtx, WXPayEntryActivity.class);
                        intent.putExtra("pay_result", objString);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        sManager.appCtx.startActivity(intent);
                    }
                    break;
                    case 11002: {
                        // ret_msg is read before the toast, so a payload without it throws and no
                        // toast is shown. Case 11003 works the same way.
                        Log.d(TAG, "ret_msg:" + paras.getString("ret_msg"));
                        Toast.makeText(sManager.appCtx, "切屏失败", Toast.LENGTH_SHORT).show();
                    }

                    return;
                    case 11003: {
                        Log.d(TAG, "ret_msg:" + paras.getString("ret_msg"));
                        Toast.makeText(sManager.appCtx, "切屏进行中，请等待...", Toast.LENGTH_SHORT).show();
                    }

                    return;

                    // An interaction_id of 0 is ignored, and relation_id is then never read.
                    case 20012:// 互动消息
                        int interaction_id = paras.getInt("interaction_id");

                        if (0 != interaction_id) {
                            int relation_id = paras.getInt("relation_id");
                            InteractionManager.getInstance().handlerInteractionMessage(interaction_id, relation_id);
                        }

                        return;


                    // 用户账号在终端被登出
                    case 99901:
                        // The 999xx cases share one pattern: they act only for the current user
                        // and show a notice. All but 99905 then call backToLogin.
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                            // The stored user record is written twice: here with an empty
                            // password, then again in backToLogin with state 0.
                            userInfo user = dbHelper.getInstance(sManager.appCtx).getUser(Config.user_id + "");
                            if (user != null) { //用于登录页面的自动填入
                                user.setPwd("");
                                dbHelper.getInstance(sManager.appCtx).insertUser(user);
                            }
                            backToLogin();
                        }
                        return;
                    // 用户账号在指定类型终端登出
                    case 99902:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                            userInfo user = dbHelper.getInstance(sManager.appCtx).getUser(Config.user_id + "");
                            if (user != null) { //用于登录页面的自动填入
                                user.setPwd("");
                                dbHelper.getInstance(sManager.appCtx).insertUser(user);
                            }
                            backToLogin();
                        }
                        return;
                    // 账号在同类型设备登陆
                    case 99903:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "账号已在其他同类型设备登录！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    // 达到工作总时长限制，账号被登出
                    case 99904:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "达到工作总时长限制，账号被登出！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    // 账号在其他终端登出
                    case 99905:
                        // Only a notice is shown; unlike the other logout codes, the session and
                        // socket stay as they are.
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "账号在其他终端登出！", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    case 99911:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "用户账号已欠费停机！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99912:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "当前家庭已办理停机！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99913:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "当前家庭合约已到期！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99921:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "用户已办理销户！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99922:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "用户发布非法内容，已被销户！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99931:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "系统进行升级，暂停服务！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    case 99941:
                        if (user_id == Config.user_id) {
                            Toast.makeText(sManager.appCtx, "用户账号已被删除！", Toast.LENGTH_SHORT).show();
                            backToLogin();
                        }
                        return;
                    default:
                        break;

                }
                Log.i(TAG, objString);
                // Reached only through default or case 10701, passing the raw payload string
                // rather than the parsed object.
                handlerBoMessage(type, objString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Forces the user out. It aborts the socket, posts Otto event -110 with "account offline" and
     * marks the stored user record with state 0. It then wipes the SP_KEY_HOMED preferences,
     * reinitialises Config and opens LoginActivity with force_logout set. getInstance must have
     * run first, since every step goes through sManager.
     */
    public static void backToLogin(){
        Log.i(TAG, "----backToLogin-----");
        sManager.abortWebsocket();

        OttoUtils.getBus().post(sManager.produceEvent(-110, ""
                + Config.user_id, "account offline"));

        // Re-reads the record by the current user id; if no record exists, only the state update
        // is skipped.
        userInfo user = dbHelper.getInstance(sManager.appCtx).getUser(Config.user_id + "");
        if (user != null) {
            user.setState(0);
            dbHelper.getInstance(sManager.appCtx).insertUser(user);
        }

    /*清除*/
        final long saveDeviceid = Config.deviceid;
        final String saveToekn = Config.access_token;
        SharedPreferences info = sManager.appCtx.getSharedPreferences(Config.SP_KEY_HOMED, 0);
        SharedPreferences.Editor editor = info.edit();
        // commit writes synchronously, so every key in this file is already removed when
        // initHomedPreferences runs on the next line.
        editor.clear();
        editor.commit();
        Config.initHomedPreferences(sManager.appCtx, false);  //重新初始化

        Intent intent = new Intent(sManager.appCtx, LoginActivity.class);
        intent.putExtra("force_logout", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);    // 启动目的Activity
        sManager.appCtx.startActivity(intent);
    }

    /**
     * Looks the channel up asynchronously. Only when the body is non-empty, parses to a
     * ChannelDetail and has ret 0 does it start live playback of chanl_id, the same way case 1
     * does.
     */
    private static void getTSInfo(final long chanl_id, long event_id, final long off_time, final long starttime, final long endtime) {
        Log.i(TAG, "getTSInfo");

        APIManager.getInstance().getChannelInfo(chanl_id + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {

                if (TextUtils.isEmpty(content)) {
                    Log.w(TAG, "getTSInfo getChannelInfo is null");
                    return;
                }

                Log.i(TAG, content);
                Gson gson = new GsonBuilder().create();
                ChannelDetail channelDetail = gson.fromJson(content, ChannelDetail.class);

                // A null parse result or a non-zero ret stops here, and nothing is played.
                if (channelDetail == null || channelDetail.getRet() != 0) {
                    Log.w(TAG, "getTSInfo getChannelInfo error");
                    return;
                }
                String chan_name = null;
                if (!TextUtils.isEmpty(channelDetail.getLabel())) {
                    chan_name = channelDetail.getLabel();
                }

                // 时移信息未使用，直接按直播频道播放
                Intent intent2play = PlayTvHelper.newLiveIntent(sManager.appCtx, chanl_id + "", "", 22L);
                intent2play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                sManager.appCtx.startActivity(intent2play);
            }
        });
    }

    /**
     * Fetches the event asynchronously. On a non-null response it dispatches type 4 for eventid,
     * with the series id from the parsed EventDetail, action parameter 22 and offtime, opening the
     * result in a new task.
     */
    public static void getEventInfo(final long eventid, final int offtime) {
        APIManager.getInstance().getEventInfo(eventid + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new Gson();//解析json串到实体类
                    EventDetail eventitem = gson.fromJson(content, EventDetail.class);

                    ProgramTypeDispatch.create(sManager.appCtx, 4, eventid + "").setSeriesId(eventitem.getSeries_id())
                            .setActionParam(22L).setOffTime(offtime).build()
                            .setFlagsAndJump(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
            }
        });
    }

}
