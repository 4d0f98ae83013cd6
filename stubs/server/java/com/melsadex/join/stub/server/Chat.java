package com.melsadex.join.stub.server;

/*
 * The message websocket of the stand-in backend (Config.WS_URL = ws://127.0.0.1:<port+1>/chat).
 * Frames are "<command>|<json>". f00 actiontype 10001 signs a device in (it is then an online
 * device of its home, answered with message_type 1002), 99900 signs it out. f02 frames (remote
 * control, push and pull screen) are relayed to the device dstdeviceid; when it is not online the
 * sender gets message_type 11002. On the path /redirect the sign-in is answered with the 1001
 * redirect (ret 12501) to /chat. The server also pushes 1101/1102 (relevance apply and answer)
 * and 10102 (password changed) to the devices of a user, and 99903 to a device whose user signed
 * in on another device of its type.
 */

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.melsadex.join.stub.server.StubServer.o;

final class Chat extends WebSocketServer {
    static final class Peer {
        String path = "/chat";
        long userId, deviceId;
        int homeId;
        boolean online;
    }

    private final StubServer srv;
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;

    Chat(StubServer srv, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.srv = srv;
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("websocket did not start", failure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Peer p = new Peer();
        p.path = handshake.getResourceDescriptor();
        conn.setAttachment(p);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.length() < 5 || message.charAt(3) != '|') {
            return;
        }
        String cmd = message.substring(0, 3);
        JsonObject j;
        try {
            j = JsonParser.parseString(message.substring(4)).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        Peer p = conn.getAttachment();
        synchronized (srv) {
            int action = j.has("actiontype") ? j.get("actiontype").getAsInt() : 0;
            if (cmd.equals("f00") && action == 10001) {
                if (p.path.startsWith("/redirect")) {
                    conn.send("f00|" + o("message_type", 1001, "ret", 12501, "ip", "127.0.0.1", "port", "" + getPort(),
                            "redirect_flag", 1));
                    return;
                }
                p.userId = j.has("userid") ? j.get("userid").getAsLong() : 0;
                p.homeId = j.has("homeid") ? j.get("homeid").getAsInt() : 0;
                p.deviceId = j.has("deviceid") ? j.get("deviceid").getAsLong() : 0;
                for (WebSocket other : getConnections()) {
                    Peer q = other.getAttachment();
                    if (other != conn && q != null && q.online && q.deviceId == p.deviceId) {
                        q.online = false;
                        other.close();
                    }
                }
                p.online = true;
                conn.send("f00|" + o("message_type", 1002, "ret", 0, "ret_msg", "success"));
            } else if (cmd.equals("f00") && action == 99900) {
                p.online = false;
            } else if (cmd.equals("f02")) {
                long dst = j.has("dstdeviceid") ? j.get("dstdeviceid").getAsLong() : 0;
                WebSocket to = peer(dst);
                if (to == null) {
                    conn.send("f00|" + o("message_type", 11002, "ret", 1, "ret_msg", "the device is not online",
                            "deviceid", p.deviceId));
                } else {
                    to.send(message);
                }
            }
        }
    }

    private WebSocket peer(long deviceId) {
        for (WebSocket c : getConnections()) {
            Peer q = c.getAttachment();
            if (q != null && q.online && q.deviceId == deviceId && deviceId != 0) {
                return c;
            }
        }
        return null;
    }

    /** The online devices of a home, as account/home/get_online_device_list answers them. */
    List<JsonObject> online(int homeId) {
        List<JsonObject> out = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            Peer q = c.getAttachment();
            if (q != null && q.online && homeId != 0 && q.homeId == homeId) {
                Accounts.Device d = srv.accounts.deviceById(q.deviceId);
                Accounts.User u = srv.accounts.users.get(q.userId);
                out.add(o("device_id", q.deviceId, "device_type", d == null ? "" : d.type, "user_id", q.userId,
                        "user_name", u == null ? "" : u.name));
            }
        }
        return out;
    }

    boolean isOnline(long userId) {
        for (WebSocket c : getConnections()) {
            Peer q = c.getAttachment();
            if (q != null && q.online && q.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Sends f00|msg to the device when it is online. */
    void send(long deviceId, JsonObject msg) {
        WebSocket c = peer(deviceId);
        if (c != null) {
            c.send("f00|" + msg);
        }
    }

    /** Sends f00|msg to every online device of the user but exceptDevice. */
    void push(long userId, long exceptDevice, JsonObject msg) {
        for (WebSocket c : getConnections()) {
            Peer q = c.getAttachment();
            if (q != null && q.online && q.userId == userId && q.deviceId != exceptDevice) {
                c.send("f00|" + msg);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
