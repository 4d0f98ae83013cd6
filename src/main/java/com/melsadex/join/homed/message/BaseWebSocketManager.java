/*
 * Keeps one WebSocket connection to the server at ws_url and turns its text frames into Android
 * Messages that are delivered on the main thread to a single registered WebSocketMessageHandler.
 * getInstance creates the shared instance once and hands it to WebSocketHelper on every call. The
 * constructor clears the "device_stb" preferences and registers a receiver that calls connect when
 * the screen turns on or connectivity changes and no client exists. connect first tears down any
 * previous client through disconnect, which sets out to true. The error and close callbacks then
 * reconnect at once, give up, or schedule message 5 after 3 s, depending on out and on network
 * state. Incoming frames are split on a three-character command prefix, and the JSON after the
 * separator becomes msg.obj, with msg.what taken from a type field.
 */
package com.melsadex.join.homed.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.lib.BuildConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebSocketManager {

    /**
     * Shared instance created lazily by getInstance; it is public, so other code can also read or
     * replace it directly.
     */
    public static BaseWebSocketManager sManager;
    public static final String MULTI_CONTROL_ACTION = "com.melsadex.mobile.action.pushscreen";
    public static final String MULTI_SCREEN_ACTION_SEEK = "multi_screen_seek";
    public static final String MULTI_SCREEN_SYNCHRONIZE = "multi_screen_sync";
    WebSocketClient mWebSocketClient;
    WebSocketMessageHandler iWebSocketMeeageHander;
    static final String TAG = BaseWebSocketManager.class.getSimpleName();
    public Context appCtx;
    public Handler mHandler;
    public SharedPreferences share;
    public SharedPreferences.Editor editor;
    /**
     * Becomes true once disconnect has closed an existing client; the error and close callbacks
     * read it to choose between reconnecting now and scheduling message 5 after 3 s.
     */
    public Boolean out = false;
    /**
     * Address used by the next connect; it is reset to Config.WS_URL by the constructor, by every
     * error, and by a close of the current client.
     */
    public static String ws_url = Config.WS_URL;
    /**
     * -1 means no flag. Any other value is added to the next opening "f00" message only once and
     * then reset to -1.
     */
    public int redirect_flag = -1;

    public String playtoken;

    RespDevList.Device mStb = null;

    /**
     * Synchronized so that two threads cannot create two instances. The context is used only on
     * the first call, while WebSocketHelper.init is repeated on every call with the same instance.
     */
    public static synchronized BaseWebSocketManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new BaseWebSocketManager(context);
        }
        WebSocketHelper.getInstance().init(sManager);

        return sManager;
    }

    public BaseWebSocketManager(Context ctx) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appCtx = ctx.getApplicationContext();
        ws_url = Config.WS_URL;
        redirect_flag = -1;

        // All keys in "device_stb" are cleared at construction, so no stored device state outlives
        // the process; commit writes synchronously.
        share = appCtx.getSharedPreferences("device_stb", appCtx.MODE_PRIVATE);
        editor = share.edit();
        editor.clear();
        editor.commit();

        // While screen is on, we always connect if WebSocketClient isn't run and network is available
        appCtx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.d(TAG, "onReceive action=" + intent.getAction());
                    ConnectivityManager nw = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // Connects only when no client exists and the active network is connected; a
                    // null network info skips the attempt.
                    if ((mWebSocketClient == null) && (nw.getActiveNetworkInfo() != null) && (nw.getActiveNetworkInfo().isConnected())) {
                        System.out.println("ACTION_SCREEN_ON,init ~~~~");
                        connect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, filter);
    }

    /**
     * Bound to the main looper, so the handler's onMessage always runs on the UI thread, whatever
     * thread the socket callback ran on. Messages sent before a handler is set are dropped, and
     * the delayed message 5 is forwarded like any other message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (iWebSocketMeeageHander != null)
                iWebSocketMeeageHander.onMessage(msg);
        }
    };

    // define interface for message
    public interface WebSocketMessageHandler {
        public void onMessage(Message msg);

        public void onDisconnect();
    }

    public void setMessageHandler(WebSocketMessageHandler handler) {
        // Passing null stops delivery of all later messages and disconnect notices.
        iWebSocketMeeageHander = (WebSocketMessageHandler) handler;
    }

    public void connect() {
        Log.i(TAG, "---connect-----");

        // Cancels a pending delayed message 5, then closes any current client. disconnect notifies
        // onDisconnect and sets out only when a client existed, so on the first connect out stays
        // false.
        uiHandler.removeMessages(5);
        disconnect();

        URI uri;
        try {
            uri = new URI(ws_url);
            Log.i(TAG, "uri:  " + uri.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // With an unparsable ws_url no client is built and mWebSocketClient stays null, so a
            // later send will call connect again.
            return;
        }
        if (mWebSocketClient == null)
            System.out.println("-----mWebSocketClient==null");

        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onError(Exception e) {
                Log.i(TAG, "onError " + e + out);

                // Worked cases: with out false and a network in CONNECTED state, connect runs
                // again at once; with out false and no network, nothing is scheduled; with out
                // true, what 5 is posted after 3000 ms and reaches the handler unless connect or
                // onOpen removes it first.
                ws_url = Config.WS_URL;
                redirect_flag = -1;
                if (!out)
                    Log.i(TAG, "ws is error,connect again");
                // Checks every network through isNetworkAvailable, while onClose checks only the
                // active network.
                if (!out && isNetworkAvailable(appCtx)) {
                    Log.i(TAG, "start connect");
                    BaseWebSocketManager.this.connect();
                } else if (!out) {
                    Log.i(TAG, "reconnect cancel ,for network unuseable");
                } else {
                    Log.i(TAG, "2 times onError,reconnect after 3s");
                    uiHandler.sendEmptyMessageDelayed(5, 3000);
                }

                // After every error, all stored keys are dropped and stb_on is set to 0.
                editor.clear();
                editor.putInt("stb_on", 0);
                editor.commit();
                e.printStackTrace();
            }

            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.i(TAG, "Opened");
                // A successful open cancels any pending delayed message 5.
                uiHandler.removeMessages(5);
                // initial ws tell server
                try {
                    JSONObject json = new JSONObject();
                    json.put("userid", "" + Config.user_id);
                    json.put("homeid", Config.home_id);
                    json.put("actiontime", TimeHelper.getUTCtime());
                    json.put("actiontype", 10001);
                    // redirect_flag is consumed here, so later opens omit it until it is set
                    // again.
                    if (redirect_flag != -1) {
                        json.put("redirect_flag", redirect_flag);
                        redirect_flag = -1;
                    }
                    json.put("deviceid", Config.deviceid);
                    // Outbound frames use the same "command|json" layout that onMessage parses.
                    String message = "f00|" + json.toString();
                    if (BuildConfig.DEBUG) Log.i(TAG, "send initial message:\n" + message);
                    send(message);
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e);
                    e.printStackTrace();
                }
            }

            // Messages are "<3-char command>|<json>"
            @Override
            public void onMessage(String message) {
                if (BuildConfig.DEBUG) Log.i(TAG, "onMessage: " + message);

                // Assumes at least four characters: the command is the first three, and the JSON
                // starts after the separator at index 3.
                String command = message.substring(0, 3);
                if ("f00".equals(command)) {
                    String jsonmessage = message.substring(4);
                    try {
                        JSONObject json = new JSONObject(jsonmessage);
                        int message_type = json.getInt("message_type");
                        // ignore messages addressed to another device
                        if (json.has("deviceid") && json.getLong("deviceid") > 0 && json.getLong("deviceid") != Config.deviceid)
                            return;

                        // msg.what carries message_type and msg.obj the re-serialized JSON string;
                        // the handler sees only these two values.
                        Message msg = new Message();
                        msg.what = message_type;
                        msg.obj = json.toString();
                        uiHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (command.equals("f02")) {
                    String jsonmessage = message.substring(4);
                    try {
                        JSONObject json = new JSONObject(jsonmessage);
                        int actiontype = json.getInt("actiontype");
                        // For 10151, what is playstatus and obj is the first element of
                        // "parameter". A missing or empty array raises JSONException, which is
                        // caught, so nothing is sent.
                        if (actiontype == 10151) {
                            int playstatus = json.getInt("playstatus");
                            JSONObject j = (JSONObject) json.getJSONArray("parameter").get(0);
                            Message msg = new Message();
                            msg.what = playstatus;
                            msg.obj = j.toString();
                            uiHandler.sendMessage(msg);

                        } else if (actiontype == 10152) {
                            int ret = json.getInt("ret");
                            // A nonzero ret becomes msg.what, so ret codes and action types share
                            // one number space for the handler. A ret of 0 sends 10152 itself.
                            if (ret != 0) { // error
                                Message msg = new Message();
                                msg.what = ret;
                                msg.obj = json.toString();
                                uiHandler.sendMessage(msg);
                            } else {
                                Log.i(TAG, "切屏成功");
                                Message msg = new Message();
                                msg.what = actiontype;
                                msg.obj = json.toString();
                                uiHandler.sendMessage(msg);
                            }
                        } else if (actiontype == 10110) {
                            Log.i(TAG, "退出切屏互动");
                            Message msg = new Message();
                            msg.what = actiontype;
                            msg.obj = json.toString();
                            uiHandler.sendMessage(msg);
                        } else if (actiontype == 10106) {
                            Log.i(TAG, "TV开始时移");
                            Message msg = new Message();
                            msg.what = actiontype;
                            msg.obj = json.toString();
                            uiHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (command.equals("f01")) {
                    String jsonmessage = message.substring(4);
                    try {
                        JSONObject json = new JSONObject(jsonmessage);
                        int message_type = json.getInt("message_type");
                        Message msg = new Message();
                        msg.what = message_type;
                        msg.obj = json.toString();
                        uiHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClosed " + reason + out);

                // initial to Normal, unless a newer client has already replaced this one
                if (mWebSocketClient == this || mWebSocketClient == null) {
                    ws_url = Config.WS_URL;
                    redirect_flag = -1;
                }

                if (!out)
                    Log.i(TAG, "ws is closed,connect again");
                // reconnect
                ConnectivityManager nw = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Unlike onError, this checks only the active network before reconnecting at once.
                if (!out && nw.getActiveNetworkInfo() != null && nw.getActiveNetworkInfo().isConnected()) {
                    Log.i(TAG, "start connect");
                    System.out.println("非正常退出，重新连接websocket");
                    BaseWebSocketManager.this.connect();
                } else if (!out) {
                    Log.i(TAG, "reconnect cancel ,for network unuseable");
                } else {
                    Log.i(TAG, "2 times onClose,reconnect after 3s");
                    uiHandler.sendEmptyMessageDelayed(5, 3000);
                }

                // As in onError, stored keys are dropped and stb_on is set to 0 on every close.
                editor.clear();
                editor.putInt("stb_on", 0);
                editor.commit();
                // The field is cleared only if it still points to this client, so a newer client
                // is kept.
                if (mWebSocketClient == this)
                    mWebSocketClient = null;
            }
        };
        mWebSocketClient.connect();
    }

    /**
     * With no client, this starts connect and calls itself again after 2 s; if there is still no
     * client then, it connects and retries again. new Handler() needs a Looper on the calling
     * thread. An exception from the client is only logged, and the message is not retried.
     */
    public void send(String message) {
        if (mWebSocketClient != null) {
            Log.d(TAG, "send message: " + message);
            try {
                mWebSocketClient.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "mWebSocketClient == null");
            connect();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    send(message);
                }
            }, 2000);
        }
    }

    /**
     * Posts deviceid and accesstoken to account/logout without caching. After any response,
     * including a null one, it starts a tourist login whose outcomes are only logged.
     */
    public void logout(long deviceid, String accesstoken) {
        Log.i(TAG, "logout");

        String url = Config.SERVER_ACCESS + "account/logout";
        RequestParams params = new RequestParams();
        params.put("deviceid", "" + deviceid);
        params.put("accesstoken", accesstoken);
        JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null)
                    Log.i(TAG, "content:" + content);

                Log.i(TAG, "check for Tourist login");
                Tourist.getInstance(appCtx).login(new Tourist.TouristLoginListener() {
                    @Override
                    public void complete() {
                        Log.i(TAG, "complete");
                    }

                    @Override
                    public void onFailure() {
                        Log.i(TAG, "onFailure");
                    }
                });
            }
        });
    }

    /**
     * Does nothing when there is no client. Otherwise the handler is notified before the close,
     * out is set, and the reference is dropped, so that client's onClose sees a different or null
     * field.
     */
    public void disconnect() {
        if (mWebSocketClient != null) {
            Log.d(TAG, "disconnect");
            if (iWebSocketMeeageHander != null)
                iWebSocketMeeageHander.onDisconnect();
            mWebSocketClient.close();
            out = true;
            mWebSocketClient = null;
        }

    }

    public void abortWebsocket() {
        // Skipped unless Config.islogin is positive. It goes through send, so with no client it
        // also triggers connect and the delayed retry.
        if (Config.islogin <= 0) return;
        try {
            JSONObject json = new JSONObject();
            json.put("userid", "" + Config.user_id);
            json.put("homeid", Config.home_id);
            json.put("actiontype", 99900);
            json.put("deviceid", Config.deviceid);
            String message = "f00|" + json.toString();
            Log.i(TAG, "send abortWebsocket message:\n" + message);
            send(message);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
            e.printStackTrace();
        }

    }

    public MessageEvent produceEvent(int message_type, String userid, String content) {
        MessageEvent event = new MessageEvent();
        event.setMessage_type(message_type);
        event.setUserid(userid);
        event.setContent(content);
        return event;
    }

    /**
     * Returns true when any network, not only the active one, reports CONNECTED, and false when
     * the connectivity service is unavailable.
     */
    public Boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}
