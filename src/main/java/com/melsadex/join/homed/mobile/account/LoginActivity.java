/*
 * Runs the sign-in screen, where a user logs in with an account and password or through QQ, WeChat
 * or Weibo; the three providers hand their tokens and profile to loginThird2. A password login
 * goes from login to handleResult, then to checkCurrentUseridIsValid, which checks the account's
 * allowed work periods, then to getPhoneColor, then getTypeData, and ends in loginJump, which
 * opens MainActivity and finishes. A third-party login saves the account, joins that chain at
 * getPhoneColor, and starts a background avatar sync that goes uploadFile, cut, uploadImage,
 * update, getData. Saved accounts in dbHelper fill the fields and the history popup, and the
 * remember-password icon's tag decides whether a password is stored. refreshLoginView disables the
 * login button while a request runs, and the failure branches of login, handleResult and
 * loginThird2 turn it back on through initLoginBtn.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.Tourist_V2;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.AppThemeHelper;
import com.melsadex.join.homed.mobile.utils.FileUtils;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.share.QQConstants;
import com.melsadex.join.homed.share.WBConstants;
import com.melsadex.join.homed.share.WXConstants;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static flags and loginInstnce belong to the class, not to one screen, so a new LoginActivity
 * sees values left by an earlier one; onResume and onDestroy are where this class resets them.
 */
public class LoginActivity extends BaseToolBarActivity {
    public static String TAG = LoginActivity.class.getSimpleName();
    public static final int REQUEST = 1;
    /**
     * RESULT and REGISTER_SUCCESS are compared with the result code in onActivityResult, and
     * REGISTER_SUCCESS is also the request code jumpToBind passes to startActivityForResult.
     */
    public static final int RESULT = 2;
    public static final int REGISTER_SUCCESS = 3;
    /**
     * Checked and set back to false in onResume; while it is true, the WeChat token saved in
     * preferences is used to fetch the profile and finish the login.
     */
    public static boolean is_wx_login = false;
    /**
     * Set to true in BaseUiListener.onComplete once the QQ openid and token have been parsed and
     * written through QQConstants.
     */
    public static boolean is_qq_login = false;
    /**
     * Holds the live instance from onCreate until loginJump or onDestroy of that same instance
     * clears it.
     */
    public static LoginActivity loginInstnce = null;
    private EditText account;
    private EditText password;
    private ImageView icon_history;
    private TextView forget;
    private ImageView icon_remember;
    private ImageView icon_show;
    private Button login;

    /**
     * username and pwdString start as the intent extras; initView falls back to the newest saved
     * record when username is empty.
     */
    private String username = "";
    private String pwdString = "";
    private TextView login_info;
    private ImageView clear_account;
    /**
     * Created at the end of initView; loginQQ and BaseUiListener both read and update its session
     * through this single instance.
     */
    private Tencent mTencent;
    private AuthInfo mAuthInfo;

    /**
     * 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * 注意：SsoHandler 仅当 SDK 支持 SSO 时有效
     */
    private SsoHandler mSsoHandler;
    /**
     * Day number with Monday as 1 and Sunday as 7, recomputed on every resume and compared with
     * each work-time entry's day in checkCurrentUseridIsValid.
     */
    private int currentDayOfWeek;
    private LinearLayout login_qq_area;
    private LinearLayout login_weixin_area;
    private LinearLayout login_sina_area;
    private LinearLayout login_code_area;
    /**
     * Kept in a field so onActivityResult can pass the QQ authorization result to the same
     * listener that loginQQ registered.
     */
    private BaseUiListener mQQLoginListener;
    private View loginView;
    /**
     * Rebuilt on every showPopView call; the history rows dismiss it before they act.
     */
    PopupWindow popupWindow;
    ImageView clear_pass;
    Boolean out;
    public String guestId;
    public boolean auto_validate = false;
    /**
     * Gate for submitRegisterData: a register action is posted only while this is true, and
     * posting sets it back to false, so one login result posts at most once.
     */
    public boolean submitRegister = false;
    /**
     * Starts as "0" and is replaced by the telephone field of the get_info response in
     * getPhoneColor; submitRegisterData sends whatever value it holds at that moment.
     */
    String telphone = "0";

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void getIntentData() {
        // Besides the credentials, this reads the two flags that make initView start a guest login
        // and make onBackPressed return to MainActivity.
        super.getIntentData();
        auto_validate = getIntent().getBooleanExtra("auto_validate", false);
        username = getIntent().getStringExtra("username");
        pwdString = getIntent().getStringExtra("pwd");
        force_logout = getIntent().getBooleanExtra("force_logout", false);
        autoLoginFailed = getIntent().getBooleanExtra("autoLoginFailed", false);
        LogUtils.d(TAG, "force_logout:" + force_logout);
        LogUtils.d(TAG, "autoLoginFailed:" + autoLoginFailed);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The guest login runs in the background while the form is usable; touristLogin records
        // whether it succeeded, and onBackPressed uses that to choose between restarting
        // MainActivity and just closing.
        if (force_logout || autoLoginFailed) {
            //强制登出或自动登录失败时，以游客身份登录
            Tourist_V2.getInstance(this).login(new Tourist.TouristLoginListener() {
                @Override
                public void complete() {
                    LogUtils.i(TAG, "complete 游客登录成功");
                    MobileApplication.sApp.root = null;
                    touristLogin = true;
                }
                @Override
                public void onFailure() {
                    LogUtils.i(TAG, "onFailure 游客登录失败");
                    touristLogin = false;
                }
            });
        }
        // When Config.islogin is non-zero, the current user's stored record is written back
        // through insertUser with state 0, so that record no longer carries the state it had.
        if (Config.islogin != 0) {
            userInfo info = dbHelper.getInstance(this).getUser("" + Config.user_id);
            if (info != null) {
                info.setState(0);
                dbHelper.getInstance(this).insertUser(info);
            }
        }

        setTitleText("登录");

        clear_pass = (ImageView) findViewById(R.id.clear_pass);
        clear_pass.setVisibility(View.GONE);
        icon_show = (ImageView) findViewById(R.id.icon_show);
        clear_account = (ImageView) findViewById(R.id.clear_account);
        loginView = findViewById(R.id.loginView);
        icon_history = (ImageView) findViewById(R.id.account_history);
        icon_remember = (ImageView) findViewById(R.id.remember_pwd_icon);
        // The remember icon is tinted with the current theme colour; the click handler re-applies
        // the same tint whenever it swaps the icon image.
        icon_remember.setColorFilter(ContextCompat.getColor(this, Config.currentThemeColorId));

        account = (EditText) findViewById(R.id.input_account);
        password = (EditText) findViewById(R.id.input_password);
        forget = (TextView) findViewById(R.id.find_password);

        List<userInfo> infos = dbHelper.getInstance(this).getAllUser();
        // The history arrow shows only when at least one saved account exists; the delete dialog
        // and onNewIntent repeat this check.
        if (infos != null && infos.size() > 0) {
            icon_history.setVisibility(View.VISIBLE);
        } else {
            icon_history.setVisibility(View.GONE);
        }
        if (infos != null && infos.size() > 0) {
            // The last record in getAllUser's list gives the default username, but only when the
            // intent gave none. Example: with records [a, b] and no username extra, b's username
            // is used.
            userInfo info = infos.get(infos.size() - 1);
            if (info != null && TextUtils.isEmpty(username)) {
                username = info.getUsername();
                if (force_logout) { // 被强制登出时不填入之前的密码，并删除该账号记录
                    // The record is deleted by its userid, so the username it supplied still fills
                    // the field but its password is not filled in.
                    if (!TextUtils.isEmpty(info.getUserid())) {
                        dbHelper.getInstance(this).deleteUser(info.getUserid());
                    }
                } else if (!TextUtils.isEmpty(info.getPwd())) {
                    password.setText(info.getPwd());
                }
            }
        }

        if (!TextUtils.isEmpty(username)) {
            account.setText(username);
        }

        // A pwd extra overrides any saved password filled in above.
        if (!TextUtils.isEmpty(pwdString)) {
            password.setText("" + pwdString);
        }
        // The tag was just set to "0", so the masked input type is the one applied here; the
        // icon_show click handler flips the tag and the input type later.
        icon_show.setTag("0");
        if (TextUtils.equals(icon_show.getTag().toString(), "1")) {
            password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        login_code_area = (LinearLayout) findViewById(R.id.login_code_area);
        login_qq_area = (LinearLayout) findViewById(R.id.login_qq_area);
        login_weixin_area = (LinearLayout) findViewById(R.id.login_weixin_area);
        login_sina_area = (LinearLayout) findViewById(R.id.login_sina_area);
        login = (Button) findViewById(R.id.login);
        login_info = (TextView) findViewById(R.id.login_info);

        // check if weixin application install
        if(!Utils.checkPackage(this, "com.tencent.mm")){
            login_weixin_area.setVisibility(View.GONE);
        }

        //QQ login init
        mTencent = Tencent.createInstance(Config.QQ_APPID, getApplicationContext());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The right-hand toolbar button opens registration with request code 1; a RESULT or
        // REGISTER_SUCCESS reply is handled in onActivityResult.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });
        // Each clear button shows only while its field has focus and holds text; the TextWatcher
        // keeps them in step as the text changes.
        account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(account.getText().toString())) {
                    clear_account.setVisibility(View.VISIBLE);
                } else {
                    clear_account.setVisibility(View.GONE);
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(password.getText().toString())) {
                    clear_pass.setVisibility(View.VISIBLE);
                } else {
                    clear_pass.setVisibility(View.GONE);
                }
            }
        });
        // Every click target shares one listener that switches on the view id.
        clear_pass.setOnClickListener(listener);
        icon_show.setOnClickListener(listener);
        clear_account.setOnClickListener(listener);
        loginView.setOnClickListener(listener);
        icon_history.setOnClickListener(listener);
        icon_remember.setOnClickListener(listener);
        login.setOnClickListener(listener);
        login_sina_area.setOnClickListener(listener);
        login_qq_area.setOnClickListener(listener);
        login_code_area.setOnClickListener(listener);
        login_weixin_area.setOnClickListener(listener);
        // The same watcher serves both fields; it works out which one changed from whichever field
        // has focus.
        account.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        forget.setOnClickListener(listener);
        findViewById(R.id.remember_pwd_text).setOnClickListener(listener);
    }

    /**
     * Both flags come from getIntentData; touristLogin becomes true only in the guest-login
     * complete callback.
     */
    private boolean force_logout, autoLoginFailed;
    private boolean touristLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for static access; loginJump and onDestroy clear it again.
        loginInstnce = this;
        LogUtils.d(TAG, "init loginInstance");
        // Type 2 with the username and pwd extras is the same RegisterActivity request the login
        // handler sends when the server returns 9220.
        if (auto_validate) {
            //需要自动验证
            Intent i = new Intent(this, RegisterActivity.class);
            i.putExtra("type", 2);
            i.putExtra("username", username);
            i.putExtra("pwd", pwdString);
            startActivity(i);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, both fields are cleared first, so nothing typed before
        // survives if the new intent carries no username.
        account.setText("");
        password.setText("");
        username = intent.getStringExtra("username");
        LogUtils.d(TAG, "onNewIntent username:" + username);
        List<userInfo> userList = dbHelper.getInstance(this).getAllUser();
        if (userList != null && userList.size() > 0) {
            icon_history.setVisibility(View.VISIBLE);
        } else {
            icon_history.setVisibility(View.GONE);
        }
        // A username extra fills only the account field; otherwise the newest saved record
        // supplies the username variable and, when it has one, the password.
        if (!TextUtils.isEmpty(username)) {
            account.setText(username);
        } else {
            if (userList != null && userList.size() > 0) {
                userInfo info = userList.get(userList.size() - 1);
                if (info != null && TextUtils.isEmpty(username)) {
                    username = info.getUsername();
                    if (!TextUtils.isEmpty(info.getPwd())) {
                        password.setText(info.getPwd());
                    }
                }
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_password:
                    Intent i = new Intent(LoginActivity.this, ChangeInfoActivity.class);
                    // ChangeInfoActivity is opened with type 21 here; jumpToBind opens the same
                    // activity with type 22.
                    i.putExtra("type", 21);
                    startActivity(i);
                    break;

                case R.id.account_history:
                    // The arrow switches to its up image before the popup opens, and the popup's
                    // dismiss override switches it back.
                    icon_history.setImageResource(R.drawable.ic_login_up);
                    showPopView(v);
                    break;

                case R.id.clear_account:
                    account.setText("");
                    password.setText("");
                    clear_account.setVisibility(View.GONE);
                    clear_pass.setVisibility(View.GONE);
                    break;

                case R.id.remember_pwd_icon:
                case R.id.remember_pwd_text:
                    // The tag alternates between "1" with the unchecked image and "2" with the
                    // checked image; saveAccount and checkCurrentUseridIsValid store the password
                    // only when it reads "2".
                    if (icon_remember.getTag().equals("1")) {
                        icon_remember.setImageResource(R.drawable.btn_checkbox_01_chected);
                        icon_remember.setColorFilter(ContextCompat.getColor(mContext, Config.currentThemeColorId));
                        icon_remember.setTag("2");
                    } else {
                        icon_remember.setImageResource(R.drawable.btn_checkbox_01_unchect);
                        icon_remember.setColorFilter(ContextCompat.getColor(mContext, Config.currentThemeColorId));
                        icon_remember.setTag("1");
                    }
                    break;

                case R.id.clear_pass:
                    password.setText("");
                    clear_pass.setVisibility(View.GONE);
                    break;

                case R.id.icon_show:
                    // The tag alternates between "0" (masked) and "1" (visible), and the cursor is
                    // moved back to the end of the text after each change of input type.
                    if (icon_show.getTag() != null && "1".equals(icon_show.getTag())) {
                        icon_show.setTag("0");
                        icon_show.setImageResource(R.drawable.ic_login_pwd_invisible);
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password.setSelection(password.getText().toString().length());
                    } else {
                        icon_show.setTag("1");
                        icon_show.setImageResource(R.drawable.ic_login_pwd_visible);
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        password.setSelection(password.getText().toString().length());
                    }

                    break;

                case R.id.login_qq_area:
                    loginQQ();
                    break;

                case R.id.login_sina_area:
                    loginWeibo();
                    break;

                case R.id.login:
                    String user = account.getText().toString();
                    String pass = password.getText().toString();
                    // The account is checked first, so if both fields are empty only the username
                    // message appears; only non-empty pairs reach login.
                    if (TextUtils.isEmpty(user)) {
                        login_info.setText("用户名不能为空");
                        account.requestFocus();
                    } else if (TextUtils.isEmpty(pass)) {
                        login_info.setText("密码不能为空");
                        password.requestFocus();
                    } else {
                        login(user, pass);
                    }
                    break;

                case R.id.login_code_area:
                    Intent intent = new Intent(LoginActivity.this, QRZbarActivity.class);
                    startActivity(intent);
                    break;

                case R.id.login_weixin_area:
                    loginWX();
                    break;

                // Tapping the background closes the soft keyboard.
                case R.id.loginView:
                    OperationUtils.hideKeyboard(LoginActivity.this);
                    break;

            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the field that has focus is checked, so text set from code on an unfocused
            // field does not change the clear buttons.
            if (account.hasFocus()) {
                if (!TextUtils.isEmpty(account.getText().toString())) {
                    clear_account.setVisibility(View.VISIBLE);
                    login_info.setText(" ");
                } else {
                    clear_account.setVisibility(View.GONE);
                    // Emptying the account also empties the password. The watcher is detached
                    // first so that clearing does not run it again, and the plain focus listener
                    // is swapped in; it re-attaches the watcher when the password next gains
                    // focus. The swap also replaces the clear-button focus listener set in
                    // initEvent.
                    password.removeTextChangedListener(watcher);
                    password.setOnFocusChangeListener(mFocusListener);
                    password.setText("");
                    clear_pass.setVisibility(View.GONE);

                }
            } else if (password.hasFocus()) {
                if (!TextUtils.isEmpty(password.getText().toString())) {
                    clear_pass.setVisibility(View.VISIBLE);
                    login_info.setText(" ");
                } else {
                    clear_pass.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Only re-attaches the watcher on focus; it does not detach it on focus loss.
     */
    View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                password.addTextChangedListener(watcher);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before leaving so it does not stay open over the next
        // screen.
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input.isActive()) {
            input.hideSoftInputFromWindow(login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // 游客登录成功，回退到首页
        if ((force_logout || autoLoginFailed) && touristLogin) {
            MobileApplication.sApp.root = null;
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task, so MainActivity becomes the only
            // screen; loginJump launches it the same way.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
    
    boolean isResumed = false;
    
    @Override
    protected void onResume() {
        // Calendar counts Sunday as 1 through Saturday as 7; subtracting one gives Sunday 0, which
        // is moved to 7. Example: Sunday 1 → 0 → 7, Wednesday 4 → 3.
        currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (currentDayOfWeek == 0) {
            currentDayOfWeek = 7;
        }
        // The flag is reset before the fetch so a later resume does not repeat the WeChat profile
        // request.
        if (is_wx_login) {
            LogUtils.i(TAG, "weixin login succeed");
            is_wx_login = false;
            getWXUserinfo();
        }
        super.onResume();
        // Tracks whether the screen is in the foreground: true after onResume, false after
        // onPause.
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        // A newer LoginActivity may already have replaced the reference, and this check keeps that
        // newer one.
        if (loginInstnce == this) {
            loginInstnce = null;
        }
        super.onDestroy();
    }

    /**
     * QQ登录
     */
    public void loginQQ() {
        // A still-valid QQ session is ended first, so the openid and token BaseUiListener stores
        // come only from the new authorization.
        if (mTencent.isSessionValid()) {
            LogUtils.i(TAG, "mTencent.isSessionValid");
            mTencent.logout(LoginActivity.this);
        }
        try {
            // The new listener is stored in mQQLoginListener in the same expression, because
            // onActivityResult passes the QQ result to that field.
            mTencent.login(this, "all", mQQLoginListener = new BaseUiListener());
        } catch (Exception e) {
            LogUtils.i(TAG, "Excepition,loginQQ:" + e.toString());
            showTip("登录失败！");
        }
    }

    /**
     * wx login
     */
    private void loginWX(){
        LogUtils.i(TAG, "click weixin login");
        // The WeChat authorization finishes away from this screen; its outcome comes back through
        // is_wx_login and the saved preferences, which are read on the next resume.
        WXConstants.getInstance(getApplicationContext()).login();
    }

    /**
     * get wx userinfo
     */
    private void getWXUserinfo(){
        // The token, openid and unionid are read from the WeChat SDK preferences; an empty token
        // ends the attempt with a failure message before any request is made.
        final SharedPreferences pref = mContext.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
        final String accessToken = pref.getString("wx_access_token", "");
        final String openid = pref.getString("wx_open_id", "");
        final String unionid = pref.getString("wx_union_id", "");

        if (TextUtils.isEmpty(accessToken)) {
            showTip("登录失败！");
            return ;
        }
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        LogUtils.i(TAG, "sns/userinfo,content:" + content);
                        int gender;
                        // Every branch still calls loginThird2 with type "2"; when the profile
                        // cannot be read, gender, nickname and icon are sent as empty strings.
                        if (content != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (null != jsonObject) {
                                    String nicknameString = jsonObject.getString("nickname");
                                    final String icon_url = jsonObject.getString("headimgurl");
                                    // 1为男性，2为女性
                                    gender = jsonObject.getInt("sex");
                                    // The numeric sex value is passed as text, for example 2
                                    // becomes "2", next to the headimgurl used later for the
                                    // avatar sync.
                                    loginThird2("2", unionid, openid, accessToken, "" + gender, nicknameString, icon_url);
                                } else {
                                    loginThird2("2", unionid, openid, accessToken, "", "", "");
                                }
                            } catch (JSONException e) {
                                loginThird2("2", unionid, openid, accessToken, "", "", "");
                            }
                        } else {
                            loginThird2("2", unionid, openid, accessToken, "", "", "");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录
        if (requestCode == 11101) {
            // Only this request code is given to the Tencent SDK, which reports back through
            // mQQLoginListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
            Tencent.handleResultData(data, mQQLoginListener);
        }

        // 微博登录
        try {
            // mSsoHandler is non-null only after loginWeibo, and from then on every activity
            // result is offered to it; its exceptions only show a failure message.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            showTip("登录失败！");
            LogUtils.i(TAG, "onActivityResult,exception:" + e.toString());
        }

        // RESULT copies account and password from the returned data into the form;
        // REGISTER_SUCCESS clicks login, which runs the empty-field checks and then login with
        // whatever the fields hold.
        switch (resultCode) {
            case RESULT:
                account.setText(data.getStringExtra("account"));
                password.setText(data.getStringExtra("password"));
                break;
            case REGISTER_SUCCESS:
                login.performClick();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handles the QQ authorization reply: it stores the token on mTencent and in QQConstants, then
     * asks QQ for the profile and logs in once the profile arrives.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            LogUtils.i(TAG, "BaseUiListener onComplete");
            String open_id = "";
            String token = "";
            long expires_in;
            try {
                // If any key is missing, the JSONException leaves openid and token empty and
                // is_qq_login unchanged, but the profile request below still runs with whatever
                // token mTencent holds.
                open_id = ((JSONObject) response).getString("openid");
                expires_in = ((JSONObject) response).getLong("expires_in");
                token = ((JSONObject) response).getString("access_token");
                mTencent.setOpenId(open_id);
                mTencent.setAccessToken(token, expires_in + "");
                QQConstants.writeAccessToken(getApplicationContext(), token, expires_in, "", open_id, "");
                is_qq_login = true;
            } catch (JSONException e) {
                LogUtils.i(TAG, "JSONException,BaseUiListener:" + e.toString());
            }

            final String openid = open_id;
            final String access_token = token;
            // The profile request uses the token just set on mTencent, which is why setOpenId and
            // setAccessToken run before it.
            QQToken qqToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(getApplicationContext(), qqToken);
            info.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(Object response) {
                    LogUtils.i(TAG, "getUserInfo:" + response);
                    String nicknameString;
                    String icon_url, sex;
                    try {
                        nicknameString = ((JSONObject) response).getString("nickname");
                        icon_url = ((JSONObject) response).getString("figureurl_qq_2");
                        sex = ((JSONObject) response).getString("gender");

                        // Gender defaults to "1" and becomes "2" only when QQ reports the word for
                        // female; a JSONException here logs and does not call loginThird2.
                        String gender = "1";
                        if(sex.equals("女")){
                            gender = "2";
                        }
                        // QQ passes no unionid, so loginThird2 gets null for it.
                        loginThird2("1", null, openid, access_token, gender, nicknameString, icon_url);
                    } catch (JSONException e1) {
                        LogUtils.i(TAG, "JSONException,getUserInfo:" + e1.toString());
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.e(TAG, "onCancel");
                }

                @Override
                public void onError(UiError error) {
                    LogUtils.e(TAG, "onError:" + error);
                }
            });

        }

        @Override
        public void onError(UiError error) {
            LogUtils.i(TAG, "login error:" + error.errorMessage);
        }
    }


    /**
     * 微博登录
     */
    private void loginWeibo() {
        // The AuthInfo holds the app key, the redirect page and the requested scope list; a new
        // AuthInfo and SsoHandler are built on each tap.
        mAuthInfo = new AuthInfo(this, Config.WB_APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
        // The result comes back through onActivityResult, which calls authorizeCallBack, which in
        // turn reaches AuthListener.
        mSsoHandler.authorize(new AuthListener());
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The token is parsed from the returned bundle and saved through WBConstants before
            // its uid and token are used to fetch the user profile.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                WBConstants.writeAccessToken(LoginActivity.this, mAccessToken);

                String url = "https://api.weibo.com/2/users/show.json?access_token=" + mAccessToken.getToken() + "&uid=" + mAccessToken.getUid();
                JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache, url, null,
                    new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            LogUtils.i(TAG, "users/show.json,content:" + content);
                            String gender;
                            if (content != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    if(null != jsonObject){
                                        String nicknameString = jsonObject.getString("screen_name");
                                        String icon_url = jsonObject.getString("profile_image_url");
                                        // gender m：男、f：女、n：未知
                                        gender = "1";
                                        if(jsonObject.getString("gender").equals("f")) {gender = "2";}
                                        // For Weibo the uid is sent as the openid and no unionid
                                        // is passed.
                                        loginThird2("3", null, mAccessToken.getUid(), mAccessToken.getToken(), gender, nicknameString, icon_url);
                                    }else{
                                        loginThird2("3", null, mAccessToken.getUid(), mAccessToken.getToken(),"", "", "");
                                    }
                                } catch (JSONException e) {
                                    loginThird2("3", null, mAccessToken.getUid(), mAccessToken.getToken(),"", "", "");
                                }
                            } else {
                                loginThird2("3", null, mAccessToken.getUid(), mAccessToken.getToken(),"", "", "");
                            }
                        }
                    });
            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code");
                // The toast adds the returned code when the bundle carries one, for example "weibo
                // login failed,Obtained the code: " followed by that code.
                String message = "weibo login failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + ",Obtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "weibo login cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "weibo login exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * type picks the provider: the QQ listener passes "1", getWXUserinfo passes "2" and the Weibo
     * listener passes "3". The backend answer decides between finishing the login and showing
     * failure.
     */
    public void loginThird2(String type, String unionid, String openid, String access_token, String gender,
            final String nickname, final String icon_url) {
        // The login button is disabled here, and initLoginBtn turns it back on when the result is
        // null or ret is non-zero.
        refreshLoginView();
        APIManager.getInstance().thirdPartyAccessV2(mContext, unionid, openid, access_token, type, gender,
                nickname, Logininfo.class, new ServiceHelper.ResponseHandlerT<Logininfo>() {
                    @Override
                    public void onResponse(boolean success, Logininfo result) {
                        if (result == null) {
                            showTip("登录失败！");
                            initLoginBtn();
                            return;
                        }

                        if (result.ret == 0) {
                            // On ret 0 the preference editor is cleared, "login" is set to 2
                            // (password logins set 1), and the login data is saved; saveAccount
                            // gets the fixed string "111111", which is what it stores as the
                            // password when remember is checked.
                            SharedPreferencesManager.getInstance(LoginActivity.this).clearEditor();
                            SharedPreferencesManager.getInstance(LoginActivity.this).putValueInt("login", 2);
                            SharedPreferencesManager.getInstance(LoginActivity.this).saveLoginData(result);
                            saveAccount(result.getUser_name(), result, "111111");

                            out = false;
                            //同步头像
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //上传图片
                                    uploadFile(icon_url, 140, 140);
                                }
                            }).start();
                            // Continues the same chain as a password login: get_info, then the
                            // program types, then loginJump.
                            getPhoneColor(result.getAccess_token());

                        } else {
                            showTip("登录失败！");
                            initLoginBtn();
                        }
                    }

                });
    }

    /**
     * 使用账户名登录
     *
     * @param account: the account value
     * @param pwd:     the password value
     */
    public void login(final String account, final String pwd) {
        // Without a connection, a toast is shown and nothing else runs, so the button is never
        // disabled.
        if (!com.melsadex.join.homed.mobile.utils.Utils.checkInternet()) {
            ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, getResources().getString(R.string.network_disconnection));
            return;
        }
        // When login is called from code with new values, they are copied into the form so the
        // fields match what is sent.
        if (!TextUtils.isEmpty(account)) {
            this.account.setText(account);
        }
        if (!TextUtils.isEmpty(pwd)) {
            password.setText(pwd);
        }
        refreshLoginView();

        if (Config.isNewR_L) {
            // The MD5 of the password is saved in preferences before the request, whatever the
            // result.
            SharedPreferencesManager.getInstance(this).putValueString("password", OperationUtils.getMD5(pwd));
            SharedPreferencesManager.getInstance(this).saveData();

            // The account type follows a pattern: eleven digits starting with 1 give 3, anything
            // else gives 2. Example: "13800000000" → 3, "alice" → 2.
            APIManager.getInstance().loginV2(this, "yuj", Pattern.matches("^1[0-9]{10}$", account)? 3 : 2,
                    account, pwd,"", Logininfo.class, new ServiceHelper.ResponseHandlerT<Logininfo>() {
                @Override
                public void onResponse(boolean success, Logininfo result) {
                    // submitRegisterData is called on both paths, with the guest ids when there is
                    // no result and with the returned user and device ids otherwise; it posts only
                    // while submitRegister is true.
                    if (result == null) {
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "登录失败，请重试");
                        initLoginBtn();
                        submitRegisterData(guestId, Config.guest_deviceid);
                        return;
                    } else {
                        submitRegisterData(result.getUser_id(), result.getDevice_id() + "");
                    }

                    // ret 0 goes on to handleResult, which checks ret again and then runs the
                    // work-period check.
                    if (result.getRet() == 0) {
                        refreshLoginView();
                        handleResult(result, account, pwd);

                        // The last-login toast needs both values; last_logged_time is parsed as a
                        // long before TimeHelper formats it.
                        if (!TextUtils.isEmpty(result.last_logged_ip) && !TextUtils.isEmpty(result.last_logged_time)) {
                            Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.last_login_info),
                                    result.last_logged_ip,
                                    TimeHelper.getDateTimeString_l(Long.parseLong(result.last_logged_time))), Toast.LENGTH_LONG).show();
                        }

                        if (result.is_update_pwd > 0) {
                            Toast.makeText(getApplicationContext(), "为保障账号安全，请定期更新密码", Toast.LENGTH_LONG).show();
                        }
                    } else if (result.getRet() == 9220) {
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "该账户已更换设备登录，请先通过验证");
                        initLoginBtn();
                        Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                        i.putExtra("type", 2);
                        i.putExtra("username", account);
                        i.putExtra("pwd", pwd);
                        startActivity(i);
                    } else if (result.getRet() == 9201) {
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "用户名或密码错误，请重新输入");
                        initLoginBtn();
                    } else if (result.getRet() == 9102){
                        //未绑定用户
                        MessageDialog.getInstance(MessageDialog.TYPE_BIND_TEL, "您未绑定手机号，请先绑定才可登录");
                        initLoginBtn();
                        // The bind screen receives the credentials and is opened for a result, so
                        // a REGISTER_SUCCESS reply logs in again.
                        jumpToBind(account, pwd);
                    } else if (result.getRet() == 9041) {
                        initLoginBtn();
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "用户名或密码错误，请重新输入");
                    } else if (result.getRet() == 9205) {
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "登录失败，请稍后重试");
                        initLoginBtn();
                    } else if (result.getRet() == 9243) {
                        //账号锁定
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "登录密码已被锁定，30分钟后自动解锁");
                        initLoginBtn();
                    } else {
                        ToastUtils.toastShow(Gravity.CENTER, LoginActivity.this, "登录失败，请重试");
                        initLoginBtn();
                    }
                }
            });
        } else {
            // Older path: the form posts to account/login with the MD5 of the password, and only a
            // failed call is handled here; any result the call returns, including null, goes to
            // handleResult.
            String url = Config.SERVER_ACCESS + "account/login";
            RequestParams params = new RequestParams();
            params.put("deviceno", DeviceUtils.getDeviceId(this));
            params.put("devicetype", "3");
            params.put("accounttype", "2");

            params.put("account", account);
            params.put("accesstoken", "null");
            params.put("isforce", "1");
            params.put("pwd", OperationUtils.getMD5(pwd));

            SharedPreferencesManager.getInstance(this).putValueString("password", OperationUtils.getMD5(pwd));
            SharedPreferencesManager.getInstance(this).saveData();
            ServiceHelper serviceHelper = ServiceHelper.getHelper();
            serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
            serviceHelper.setRootUrl(url);
            serviceHelper.callServiceAsync(LoginActivity.this, params, Logininfo.class, new ServiceHelper.ResponseHandlerT<Logininfo>() {
                @Override
                public void onResponse(boolean success, Logininfo result) {
                    if (!success) {
                        initLoginBtn();
                        showTip("无法连接服务器, 请检查网络！");
                        login_info.setText("");
                        return;
                    }
                    handleResult(result, account, pwd);
                }
            });
        }
    }

    /**
     * Sorts a login reply: ret 0 moves on to the work-period check, other codes put a message in
     * login_info and re-enable the button, and a null result is reported as a server error.
     */
    public void handleResult(Logininfo result, String account, String pwd){
        if (result != null) {
            int ret = result.getRet();
            if (ret == 0) {
                checkCurrentUseridIsValid(result, account, pwd);
            } else if (ret == 9221) {
                initLoginBtn();
                login_info.setText("您的账号已在其他终端登录，请先退出!");
            } else if (ret == 9021) {
                initLoginBtn();
                login_info.setText("请输入密码");
                password.requestFocus();
            } else if (ret == 9041) {
                initLoginBtn();
                login_info.setText("密码错误");
                password.requestFocus();
            } else {
                initLoginBtn();
                login_info.setText("用户名或密码错误，请重新输入");
            }
        } else {
            initLoginBtn();
            showTip("服务器异常，请稍后重试！");
            login_info.setText("");
        }
    }

    private void jumpToBind(String account, String pwd) {
        // Type 22 marks the request as coming from login; the credentials travel in a nested
        // bundle under "data".
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        intent.putExtra("type", 22); //来自登录
        Bundle bundle = new Bundle();
        bundle.putString("username", account);
        bundle.putString("password", pwd);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, REGISTER_SUCCESS);
    }

    /**
     * Shows the busy state and disables the button, which stops a second tap while a request runs;
     * initLoginBtn swaps the text and background colours back.
     */
    private void refreshLoginView() {
        login.setText("正在登录中...");
        login.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        login.setBackgroundColor(ContextCompat.getColor(mContext, Config.currentThemeColorId));
        login.setEnabled(false);
    }

    private void initLoginBtn() {
        login.setText("登录");
        login.setTextColor(ContextCompat.getColor(mContext, Config.currentThemeColorId));
        login.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        login.setEnabled(true);
    }

    private void getTypeData(final String accesstoken) {
        // The cached type data is cleared first, so a failed or empty reply leaves it null instead
        // of holding an older account's data.
        MobileApplication.setTypeData(null);

        String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
        RequestParams params = new RequestParams();
        params.put("label", "0");
        params.put("accesstoken", accesstoken);
        params.put("vcontrol", "0");
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
        serviceHelper.setRootUrl(url);
        serviceHelper.callServiceAsync(LoginActivity.this, params, TypeListObject.class, new ServiceHelper.ResponseHandlerT<TypeListObject>() {
            @Override
            public void onResponse(boolean success, TypeListObject result) {
                if (!success) {
                    showTip("获取栏目分组失败");

                }
                // Only the first entry of type_list is kept, as the root; an empty list leaves it
                // null.
                if (result != null && result.getType_list() != null && result.getType_list().size() > 0) {
                    TypeListObject.TypeChildren root = result.getType_list().get(0);
                    MobileApplication.setTypeData(root);
                }
                // loginJump runs whether or not the request succeeded, so a failed program-type
                // call does not block the login.
                loginJump();
            }
        });
    }

    /**
     * Checks whether the account may log in right now. With no work-time list the login is
     * allowed; otherwise one period on today's day, or on day 0, must contain the current minute
     * of the day.
     */
    private void checkCurrentUseridIsValid(final Logininfo logininfo, final String username, final String pwd) {
        String url = Config.SERVER_ACCESS + "account/user/get_global_right?accesstoken=" + logininfo.getAccess_token() + "&userid=" + logininfo.getUser_id();
        final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        final int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        // Minutes since midnight, for example 14:30 → 14 × 60 + 30 = 870.
        final int currentTime = currentHour * 60 + currentMinute;

        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
        serviceHelper.setRootUrl(url);

        ServiceHelper.ResponseHandlerT responseHandler = new ServiceHelper.ResponseHandlerT<GlobalRightObject>() {
            @Override
            public void onResponse(boolean success, GlobalRightObject result) {
                if (!success) {
                    initLoginBtn();
                    showTip("无法连接服务器, 请检查网络！");
                    return;
                }

                if (result != null) {

                    //没有时间限制
                    if (result.getWorktimeList() == null || result.getWorktimeList().size() == 0) {
                        SharedPreferencesManager.getInstance(LoginActivity.this).putValueInt("login", 1);
                        SharedPreferencesManager.getInstance(LoginActivity.this).putValueInt("identity", 1);
                        SharedPreferencesManager.getInstance(LoginActivity.this).saveLoginData(logininfo);

                        Config.icon_url = logininfo.getIcon_url().getIcon_140();

                        saveAccount(username, logininfo, pwd);
                        getPhoneColor(logininfo.getAccess_token());
                        return;
                    }

                    List<GlobalRightObject.WorktimeItem> worktimeList = result.getWorktimeList();
                    for (GlobalRightObject.WorktimeItem item : worktimeList) {
                        // Day 0 matches every day; any other value must equal currentDayOfWeek,
                        // with Monday as 1 and Sunday as 7.
                        if (item.getDay() == 0 || item.getDay() == currentDayOfWeek) {
                            List<GlobalRightObject.WorkperiodItem> workperiodList = item.getWorkperiodList();

                            for (GlobalRightObject.WorkperiodItem wItem : workperiodList) {
                                // Both ends are inclusive: a period from 480 to 1080 (08:00 to
                                // 18:00) admits 870 and also exactly 1080.
                                if (wItem.getStart_time() <= currentTime && wItem.getEnd_time() >= currentTime) {
                                    SharedPreferencesManager.getInstance(LoginActivity.this).putValueInt("login", 1);
                                    SharedPreferencesManager.getInstance(LoginActivity.this).putValueInt("identity", 1);
                                    SharedPreferencesManager.getInstance(LoginActivity.this).saveLoginData(logininfo);

                                    //记住密码时保存密码
                                    userInfo info = null;
                                    // Unlike saveAccount, this branch builds the record itself
                                    // with geticon() and does not change the autologin preference.
                                    if (icon_remember.getTag().equals("2")) {
                                        info = new userInfo(username, logininfo.getUser_id(), pwd,
                                                "0000-00-00",
                                                logininfo.getHome_id() + "",
                                                logininfo.geticon(), 3, 1, pwd.length());
                                    } else {
                                        info = new userInfo(username, logininfo.getUser_id(), "",
                                                "0000-00-00", logininfo.getHome_id() + "", logininfo.geticon(),
                                                3, 1, 0);
                                    }

                                    // Deleting any record with this user id before inserting keeps
                                    // one record per user id.
                                    if (dbHelper.getInstance(getApplicationContext()).getUser(logininfo.getUser_id()) != null) {
                                        dbHelper.getInstance(getApplicationContext()).deleteUser(logininfo.getUser_id());
                                    }
                                    dbHelper.getInstance(LoginActivity.this).insertUser(info);
                                    getPhoneColor(logininfo.getAccess_token());
                                    return;
                                }
                            }
                        }
                    }

                    // Reached when no period matched; the login is refused and the button turned
                    // back on.
                    showTip("该帐号现在没有登录权限");
                    initLoginBtn();
                }

            }
        };

        // No parameters are passed because the token and user id are already in the URL's query
        // string.
        serviceHelper.callServiceAsync(LoginActivity.this, null, GlobalRightObject.class, responseHandler);
    }

    private void saveAccount(String username, Logininfo logininfo, String pwd) {
        userInfo info;
        // Tag "2" means remember is checked: the password and its length are stored and autologin
        // is set true; otherwise both are blank or 0 and autologin is false.
        if (icon_remember.getTag().equals("2")) {
            info = new userInfo(username, logininfo.getUser_id(), pwd,
                    "0000-00-00",
                    logininfo.getHome_id() + "",
                    logininfo.getIcon_url().getIcon_140(), 3, 1, pwd.length());

            SharedPreferences.Editor editor = getSharedPreferences("APP_LOGIN", MODE_PRIVATE).edit();
            editor.putBoolean("autologin", true);
            // commit writes synchronously, so the autologin value is on disk before the login goes
            // on.
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("APP_LOGIN", MODE_PRIVATE).edit();
            editor.putBoolean("autologin", false);
            editor.commit();
            info = new userInfo(username, logininfo.getUser_id(), "",
                    "0000-00-00", logininfo.getHome_id() + "",
                    logininfo.getIcon_url().getIcon_140(), 3, 1, 0);
        }

        // Delete then insert, so logging in again replaces the old record instead of adding
        // another.
        if (dbHelper.getInstance(getApplicationContext()).getUser(logininfo.getUser_id()) != null) {
            dbHelper.getInstance(getApplicationContext()).deleteUser(logininfo.getUser_id());
        }
        dbHelper.getInstance(LoginActivity.this).insertUser(info);
    }

    /**
     * Shows up to three saved accounts, newest first, in a dropdown under the history arrow; with
     * no saved accounts it returns and nothing opens.
     */
    void showPopView(View v) {
        if (dbHelper.getInstance(this).getAllUser() == null || dbHelper.getInstance(this).getAllUser().size() == 0) {
            return;
        }
        View popupview = LayoutInflater.from(this).inflate(R.layout.page_vod, null, false);
        // -2 is the platform's WRAP_CONTENT value, so the popup is as wide as the screen and as
        // tall as its list.
        popupWindow = new PopupWindow(popupview, Config.screenWidth, -2) {
            @Override
            public void dismiss() {
                icon_history.setImageResource(R.drawable.ic_login_expand);
                super.dismiss();
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView history = (ListView) popupview.findViewById(R.id.list);
        List<userInfo> infos = dbHelper.getInstance(this).getAllUser();
        // The list is reversed and cut to three, for example [a, b, c, d, e] → [e, d, c].
        Collections.reverse(infos);
        if (infos.size() >= 3) {
            infos = infos.subList(0, 3);
        }
        history.setAdapter(new HistoryAdapter(infos));

        int xoff = 0;
        int yoff = 0;
        popupWindow.showAsDropDown(v, xoff, yoff);


    }


    /**
     * Binds saved-account records to history rows: tapping a row fills the form and the delete
     * icon asks before removing the record.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<userInfo> users;

        public HistoryAdapter(List<userInfo> userInfos) {
            users = userInfos;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position and convertView is not reused; this is
            // cheap because there are at most three rows.
            View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.list_item_accounthistory,
                    parent, false);
            RoundImageView img = (RoundImageView) view.findViewById(R.id.account_icon);
            TextView username = (TextView) view.findViewById(R.id.account_username);
            ImageView delete = (ImageView) view.findViewById(R.id.icon_delete);
            final userInfo info = users.get(position);
            if (!TextUtils.isEmpty(info.getIconURL())) {
                ImageLoader.loadImage(LoginActivity.this, info.getIconURL(), img);
            }
            username.setText(info.getUsername());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed first so the confirm dialog is not covered by it.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    final MessageDialog d = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
                    d.show(getSupportFragmentManager(), "clearonehistory");
                    // Pending fragment transactions run at once so the dialog is added before its
                    // text and button visibility are set.
                    getSupportFragmentManager().executePendingTransactions();
                    d.setText("你确定删除homed账号" + info.getUsername() + "？", "取消", "", "删除");
                    d.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                    d.setDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onMessageDialogClick(int id) {
                            // Only the right-hand delete button removes the record; the open list
                            // is not refreshed, but the history arrow is hidden once no records
                            // remain.
                            if (id == MessageDialog.BUTTON_RIGHT) {
                                dbHelper.getInstance(LoginActivity.this).deleteUser(info.getUserid());
                                List<userInfo> infos = dbHelper.getInstance(LoginActivity.this).getAllUser();
                                //没有账户记录时隐藏历史账号按钮
                                if (infos!=null&&infos.size()>0) {
                                    icon_history.setVisibility(View.VISIBLE);
                                }else {
                                    icon_history.setVisibility(View.GONE);
                                }

                            }
                        }
                    });
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The row fills both fields from its record; when the password was not
                    // remembered, that record's password is empty.
                    account.setText(info.getUsername());
                    password.setText(info.getPwd());
                }
            });
            return view;
        }

    }

    public void loginJump() {
        // Cleared here as well as in onDestroy, because finish destroys this screen only later.
        loginInstnce = null;
        LogUtils.d(TAG, "loginInstnce set null");
        initLoginBtn();
        Config.initHomedPreferences(this, true);
        ToastUtils.toastShow(Gravity.CENTER, this, getResources().getString(R.string.login_success), 1200);

        Intent intent = new Intent(this, MainActivity.class);
        // The task is cleared, so pressing back in MainActivity does not return to this login
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    void getPhoneColor(final String accesstoken) {
        // Fetches the user's profile, and its failure only shows a message: getTypeData runs in
        // every case, so the login still finishes.
        String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken=" + accesstoken;
        ServiceHelper serviceHelper = ServiceHelper.getHelper();
        serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
        serviceHelper.setRootUrl(url);
        serviceHelper.callServiceAsync(LoginActivity.this, null, UserInfoObject.class, new ServiceHelper.ResponseHandlerT<UserInfoObject>() {
            @Override
            public void onResponse(boolean success, UserInfoObject result) {
                if (!success) {
                    showTip("获取手机主题颜色失败!");
                }
                if (result != null) {
                    if (result.getRet() == 0) {
                        // The server's colour id counts from 1 and the app's theme index from 0,
                        // so 3 becomes 2 and any id of 0 or below becomes 0.
                        Config.currentTheme = result.getColor_id() > 0 ? result.getColor_id() - 1 : 0;
                        AppThemeHelper.storeColor(Config.currentTheme);
                        LogUtils.d(TAG, "saveUserData");

                        SharedPreferencesManager.getInstance(LoginActivity.this).saveUserData(result);

                        if (null != result.getHome_list() && result.getHome_list().size() > 0) {
                            // Only the first home's name is kept.
                            Config.home_name = result.getHome_list().get(0).getHome_name();

                        }

                        telphone = result.getTelephone();
                    } else {
                        showTip("获取手机主题颜色失败!");
                    }
                } else {
                    showTip("获取手机主题颜色失败!");
                }
                getTypeData(accesstoken);
            }
        });
    }

    /**
     * Runs on a worker thread. It streams the provider's avatar from uploadurl into a hand-built
     * multipart POST under this user's icon path, then sends the returned URL to cut on the UI
     * thread.
     */
    private void uploadFile(String uploadurl, int width, int height) {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "AaB03x";
        String actionUrl = Config.SERVER_SLAVE + "httpdocsup/ius/icon/" + Config.user_id + "_140x140.jpg";
        HttpURLConnection con = null;
        HttpURLConnection incon = null;
        DataOutputStream ds = null;
        DataInputStream dis = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(actionUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(con.getOutputStream());
            // The part opens with "--AaB03x", then the disposition and content-type lines, then a
            // blank line before the image bytes.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + "newimage.jpg" + "\"" + end);
            ds.writeBytes("Content-Type:image/jpg");
            ds.writeBytes(end + end);

            URL uploadUrl = new URL(uploadurl);
            incon = (HttpURLConnection) uploadUrl.openConnection();
            dis = new DataInputStream(incon.getInputStream());
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // The image is copied in chunks of up to 1024 bytes straight from the source
            // connection into the request body.
            while ((length = dis.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // The closing boundary "--AaB03x--" ends the body; the JSON response is then read one
            // character at a time.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dis.close();

            //get response
            ds.flush();
            inputStream = con.getInputStream();
            StringBuffer responseBuilder = new StringBuffer();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                responseBuilder.append((char) ch);
            }
            System.out.println("上传成功" + responseBuilder.toString().trim());
            // The response must be JSON with a "url" field; any parse or I/O error falls to the
            // catch, which only prints, so the avatar is left unchanged.
            final String url1 = new JSONObject(responseBuilder.toString().trim()).getString("url");
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("url", url1);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            message.setData(bundle);//mes利用Bundle传递数据


            // cut always asks for 300 by 300; the width and height passed in are only placed in
            // the Bundle.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cut(url1, 300, 300);
                }
            });

            ds.close();
        } catch (Exception e) {
            System.out.println("上传失败" + e);

        } finally {
            FileUtils.closeQuietly(dis);
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(ds);
            if (incon != null) {
                incon.disconnect();
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Asks the server to crop the uploaded picture from its top-left corner to width by height,
     * and on ret 0 registers the cropped URL through uploadImage.
     */
    void cut(String url, int width, int height) {
        String cuturl = Config.SERVER_SLAVE + "image/cut";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("pictureurl", url);
            para.put("x", 0);
            para.put("y", 0);
            para.put("width", width);
            para.put("height", height);
            entity = new StringEntity(para.toString(), "UTF-8");
            System.out.println("cut: " + url);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The JSON body is posted with content type text/html; if building it failed, entity is
        // still null.
        mClient.post(this, cuturl, entity, "text/html", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println("cut success");
                try {
                    LogUtils.d(TAG, content);
                    JSONObject cut = new JSONObject(content);
                    int ret = cut.getInt("ret");
                    if (ret == 0) {
                        String url = cut.getString("url");
                        //上传图片
                        try {
                            // A malformed returned URL is only printed, which ends the sync at
                            // this step.
                            uploadImage(new URL(url));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showTip("头像同步失败！");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(content);
            }
        });
    }

    /**
     * Registers the cropped image through account/icon/add, with the URL appended to the query as
     * is, and passes the returned iconid on to update.
     */
    void uploadImage(URL url) {
        String urll = Config.SERVER_ACCESS + "account/icon/add?accesstoken=" + Config.access_token + "&url=" + url;

        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, urll, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    LogUtils.i(TAG, "uploadImage: " + content);
                    JSONObject object;
                    try {
                        object = new JSONObject(content);
                        int ret = object.getInt("ret");
                        if (ret == 0) {
                            long iconid = object.getLong("iconid");
                            //修改数据库icon_id
                            update("iconid", iconid);
                        } else {
                            showTip("上传头像失败！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Stores one profile field, for example key "iconid" with value 42 sent as "42"; on ret 0 it
     * reloads the profile through getData.
     */
    public void update(String key, long position) {
        APIManager.getInstance().updateUserInfo(key, position + "", null,
                BaseResponse.class, new ServiceHelper.ResponseHandlerT<BaseResponse>() {
                    @Override
                    public void onResponse(boolean success, BaseResponse result) {
                        if (result == null) {
                            showTip("修改失败！");
                            return;
                        }
                        if (result.ret == 0) {
                            getData();
                        } else {
                            showTip("修改失败！");
                        }

                    }
                });
    }

    /**
     * Reloads the profile and saves its 140-pixel icon URL in preferences under "icon_url", so the
     * new avatar is used from then on.
     */
    public void getData() {
        APIManager.getInstance().getUserInfo(null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    LogUtils.d(TAG, "getUserInfo: " + content);
                    //解析字符串生成Json对象
                    Gson gson = new Gson();
                    UserInfoObject userInfo = gson.fromJson(content, UserInfoObject.class);

                    SharedPreferencesManager.getInstance(LoginActivity.this).putValueString("icon_url", userInfo.getIcon_url().getIcon_140());
                    SharedPreferencesManager.getInstance(LoginActivity.this).saveData();

                }
            }
        });
    }

    /**
     * Sends one register action with the last known location when submitRegister is set. GPS is
     * preferred over network; with neither provider, no fix, or no location permission, both
     * coordinates stay "0".
     */
    private void submitRegisterData(String userId, String deviceId) {
        if (submitRegister) {
            String lo = "0";
            String la = "0";
            try {
                String locationProvider;
                //获取地理位置管理器
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                //获取所有可用的位置提供器
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    //如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    //如果是Network
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    locationProvider = null;
                    LogUtils.i(TAG, "没有可用的位置提供器");
                }
                //获取Location
                if (locationProvider != null) {
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (location != null) {
                        //不为空,显示地理位置经纬度
                        la = location.getLatitude() + "";
                        lo = location.getLongitude() + "";
                    }
                }
            } catch (SecurityException e) {
                //没有位置权限
            }
            // telphone holds whatever getPhoneColor last stored, or "0" when no get_info reply has
            // arrived yet.
            UserActionPoster.getInstance(this).postRegisterAction(userId, deviceId, lo, la, "", telphone);
            submitRegister = false;
        }
    }

}
