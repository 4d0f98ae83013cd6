/*
 * Runs a silent login at startup with the most recently stored account, then reports the result to
 * an optional listener. The steps run one after another through asynchronous callbacks: the
 * credential login, a rights check against work-time periods, the user profile fetch for the theme
 * color, and the program type list fetch. Each step starts the next one only from inside its own
 * response. A failure in the credential or rights step ends the chain and reports TOURIST_LOGIN.
 * Reaching the type-list response reports LOGIN_SUCCESS. Results are written to Config static
 * fields and to SharedPreferencesManager as the chain goes.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class AutoLoginHandler {
    private String TAG = "AutoLoginHandler";

    /**
     * Application context, set only by the one-argument constructor. login and every later step
     * use it for the database, preferences, resources and toasts.
     */
    private Context context;
    /**
     * May be null; every report below is guarded, so a handler without a listener still performs
     * the login and saves its data.
     */
    private AutoLoginIntercepter intercepter;

    /**
     * Of these codes, this class passes only LOGIN_SUCCESS and TOURIST_LOGIN. The phone and
     * password arguments are non-null only when the server answered with a non-zero ret.
     */
    public interface AutoLoginIntercepter{
        int NEED_JUMP = 1;
        int NEED_VALIDATE = 2;
        int LOGIN_SUCCESS = 3;
        int TOURIST_LOGIN = 4;
        void loginCodeReturn(int loginResultCode,String phoneNumber,
                             String pwd);
    }

    public AutoLoginHandler() {
    }

    public AutoLoginHandler(AutoLoginIntercepter intercepter) {
        context = MobileApplication.sApp;
        this.intercepter = intercepter;
    }

    /**
     * Falls back to a tourist login when the user has switched auto-login off or no account is
     * stored. A missing "autologin" key counts as on, because the default is true.
     */
    public void login() {
        List<userInfo> allUser = dbHelper.getInstance(context).getAllUser();
        SharedPreferences sp_autologin = context.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
        boolean isAutoLogin = sp_autologin.getBoolean("autologin", true);

        //如果从来没有登录过 or 手动处于非自动登录状态
        if (!isAutoLogin || allUser == null || allUser.size() == 0) {
            if (intercepter != null)
                intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,null,null);
            return;
        }
        // The last entry returned by getAllUser is treated as the account to sign in with.
        userInfo localUser = allUser.get(allUser.size() - 1);
        autoLoginByNamePwd(localUser.getUsername(), localUser.getPwd());
    }

    private void autoLoginByNamePwd(final String userName, final String pwd) {
        // Offline, the chain stops here with a toast and TOURIST_LOGIN, and nothing is written to
        // preferences.
        if (!Utils.checkInternet()) {
            ToastUtils.toastShow(Gravity.CENTER, context, context.getResources().getString(R.string.network_disconnection));
            if (intercepter != null)
                intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,null,null);
            return;
        }
        // Chooses the identity type from the username shape: "1" followed by exactly ten digits
        // (eleven in all, e.g. "13800000000") gives 3, and anything else, such as "alice", gives
        // 2.
        int identity = Pattern.matches("^1[0-9]{10}$", userName) ? 3 : 2;
        // The MD5 of the password is written before the request is sent, so it stays stored even
        // when the server then rejects the login.
        SharedPreferencesManager.getInstance(context).clearEditor();
        SharedPreferencesManager.getInstance(context).putValueString("password",OperationUtils.getMD5(pwd));
        SharedPreferencesManager.getInstance(context).saveData();
        APIManager.getInstance().loginV2(context,"yuj",identity,userName,pwd,"",Logininfo.class, new ServiceHelper.ResponseHandlerT<Logininfo>() {
            @Override
            public void onResponse(boolean ok, Logininfo logininfo) {
                // A null body means no usable response arrived, so it is reported the same way as
                // a network loss.
                if (logininfo == null) {
                    ToastUtils.toastShow(Gravity.CENTER, context,context.getResources().getString(R.string.network_disconnection));
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,null,null);
                } else if (logininfo.getRet() == 0) {
                    // Only ret 0 continues the chain. Every other code below shows a toast and
                    // ends with TOURIST_LOGIN, passing the credentials back so the listener can
                    // reuse them.
                    checkCurrentUseridIsValid(logininfo);
                } else if (logininfo.getRet() == 9220 || logininfo.getRet() == 9102) {
                    ToastUtils.toastShow(Gravity.CENTER, context,"登录密码已被锁定，请先通过验证");
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                } else if (logininfo.getRet() == 9201) {
                    ToastUtils.toastShow(Gravity.CENTER, context,"用户名或密码错误，请重新输入");
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                } else  if (logininfo.getRet() == 9041) {
                    ToastUtils.toastShow(Gravity.CENTER, context,"用户名或密码错误，请重新输入");
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                } else if (logininfo.getRet() == 9205) {
                    ToastUtils.toastShow(Gravity.CENTER, context,"登录失败，请稍后重试");
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                } else if(logininfo.getRet() == 9243){
                    ToastUtils.toastShow(Gravity.CENTER, context,"登录密码已被锁定，30分钟后自动解锁");
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                }else {
                    ToastUtils.toastShow(Gravity.CENTER, context,"登录失败：" + logininfo.getRet());
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,userName,pwd);
                }
            }
        });
    }

    private void checkCurrentUseridIsValid(final Logininfo logininfo) {
        // The token is set globally before the rights request, so any call made after this point
        // already carries it, even if the rights check later refuses access.
        Config.access_token = logininfo.getAccess_token();
        final SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
        APIManager.getInstance().getGlobalRight(logininfo.getAccess_token(), logininfo.getUser_id(),
                new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String strResult) {
                // A null body ends the chain as a tourist login; the token set above stays in
                // Config.
                if (strResult == null) {
                    ToastUtils.toastShow(Gravity.CENTER, context,context.getResources().getString(R.string.network_disconnection));
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,null,null);
                    return;
                }
                Gson gson = new Gson();
                GlobalRightObject globalModel = gson.fromJson(strResult, GlobalRightObject.class);
                // A null or empty work-time list means no time restriction, so control goes to the
                // unrestricted branch after this block.
                if (globalModel.getWorktimeList() != null && globalModel.getWorktimeList().size() != 0) {
                    List<GlobalRightObject.WorktimeItem> worktimeList = globalModel.getWorktimeList();
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; periods number Monday 1 to
                    // Sunday 7 (0 = every day), as LoginActivity counts them.
                    int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                    if (dayOfWeek == 0) {
                        dayOfWeek = 7;
                    }
                    for (GlobalRightObject.WorktimeItem item : worktimeList) {
                        // Day 0 matches every day; any other value has to equal today, on the
                        // Monday 1 to Sunday 7 scale computed above.
                        if (item.getDay() != 0 && item.getDay() != dayOfWeek) {
                            continue;
                        }
                        //判断今天是总控的时间范围
                        List<GlobalRightObject.WorkperiodItem> workperiodList = item.getWorkperiodList();
                        for (GlobalRightObject.WorkperiodItem workperiodItem : workperiodList) {
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            int minute = Calendar.getInstance().get(Calendar.MINUTE);
                            // Times are compared as minutes since midnight, and both bounds are
                            // inclusive: at 14:30, time is 870, so a period from 480 to 1080
                            // grants access, while one ending at 869 does not.
                            int time = hour * 60 + minute;
                            if (workperiodItem.getStart_time() > time || workperiodItem.getEnd_time() < time) {
                                continue;
                            }
                            //有权限
                            manager.putValueInt("login", 1);
                            manager.putValueInt("identity", 1);
                            manager.saveLoginData(logininfo);
                            getPhoneColor(logininfo.getAccess_token());
                            return;
                        }
                    }
                    // A worktime list exists but no period covers the current time. The method
                    // reports a tourist login without saving login state.
                    if (intercepter != null)
                        intercepter.loginCodeReturn(AutoLoginIntercepter.TOURIST_LOGIN,null,null);
                    return;
                }
                //处于其他不受限制的时期
                manager.putValueInt("login", 1);
                manager.putValueInt("identity", 1);
                manager.saveLoginData(logininfo);
                // Requires getIcon_url() to be non-null in the login response.
                Config.icon_url = logininfo.getIcon_url().getIcon_140();
                Config.islogin = 1;
                getPhoneColor(logininfo.getAccess_token());
            }
        });
    }

    /**
     * loginToken is only passed on to the type-list step; the profile request itself is sent with
     * a null first argument.
     */
    private void getPhoneColor(final String loginToken) {
        APIManager.getInstance().getUserInfo(null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                UserInfoObject userInfo;
                Gson gson = new Gson();
                userInfo = gson.fromJson(s, UserInfoObject.class);
                if (userInfo != null) {
                    if (userInfo.getRet() == 0) {
                        // The server's color id counts from 1 and the theme index from 0, so
                        // color_id 5 becomes theme 4 (R.color.homed_theme4), while 0 or a negative
                        // value becomes theme 0.
                        int colorId = userInfo.getColor_id() > 0 ? userInfo.getColor_id() - 1 : 0;
                        Config.currentTheme = colorId;
                        AppThemeHelper.storeColor(Config.currentTheme);
                        SharedPreferencesManager.getInstance(context).saveUserData(userInfo);
                        SharedPreferencesManager.getInstance(context).saveUserInfo(userInfo);
                        if (userInfo.getHome_list() != null && userInfo.getHome_list().size() > 0) {
                            Config.home_name = userInfo.getHome_list().get(0).getHome_name();
                        }
                    } else {
                        ToastUtils.toastShow(Gravity.CENTER, context,"获取手机主题颜色失败!");
                    }
                } else {
                    ToastUtils.toastShow(Gravity.CENTER, context,"获取手机主题颜色失败!");
                }
                // Runs whether or not the profile was read, so a failed color lookup shows a toast
                // but does not stop the login from completing.
                getTypeData(loginToken);
            }
        });
    }

    private void getTypeData(String token) {
        APIManager.getInstance().getProgramTypeList("0", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                TypeListObject typeListObject;
                Gson gson = new Gson();
                typeListObject = gson.fromJson(s, TypeListObject.class);
                // Only the first type entry is kept, and a missing or empty list is skipped
                // quietly.
                if (typeListObject != null && typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
                    TypeListObject.TypeChildren bean = typeListObject.getType_list().get(0);
                    MobileApplication.setTypeData(bean);
                }
                // Preferences are initialised and LOGIN_SUCCESS is reported even when no type list
                // was stored.
                Config.initHomedPreferences(context,true);
                if (intercepter != null){
                    intercepter.loginCodeReturn(AutoLoginIntercepter.LOGIN_SUCCESS,null,null);
                }
            }
        });
    }
}
