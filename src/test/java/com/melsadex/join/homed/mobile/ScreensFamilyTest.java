/*
 * Signs a new user in, fetches a price, a fresh order and the order list from the host's server
 * with Gson, and passes those objects as extras to the pay screens the way their callers do. The
 * callback screens are opened bare or with a pay-result string. Each screen is opened in turn, run
 * two rounds, and must have put at least one view into its content frame. The host is created
 * inside the test, so tearDown checks it for null before stopping it.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderDetailActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.mobile.pay.UnionPayActivity;
import com.melsadex.join.homed.mobile.shareapi.WBEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay and WeChat/Weibo callback screens open with their callers' extras (the pay and
 * parental-control screens that FamilyJobsTest opens the same way are left to it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensFamilyTest {

    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void payAndCallbackScreensOpen() throws Exception {
        host = new AppHost();
        host.register("screens", "secret1");
        FamilyJobsTest.signIn(host, "screens", "secret1");
        // Taken after signIn, so the token read from Config is the one signing in left there;
        // every later call carries it.
        String token = "accesstoken=" + Config.access_token;
        // The extras are what the callers put, with the objects they got from the server.
        PriceInfoObject price = new Gson().fromJson(host.http("feemanager/ordermanager/get_price_info?" + token + "&programid=100002", null), PriceInfoObject.class);
        // create_order takes a JSON body; only its order_id is kept, for the pay-result message
        // further down.
        String order = new Gson().fromJson(host.http("feemanager/ordermanager/create_order", "{\"accesstoken\":\"" + Config.access_token
                + "\",\"buy\":{\"targetid\":\"pkg01\",\"targettype\":2,\"programid\":\"100002\"}}"), com.google.gson.JsonObject.class).get("order_id").getAsString();
        // The first order of this list feeds PayHistoryDetailActivity, so the list must not be
        // empty or get(0) throws.
        OrderRecordListObject orders = new Gson().fromJson(host.http("feemanager/ordermanager/get_order_list?" + token + "&targetid=" + Config.home_id
                + "&targettype=3&pagenum=300&pageidx=1", null), OrderRecordListObject.class);

        List<Intent> intents = new ArrayList<>();
        intents.add(intent(FeeListActivity.class).putExtra("pay_response", price).putExtra("vodid", "100002")
                .putExtra("series_id", "").putExtra("type", 98).putExtra("name", "欢乐时光"));
        // The package item is the first entry of the price's target list, ordered once.
        intents.add(intent(OrderDetailActivity.class).putExtra("package_item", price.getTarget_list().get(0)).putExtra("package_count", 1)
                .putExtra("vodid", "100002").putExtra("series_id", "").putExtra("type", 98).putExtra("name", "欢乐时光"));
        intents.add(intent(PayHistoryDetailActivity.class).putExtra(PayHistoryDetailActivity.PAY_DETAIL, orders.getOrderInfoList().get(0)));
        // The form's action points at the host's server on the loopback address and its own port.
        intents.add(intent(UnionPayActivity.class).putExtra("unionFrom", "<form action=\"http://127.0.0.1:" + host.server.port() + "/\"></form>"));
        // Started by the WeChat / Weibo apps (no extras of ours), or by the message socket's pay result.
        intents.add(intent(com.melsadex.join.homed.mobile.zhaotong.wxapi.WXEntryActivity.class));
        intents.add(intent(com.melsadex.join.homed.mobile.zhaotong.wxapi.WXPayEntryActivity.class));
        intents.add(intent(com.melsadex.join.homed.mobile.wenshan.wxapi.WXEntryActivity.class));
        // The pay result is a JSON string naming the order just created and the package it was
        // for.
        intents.add(intent(com.melsadex.join.homed.mobile.wenshan.wxapi.WXPayEntryActivity.class).putExtra("pay_result",
                "{\"message_type\":10701,\"result\":1,\"order_id\":\"" + order + "\",\"package_id\":\"pkg01\"}"));
        intents.add(intent(WBEntryActivity.class));
        // Earlier screens stay open while the next one starts; each is checked right after its own
        // two rounds.
        for (Intent intent : intents) {
            Activity screen = host.open(intent);
            host.run(2);
            ViewGroup content = screen.findViewById(android.R.id.content);
            // A child in android.R.id.content means the screen set a content view.
            assertTrue(screen.getClass().getSimpleName() + " shows no layout", content.getChildCount() > 0);
        }
    }

    private Intent intent(Class<? extends Activity> screen) {
        return new Intent(host.app, screen);
    }
}
