package com.melsadex.join.stub.server;

/*
 * Fees of the stand-in backend (feemanager/*, account/get_account_balance): prices of programs
 * from data.json, packages and VIP ranks, and orders. No payment service stands behind it: an
 * order it creates stays unpaid, paying answers an error, every balance is 0, and nothing is
 * ever entitled by an order.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.melsadex.join.stub.server.Content.appType;
import static com.melsadex.join.stub.server.Content.kind;
import static com.melsadex.join.stub.server.Content.n;
import static com.melsadex.join.stub.server.Content.name;
import static com.melsadex.join.stub.server.Content.page;
import static com.melsadex.join.stub.server.Content.s;
import static com.melsadex.join.stub.server.StubServer.err;
import static com.melsadex.join.stub.server.StubServer.now;
import static com.melsadex.join.stub.server.StubServer.o;
import static com.melsadex.join.stub.server.StubServer.ok;

final class Fees {
    static final int UNPAID = 9601;
    /** target_type of a package, as FeeListActivity's package tab reads it (with order_type 0). */
    static final int PACKAGE = 2;

    static final class Order {
        long id, time;
        int sum, homeId;
        String who, name, target;
    }

    private final StubServer srv;
    private final List<Order> orders = new ArrayList<>();
    private long nextOrder = 20240001;

    Fees(StubServer srv) {
        this.srv = srv;
        srv.route(true, this::priceInfo, "feemanager/ordermanager/get_price_info");
        srv.route(true, this::createOrder, "feemanager/ordermanager/create_order");
        srv.route(true, this::pay, "feemanager/ordermanager/pay");
        srv.route(true, this::buy, "feemanager/ordermanager/buy");
        srv.route(true, this::orderList, "feemanager/ordermanager/get_order_list");
        srv.route(true, this::packageList, "feemanager/package/get_list");
        srv.route(true, this::packageInfo, "feemanager/package/get_info");
        srv.route(true, this::vipList, "feemanager/vip/get_list");
        srv.route(true, this::vipInfo, "feemanager/vip/get_info");
        srv.route(true, r -> ok("balance", 0, "currency", 1, "expired_time", 0, "list", o("currency", 1, "balance", 0)),
                "account/get_account_balance");
    }

    private static JsonObject duration(JsonObject usable) {
        return o("value", n(usable, "value"), "unit", n(usable, "unit"));
    }

    /** What buying a program gives: a month of a channel, two days of a video, series or event. */
    private static JsonObject usableOf(JsonObject program) {
        return kind(program).equals("channel") ? o("value", 1, "unit", 3) : o("value", 2, "unit", 2);
    }

    private static JsonObject price(String priceId, int amount, JsonObject usable) {
        return o("amount", amount, "priceId", priceId, "usable_duration", usable);
    }

    private List<JsonObject> packages() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.content.data.getAsJsonArray("packages")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject pkg(String id) {
        return packages().stream().filter(p -> s(p, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonObject packageJson(JsonObject p) {
        JsonObject usable = duration(p.getAsJsonObject("usable"));
        return o("package_id", s(p, "id"), "name", s(p, "name"), "type", n(p, "type"), "target_type", PACKAGE,
                "price", List.of(price("pp-" + s(p, "id"), n(p, "price"), usable)), "usable_duration", usable,
                "valid_duration", usable, "available_duration", usable, "is_purchased", 0);
    }

    private Object priceInfo(Req r) {
        JsonObject it = srv.content.item(r.str("programid"));
        if (it == null) {
            return err(Content.NOT_FOUND, "no such program");
        }
        JsonObject owner = srv.content.owner(it);
        List<JsonObject> targets = new ArrayList<>();
        int amount = srv.content.price(it);
        if (amount > 0) {
            JsonObject usable = usableOf(owner);
            targets.add(o("target_id", s(it, "id"), "target_type", r.i("programtype", appType(it)), "target_name", name(it),
                    "name", name(it), "order_type", 1, "price", List.of(price("p-" + s(it, "id"), amount, usable)),
                    "usable_duration", usable, "available_duration", usable));
            for (JsonObject p : packages()) {
                if (p.getAsJsonArray("items").contains(owner.get("id"))) {
                    JsonObject j = packageJson(p);
                    targets.add(Content.merge(j, o("target_id", s(p, "id"), "target_name", s(p, "name"), "order_type", 0)));
                }
            }
        }
        return ok("is_vip", 0, "target_list", targets);
    }

    private Object createOrder(Req r) {
        JsonObject buy = r.json.has("buy") ? r.json.getAsJsonObject("buy") : new JsonObject();
        String target = s(buy, "targetid");
        JsonObject p = pkg(target), it = srv.content.item(target);
        int amount, per;
        String productName;
        if (p != null) {
            amount = n(p, "price");
            per = n(p.getAsJsonObject("usable"), "value");
            productName = s(p, "name");
        } else if (it != null && srv.content.price(it) > 0) {
            amount = srv.content.price(it);
            per = n(usableOf(srv.content.owner(it)), "value");
            productName = name(it);
        } else {
            return err(Content.NOT_FOUND, "nothing to buy: " + target);
        }
        JsonObject wanted = buy.has("orderduration") ? buy.getAsJsonObject("orderduration") : new JsonObject();
        int value = wanted.has("value") ? wanted.get("value").getAsInt() : per;
        Order o = new Order();
        o.id = nextOrder++;
        o.time = now();
        o.sum = amount * Math.max(1, value / Math.max(1, per));
        o.who = r.who();
        o.homeId = srv.accounts.home(r);
        o.name = productName;
        o.target = target;
        orders.add(o);
        StubServer.log("order " + o.id + " created (" + productName + ", " + o.sum + " fen), unpaid");
        return ok("order_id", o.id);
    }

    private Object pay(Req r) {
        long id = r.l("orderid", -1);
        if (orders.stream().noneMatch(o -> o.id == id && o.who.equals(r.who()))) {
            return err(Content.NOT_FOUND, "no such order");
        }
        return err(UNPAID, "no payment service behind the stand-in server: the order stays unpaid");
    }

    /** Buys a look-back event: only a free one plays. */
    private Object buy(Req r) {
        JsonObject ev = srv.content.event(r.str("programid"));
        if (ev == null) {
            return err(Content.NOT_FOUND, "no such event");
        }
        if (srv.content.price(ev) > 0) {
            return err(UNPAID, "not paid");
        }
        return ok("play_token", srv.content.playToken(ev), "url", List.of(srv.content.playUrl(r, "lookback", s(ev, "id"))));
    }

    private Object orderList(Req r) {
        int home = srv.accounts.home(r);
        List<JsonObject> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            boolean mine = home != 0 ? o.homeId == home : o.who.equals(r.who());
            if (mine && (!r.has("orderstatus") || r.i("orderstatus", -1) == 0)) {
                list.add(o("order_id", o.id, "product_name", o.name, "sum", o.sum, "order_time", o.time, "expired_time", 0,
                        "payment_mode", 0, "order_status", 0, "target_id", o.target));
            }
        }
        return ok("total", list.size(), "list", page(list, r, 20));
    }

    private Object packageList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : packages()) {
            list.add(packageJson(p));
        }
        return ok("total", list.size(), "list", page(list, r, 50));
    }

    private Object packageInfo(Req r) {
        JsonObject p = pkg(r.str("packageid"));
        return p == null ? err(Content.NOT_FOUND, "no such package") : Content.merge(ok(), packageJson(p));
    }

    private Object vipList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : srv.content.data.getAsJsonArray("vip")) {
            JsonObject v = e.getAsJsonObject();
            List<JsonObject> pk = new ArrayList<>();
            for (JsonElement id : v.getAsJsonArray("packages")) {
                JsonObject p = pkg(id.getAsString());
                if (p != null) {
                    pk.add(packageJson(p));
                }
            }
            list.add(o("rank_id", n(v, "rank_id"), "name", s(v, "name"), "desc", s(v, "desc"), "condition", o("package", pk)));
        }
        return ok("total", list.size(), "rank_list", page(list, r, 10));
    }

    private Object vipInfo(Req r) {
        for (JsonElement e : srv.content.data.getAsJsonArray("vip")) {
            JsonObject v = e.getAsJsonObject();
            if (n(v, "rank_id") == r.i("rankid", -1)) {
                return ok("rank_id", n(v, "rank_id"), "name", s(v, "name"), "desc", s(v, "desc"),
                        "condition", o("package", v.getAsJsonArray("packages")));
            }
        }
        return err(Content.NOT_FOUND, "no such rank");
    }
}
