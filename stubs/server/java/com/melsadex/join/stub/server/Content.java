package com.melsadex.join.stub.server;

/*
 * Content of the stand-in backend, from data/data.json: the program type tree, channels with an
 * EPG made per day from their schedule and the server's clock, videos, series and their episodes,
 * music and albums, news, subjects, monitor cameras, stars; and the calls that read it
 * (homed/*, media/*, recommend/*, rank, top, search/*, ad/*). Poster, image and media URLs point
 * back at this server. Content with a price is never entitled: its play_token is empty unless it
 * has a trial.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static com.melsadex.join.stub.server.StubServer.err;
import static com.melsadex.join.stub.server.StubServer.now;
import static com.melsadex.join.stub.server.StubServer.o;
import static com.melsadex.join.stub.server.StubServer.ok;

final class Content {
    static final int NOT_FOUND = 7102, IS_SERIES = 7022;
    static final ZoneId ZONE = ZoneId.systemDefault();
    /** Filter type ids of search/get_filter_list and the item fields they read. */
    static final String[][] FILTERS = {{"1", "genre"}, {"2", "country"}, {"3", "year"}, {"5", "actors"}, {"6", "director"}};

    private final StubServer srv;
    final JsonObject data;
    private final Map<Integer, JsonObject> types = new HashMap<>();
    private final Map<Integer, Integer> parent = new HashMap<>();
    final List<JsonObject> channels = new ArrayList<>();
    /** Every item by id; "kind" is channel, video, ad, series, episode, music, album, news, subject or monitor. */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, Integer> times = new HashMap<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final Map<String, String> authSn = new HashMap<>();
    final Set<String> playTokens = new HashSet<>();
    private final Map<String, Map<String, Integer>> filterIds = new HashMap<>();

    Content(StubServer srv, JsonObject data) {
        this.srv = srv;
        this.data = data;
        index(data.getAsJsonObject("types"), 0, 0);
        for (String[] k : new String[][]{{"channels", "channel"}, {"videos", "video"}, {"series", "series"},
                {"albums", "album"}, {"music", "music"}, {"news", "news"}, {"subjects", "subject"}, {"monitors", "monitor"}}) {
            for (JsonElement e : data.getAsJsonArray(k[0])) {
                JsonObject it = e.getAsJsonObject();
                if (!it.has("kind")) {
                    it.addProperty("kind", k[1]);
                }
                items.put(s(it, "id"), it);
                if (k[1].equals("channel")) {
                    channels.add(it);
                }
            }
        }
        for (JsonObject it : new ArrayList<>(items.values())) {
            if (kind(it).equals("series")) {
                for (int i = 1; i <= n(it, "episodes"); i++) {
                    JsonObject ep = o("id", s(it, "id") + String.format("%02d", i), "kind", "episode",
                            "name", s(it, "name") + " 第" + i + "集", "series_id", s(it, "id"), "idx", i,
                            "duration", n(it, "duration"), "desc", s(it, "desc"));
                    items.put(s(ep, "id"), ep);
                }
            } else if (kind(it).equals("music")) {
                it.add("labels", items.get(s(it, "album")).get("labels"));
            }
        }
        for (String[] f : FILTERS) {
            Map<String, Integer> ids = new LinkedHashMap<>();
            for (JsonObject it : items.values()) {
                for (String v : values(it, f[1])) {
                    ids.putIfAbsent(v, ids.size() + 1);
                }
            }
            filterIds.put(f[0], ids);
        }
        srv.route(true, this::typeList, "homed/programtype/get_list");
        srv.route(true, this::programList, "homed/program/get_list");
        srv.route(true, r -> {
            times.merge(r.str("id"), 1, Integer::sum);
            return ok();
        }, "homed/program/enter");
        srv.route(true, r -> ok(), "homed/program/exit");
        srv.route(true, this::channelInfo, "media/channel/get_info");
        srv.route(true, this::limitInfo, "media/channel/get_limit_info");
        srv.route(true, this::monitorInfo, "media/channel/get_monitor_info");
        srv.route(true, this::authInfo, "media/channel/get_auth_info");
        srv.route(true, this::authVerify, "media/channel/auth_verify");
        srv.route(true, this::eventList, "media/event/get_list");
        srv.route(true, this::eventInfo, "media/event/get_info");
        srv.route(true, this::videoInfo, "media/video/get_info");
        srv.route(true, this::seriesInfo, "media/series/get_info");
        srv.route(true, this::albumInfo, "media/album/get_info");
        srv.route(true, this::subjectInfo, "media/subject/get_info");
        srv.route(true, this::subjectList, "media/subject/get_list");
        srv.route(true, this::newsInfo, "media/news/get_info");
        srv.route(true, this::starList, "media/baike/get_star_list");
        srv.route(true, this::recommendById, "recommend/get_recommend_by_id");
        srv.route(true, r -> recommend(r, under(r.str("label"))), "recommend/get_top_recommend");
        srv.route(true, r -> recommend(r, it -> contentType(it) == r.i("contenttype", -1)), "recommend/get_content_recommend");
        srv.route(true, this::rank, "rank/get_list");
        srv.route(true, this::top, "top/get_list");
        srv.route(true, this::hotKeyword, "search/get_hot_keyword");
        srv.route(true, this::search, "search/search_by_keyword");
        srv.route(true, this::filterSearch, "search/filter_search");
        srv.route(true, this::filterList, "search/get_filter_list");
        srv.route(true, this::adsBySlot, "ad/get_list_by_adslotid");
        srv.route(true, this::adsByProgram, "ad/get_list_by_programid");
    }

    private void index(JsonObject node, int parentId, int inheritedType) {
        int id = n(node, "id");
        int ct = node.has("content_type") ? n(node, "content_type") : inheritedType;
        node.addProperty("content_type", ct);
        types.put(id, node);
        parent.put(id, parentId);
        if (node.has("children")) {
            for (JsonElement c : node.getAsJsonArray("children")) {
                index(c.getAsJsonObject(), id, ct);
            }
        }
    }

    // ---------------------------------------------------------------- field access

    static String s(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int n(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String label(JsonObject it) {
        JsonArray labels = it.getAsJsonArray("labels");
        return labels == null || labels.isEmpty() ? "" : labels.get(0).getAsString();
    }

    static String kind(JsonObject it) {
        return s(it, "kind");
    }

    static String name(JsonObject it) {
        return it.has("title") ? s(it, "title") : s(it, "name");
    }

    private static List<String> values(JsonObject it, String field) {
        List<String> out = new ArrayList<>();
        for (String v : s(it, field).split(",")) {
            if (!v.isBlank()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    /** The type the app dispatches on: 1 channel, 2 video, 4 event, 5 music, 8 news, 9 monitor, 21 subject. */
    static int appType(JsonObject it) {
        return switch (kind(it)) {
            case "channel" -> 1;
            case "music", "album" -> 5;
            case "news" -> 8;
            case "monitor" -> 9;
            case "subject" -> 21;
            case "event" -> 4;
            default -> 2;
        };
    }

    JsonObject item(String id) {
        JsonObject it = items.get(id);
        return it != null ? it : event(id);
    }

    /** The series of an episode, else the item itself. */
    JsonObject owner(JsonObject it) {
        if (kind(it).equals("episode")) {
            return items.get(s(it, "series_id"));
        }
        if (kind(it).equals("event")) {
            return items.get(s(it, "chnl_id"));
        }
        return it;
    }

    int price(JsonObject it) {
        return n(owner(it), "price");
    }

    int contentType(JsonObject it) {
        JsonArray labels = owner(it).getAsJsonArray("labels");
        if (labels == null || labels.isEmpty()) {
            return 0;
        }
        JsonObject t = types.get(labels.get(0).getAsInt());
        return t == null ? 0 : n(t, "content_type");
    }

    /** Items listed under type id label (and its sub-types); "0" or "" is everything. */
    Predicate<JsonObject> under(String label) {
        int want;
        try {
            want = Integer.parseInt(label);
        } catch (NumberFormatException e) {
            want = 0;
        }
        final int t = types.containsKey(want) ? want : 0;
        return it -> {
            JsonArray labels = it.getAsJsonArray("labels");
            if (labels == null || kind(it).equals("music")) {
                return false;
            }
            for (JsonElement l : labels) {
                for (int x = l.getAsInt(); ; x = parent.getOrDefault(x, 0)) {
                    if (t == 0 || x == t) {
                        return true;
                    }
                    if (x == 0) {
                        break;
                    }
                }
            }
            return false;
        };
    }

    List<JsonObject> find(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items.values()) {
            if (p.test(it)) {
                out.add(it);
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, Req r, int defaultNum) {
        int num = Math.max(1, r.i("pagenum", r.i("num", defaultNum)));
        int from = (Math.max(1, r.i("pageidx", 1)) - 1) * num;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }

    // ---------------------------------------------------------------- JSON of items

    JsonObject poster(JsonObject it, Req r) {
        String id = s(it, "id");
        JsonObject list = o("246x138", id + "_246x138.png", "640x360", id + "_640x360.png", "180x240", id + "_180x240.png");
        if (kind(it).equals("channel")) {
            list.addProperty("100x100", id + "_100x100.png");
        }
        if (kind(it).equals("subject")) {
            list.addProperty("bg640x360", id + "_bg640x360.png");
        }
        return o("dir", r.base + "img/", "list", list,
                "realtime_list", kind(it).equals("channel") ? o("246x138", id + "_live_246x138.png") : null);
    }

    String playUrl(Req r, String what, String id) {
        return r.base + "play/" + what + "/" + id + ".wav";
    }

    /** A play token when the item is free or has a trial, else "". */
    String playToken(JsonObject it) {
        if (price(it) > 0 && n(owner(it), "trial") == 0) {
            return "";
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        playTokens.add(t);
        return t;
    }

    int times(String id) {
        return times.getOrDefault(id, 0);
    }

    /** An item as the lists show it (ProgramListItem, RecommendInfo, FavoriteListItem, ...). */
    JsonObject listItem(JsonObject it, Req r) {
        String id = s(it, "id"), k = kind(it);
        JsonObject j = o("id", id, "name", name(it), "type", appType(it), "content_type", contentType(it),
                "poster_list", poster(it, r), "desc", s(it, "desc"), "score", n(it, "score"), "times", times(id),
                "is_favorite", srv.stores.isFavorite(r, id) ? 1 : 0, "is_purchased", price(it) == 0 ? 1 : 0,
                "duration", n(it, "duration"), "release_time", n(it, "release_time"), "source", "", "link_type", 0);
        switch (k) {
            case "channel" -> {
                j.addProperty("is_hide", srv.stores.hidden(r.s == null ? 0 : r.s.userId, id) ? 2 : 0);
                j.addProperty("chnl_num", n(it, "num"));
                j.add("pf_info", StubServer.el(pf(it)));
            }
            // A film is its own series (VodPlayerActivity: same video and series id, same info).
            case "video" -> j.addProperty("series_id", id);
            case "series" -> {
                j.addProperty("series_id", id);
                j.addProperty("series_total", n(it, "episodes"));
                j.addProperty("current_idx", "" + n(it, "episodes"));
            }
            case "episode" -> {
                j.addProperty("series_id", s(it, "series_id"));
                j.addProperty("series_idx", "" + n(it, "idx"));
            }
            case "music", "album" -> j.addProperty("singer_name", s(it, "singer"));
            case "event" -> {
                j.addProperty("event_id", id);
                j.addProperty("event_name", name(it));
                j.addProperty("start_time", it.get("start_time").getAsLong());
                j.addProperty("status", Integer.parseInt(status(it)));
                j.addProperty("is_order", srv.stores.ordered(r, id) ? 1 : -1);
            }
            default -> {
            }
        }
        return j;
    }

    List<JsonObject> listItems(List<JsonObject> its, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : its) {
            out.add(listItem(it, r));
        }
        return out;
    }

    // ---------------------------------------------------------------- EPG

    static long epochDay(long utc) {
        return Instant.ofEpochSecond(utc).atZone(ZONE).toLocalDate().toEpochDay();
    }

    /** The events of channel ch on a local day: its schedule repeated from midnight. */
    List<JsonObject> day(int ch, long epochDay) {
        JsonObject c = channels.get(ch);
        JsonArray sched = c.getAsJsonArray("schedule");
        long start = LocalDate.ofEpochDay(epochDay).atStartOfDay(ZONE).toEpochSecond();
        long end = LocalDate.ofEpochDay(epochDay + 1).atStartOfDay(ZONE).toEpochSecond();
        List<JsonObject> out = new ArrayList<>();
        for (int slot = 0; start < end; slot++) {
            JsonArray e = sched.get(slot % sched.size()).getAsJsonArray();
            long stop = Math.min(end, start + e.get(1).getAsLong() * 60);
            out.add(o("id", "" + ((epochDay * 100 + ch) * 1000 + slot), "kind", "event", "name", e.get(0).getAsString(),
                    "chnl_id", s(c, "id"), "chnl_name", s(c, "name"), "start_time", start, "end_time", stop,
                    "desc", s(c, "name") + "：" + e.get(0).getAsString()));
            start = stop;
        }
        return out;
    }

    JsonObject event(String id) {
        long v;
        try {
            v = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return null;
        }
        int slot = (int) (v % 1000), ch = (int) (v / 1000 % 100);
        if (v < 100000 || ch >= channels.size()) {
            return null;
        }
        List<JsonObject> d = day(ch, v / 100000);
        return slot < d.size() ? d.get(slot) : null;
    }

    /** Events of channel ch overlapping [from, to). */
    List<JsonObject> events(int ch, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (long d = epochDay(from); d <= epochDay(to - 1); d++) {
            for (JsonObject e : day(ch, d)) {
                if (e.get("end_time").getAsLong() > from && e.get("start_time").getAsLong() < to) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /** "-1" over, "0" on now, "1" to come. */
    static String status(JsonObject ev) {
        long now = now();
        return ev.get("end_time").getAsLong() <= now ? "-1" : ev.get("start_time").getAsLong() <= now ? "0" : "1";
    }

    /** Present and following events of a channel. */
    List<JsonObject> pf(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events(channels.indexOf(c), now(), now() + 6 * 3600)) {
            if (out.size() < 2) {
                out.add(o("name", name(e), "start_time", e.get("start_time"), "end_time", e.get("end_time")));
            }
        }
        return out;
    }

    private JsonObject eventJson(JsonObject e, Req r) {
        String id = s(e, "id");
        return o("event_id", id, "event_name", name(e), "start_time", e.get("start_time"), "end_time", e.get("end_time"),
                "status", status(e), "is_order", srv.stores.ordered(r, id) ? 1 : -1, "series_id", "", "event_idx", "",
                "desc", s(e, "desc"), "abstract", s(e, "desc"), "poster_list", poster(e, r), "labels", "",
                "times", times(id), "chnl_id", s(e, "chnl_id"), "chnl_name", s(e, "chnl_name"));
    }

    // ---------------------------------------------------------------- types, programs, channels

    private JsonObject typeNode(JsonObject t) {
        List<JsonObject> kids = new ArrayList<>();
        if (t.has("children")) {
            for (JsonElement c : t.getAsJsonArray("children")) {
                kids.add(typeNode(c.getAsJsonObject()));
            }
        }
        return o("id", n(t, "id"), "name", s(t, "name"), "label_position", n(t, "label_position"),
                "program_property", o("content_type", n(t, "content_type")), "children", kids);
    }

    private Object typeList(Req r) {
        return ok("type_list", List.of(typeNode(data.getAsJsonObject("types"))));
    }

    private Object programList(Req r) {
        String label = r.str("label");
        List<JsonObject> its = label.equals("0")
                ? find(it -> kind(it).equals("channel") && srv.stores.isFavorite(r, s(it, "id")))
                : find(under(label));
        sort(its, r.i("sortby", 0));
        long hideFor = r.has("userid") ? r.l("userid", 0) : r.s.userId;
        List<JsonObject> list = listItems(page(its, r, 20), r);
        for (JsonObject j : list) {
            if (j.has("is_hide")) {
                j.addProperty("is_hide", srv.stores.hidden(hideFor, s(j, "id")) ? 2 : 0);
            }
        }
        return ok("total", its.size(), "list", list);
    }

    /** sortby 1 most watched, 3 best rated, 4 newest; else data order. */
    void sort(List<JsonObject> its, int sortby) {
        Comparator<JsonObject> c = switch (sortby) {
            case 1 -> Comparator.comparingInt(it -> -times(s(it, "id")));
            case 3 -> Comparator.comparingInt(it -> -n(it, "score"));
            case 4 -> Comparator.comparingInt(it -> -n(it, "release_time"));
            default -> null;
        };
        if (c != null) {
            its.sort(c);
        }
    }

    private JsonObject channel(Req r) {
        JsonObject c = items.get(r.str("chnlid"));
        return c != null && kind(c).equals("channel") ? c : null;
    }

    private Object channelInfo(Req r) {
        JsonObject c = channel(r);
        if (c == null) {
            return err(NOT_FOUND, "no such channel");
        }
        String id = s(c, "id");
        boolean tstv = n(c, "tstv") == 1;
        int[] votes = srv.stores.votes(id);
        return ok("chnl_name", s(c, "name"), "chnl_num", n(c, "num"), "logic_num", n(c, "num"), "desc", s(c, "desc"),
                "abstract", s(c, "desc"), "rate_list", List.of("sd", "hd"),
                "livetv_url", List.of(playUrl(r, "live", id + "_hd"), playUrl(r, "live", id)),
                "tstv_url", tstv ? List.of(playUrl(r, "tstv", id)) : List.of(), "is_tstv", tstv ? 1 : 0,
                "support_playback", tstv ? 1 : 0, "play_token", playToken(c), "is_free", price(c) == 0 ? 1 : 0,
                "is_purchased", price(c) == 0 ? 1 : 0, "price", price(c) / 100.0, "trial_short", n(c, "trial"),
                "trial_longest", n(c, "trial"), "trial_times", n(c, "trial") > 0 ? 3 : 0,
                "is_hide", srv.stores.hidden(r.s.userId, id) ? 2 : 0, "is_favorite", srv.stores.isFavorite(r, id) ? 1 : 0,
                "poster_list", poster(c, r), "pf_info", pf(c), "label", label(c), "praise_num", votes[0],
                "degrade_num", votes[1], "my_praise_record", srv.stores.myVote(r, id), "times", times(id),
                "score", n(c, "score"), "comment_num", srv.stores.commentCount(id), "iframe_url", r.base + "iframe/" + id + "/",
                "is_public", 1, "chnl_type", 1);
    }

    private Object limitInfo(Req r) {
        JsonObject c = channel(r);
        if (c == null) {
            return err(NOT_FOUND, "no such channel");
        }
        List<JsonObject> list = new ArrayList<>();
        if (c.has("limits")) {
            long midnight = LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
            for (JsonElement e : c.getAsJsonArray("limits")) {
                JsonObject l = e.getAsJsonObject();
                list.add(o("start_time", "" + (midnight + minutes(s(l, "start")) * 60),
                        "end_time", "" + (midnight + minutes(s(l, "end")) * 60 + 59),
                        "forbit_info", List.of(o("service", s(l, "service"), "device_type", s(l, "device_type"),
                                "playback_delay", s(l, "playback_delay")))));
            }
        }
        return ok("limit_list", list);
    }

    private static long minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Long.parseLong(p[0]) * 60 + Long.parseLong(p[1]);
    }

    private Object monitorInfo(Req r) {
        JsonObject m = items.get(r.str("chnlid"));
        if (m == null || !kind(m).equals("monitor")) {
            return err(NOT_FOUND, "no such camera");
        }
        return ok("chnl_name", name(m), "play_token", playToken(m), "rate_list", List.of("sd"),
                "demand_url", List.of(playUrl(r, "monitor", s(m, "id"))));
    }

    private Object authInfo(Req r) {
        String sn = UUID.randomUUID().toString().replace("-", "");
        authSn.put(r.s.token + "/" + r.str("chnlid"), sn);
        return ok("auth_random_sn", sn);
    }

    private Object authVerify(Req r) throws Exception {
        String sn = authSn.remove(r.s.token + "/" + r.str("chnlid"));
        if (sn == null) {
            return err(9004, "ask get_auth_info first");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("AUTH_SALT_PLACEHOLDER" + sn).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(r.str("authcode")) ? ok() : err(9005, "authcode wrong");
    }

    // ---------------------------------------------------------------- events, videos, series

    private Object eventList(Req r) {
        JsonObject c = channel(r);
        if (c == null) {
            return err(NOT_FOUND, "no such channel");
        }
        long from = r.l("starttime", LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond());
        long to = r.l("endtime", from + 86400);
        List<JsonObject> all = events(channels.indexOf(c), from, to);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : page(all, r, 100)) {
            list.add(eventJson(e, r));
        }
        return ok("total", all.size(), "event_list", list);
    }

    private Object eventInfo(Req r) {
        JsonObject e = event(r.str("eventid"));
        if (e == null) {
            return err(NOT_FOUND, "no such event");
        }
        String id = s(e, "id");
        JsonObject c = owner(e);
        boolean past = status(e).equals("-1");
        long v = Long.parseLong(id);
        int[] votes = srv.stores.votes(id);
        return merge(merge(ok(), eventJson(e, r)), o("demand_url", past ? List.of(playUrl(r, "lookback", id)) : List.of(),
                "play_token", past ? playToken(e) : "", "is_purchased", price(e) == 0 ? 1 : 0, "rate_list", List.of("sd", "hd"),
                "iframe_dir", r.base + "iframe/" + id + "/", "iframe_url", r.base + "iframe/" + id + "/", "ad_needed", hasAd(e) ? 1 : 0,
                "is_favourite", srv.stores.isFavorite(r, id) ? 1 : 0, "off_time", srv.stores.offtime(r, id),
                "praise_num", votes[0], "degrade_num", votes[1], "my_praise_record", srv.stores.myVote(r, id),
                "score", "" + n(c, "score"), "last_id", event("" + (v - 1)) != null ? "" + (v - 1) : "",
                "next_id", event("" + (v + 1)) != null ? "" + (v + 1) : "", "original_start_time", "" + e.get("start_time"),
                "original_end_time", "" + e.get("end_time"), "definition", 1, "label", label(c)));
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (String k : from.keySet()) {
            into.add(k, from.get(k));
        }
        return into;
    }

    private Object videoInfo(Req r) {
        JsonObject v = items.get(r.str("videoid"));
        if (v != null && kind(v).equals("series")) {
            return merge(err(IS_SERIES, "the id is a series"), o("series_id", s(v, "id")));
        }
        if (v == null || !List.of("video", "ad", "episode", "music").contains(kind(v))) {
            return err(NOT_FOUND, "no such video");
        }
        String id = s(v, "id");
        JsonObject o = owner(v);
        int[] votes = srv.stores.votes(id);
        return ok("video_name", name(v), "series_id", kind(v).equals("video") ? id : s(v, "series_id"), "video_idx", kind(v).equals("episode") ? "" + n(v, "idx") : "",
                "desc", s(o, "desc"), "abstract", s(o, "desc"), "actors", s(o, "actors"), "director", s(o, "director"),
                "demand_url", List.of(playUrl(r, "vod", id)), "play_token", playToken(v), "is_purchased", price(v) == 0 ? 1 : 0,
                "free_trial_time", n(o, "trial"), "rate_list", List.of("sd", "hd"), "is_favourite", srv.stores.isFavorite(r, s(o, "id")) ? 1 : 0,
                "off_time", srv.stores.offtime(r, id), "duration", n(v, "duration"), "iframe_dir", r.base + "iframe/" + id + "/",
                "iframe_url", r.base + "iframe/" + id + "/", "poster_list", poster(o, r), "praise_num", votes[0],
                "degrade_num", votes[1], "times", times(id), "my_praise_record", srv.stores.myVote(r, id),
                "ad_needed", hasAd(v) ? 1 : 0, "video_source", 0, "score", "" + n(o, "score"), "content_type", contentType(v));
    }

    private Object seriesInfo(Req r) {
        JsonObject se = items.get(r.str("seriesid"));
        // A film answers as a series of one, itself: the players ask so when a film's video id
        // and series id are the same (LinkTypeUtils, SplashActivity pass both).
        boolean film = se != null && kind(se).equals("video");
        if (se == null || !(film || kind(se).equals("series"))) {
            return err(NOT_FOUND, "no such series");
        }
        String id = s(se, "id");
        List<JsonObject> eps = film ? List.of(se) : find(it -> kind(it).equals("episode") && s(it, "series_id").equals(id));
        JsonObject postersByVideo = new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        String lastIdx = "";
        long lastTime = 0;
        for (JsonObject ep : page(eps, r, 300)) {
            String vid = s(ep, "id");
            long seen = srv.stores.viewedAt(r, vid);
            String idx = "" + (film ? 1 : n(ep, "idx"));
            if (seen > lastTime) {
                lastTime = seen;
                lastIdx = idx;
            }
            postersByVideo.addProperty(vid, vid + "_246x138.png");
            list.add(o("video_id", vid, "video_name", name(ep), "video_desc", s(ep, "desc"), "series_idx", idx,
                    "id", vid, "type", 2, "times", times(vid), "last_viewed_time", seen, "video_poster_list", poster(ep, r)));
        }
        return ok("series_name", name(se), "series_num", film ? 1 : n(se, "episodes"), "is_favourite", srv.stores.isFavorite(r, id) ? 1 : 0,
                "last_viewed_idx", lastIdx, "content_type", contentType(se), "providerid", "", "starId", s(se, "stars"),
                "video_poster_list", o("dir", r.base + "img/", "list", postersByVideo), "video_list", list);
    }

    private Object albumInfo(Req r) {
        JsonObject a = items.get(r.str("albumid"));
        if (a == null || !kind(a).equals("album")) {
            return err(NOT_FOUND, "no such album");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : find(it -> kind(it).equals("music") && s(it, "album").equals(s(a, "id")))) {
            list.add(merge(listItem(m, r), o("music_id", s(m, "id"), "music_name", name(m), "album_id", s(a, "id"),
                    "album_name", name(a))));
        }
        return ok("album_name", name(a), "singer_name", s(a, "singer"), "desc", s(a, "desc"), "poster_list", poster(a, r),
                "music_list", list);
    }

    // ---------------------------------------------------------------- subjects, news, stars

    private JsonObject subject(Req r) {
        JsonObject sj = items.get(r.str("subjectid"));
        return sj != null && kind(sj).equals("subject") ? sj : null;
    }

    private Object subjectInfo(Req r) {
        JsonObject sj = subject(r);
        if (sj == null) {
            return err(NOT_FOUND, "no such subject");
        }
        return ok("name", name(sj), "desc", s(sj, "desc"), "is_favorite", srv.stores.isFavorite(r, s(sj, "id")) ? 1 : 0,
                "contenttype", s(sj, "contenttype"), "background", s(sj, "background"),
                "subject_num", sj.getAsJsonArray("items").size(), "poster_list", poster(sj, r));
    }

    private Object subjectList(Req r) {
        JsonObject sj = subject(r);
        if (sj == null) {
            return err(NOT_FOUND, "no such subject");
        }
        List<JsonObject> its = new ArrayList<>();
        for (JsonElement e : sj.getAsJsonArray("items")) {
            JsonObject it = items.get(e.getAsString());
            if (it != null) {
                its.add(it);
            }
        }
        return ok("total", its.size(), "list", listItems(page(its, r, 100), r));
    }

    private Object newsInfo(Req r) {
        JsonObject nw = items.get(r.str("newsid"));
        if (nw == null || !kind(nw).equals("news")) {
            return err(NOT_FOUND, "no such news");
        }
        String id = s(nw, "id");
        List<JsonObject> imgs = new ArrayList<>();
        for (int i = 1; i <= n(nw, "images"); i++) {
            imgs.add(o("dir", r.base + "img/", "list", o("640x360", id + "_p" + i + "_640x360.png", "500x280", id + "_p" + i + "_500x280.png")));
        }
        int[] votes = srv.stores.votes(id);
        return ok("info", o("id", id, "title", name(nw), "content", s(nw, "content"), "source", s(nw, "source"),
                // the detail screen shows this text as it comes, after the source
                "release_time", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                        .format(Instant.ofEpochSecond(n(nw, "release_time")).atZone(ZONE)),
                "praise_num", votes[0], "degrade_num", votes[1],
                "my_praise_record", srv.stores.myVote(r, id), "news_img_list", imgs, "poster_list", poster(nw, r),
                "times", times(id), "comment_num", srv.stores.commentCount(id)));
    }

    private Object starList(Req r) {
        Set<String> ids = new HashSet<>(List.of(r.str("ids").split("[,|]")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stars")) {
            JsonObject st = e.getAsJsonObject();
            if (ids.contains(s(st, "id"))) {
                list.add(o("name", s(st, "name"), "sublemmaid", s(st, "id"), "desc", s(st, "desc"),
                        "poster_list", o("dir", r.base + "img/", "list", o("180x240", "star" + s(st, "id") + "_180x240.png"))));
            }
        }
        return ok("total", list.size(), "list", page(list, r, 100));
    }

    // ---------------------------------------------------------------- recommend, rank, search

    private Object recommendById(Req r) {
        JsonObject it = item(r.str("id"));
        if (it == null) {
            return err(NOT_FOUND, "no such program");
        }
        JsonObject o = owner(it);
        List<JsonObject> its = new ArrayList<>();
        if (kind(o).equals("channel")) {
            for (JsonObject c : channels) {
                List<JsonObject> now = events(channels.indexOf(c), now(), now() + 1);
                if (c != o && !now.isEmpty()) {
                    its.add(merge(now.get(0), o("labels", c.get("labels"))));
                }
            }
        } else {
            JsonArray labels = o.getAsJsonArray("labels");
            int label = labels == null || labels.isEmpty() ? 0 : labels.get(0).getAsInt();
            Predicate<JsonObject> same = under("" + parent.getOrDefault(label, 0));
            its = find(x -> x != o && same.test(x) && kind(x).equals(kind(o)));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : its.subList(0, Math.min(its.size(), r.i("num", 20)))) {
            JsonObject j = listItem(x, r);
            if (kind(x).equals("event")) {
                merge(j, o("id", s(x, "chnl_id"), "name", s(x, "chnl_name"), "type", 1,
                        "poster_list", poster(items.get(s(x, "chnl_id")), r), "pf_info", pf(items.get(s(x, "chnl_id")))));
            }
            list.add(j);
        }
        return ok("recommend_list", List.of(o("list", list, "num", list.size())));
    }

    /** The most watched (then best rated) items matching p, as one recommend group. */
    private Object recommend(Req r, Predicate<JsonObject> p) {
        List<JsonObject> its = find(p.and(it -> !List.of("episode", "ad", "music").contains(kind(it))));
        its.sort(Comparator.comparingInt((JsonObject it) -> -times(s(it, "id"))).thenComparingInt(it -> -n(it, "score")));
        List<JsonObject> list = listItems(its.subList(0, Math.min(its.size(), r.i("num", 20))), r);
        return ok("recommend_list", List.of(o("label", r.str("label"), "name", "", "content_type", r.str("contenttype"),
                "num", list.size(), "list", list)));
    }

    private Object rank(Req r) {
        int ct = r.i("contenttype", 0);
        List<JsonObject> its = find(it -> (ct == 0 || contentType(it) == ct) && under("0").test(it) && !kind(it).equals("subject"));
        its.sort(Comparator.comparingInt((JsonObject it) -> times(s(it, "id"))).thenComparingInt(it -> n(it, "score")));
        if (r.i("isdesc", 1) == 1) {
            java.util.Collections.reverse(its);
        }
        return ok("total", its.size(), "list", listItems(its.subList(0, Math.min(its.size(), r.i("num", 25))), r));
    }

    private Object top(Req r) {
        List<JsonObject> its = find(under(r.str("label")).and(it -> !kind(it).equals("subject")));
        its.sort(Comparator.comparingInt((JsonObject it) -> -n(it, "score")).thenComparingInt(it -> -times(s(it, "id"))));
        return ok("total", its.size(), "list", listItems(its.subList(0, Math.min(its.size(), r.i("num", 30))), r));
    }

    private boolean matches(JsonObject it, String keyword) {
        String k = keyword.toLowerCase();
        return name(it).toLowerCase().contains(k) || s(it, "actors").contains(keyword) || s(it, "director").contains(keyword)
                || s(it, "singer").contains(keyword);
    }

    private List<JsonObject> searchable() {
        return find(it -> !List.of("episode", "ad").contains(kind(it)));
    }

    private Object hotKeyword(Req r) {
        String kw = r.str("keyword");
        List<String> words = new ArrayList<>();
        if (kw.isEmpty()) {
            Map<String, Integer> counts = new LinkedHashMap<>(searches);
            for (JsonElement e : data.getAsJsonArray("hot_keywords")) {
                counts.merge(e.getAsString(), 0, Integer::sum);
            }
            words.addAll(counts.keySet());
            words.sort(Comparator.comparingInt(w -> -counts.get(w)));
        } else {
            for (JsonObject it : searchable()) {
                if (matches(it, kw) && !words.contains(name(it))) {
                    words.add(name(it));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (String w : page(words, r, 30)) {
            list.add(o("hot_keyword", w));
        }
        return ok("total", words.size(), "list", list);
    }

    private JsonObject searchItem(JsonObject it, Req r) {
        JsonObject o = owner(it);
        return merge(listItem(it, r), o("actors", s(o, "actors"), "director", s(o, "director"), "country", s(o, "country"),
                "year", s(o, "year"), "language", "", "abstract", s(o, "desc"), "video_id", s(it, "id"), "video_name", name(it)));
    }

    private Object search(Req r) {
        String kw = r.str("keyword");
        if (!kw.isEmpty()) {
            searches.merge(kw, 1, Integer::sum);
        }
        Predicate<JsonObject> in = under(r.str("label"));
        List<JsonObject> its = new ArrayList<>();
        for (JsonObject it : searchable()) {
            if (!kw.isEmpty() && matches(it, kw) && (kind(it).equals("music") || in.test(it))
                    && within(n(it, "duration"), r.str("duration")) && within(n(it, "release_time"), r.str("releasetime"))) {
                its.add(it);
            }
        }
        sort(its, r.i("sortby", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : page(its, r, 10)) {
            list.add(searchItem(it, r));
        }
        return ok("total", its.size(), "list", list);
    }

    /** A "start-end" range with either end open; an empty range holds every value. */
    private static boolean within(long v, String range) {
        if (range.isEmpty()) {
            return true;
        }
        String[] ends = range.split("-", -1);
        return (ends[0].isEmpty() || v >= Long.parseLong(ends[0])) && (ends[1].isEmpty() || v <= Long.parseLong(ends[1]));
    }

    private Object filterSearch(Req r) {
        String kw = r.str("keyword");
        int ct = r.i("contenttype", 0);
        Predicate<JsonObject> p = under(r.str("label")).and(it -> !kind(it).equals("subject"));
        p = p.and(it -> ct == 0 || contentType(it) == ct).and(it -> kw.isEmpty() || matches(it, kw));
        String[] params = {"subtype", "country", "years", "actor", "director"};
        for (int i = 0; i < FILTERS.length; i++) {
            if (r.has(params[i])) {
                Map<String, Integer> ids = filterIds.get(FILTERS[i][0]);
                int want = r.i(params[i], -1);
                String field = FILTERS[i][1];
                p = p.and(it -> values(owner(it), field).stream().anyMatch(v -> ids.get(v) == want));
            }
        }
        List<JsonObject> its = find(p);
        sort(its, r.i("sortby", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : page(its, r, 20)) {
            list.add(searchItem(it, r));
        }
        return ok("total", its.size(), "list", list);
    }

    private Object filterList(Req r) {
        int ct = r.i("contenttype", 0);
        List<JsonObject> info = new ArrayList<>();
        for (String[] f : FILTERS) {
            Map<String, Integer> ids = filterIds.get(f[0]);
            Set<String> present = new HashSet<>();
            for (JsonObject it : find(it -> ct == 0 || contentType(it) == ct)) {
                present.addAll(values(it, f[1]));
            }
            List<JsonObject> entries = new ArrayList<>();
            ids.forEach((v, id) -> {
                if (present.contains(v)) {
                    entries.add(o("id", id, "name", v));
                }
            });
            info.add(o("type", o("id", Integer.parseInt(f[0])), "items", entries));
        }
        return ok("list", List.of(o("filter_info", info)));
    }

    // ---------------------------------------------------------------- ads

    private JsonObject ad(JsonObject a, Req r) {
        String id = s(a, "adid");
        JsonObject video = items.get(id);
        boolean isVideo = n(a, "type") == 0;
        JsonObject j = o("adid", id, "adsoltid", s(a, "slot"), "type", n(a, "type"), "ad_url", r.base + "img/ad" + id + "_640x360.png",
                "url", s(a, "url"), "urls", List.of(), "url_times", List.of(),
                "insert_time", a.has("insert_time") ? s(a, "insert_time") : "0", "show_time", s(a, "show_time"),
                "duration", isVideo && video != null ? "" + n(video, "duration") : s(a, "show_time"), "link_type", n(a, "link_type"),
                "link_types", List.of(), "is_vip", 0, "size", "640x360", "clk_url", "", "imp_url", "");
        // Where tapping leads: an image ad's link_type and url, a video ad's link_types, urls and url_times (ms each).
        for (String k : List.of("urls", "url_times", "link_types")) {
            if (a.has(k)) {
                j.add(k, a.get(k));
            }
        }
        return j;
    }

    private Object ads(Req r, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            if (p.test(e.getAsJsonObject())) {
                list.add(ad(e.getAsJsonObject(), r));
            }
        }
        return ok("total", list.size(), "ad_type", 0, "version", 1, "is_vip", 0, "list", list);
    }

    private Object adsBySlot(Req r) {
        return ads(r, a -> s(a, "slot").equals(r.str("adslotid")));
    }

    private Object adsByProgram(Req r) {
        JsonObject it = item(r.str("programid"));
        return ads(r, a -> it != null && adFor(a, it));
    }

    /** Whether ad a plays with item it: the program it names, or every event of the name it names (a look-back). */
    private static boolean adFor(JsonObject a, JsonObject it) {
        return s(a, "program").equals(s(it, "id")) || kind(it).equals("event") && s(a, "event").equals(name(it));
    }

    private boolean hasAd(JsonObject it) {
        for (JsonElement a : data.getAsJsonArray("ads")) {
            if (adFor(a.getAsJsonObject(), it)) {
                return true;
            }
        }
        return false;
    }
}
