package com.melsadex.join.stub.server;

/*
 * Per-user stores of the stand-in backend, in memory: favourites, play history with resume
 * points, EPG reminders (event orders), comments and praise, shares between family members, and
 * channels hidden from a member (parental control). A guest's store belongs to its device.
 */

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.melsadex.join.stub.server.Content.kind;
import static com.melsadex.join.stub.server.Content.n;
import static com.melsadex.join.stub.server.Content.name;
import static com.melsadex.join.stub.server.Content.page;
import static com.melsadex.join.stub.server.Content.s;
import static com.melsadex.join.stub.server.StubServer.err;
import static com.melsadex.join.stub.server.StubServer.now;
import static com.melsadex.join.stub.server.StubServer.o;
import static com.melsadex.join.stub.server.StubServer.ok;

final class Stores {
    static final class Comment {
        long id, time;
        String on, parent = "", quote = "", text, nick;
        Accounts.User user;
    }

    static final class Share {
        long id, time;
        String from, to, program, reason;
        boolean goneFrom, goneTo;
    }

    private final StubServer srv;
    /** who -> id -> time added (insertion order = order added). */
    private final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<>();
    /** who -> id -> {offtime, time}. */
    private final Map<String, LinkedHashMap<String, long[]>> history = new HashMap<>();
    /** who -> event id -> order time. */
    private final Map<String, LinkedHashMap<String, Long>> orders = new HashMap<>();
    /** target -> who -> 1 praise / 0 degrade. */
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<Long, Set<String>> hides = new HashMap<>();
    private long nextComment = 1, nextShare = 1;

    Stores(StubServer srv) {
        this.srv = srv;
        srv.route(true, this::favoriteList, "favorite/get_list");
        srv.route(true, r -> setFavorite(r, true), "favorite/add");
        srv.route(true, r -> setFavorite(r, false), "favorite/cancel");
        srv.route(true, this::historyList, "history/get_list");
        srv.route(true, this::historyDelete, "history/delete");
        srv.route(true, this::setOfftime, "history/set_offtime");
        srv.route(true, r -> setOrder(r, true), "media/event/set_order");
        srv.route(true, r -> setOrder(r, false), "media/event/cancel_order");
        srv.route(true, this::orderList, "media/event/get_order_list");
        srv.route(true, r -> hide(r, true), "media/channel/set_hide");
        srv.route(true, r -> hide(r, false), "media/channel/cancel_hide");
        srv.route(true, this::commentList, "score/get_history_comment");
        srv.route(true, this::childComments, "score/get_child_comment");
        srv.route(true, this::comment, "score/comment");
        srv.route(true, r -> praise(r, true), "score/praise");
        srv.route(true, r -> praise(r, false), "score/cancel_praise");
        srv.route(true, this::share, "share/share");
        srv.route(true, this::shareList, "share/get_list");
        srv.route(true, this::shareDelete, "share/delete");
    }

    private Content content() {
        return srv.content;
    }

    // ---------------------------------------------------------------- favourites

    boolean isFavorite(Req r, String id) {
        LinkedHashMap<String, Long> f = favourites.get(r.who());
        return f != null && f.containsKey(id);
    }

    /** id is one program id or a list of them, each followed by "|" (FavoriteListFragment's 删除). */
    private Object setFavorite(Req r, boolean add) {
        List<String> ids = List.of(r.str("id").split("\\|"));
        for (String id : ids) {
            if (content().item(id) == null) {
                return err(Content.NOT_FOUND, "no such program");
            }
        }
        LinkedHashMap<String, Long> f = favourites.computeIfAbsent(r.who(), k -> new LinkedHashMap<>());
        for (String id : ids) {
            f.remove(id);
            if (add) {
                f.put(id, now());
            }
        }
        return ok();
    }

    private Object favoriteList(Req r) {
        Set<String> typeSet = new HashSet<>(List.of(r.str("type").split("\\|")));
        List<JsonObject> list = new ArrayList<>();
        for (String id : newestFirst(favourites.get(r.who()), r)) {
            JsonObject it = content().item(id);
            if (it != null && (!r.has("type") || typeSet.contains("" + Content.appType(it)))) {
                list.add(content().listItem(it, r));
            }
        }
        return ok("total", list.size(), "list", page(list, r, 20));
    }

    private static List<String> newestFirst(Map<String, ?> m, Req r) {
        List<String> ids = new ArrayList<>(m == null ? List.of() : m.keySet());
        if (r.i("isdesc", 1) == 1) {
            java.util.Collections.reverse(ids);
        }
        return ids;
    }

    // ---------------------------------------------------------------- history

    long offtime(Req r, String id) {
        LinkedHashMap<String, long[]> h = history.get(r.who());
        return h != null && h.containsKey(id) ? h.get(id)[0] : 0;
    }

    long viewedAt(Req r, String id) {
        LinkedHashMap<String, long[]> h = history.get(r.who());
        return h != null && h.containsKey(id) ? h.get(id)[1] : 0;
    }

    private Object setOfftime(Req r) {
        String id = r.str("id");
        if (content().item(id) == null) {
            return err(Content.NOT_FOUND, "no such program");
        }
        LinkedHashMap<String, long[]> h = history.computeIfAbsent(r.who(), k -> new LinkedHashMap<>());
        h.remove(id);
        h.put(id, new long[]{r.l("offtime", 0), now()});
        return ok();
    }

    private Object historyList(Req r) {
        LinkedHashMap<String, long[]> h = history.getOrDefault(r.who(), new LinkedHashMap<>());
        List<JsonObject> list = new ArrayList<>();
        for (String id : newestFirst(h, r)) {
            JsonObject it = content().item(id);
            if (it == null) {
                continue;
            }
            JsonObject owner = content().owner(it);
            boolean episode = kind(it).equals("episode");
            list.add(o("id", id, "name", name(it), "type", Content.appType(it), "offtime", h.get(id)[0],
                    "duration", it.has("end_time") ? it.get("end_time").getAsLong() - it.get("start_time").getAsLong() : n(it, "duration"),
                    "series_id", episode ? s(it, "series_id") : "", "idx", episode ? "" + n(it, "idx") : "",
                    "poster_list", content().poster(episode ? owner : it, r), "is_purchased", content().price(it) == 0 ? 1 : 0,
                    "source", kind(it).equals("event") ? "playback" : "", "time", h.get(id)[1]));
        }
        return ok("total", list.size(), "list", page(list, r, 200));
    }

    private Object historyDelete(Req r) {
        LinkedHashMap<String, long[]> h = history.get(r.who());
        if (h != null) {
            if (r.has("id")) {
                for (String id : r.str("id").split("[,|]")) {
                    h.remove(id);
                }
            } else {
                h.clear();
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- EPG reminders

    boolean ordered(Req r, String eventId) {
        LinkedHashMap<String, Long> o = orders.get(r.who());
        return o != null && o.containsKey(eventId);
    }

    private Object setOrder(Req r, boolean set) {
        LinkedHashMap<String, Long> mine = orders.computeIfAbsent(r.who(), k -> new LinkedHashMap<>());
        String id = r.str("eventid");
        if (!set && (id.isEmpty() || id.equals("0"))) {
            mine.clear();
            return ok();
        }
        JsonObject ev = content().event(id);
        if (ev == null) {
            return err(Content.NOT_FOUND, "no such event");
        }
        if (set && !Content.status(ev).equals("1")) {
            return err(7103, "the event has started");
        }
        mine.remove(id);
        if (set) {
            mine.put(id, ev.get("start_time").getAsLong());
        }
        return ok();
    }

    private Object orderList(Req r) {
        LinkedHashMap<String, Long> mine = orders.getOrDefault(r.who(), new LinkedHashMap<>());
        long from = r.l("starttime", 0);
        List<JsonObject> evs = new ArrayList<>();
        for (String id : mine.keySet()) {
            JsonObject ev = content().event(id);
            if (ev != null && ev.get("end_time").getAsLong() > now() && ev.get("start_time").getAsLong() >= from) {
                evs.add(ev);
            }
        }
        evs.sort(java.util.Comparator.comparingLong(e -> e.get("start_time").getAsLong()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ev : page(evs, r, 20)) {
            list.add(o("chnl_id", s(ev, "chnl_id"), "chnl_name", s(ev, "chnl_name"), "event_id", s(ev, "id"),
                    "event_name", name(ev), "start_time", ev.get("start_time"), "end_time", ev.get("end_time"),
                    "status", Content.status(ev)));
        }
        return ok("total", evs.size(), "list", list);
    }

    // ---------------------------------------------------------------- parental control: hidden channels

    boolean hidden(long userId, String chnlId) {
        Set<String> h = hides.get(userId);
        return h != null && h.contains(chnlId);
    }

    private Object hide(Req r, boolean hide) {
        Accounts.User me = srv.accounts.user(r), u = srv.accounts.users.get(r.l("userid", -1));
        if (me == null || u == null || (u != me && (!me.superUser || me.homeId != u.homeId))) {
            return err(Accounts.NOT_ALLOWED, "only the home's super user hides channels of a member");
        }
        Set<String> h = hides.computeIfAbsent(u.id, k -> new HashSet<>());
        if (hide) {
            h.add(r.str("chnlid"));
        } else {
            h.remove(r.str("chnlid"));
        }
        return ok();
    }

    // ---------------------------------------------------------------- comments and praise

    int commentCount(String id) {
        return (int) comments.stream().filter(c -> c.on.equals(id)).count();
    }

    private JsonObject commentJson(Comment c, Req r) {
        int[] v = votes(c.id + "");
        return o("comment_id", "" + c.id, "comment", c.text, "nick_name", c.nick, "time", c.time,
                "icon_url", o("140x140", c.user == null ? r.base + "img/icon_1_140x140.png" : srv.accounts.icon(c.user, r)),
                "quote_comment", c.quote, "comment_source", 3, "praise_num", v[0], "degrade_num", v[1],
                "my_praise_record", myVote(r, c.id + ""));
    }

    private Object commentList(Req r) {
        List<Comment> top = new ArrayList<>();
        for (Comment c : comments) {
            if (c.on.equals(r.str("id")) && c.parent.isEmpty()) {
                top.add(c);
            }
        }
        if (r.i("asc", 0) == 0) {
            java.util.Collections.reverse(top);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Comment c : page(top, r, 20)) {
            list.add(commentJson(c, r));
        }
        return ok("total", top.size(), "comment_list", list);
    }

    /** The replies under comment commentid, at any depth, oldest first. */
    private Object childComments(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String id = r.str("commentid");
        for (Comment c : comments) {
            if (c.on.equals(r.str("id")) && !c.parent.isEmpty() && ("|" + c.quote + "|").contains("|" + id + "|")) {
                list.add(commentJson(c, r));
            }
        }
        return ok("total", list.size(), "comment_list", list);
    }

    private Object comment(Req r) {
        String on = r.str("id"), text = r.str("comment").trim();
        if (content().item(on) == null) {
            return err(Content.NOT_FOUND, "no such program");
        }
        if (text.isEmpty()) {
            return err(Accounts.MISSING, "comment is empty");
        }
        Comment c = new Comment();
        c.id = nextComment++;
        c.on = on;
        c.text = text;
        c.time = now();
        c.user = srv.accounts.user(r);
        c.nick = c.user == null ? "游客" : c.user.nick;
        if (r.has("commentid")) {
            Comment parent = comments.stream().filter(x -> (x.id + "").equals(r.str("commentid"))).findFirst().orElse(null);
            if (parent == null) {
                return err(Content.NOT_FOUND, "no such comment");
            }
            c.parent = parent.id + "";
            c.quote = parent.quote.isEmpty() ? c.parent : parent.quote + "|" + c.parent;
        }
        comments.add(c);
        return ok("comment_id", "" + c.id, "is_review", 0);
    }

    /** {praises, degrades} of a program or comment. */
    int[] votes(String target) {
        int[] v = new int[2];
        for (int x : votes.getOrDefault(target, Map.of()).values()) {
            v[x == 1 ? 0 : 1]++;
        }
        return v;
    }

    /** 1 praised, 0 degraded, -1 neither. */
    int myVote(Req r, String target) {
        return votes.getOrDefault(target, Map.of()).getOrDefault(r.who(), -1);
    }

    private Object praise(Req r, boolean set) {
        String id = r.str("id");
        boolean isComment = r.i("flag", 0) == 1;
        if (isComment ? comments.stream().noneMatch(c -> (c.id + "").equals(id)) : content().item(id) == null) {
            return err(Content.NOT_FOUND, "no such " + (isComment ? "comment" : "program"));
        }
        Map<String, Integer> v = votes.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (set) {
            v.put(r.who(), r.i("praise", 1) == 1 ? 1 : 0);
        } else {
            v.remove(r.who());
        }
        int[] n = votes(id);
        return ok("praise_num", n[0], "degrade_num", n[1]);
    }

    // ---------------------------------------------------------------- shares

    /** targetid: one member's user id, or several joined with "|" (the share screens' selection). */
    private Object share(Req r) {
        Accounts.User me = srv.accounts.user(r);
        if (me == null) {
            return err(9021, "sign in first");
        }
        List<Accounts.User> targets = new ArrayList<>();
        for (String id : r.str("targetid").split("\\|")) {
            Accounts.User to = id.matches("[0-9]+") ? srv.accounts.users.get(Long.parseLong(id)) : null;
            if (to == null || to.homeId == 0 || to.homeId != me.homeId) {
                return err(Accounts.NOT_ALLOWED, "shares go to members of your home");
            }
            targets.add(to);
        }
        if (content().item(r.str("id")) == null) {
            return err(Content.NOT_FOUND, "no such program");
        }
        Share s = null;
        for (Accounts.User to : targets) {
            s = new Share();
            s.id = nextShare++;
            s.from = "u" + me.id;
            s.to = "u" + to.id;
            s.program = r.str("id");
            s.reason = r.str("reason");
            s.time = now();
            shares.add(s);
        }
        return ok("share_id", "" + s.id);
    }

    private List<Share> mine(Req r, boolean received, boolean sent) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) {
            if ((received && s.to.equals(r.who()) && !s.goneTo) || (sent && s.from.equals(r.who()) && !s.goneFrom)) {
                out.add(s);
            }
        }
        return out;
    }

    private Object shareList(Req r) {
        boolean sent = r.str("type").equals("3");
        List<Share> mine = mine(r, !sent, sent);
        java.util.Collections.reverse(mine);
        List<JsonObject> list = new ArrayList<>();
        for (Share s : page(mine, r, 20)) {
            JsonObject it = content().item(s.program);
            Accounts.User from = srv.accounts.users.get(Long.parseLong(s.from.substring(1)));
            if (it != null) {
                list.add(o("share_id", "" + s.id, "id", s.program, "name", name(it), "desc", s(it, "desc"), "reason", s.reason,
                        "sharer_name", from.nick, "share_time", s.time, "provider_id", "", "times", content().times(s.program),
                        "type", Content.appType(it), "poster_list", content().poster(content().owner(it), r)));
            }
        }
        return ok("total", mine.size(), "list", list);
    }

    private Object shareDelete(Req r) {
        for (Share s : mine(r, true, true)) {
            if ((!r.has("shareid") || r.str("shareid").equals("" + s.id)) && (!r.has("id") || r.str("id").equals(s.program))) {
                s.goneTo |= s.to.equals(r.who());
                s.goneFrom |= s.from.equals(r.who());
            }
        }
        return ok();
    }
}
