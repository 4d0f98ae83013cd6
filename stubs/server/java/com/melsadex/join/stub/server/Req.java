package com.melsadex.join.stub.server;

/*
 * One request to the stand-in backend: its parameters from the query string, a form body
 * (x-www-form-urlencoded), a JSON body (the app POSTs JSON as text/html) or a multipart body
 * (the uploaded file part), and the base URL the answers' own links point at.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String path;
    final Map<String, String> p = new HashMap<>();
    /** The JSON body, or an empty object. */
    JsonObject json = new JsonObject();
    /** The uploaded file of a multipart body, or null. */
    byte[] file;
    /** "http://host:port/" as the client addressed this server. */
    final String base;
    final String ip;
    /** The caller's session: set for calls that need a token, and for others that carry a valid one. */
    Accounts.Session s;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        ip = ex.getRemoteAddress().getAddress().getHostAddress();
        parse(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parse(text);
        }
    }

    private void parse(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Keeps the first part that carries a file (the app sends one, named file1). */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int at = all.indexOf(sep);
        while (at >= 0) {
            int head = at + sep.length() + 2;
            int next = all.indexOf("\r\n" + sep, head);
            int data = all.indexOf("\r\n\r\n", head);
            if (next < 0 || data < 0 || data > next) {
                return;
            }
            String headers = all.substring(head, data);
            byte[] part = java.util.Arrays.copyOfRange(body, data + 4, next);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=") && file == null) {
                file = part;
            } else if (!headers.contains("filename=")) {
                p.put(name, new String(part, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    String str(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    boolean has(String k) {
        return !str(k).isEmpty();
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(str(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long l(String k, long def) {
        try {
            return Long.parseLong(str(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user key of per-user stores: the user, or for a guest its device. */
    String who() {
        return s == null ? "" : s.userId > 0 ? "u" + s.userId : "d" + s.deviceId;
    }
}
