package com.melsadex.join.stub.server;

/*
 * Stand-in for the app's IPTV backend, which cannot be had: the hosts Config.SERVER_ACCESS and
 * Config.SERVER_SLAVE (both answered on one host:port, paths without a prefix), the message
 * websocket (Config.WS_URL, on port+1, path /chat), the e-book library (EBookConstant.BASE_URL,
 * paths under /LibraryService/), the style config (/operator/internet/css/styleConfig.js) and the
 * update host (/update/). Written from the app's calls. Content comes from data/data.json, read at
 * start; what users change lives in memory while it runs. Orders it creates stay unpaid.
 *
 * Run: java -cp <classes>:<gson>:<java-websocket> com.melsadex.join.stub.server.StubServer PORT [--ebook-port 8090]
 * Tests: StubServer s = StubServer.start(0); ... s.port(), s.wsPort(), s.stop().
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** A backend call: answers a JsonObject, a Raw body, or null (404). */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A body that is not JSON. */
    record Raw(byte[] bytes, String type, int status) {
        Raw(byte[] bytes, String type) {
            this(bytes, type, 200);
        }
    }

    static final Gson GSON = new Gson();

    private final Map<String, Api> open = new HashMap<>();
    private final Map<String, Api> secured = new HashMap<>();
    private final HttpServer http;
    private HttpServer ebookHttp;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    final Content content;
    final Accounts accounts;
    final Stores stores;
    final Fees fees;
    final Assets files;
    final Chat chat;

    private StubServer(int port, int ebookPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        content = new Content(this, com.google.gson.JsonParser.parseString(
                java.nio.file.Files.readString(dataFile())).getAsJsonObject());
        accounts = new Accounts(this);
        stores = new Stores(this);
        fees = new Fees(this);
        files = new Assets(this);
        chat = new Chat(this, port == 0 ? 0 : port + 1);
        if (ebookPort > 0) {
            ebookHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", ebookPort), 0);
            ebookHttp.createContext("/", this::handle);
            ebookHttp.setExecutor(pool);
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port), the websocket on port+1 (a free one for 0). */
    public static StubServer start(int port) throws Exception {
        return start(port, -1);
    }

    /** As start(port), and also answers on ebookPort (the e-book host's fixed port 8090) when > 0. */
    public static StubServer start(int port, int ebookPort) throws Exception {
        StubServer s = new StubServer(port, ebookPort);
        s.chat.startAndWait();
        s.http.start();
        if (s.ebookHttp != null) {
            s.ebookHttp.start();
        }
        log("listening on http://127.0.0.1:" + s.port() + "/ , websocket ws://127.0.0.1:" + s.wsPort() + "/chat"
                + (s.ebookHttp != null ? " , e-book also on port " + s.ebookHttp.getAddress().getPort() : ""));
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return chat.getPort();
    }

    public void stop() {
        http.stop(0);
        if (ebookHttp != null) {
            ebookHttp.stop(0);
        }
        try {
            chat.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    /** The last SMS verify code "sent" to this phone number (also printed to stdout), or null. */
    public synchronized String smsCode(String phone) {
        return accounts.smsCode(phone);
    }

    /** The feedback received (system/suggestion/suggest), as the bodies the app posted, oldest first. */
    public synchronized java.util.List<JsonObject> suggestions() {
        return new java.util.ArrayList<>(files.suggestions);
    }

    /** The text of picture code picid (also printed to stdout), or null. */
    public synchronized String pictureCode(String picid) {
        return accounts.pictures.get(picid);
    }

    /** The user a phone signed the PC login identityid in as (account/send_pc_login_info), or null. */
    public synchronized Long pcLogin(String identityid) {
        return accounts.pcLogins.get(identityid);
    }

    public static void main(String[] args) throws Exception {
        int ebook = -1;
        for (int i = 1; i < args.length - 1; i++) {
            if (args[i].equals("--ebook-port")) {
                ebook = Integer.parseInt(args[i + 1]);
            }
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, ebook);
    }

    void route(boolean needsToken, Api api, String... paths) {
        for (String p : paths) {
            (needsToken ? secured : open).put(p, api);
        }
    }

    private static Path dataFile() {
        String dir = System.getProperty("stub.server.data");
        if (dir != null) {
            return Paths.get(dir, "data.json");
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path f = p.resolve("stubs/server/data/data.json");
            if (java.nio.file.Files.exists(f)) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server/data/data.json not found (set -Dstub.server.data=<dir>)");
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            out = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            out = err(500, "server error: " + e);
        }
        byte[] body;
        String type;
        int status = 200;
        if (out instanceof Raw raw) {
            body = raw.bytes();
            type = raw.type();
            status = raw.status();
        } else {
            if (out == null) {
                status = 404;
                out = err(404, "no such path: " + ex.getRequestURI().getPath());
            }
            body = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("LibraryService/")) {
            return files.ebook(r, p.substring("LibraryService/".length()));
        }
        if (p.startsWith("update/")) {
            return files.update(r, p.substring("update/".length()));
        }
        if (p.startsWith("img/") || p.startsWith("iframe/") || p.startsWith("mobileapp/poster/")) {
            return files.image(p);
        }
        if (p.startsWith("play/")) {
            return files.play(r);
        }
        if (p.startsWith("upload/")) {
            return files.uploaded(p);
        }
        if (p.equals("operator/internet/css/styleConfig.js")) {
            return files.style();
        }
        if (p.startsWith("httpdocsup/")) {
            synchronized (this) {
                return files.upload(r);
            }
        }
        Api api = open.get(p);
        synchronized (this) {
            if (api == null) {
                api = secured.get(p);
                if (api == null) {
                    return null;
                }
                int code = accounts.check(r);
                if (code != 0) {
                    return err(code, code == 9022 ? "accesstoken expired" : "accesstoken invalid");
                }
            } else {
                accounts.check(r);
            }
            return api.call(r);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            JsonElement v = el(kv[i + 1]);
            if (v != null) {
                j.add((String) kv[i], v);
            }
        }
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof JsonElement e) {
            return e;
        }
        if (v instanceof String s) {
            return new JsonPrimitive(s);
        }
        if (v instanceof Number n) {
            return new JsonPrimitive(n);
        }
        if (v instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            for (Object x : c) {
                JsonElement e = el(x);
                a.add(e == null ? JsonNull.INSTANCE : e);
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject ok(Object... kv) {
        JsonObject j = o("ret", 0, "ret_msg", "success");
        JsonObject more = o(kv);
        for (String k : more.keySet()) {
            j.add(k, more.get(k));
        }
        return j;
    }

    static JsonObject err(int code, String msg) {
        return o("ret", code, "ret_msg", msg, "message", msg);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
        System.out.flush();
    }

}
