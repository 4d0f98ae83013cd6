package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.account.FindPasswordActivity;
import com.melsadex.join.homed.mobile.account.FragmentFindPWD2;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.account.RegisterActivity;
import com.melsadex.join.homed.mobile.account.ResetPasswordActivity;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The account group's jobs, driven through the screens against the stand-in server: sign in
 * (right and wrong password), register by phone with the SMS code, find and reset a password,
 * change the nickname and the password, browse the home page, send feedback, log out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private static final String NAME = "lily2024", PWD = "Secret123";

    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Started as a phone that ran this version before starts it: the splash signs in a guest and
        // moves on to the main screen.
        host.returning();
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        main = host.until(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signInWithNameAndPassword() throws Exception {
        String id = host.register(NAME, PWD);
        LoginActivity login = openLogin();

        type(login, R.id.input_account, NAME);
        type(login, R.id.input_password, "Wrong999");
        login.findViewById(R.id.login).performClick();
        await(() -> "用户名或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.idle(1);
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
        assertTrue(Config.islogin < 1);

        type(login, R.id.input_password, PWD);
        login.findViewById(R.id.login).performClick();
        host.until(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(1, Config.islogin);
        assertEquals(NAME, Config.username);
        assertEquals(Long.parseLong(id), Config.user_id);
        assertEquals(Config.access_token, host.app.getSharedPreferences(Config.SP_KEY_HOMED, 0).getString("access_token", ""));
        // The stored token is the server's session of this user.
        JSONObject info = get("account/user/get_info?accesstoken=" + Config.access_token);
        assertEquals(0, info.getInt("ret"));
        assertEquals(NAME, info.getString("user_name"));
        // The app's start opens the message socket: the server lists the phone online.
        await(() -> get("account/home/get_online_device_list?accesstoken=" + Config.access_token).toString().contains("" + Config.deviceid));
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        String phone = "13800000001";
        LoginActivity login = openLogin();
        login.findViewById(R.id.title_right).performClick();
        RegisterActivity register = host.until(RegisterActivity.class);
        type(register, R.id.register_username, NAME);
        type(register, R.id.register_password, PWD);
        type(register, R.id.repeat_password, PWD);
        register.findViewById(R.id.next).performClick();
        smsStep(register, R.id.register_layout, R.id.register_phone, R.id.sms_verification_code, R.id.request_verify_code, phone);
        register.findViewById(R.id.icon_agree_protocal).performClick();
        register.findViewById(R.id.login_or_next).performClick();
        host.until(MainActivity.class);
        assertEquals(1, Config.islogin);
        assertEquals(NAME, Config.username);
        // The new user signs in by the phone number too.
        assertEquals(0, serverLogin(phone, PWD));
    }

    @Test
    public void findAndResetThePassword() throws Exception {
        String phone = "13800000002", newPwd = "Newpass456";
        registerWithPhone(NAME, PWD, phone);
        LoginActivity login = openLogin();
        ChangeInfoActivity find = findStepOne(login);
        // Step two: the account field, the picture code, then the SMS code field.
        smsStep(find, R.id.fragment_changeinfo, R.id.sms_verification_code, R.id.register_phone, R.id.request_verify_code, phone);
        find.findViewById(R.id.login_or_next).performClick();
        LoginActivity back = resetTo(newPwd);
        assertEquals(NAME, ((TextView) back.findViewById(R.id.input_account)).getText().toString());
        assertEquals(0, serverLogin(NAME, newPwd));
        assertEquals(9041, serverLogin(NAME, PWD));
    }

    @Test
    public void theFindAndRegisterStepsCanBeLeftBeforeTheirRepliesCome() throws Exception {
        String phone = "13800000009";
        registerWithPhone(NAME, PWD, phone);
        LoginActivity login = openLogin();
        // 找回密码, step one: the user taps 下一步 and goes back at once.
        ChangeInfoActivity find = findStepOne(login);
        AppHost.leave(find);
        AppHost.idle(2);
        // Step two: the codes are checked while the user goes back.
        ChangeInfoActivity again = findStepOne(login);
        smsStep(again, R.id.fragment_changeinfo, R.id.sms_verification_code, R.id.register_phone, R.id.request_verify_code, phone);
        again.findViewById(R.id.login_or_next).performClick();
        AppHost.leave(again);
        AppHost.idle(2);
        // 注册: the name check answers after the user went back.
        login.findViewById(R.id.title_right).performClick();
        RegisterActivity register = host.until(RegisterActivity.class);
        type(register, R.id.register_username, "newcomer");
        type(register, R.id.register_password, PWD);
        type(register, R.id.repeat_password, PWD);
        register.findViewById(R.id.next).performClick();
        AppHost.leave(register);
        // The replies come now; none may reach a screen that is gone.
        AppHost.idle(2);
    }

    @Test
    public void aPictureCodeThatFailedToComeCanBeTappedToTryAgain() throws Exception {
        host.register(NAME, PWD);
        LoginActivity login = openLogin();
        ChangeInfoActivity find = findStepOne(login);
        await(() -> find.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) instanceof FragmentFindPWD2);
        // The server is gone before step two fetches its picture.
        host.server.stop();
        AppHost.idle(2);
        assertEquals(View.VISIBLE, find.findViewById(R.id.code_img).getVisibility());
    }

    @Test
    public void bindAndUnbindAPhoneWithTheSmsCode() throws Exception {
        String phone = "13800000003";
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        phoneBind(false, "", phone);
        assertEquals(phone, get("account/user/get_info?accesstoken=" + Config.access_token).getString("telephone"));
        phoneBind(true, phone, phone);
        assertEquals("", get("account/user/get_info?accesstoken=" + Config.access_token).getString("telephone"));
    }

    @Test
    public void signInOnASecondPhoneWithTheSmsCode() throws Exception {
        String phone = "13800000004";
        registerWithPhone(NAME, PWD, phone);
        String onFirst = "account/login?account=" + NAME + "&pwd=" + OperationUtils.getMD5(PWD) + "&deviceno=first&devicetype=3";
        String first = get(onFirst).getString("access_token");
        tapLogin(NAME, PWD);
        RegisterActivity check = host.until(RegisterActivity.class);
        assertEquals("该账户已更换设备登录，请先通过验证", ShadowToast.getTextOfLatestToast());
        smsStep(check, R.id.register_layout, R.id.register_phone, R.id.sms_verification_code, R.id.request_verify_code, phone);
        check.findViewById(R.id.login_or_next).performClick();
        host.until(MainActivity.class);
        assertEquals(NAME, Config.username);
        // One session per phone: the first phone's has ended.
        assertEquals(9022, get("account/user/get_info?accesstoken=" + first).getInt("ret"));
        // The first phone signs in again; the app's message socket, opened at its start, hears so.
        await(() -> get("account/user/get_list?accesstoken=" + Config.access_token).toString().contains("\"status\":1"));
        get(onFirst);
        host.until(LoginActivity.class);
        assertEquals("账号已在其他同类型设备登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInOnASecondPhoneByBindingOne() throws Exception {
        String phone = "13800000005";
        host.register(NAME, PWD);
        get("account/login?account=" + NAME + "&pwd=" + OperationUtils.getMD5(PWD) + "&deviceno=first&devicetype=3");
        LoginActivity login = tapLogin(NAME, PWD);
        // No phone to verify by: the bind-before-login screen; once bound, the system hands its result to the sign-in screen.
        ChangeInfoActivity bind = host.until(ChangeInfoActivity.class);
        smsStep(bind, R.id.fragment_changeinfo, R.id.phonenumber, R.id.verifycode, R.id.send, phone);
        bind.findViewById(R.id.bind).performClick();
        await(bind::isFinishing);
        shadowOf(login).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        host.until(MainActivity.class);
        assertEquals(NAME, Config.username);
        assertEquals(phone, get("account/user/get_info?accesstoken=" + Config.access_token).getString("telephone"));
    }

    @Test
    public void resetThePasswordByPhone() throws Exception {
        String phone = "13800000003", newPwd = "Newpass456";
        registerWithPhone(NAME, PWD, phone);
        Activity find = phoneCodeSent(phone);
        type(find, R.id.sms_verification_code, host.server.smsCode(phone));
        find.findViewById(R.id.login_or_next).performClick();
        resetTo(newPwd);
        assertEquals(0, serverLogin(phone, newPwd));
    }

    @Test
    public void aPhoneNumberOfANewerPrefixGetsItsCodeToResetThePassword() throws Exception {
        String phone = "17700000001";
        registerWithPhone(NAME, PWD, phone);
        phoneCodeSent(phone);
    }

    @Test
    public void aNewAvatarShowsInTheCentre() throws Exception {
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        // The steps after the crop's upload: the picture registered as an icon, then set as the user's.
        String url = "http://127.0.0.1:" + host.server.port() + "/img/new_140x140.png";
        String id = get("account/icon/add?accesstoken=" + Config.access_token + "&url=" + enc(url)).getString("iconid");
        get("account/user/set_info?accesstoken=" + Config.access_token + "&iconid=" + id);
        openCentre();
        // The centre's header and the Mine avatar load Config.icon_url.
        assertEquals(url, Config.icon_url);
    }

    @Test
    public void changeTheNickname() throws Exception {
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        MyCenterActivity centre = openCentre();
        click(centre.findViewById(R.id.mycenter_list), "昵称");
        ChangeInfoActivity change = host.until(ChangeInfoActivity.class);
        type(change, R.id.input_nick, "小百合");
        change.findViewById(R.id.title_right).performClick();
        await(() -> "小百合".equals(Config.nickname));
        assertEquals("小百合", get("account/user/get_info?accesstoken=" + Config.access_token).getString("nick_name"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void changeThePassword() throws Exception {
        String newPwd = "Newpass456";
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        MyCenterActivity centre = openCentre();
        click(centre.findViewById(R.id.mycenter_list), "修改密码");
        ChangeInfoActivity change = host.until(ChangeInfoActivity.class);
        type(change, R.id.old_password, PWD);
        type(change, R.id.new_password1, newPwd);
        type(change, R.id.new_password2, newPwd);
        change.findViewById(R.id.change).performClick();
        host.until(LoginActivity.class);
        assertEquals(0, serverLogin(NAME, newPwd));
        assertEquals(9041, serverLogin(NAME, PWD));
        assertEquals(-1, host.app.getSharedPreferences(Config.SP_KEY_HOMED, 0).getInt("login", 0));
    }

    @Test
    public void browseTheHomePage() throws Exception {
        // What the server offers a guest: the program types under the root, the films it recommends
        // (the films row asks by the type's content type).
        JSONArray types = get("homed/programtype/get_list?label=0&accesstoken=" + Config.access_token)
                .getJSONArray("type_list").getJSONObject(0).getJSONArray("children");
        int films = 0;
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("name").equals("电影")) {
                films = types.getJSONObject(i).getJSONObject("program_property").getInt("content_type");
            }
        }
        JSONArray top = get("recommend/get_content_recommend?contenttype=" + films + "&num=3&accesstoken=" + Config.access_token)
                .getJSONArray("recommend_list").getJSONObject(0).getJSONArray("list");
        assertTrue(top.length() > 0);

        // What the home page shows, scrolled from top to bottom.
        Fragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeRecommendFragmentNew) {
                home = f;
            }
        }
        ListView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        await(() -> list.findViewById(R.id.type_pager) != null);
        AppHost.idle(1);
        List<String> typesShown = AppHost.texts(list.findViewById(R.id.type_pager));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.addAll(AppHost.texts(list));
        }
        for (int i = 0; i < types.length(); i++) {
            assertTrue(typesShown + " lacks a type", typesShown.contains(types.getJSONObject(i).getString("name")));
        }
        for (int i = 0; i < top.length(); i++) {
            assertTrue(shown + " lacks a recommended film", shown.contains(top.getJSONObject(i).getString("name")));
        }
    }

    @Test
    public void theHomePageCanBeLeftBeforeItsTypesCome() throws Exception {
        // As after a log-out, the home page fetches the program types afresh; the user goes back
        // before the server, which answers one request at a time, gets to them.
        MobileApplication.sApp.root = null;
        synchronized (host.server) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        AppHost.idle(2);
    }

    @Test
    public void sendFeedback() throws Exception {
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        // As the settings screen opens it for a signed-in user.
        ChangeInfoActivity feedback = (ChangeInfoActivity) host.open(new Intent(host.app, ChangeInfoActivity.class).putExtra("type", 7));
        type(feedback, R.id.input_feedback, "希望多一些纪录片");
        feedback.findViewById(R.id.submit).performClick();
        await(() -> !host.server.suggestions().isEmpty());
        AppHost.idle(0.5);
        List<JSONObject> got = new ArrayList<>();
        for (com.google.gson.JsonObject j : host.server.suggestions()) {
            got.add(new JSONObject(j.toString()));
        }
        assertEquals(1, got.size());
        assertEquals("希望多一些纪录片", got.get(0).getString("content"));
        assertEquals(Config.access_token, got.get(0).getString("accesstoken"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("反馈成功，您的意见我们将尽快处理！"));
    }

    @Test
    public void exitEndsTheSession() throws Exception {
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        String token = Config.access_token;
        AppHost.idle(1);
        int reports = reports();
        main.onBackPressed();
        main.onBackPressed();
        // Sent with the session being closed: its log-out and the standby record.
        await(() -> get("account/user/get_info?accesstoken=" + token).getInt("ret") == 9021 && reports() > reports);
        assertEquals(0, Config.user_id);
    }

    @Test
    public void logOut() throws Exception {
        host.register(NAME, PWD);
        signIn(NAME, PWD);
        String token = Config.access_token;
        MyCenterActivity centre = openCentre();
        centre.findViewById(R.id.logout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        host.until(MainActivity.class);
        assertTrue(centre.isFinishing());
        assertEquals(0, Config.user_id);
        assertEquals("", Config.username);
        assertFalse(host.app.getSharedPreferences(Config.SP_KEY_HOMED, 0).contains("userid"));
        // The server ended the session.
        assertEquals(9021, get("account/user/get_info?accesstoken=" + token).getInt("ret"));
    }

    // ------------------------------------------------------------------ helpers

    /** The "my" tab's user icon, as a guest: the sign-in screen. */
    private LoginActivity openLogin() throws Exception {
        main.findViewById(R.id.titlebar_textview4).performClick();
        AppHost.idle(1);
        main.findViewById(R.id.mycenter_icon).performClick();
        return host.until(LoginActivity.class);
    }

    /** The find-password screen that asks for the phone alone, once it has sent a code to phone. */
    private Activity phoneCodeSent(String phone) throws Exception {
        Activity find = host.open(new Intent(host.app, FindPasswordActivity.class));
        type(find, R.id.register_phone, phone);
        find.findViewById(R.id.request_verify_code).performClick();
        await(() -> host.server.smsCode(phone) != null);
        // The screen's 120-second countdown thread outlives this test; from here its ticks reach a plain
        // handler, so that none relays out this screen while the next test's sandbox is being set up.
        AppHost.setField(find, "handler", new android.os.Handler(Looper.getMainLooper()));
        return find;
    }

    /** 忘记密码 on the sign-in screen, then step one: the name typed and 下一步 tapped. */
    private ChangeInfoActivity findStepOne(LoginActivity login) throws Exception {
        login.findViewById(R.id.find_password).performClick();
        ChangeInfoActivity find = host.until(ChangeInfoActivity.class);
        type(find, R.id.register_phone, NAME);
        find.findViewById(R.id.login_or_next).performClick();
        return find;
    }

    /** The "my" tab's user icon, signed in: the user's centre with the user's data. */
    private MyCenterActivity openCentre() throws Exception {
        main.findViewById(R.id.titlebar_textview4).performClick();
        AppHost.idle(1);
        main.findViewById(R.id.mycenter_icon).performClick();
        MyCenterActivity centre = host.until(MyCenterActivity.class);
        await(() -> centre.userInfo != null);
        AppHost.idle(0.5);
        return centre;
    }

    /** Signs in through the sign-in screen; back on a new main screen. */
    private void signIn(String name, String pwd) throws Exception {
        tapLogin(name, pwd);
        main = host.until(MainActivity.class);
        assertEquals(1, Config.islogin);
    }

    /** The sign-in screen with the name and password typed and 登录 tapped. */
    private LoginActivity tapLogin(String name, String pwd) throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.input_account, name);
        type(login, R.id.input_password, pwd);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** A phone step (its fragment in container): phone typed, the picture code the server drew, then (send tapped) the SMS code it sent. */
    private void smsStep(FragmentActivity screen, int container, int phoneField, int codeField, int send, String phone) throws Exception {
        String picid = picid(screen, container);
        type(screen, phoneField, phone);
        type(screen, R.id.picture_code, host.server.pictureCode(picid));
        screen.findViewById(send).performClick();
        await(() -> host.server.smsCode(phone) != null);
        type(screen, codeField, host.server.smsCode(phone));
    }

    /** The phone binding screen as the user's centre opens it; a code sent to phone, typed and confirmed. */
    private void phoneBind(boolean bound, String number, String phone) throws Exception {
        Bundle data = new Bundle();
        data.putBoolean("bind", bound);
        data.putString("number", number);
        Activity screen = host.open(new Intent(host.app, ChangeInfoActivity.class).putExtra("type", 1).putExtra("data", data));
        type(screen, R.id.phonenumber, phone);
        screen.findViewById(R.id.send).performClick();
        await(() -> host.server.smsCode(phone) != null);
        type(screen, R.id.verifycode, host.server.smsCode(phone));
        assertTrue("confirm not enabled", screen.findViewById(R.id.bind).isClickable());
        screen.findViewById(R.id.bind).performClick();
        await(screen::isFinishing);
    }

    /** The reset screen the find-password step opens: the new password, then back at the sign-in screen. */
    private LoginActivity resetTo(String pwd) throws Exception {
        ResetPasswordActivity reset = host.until(ResetPasswordActivity.class);
        type(reset, R.id.new_password, pwd);
        reset.findViewById(R.id.login_or_next).performClick();
        LoginActivity back = host.until(LoginActivity.class);
        assertTrue(reset.isFinishing());
        return back;
    }

    private static void type(Activity screen, int id, String text) {
        View v = screen.findViewById(id);
        v.requestFocus();
        ((TextView) v).setText(text);
    }

    /** Clicks the nearest clickable view around the shown text; a list is scrolled to it. */
    private static void click(View root, String text) {
        View v = AppHost.withText(root, text);
        if (v == null && root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; v == null && i < list.getAdapter().getCount(); i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                v = AppHost.withText(root, text);
            }
        }
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? new ArrayList<>() : AppHost.texts(d.getWindow().getDecorView());
    }

    /** Runs the looper (and real time) until the condition holds; fails after 10 s. */
    private static void await(AppHost.Condition condition) throws Exception {
        assertTrue("waited 10 s in vain", AppHost.await(condition, 10));
    }

    /** The picture code id the current step of the screen got from the server (its image shows the code). */
    private static String picid(FragmentActivity screen, int container) throws Exception {
        String[] picid = new String[1];
        await(() -> {
            Fragment step = screen.getSupportFragmentManager().findFragmentById(container);
            for (java.lang.reflect.Field f : step.getClass().getDeclaredFields()) {
                if (f.getName().equals("picid")) {
                    f.setAccessible(true);
                    picid[0] = (String) f.get(step);
                }
            }
            return picid[0] != null;
        });
        return picid[0];
    }

    /** A call to the stand-in server's HTTP API. */
    private JSONObject get(String pathAndQuery) throws Exception {
        return new JSONObject(host.http(pathAndQuery, null));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A user with a phone number, registered as the phone register screen does it through the API. */
    private void registerWithPhone(String name, String pwd, String phone) throws Exception {
        JSONObject pic = get("account/user/get_picture_code?size=100*40");
        String picid = pic.getString("picid");
        assertEquals(0, get("account/user/get_verify_code?account=" + phone + "&verifytype=3&accounttype=1&picid=" + picid
                + "&picturecode=" + host.server.pictureCode(picid)).getInt("ret"));
        String code = get("account/user/validate_verify_code?account=" + phone + "&verifytype=3&verifycode="
                + host.server.smsCode(phone)).getString("code");
        assertEquals(0, get("account/user/register?username=" + enc(name) + "&pwd=" + OperationUtils.getMD5(pwd) + "&account=" + phone
                + "&code=" + code).getInt("ret"));
    }

    /** How many user action records the server has received. */
    private int reports() throws Exception {
        return new JSONObject(host.http("useraction/report", "{}")).getInt("total");
    }

    /** The server's answer to a sign-in by the API from this phone (ret 0 = the password is right). */
    private int serverLogin(String account, String pwd) throws Exception {
        return get("account/login?account=" + enc(account) + "&pwd=" + OperationUtils.getMD5(pwd) + "&deviceno=" + DeviceUtils.getDeviceId(host.app) + "&devicetype=3").getInt("ret");
    }
}
