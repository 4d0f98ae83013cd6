/*
 * Drives the app's pay and family-account screens as real activities against the local StubServer,
 * then checks the outcome on screen and also by calling the server's HTTP API directly. setUp
 * registers dad and signs him in through LoginActivity, so each test begins with
 * Config.access_token, Config.username and Config.home_id holding dad's session. The helpers add
 * members with the password 111111 over the API, look up member ids by name, and turn started
 * intents into opened screens. This keeps the host's screens list in step with what the app
 * starts. tearDown stops the host and its server.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.parent.AddChannelActivity;
import com.melsadex.join.homed.mobile.parent.AddPeriodActivity;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.parent.MemberRuleActivity;
import com.melsadex.join.homed.mobile.parent.PeriodListActivity;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderDetailActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.pay.PayActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryListActivity;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The jobs of the pay and family screens, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// The scan screen loads its native library once a JVM: in the same sandbox as DiscoverJobsTest's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJobsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // register calls the server's API directly and throws unless ret is 0, and each test has a
        // new host and therefore a new server, so dad never already exists.
        host.register("dad", "secret1");
        // Signing in through the screen rather than the API fills the Config statics that every
        // later request and screen reads.
        signIn(host, "dad", "secret1");
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void orderingAVipPackageLeavesAnUnpaidOrder() throws Exception {
        // As the player opens it for a paid film.
        Activity vip = host.open(new Intent(host.app, OrderVipActivity.class).putExtra("vodid", "100002")
                .putExtra("series_id", "").putExtra("type", 98).putExtra("name", "欢乐时光"));
        // The list only gets rows once the package list comes back from the server, so the test
        // waits for a child before it reads row 0.
        ListView list = vip.findViewById(R.id.listview);
        AppHost.await(() -> list.getChildCount() > 0, 5);
        list.getChildAt(0).findViewById(R.id.order).performClick();
        // follow waits up to five seconds for OrderDetailActivity to be started, then opens it
        // through the host.
        Activity detail = follow(OrderDetailActivity.class);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("影视畅享包"));
        detail.findViewById(R.id.pay).performClick();
        Activity pay = follow(PayActivity.class);
        // The pay screen shows the price in yuan, while the server stores it in cents: 1500 / 100
        // = 15.0, which the check on sum below relies on.
        assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("立即付款:15.0元"));
        pay.findViewById(R.id.pay).performClick();
        // One second of looper and real time lets the order request reach the server before
        // orders() reads the list.
        AppHost.idle(1);

        // The server is new for this test and dad is its only buyer, so the first entry of the
        // list is the order that was just made.
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals("影视畅享包", order.get("product_name").getAsString());
        assertEquals(1500, order.get("sum").getAsInt());
        // order_status 0 means the order exists but was not paid, so the screen must not report
        // success and must stay open.
        assertEquals("unpaid", 0, order.get("order_status").getAsInt());
        String shown = ShadowToast.getTextOfLatestToast();
        assertFalse("pay shows " + shown, shown.contains("成功"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aWebPagesPayCallEndsAtTheAppsOwnTexts() throws Exception {
        // 我的订单, as the "my" tab opens it; its page pays through window.homed.
        Activity page = host.open(new Intent(host.app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:"
                + host.server.port() + "/update/website/index.htm").putExtra("name", "我的订单").putExtra("show_title", false));
        // The bridge is read from the WebView's shadow under the name homed, so the calls below
        // are the same ones the page's script would make.
        IpanelJsObject homed = (IpanelJsObject) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("homed");
        // No WeChat app on the host.
        homed.sendPayRequest("wxpay", "{\"code\":0}");
        assertEquals("微信版本号不支持", ShadowToast.getTextOfLatestToast());
        homed.sendPayRequest("alipay", "");
        assertEquals("暂不支持支付宝支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePackageTabTotalsTheChosenMonths() throws Exception {
        // As the player opens it for a paid film: the film's price info.
        PriceInfoObject prices = new Gson().fromJson(get("feemanager/ordermanager/get_price_info?accesstoken=" + Config.access_token
                + "&programid=100002&programtype=2"), PriceInfoObject.class);
        Activity fees = host.open(new Intent(host.app, FeeListActivity.class).putExtra(FeeListActivity.PAY_RESPONSE, prices)
                .putExtra("vodid", "100002").putExtra("type", 98).putExtra("name", "欢乐时光"));
        // fee_package switches to the package tab, which loads its own list, hence the wait on the
        // ListView that follows.
        fees.findViewById(R.id.fee_package).performClick();
        ListView list = fees.findViewById(R.id.listview);
        AppHost.await(() -> list.getChildCount() > 0, 5);
        // Checking the row selects one month and add raises the count to 2, so the total is 2 ×
        // 15.0 = 30.0. The half-second idles let the row and the total redraw between the taps.
        list.getChildAt(0).findViewById(R.id.checkbox1).performClick();
        AppHost.idle(0.5);
        list.getChildAt(0).findViewById(R.id.add).performClick();
        AppHost.idle(0.5);
        assertTrue(AppHost.texts(fees.getWindow().getDecorView()).containsAll(List.of("影视畅享包", "2", "合计:￥30.0")));
    }

    @Test
    public void thePackageScreensCanBeLeftBeforeTheirListsCome() throws Exception {
        // 我的套餐, as the user's centre opens it, and the membership fees; both are left before the
        // server, which answers one request at a time, gets to their requests.
        Bundle data = new Bundle();
        // package_type goes in through the data bundle, which the type 19 screen reads, while type
        // 23 takes no bundle.
        data.putInt("package_type", 4);
        // The lock on the server object holds back its answers, so both requests are still pending
        // when each screen is destroyed. The test passes if the two seconds of idle after the
        // block throw nothing.
        synchronized (host.server) {
            // setup followed by pause, stop and destroy runs the whole lifecycle at once, so no
            // reply can arrive while the screen is alive.
            Robolectric.buildActivity(ChangeInfoActivity.class, new Intent(host.app, ChangeInfoActivity.class)
                    .putExtra("type", 19).putExtra("data", data)).setup().pause().stop().destroy();
            Robolectric.buildActivity(ChangeInfoActivity.class, new Intent(host.app, ChangeInfoActivity.class)
                    .putExtra("type", 23)).setup().pause().stop().destroy();
        }
        // The replies come now; none may reach a screen that is gone.
        AppHost.idle(2);
    }

    @Test
    public void payHistoryListsTheOrders() throws Exception {
        // The order for pkg02 is created straight through the API with dad's token, which leaves
        // one unpaid order for the history screen to list.
        host.http("feemanager/ordermanager/create_order", "{\"accesstoken\":\"" + Config.access_token
                + "\",\"buy\":{\"targetid\":\"pkg02\",\"targettype\":2,\"programid\":\"100002\"}}");
        Activity history = host.open(new Intent(host.app, PayHistoryListActivity.class));
        // The list arrives asynchronously, so the test waits for the package name and then reads
        // the texts again for the full check; the toString message shows everything that was on
        // screen if one of them is missing.
        AppHost.await(() -> AppHost.texts(history.getWindow().getDecorView()).contains("影视年包"), 5);
        List<String> texts = AppHost.texts(history.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("影视年包") && texts.contains("120.0元") && texts.contains("未支付"));
    }

    @Test
    public void addingAFamilyMemberCreatesItsAccount() throws Exception {
        // Type 105 opens the page that lists the home's members, whose title icon opens the form
        // for adding one; run(1) lets that list load.
        FragmentActivity home = (FragmentActivity) host.open(new Intent(host.app, MyHomeActivity.class).putExtra("type", 105));
        host.run(1);
        // The icon belongs to the fragment's own view rather than the activity's layout, hence the
        // lookup through the support fragment manager.
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView().findViewById(R.id.title_right_icon).performClick();
        FragmentActivity add = (FragmentActivity) follow(ChangeInfoActivity.class);
        View form = add.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo).getView();
        ((EditText) form.findViewById(R.id.input_nick)).setText("kid2");
        // title_right submits the nickname, and the screen finishes only once the add has gone
        // through, which is what the await waits for.
        form.findViewById(R.id.title_right).performClick();
        AppHost.await(add::isFinishing, 5);

        // 111111 is the password new members get; addMember below creates members with the MD5 of
        // the same value, so they can all sign in with it.
        assertEquals("添加成功，密码是：111111", ShadowToast.getTextOfLatestToast());
        // The account is also checked on the server, in dad's user list, and not only through the
        // toast.
        assertTrue(get("account/user/get_list?accesstoken=" + Config.access_token).contains("\"user_name\":\"kid2\""));
    }

    @Test
    public void aScannedHomeCodeAddsAnAccountToThatHome() throws Exception {
        // The home's code as its super user's 扫码加入 screen draws it; then a signed-out phone scans it.
        FragmentActivity enter = (FragmentActivity) host.open(new Intent(host.app, ChangeInfoActivity.class).putExtra("type", ChangeInfoActivity.EnterCode));
        // content is a private field of the fragment that holds the code it draws; reading it by
        // reflection skips decoding the drawn image.
        String code = (String) AppHost.field(enter.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo), "content");
        // dad's token is kept before the session is cleared, because the final check lists the
        // home's users with it.
        String dad = Config.access_token;
        host.app.getSharedPreferences(Config.SP_KEY_HOMED, 0).edit().clear().commit();
        // Clearing the homed preferences and loading them again puts Config back into the
        // signed-out state, as on a phone that never signed in.
        Config.initHomedPreferences(host.app, false);
        // The phone plays the scan screen's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        QRZbarActivity scan = (QRZbarActivity) host.open(new Intent(host.app, QRZbarActivity.class));
        AppHost.setField(scan, "qrcode", code);
        // Setting qrcode and calling code() with the code's type takes the path a camera scan
        // would take, without a camera.
        scan.code(scan.getType(code), code);
        AppHost.idle(1);
        View form = scan.getSupportFragmentManager().findFragmentById(R.id.fragment_code).getView();
        ((EditText) form.findViewById(R.id.input_username)).setText("kid7");
        ((EditText) form.findViewById(R.id.input_nickname)).setText("小七");
        // apply_family sends the request to join; nobody is signed in, so the home is identified
        // only by the scanned code.
        form.findViewById(R.id.apply_family).performClick();
        // The check uses the saved dad token, because Config.access_token was cleared by the
        // sign-out above.
        assertTrue("kid7 not in the home", AppHost.await(() -> get("account/user/get_list?accesstoken=" + dad).contains("\"user_name\":\"kid7\""), 5));
    }

    @Test
    public void aPeriodLimitsTheMembersLogin() throws Exception {
        addMember("kid3");
        Activity members = host.open(new Intent(host.app, MemberListActivity.class));
        ListView list = members.findViewById(R.id.listview);
        AppHost.await(() -> list.getChildCount() > 0, 5);
        // Tapping the member's row opens its MemberRuleActivity, whose period entry leads to the
        // list of periods.
        list.getChildAt(0).performClick();
        follow(MemberRuleActivity.class).findViewById(R.id.rule_period).performClick();
        Activity periods = follow(PeriodListActivity.class);
        host.run(1);
        periods.findViewById(R.id.period_add).performClick();
        Activity edit = follow(AddPeriodActivity.class);
        // Half an hour starting two hours from now, every day.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        ((WheelView) edit.findViewById(R.id.wheelview1)).setSeletion(hour);
        ((WheelView) edit.findViewById(R.id.wheelview3)).setSeletion(hour);
        ((WheelView) edit.findViewById(R.id.wheelview4)).setSeletion(30);
        // After saving, the period runs from hour*60 to hour*60+30 minutes. Two hours ahead keeps
        // the current time outside it whatever the hour; for example, at 22:15 the hour is
        // (22+2)%24 = 0, so the period is 0:00 to 0:30.
        edit.findViewById(R.id.title_right).performClick();
        String right = "account/user/get_global_right?accesstoken=" + Config.access_token + "&userid=" + member("kid3");
        AppHost.await(() -> get(right).contains("worktime"), 5);
        // Times are in minutes since midnight, so hour 14 gives starttime 840 and endtime 870;
        // 1440 is the number of minutes in a day.
        assertEquals("[{\"days\":0,\"totaltime\":1440,\"workperiod\":[{\"starttime\":" + hour * 60 + ",\"endtime\":" + (hour * 60 + 30) + "}]}]",
                new Gson().fromJson(get(right), JsonObject.class).get("worktime").toString());

        // Now is outside the period: the member's login is refused.
        LoginActivity login = (LoginActivity) host.open(new Intent(host.app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_account)).setText("kid3");
        ((EditText) login.findViewById(R.id.input_password)).setText("111111");
        login.findViewById(R.id.login).performClick();
        // The refusal comes as a DialogFragment tagged tipDialog, so the test waits for that tag
        // and not for a toast.
        AppHost.await(() -> login.getSupportFragmentManager().findFragmentByTag("tipDialog") != null, 5);
        DialogFragment tip = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("tipDialog");
        assertNotNull("no refusal shown", tip);
        assertTrue(AppHost.texts(tip.getDialog().getWindow().getDecorView()).contains("该帐号现在没有登录权限"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void hidingAChannelFromAMemberReachesTheServer() throws Exception {
        addMember("kid4");
        // member() looks up kid4's id in dad's user list, and the rule screen needs it to act on
        // that account.
        Activity rule = host.open(new Intent(host.app, MemberRuleActivity.class).putExtra("userid", member("kid4")).putExtra("username", "kid4"));
        rule.findViewById(R.id.rule_channel).performClick();
        Activity channels = follow(AddChannelActivity.class);
        ListView list = channels.findViewById(R.id.list);
        AppHost.await(() -> list != null && list.getChildCount() > 0, 5);
        View row = list.getChildAt(0);
        // The channel's name is read before the switch is flipped, because hidden() finds the
        // channel in the program lists by name.
        String name = ((android.widget.TextView) row.findViewById(R.id.channel_name)).getText().toString();
        row.findViewById(R.id.slide_switch).performClick();

        // The program lists are queried per label, and the first child of the channel label is the
        // one that both queries below read.
        int label = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL).getChildren().get(0).getId();
        String memberList = "homed/program/get_list?accesstoken=" + Config.access_token + "&userid=" + member("kid4") + "&label=" + label + "&pageidx=1&pagenum=99";
        // hidden throws when the channel is missing from the list, so a missing entry ends the
        // test at once rather than waiting out the five seconds.
        AppHost.await(() -> hidden(get(memberList), name), 5);
        assertTrue(name + " not hidden from the member", hidden(get(memberList), name));
        // Without a userid the list is dad's own, which must still show the channel.
        assertFalse("hidden from the parent too", hidden(get("homed/program/get_list?accesstoken=" + Config.access_token + "&label=" + label), name));
    }

    @Test
    public void aVideoSharedToMembersIsInTheirReceivedLists() throws Exception {
        addMember("kid5");
        addMember("kid6");
        // The extras the share dialog puts for its "family" entry.
        FragmentActivity share = (FragmentActivity) host.open(new Intent(host.app, MyHomeActivity.class).putExtra("type", 112)
                .putExtra("video_type", 2).putExtra("videoid", "100001").putExtra("url", "").putExtra("videoname", "远方的路")
                .putExtra("posterdir", "").putExtra("desc", ""));
        View page = share.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView();
        ListView list = page.findViewById(R.id.member_list);
        // At least two rows must load before the loop, so both new members can be found among
        // them.
        AppHost.await(() -> list.getChildCount() > 1, 5);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the rows showing kid5 or kid6 are clicked, which selects exactly those two as
            // the receivers.
            if (AppHost.texts(list.getChildAt(i)).contains("kid5") || AppHost.texts(list.getChildAt(i)).contains("kid6")) {
                list.getChildAt(i).performClick();
            }
        }
        page.findViewById(R.id.title_right).performClick();
        // The confirmation is a DialogFragment tagged share, and its share button sends the
        // request.
        AppHost.await(() -> share.getSupportFragmentManager().findFragmentByTag("share") != null, 2);
        ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag("share")).getView().findViewById(R.id.share).performClick();
        AppHost.await(share::isFinishing, 5);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // kid6 signs in over the API with its own device number, so the app's session is left
        // alone while kid6's token reads its received shares.
        String kid6 = new Gson().fromJson(get("account/login?account=kid6&pwd=" + OperationUtils.getMD5("111111") + "&deviceno=kid6-phone&devicetype=3"),
                JsonObject.class).get("access_token").getAsString();
        assertTrue(get("share/get_list?accesstoken=" + kid6 + "&type=0").contains("\"name\":\"远方的路\""));

        // kid5 signs in through the login screen, so from here on the app itself shows kid5's
        // received list.
        signIn(host, "kid5", "111111");
        Activity received = host.open(new Intent(host.app, MyHomeActivity.class).putExtra("type", MyHomeActivity.Fragment_Share));
        AppHost.await(() -> AppHost.texts(received.getWindow().getDecorView()).contains("远方的路"), 5);
        List<String> texts = AppHost.texts(received.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("远方的路") && texts.contains("这个节目很赞！"));
    }

    @Test
    public void aMembersNicknameIsChangedFromItsPage() throws Exception {
        addMember("kid7");
        Activity home = host.open(new Intent(host.app, MyHomeActivity.class).putExtra("type", 105));
        host.run(1);
        // tap climbs from the member's name to the clickable row, which opens UserInfoActivity.
        tap(home, "kid7");
        Activity page = follow(UserInfoActivity.class);
        AppHost.await(() -> AppHost.withText(page.getWindow().getDecorView(), "昵称") != null, 5);
        tap(page, "昵称");
        FragmentActivity change = (FragmentActivity) follow(ChangeInfoActivity.class);
        View form = change.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo).getView();
        ((EditText) form.findViewById(R.id.input_nick)).setText("小七");
        form.findViewById(R.id.title_right).performClick();
        String list = "account/user/get_list?accesstoken=" + Config.access_token;
        // The nickname is checked on the server, where the rename has to arrive within five
        // seconds.
        assertTrue("kid7 not renamed", AppHost.await(() -> get(list).contains("\"nick_name\":\"小七\""), 5));
    }

    @Test
    public void aRefusalOfTheMembersOldTokenLeavesTheParentSignedIn() throws Exception {
        addMember("kid8");
        // Signing in as kid8 and then as dad leaves kidToken as a token for a session that is no
        // longer the app's.
        signIn(host, "kid8", "111111");
        String kidToken = Config.access_token;
        signIn(host, "dad", "secret1");
        // An answer for the member's session, refused (9022: the phone signed in again), comes back late.
        JSONApiHelper.callJSONAPI(host.app, JSONApiHelper.CallbackType.NoCache,
                Config.SERVER_ACCESS + "account/user/get_info?accesstoken=" + kidToken, null, content -> { });
        AppHost.idle(2);
        // Config.islogin must still be 1 and the name must still be dad's, so the late refusal for
        // kid8's token did not sign dad out.
        assertEquals(1, Config.islogin);
        assertEquals("dad", Config.username);
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the nearest clickable view around the shown text. */
    private static void tap(Activity screen, String text) {
        View v = AppHost.withText(screen.getWindow().getDecorView(), text);
        // A text view inside a row is often not clickable itself, so the loop climbs its parents
        // to the first one that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Signs in through the login screen, as the user does. */
    static void signIn(AppHost host, String name, String pwd) throws Exception {
        Activity login = host.open(new Intent(host.app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_account)).setText(name);
        ((EditText) login.findViewById(R.id.input_password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        // await returns when the screen finishes or after ten seconds; the assertion then checks
        // both the finish and Config.username, so a refused sign-in fails here.
        AppHost.await(login::isFinishing, 10);
        assertTrue(name + " not signed in", login.isFinishing() && name.equals(Config.username));
        // Draining the started intents keeps a later follow or run from opening the main screen
        // that the login started.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // the main screen the login moves on to is not part of these jobs
        }
    }

    /**
     * Members are created over the API in dad's home with the MD5 of 111111, the same password the
     * app gives to members added on screen.
     */
    private void addMember(String name) throws Exception {
        get("account/user/add?accesstoken=" + Config.access_token + "&homeid=" + Config.home_id + "&username=" + name
                + "&pwd=" + OperationUtils.getMD5("111111"));
    }

    private String member(String name) throws Exception {
        // The user list is searched by user_name, and the id is returned as a string, ready for
        // the userid query parameters.
        for (JsonElement u : new Gson().fromJson(get("account/user/get_list?accesstoken=" + Config.access_token), JsonObject.class).getAsJsonArray("user_list")) {
            if (u.getAsJsonObject().get("user_name").getAsString().equals(name)) {
                return u.getAsJsonObject().get("user_id").getAsString();
            }
        }
        // A missing name is a failed test, not a null, so callers can use the result directly.
        throw new AssertionError("no member " + name);
    }

    private com.google.gson.JsonArray orders() throws Exception {
        // The order list is read with the current Config.access_token, so it shows the orders of
        // whoever is signed in.
        return new Gson().fromJson(get("feemanager/ordermanager/get_order_list?accesstoken=" + Config.access_token), JsonObject.class).getAsJsonArray("list");
    }

    private static boolean hidden(String programList, String channel) {
        for (JsonElement p : new Gson().fromJson(programList, JsonObject.class).getAsJsonArray("list")) {
            // The first program with the channel's name decides the result: any nonzero is_hide
            // counts as hidden.
            if (p.getAsJsonObject().get("name").getAsString().equals(channel)) {
                return p.getAsJsonObject().get("is_hide").getAsInt() != 0;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    /** Opens the screen of the given type that the app started last (waiting for it a little). */
    private Activity follow(Class<? extends Activity> screen) throws Exception {
        // The lambda cannot assign a local variable, so a one-element array carries the matching
        // intent out of it.
        Intent[] found = new Intent[1];
        AppHost.await(() -> {
            Intent next;
            while ((next = shadowOf(host.app).getNextStartedActivity()) != null) {
                // Every started intent is drained and only the last one for the wanted class is
                // kept, so screens started before it are never opened.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 5);
        // If nothing matched within five seconds, the test fails here with the screen's name
        // rather than with a null intent inside open.
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return host.open(found[0]);
    }

    private String get(String path) throws Exception {
        // body null makes http send a GET, whose answer comes back as a raw string for the callers
        // to parse.
        return host.http(path, null);
    }
}
