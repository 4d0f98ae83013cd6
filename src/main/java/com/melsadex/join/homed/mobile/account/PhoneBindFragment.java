/*
 * Lets the user bind a mobile number to the account or remove an existing binding, both confirmed
 * by an SMS verification code. The factory stores the mode and current number as arguments,
 * initData reads them back, and initViews builds either the bound or the unbound layout before
 * attaching the text watchers. The send button requests a code and starts a 120-second countdown,
 * which is shared state cancelled in onDestroyView. The bind button sends the typed code to the
 * bind or cancel-bind endpoint, then closes the screen once a parseable reply arrives.
 */
package com.melsadex.join.homed.mobile.account;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragment extends BaseToolBarFragment
{
    public static String TAG = PhoneBindFragment.class.getSimpleName();

    private View view;
    private EditText phonenumber;
    private EditText verifycode;
    private Button   send;
    private Button   bind;
    private TimeCount timeCount;
    /**
     * True when the account already has a number bound. This switches the screen into unbind mode,
     * and in that mode the uniqueness check is skipped.
     */
    private Boolean bindphone=false;
    /**
     * The number that is already bound; it is shown read-only in unbind mode and is null when the
     * caller passed none.
     */
    private String number=null;

    /**
     * Use this rather than the bare constructor, because initData reads both keys from
     * getArguments and would fail if no arguments Bundle were set.
     */
    public static PhoneBindFragment createFragment(Boolean bind,String number)
    {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle b = new Bundle();
        b.putBoolean("bind", bind);
        b.putString("number", number);
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_phonebind;
    }

    @Override
    protected void initData() {
        super.initData();
        // getBoolean falls back to false when the key is missing, so a missing flag means unbind
        // mode is off.
        bindphone = getArguments().getBoolean("bind");
        number = getArguments().getString("number");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        view = (View) rootView.findViewById(R.id.phonebindView);
        phonenumber = (EditText) rootView.findViewById(R.id.phonenumber);
        verifycode = (EditText) rootView.findViewById(R.id.verifycode);
        send = (Button) rootView.findViewById(R.id.send);
        bind = (Button) rootView.findViewById(R.id.bind);

        // Attaching a click listener makes a view clickable, so bindView and unbindView below must
        // run after this to leave the bind button disabled.
        view.setOnClickListener(listener);
        send.setOnClickListener(listener);
        bind.setOnClickListener(listener);
        // Chooses the layout once per view creation; the mode never changes while the fragment is
        // shown.
        if (bindphone) {            //已绑定
            setTitleText("取消绑定");
            bindView();
        }else {
            setTitleText("绑定手机号码");
            unbindView();
        }
        initViewControl();

    }
    /**
     * Fills in and locks the bound number, so the user can only request a code for it. The send
     * button is coloured active at once, because its watcher is attached later and never sees this
     * setText.
     */
    public void bindView(){
        phonenumber.setText(number);
        phonenumber.setEnabled(false);
        bind.setText("取消绑定");
        send.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
        send.setTextColor(getResources().getColor(R.color.white));
        bind.setClickable(false);
    }
    /**
     * The bind button starts disabled and is enabled only when the code watcher sees exactly four
     * characters.
     */
    public void unbindView(){
        phonenumber.setEnabled(true);
        phonenumber.setHint("手机号码");
        bind.setText("确认绑定");
        bind.setClickable(false);
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.send:
                    // In unbind mode send stays clickable before any typing, so this empty check
                    // is the only guard on that path.
                    if (TextUtils.isEmpty(phonenumber.getText().toString())) {
                        ToastUtils.toastShow(getActivity(), "请输入手机号码");
                    } else {
                        if (!(bindphone)) {
                            //不是绑定状态调用
                            checkPhoneUnique();
                        } else {
                          //已绑定
                            getVerifyCode();
                        }
                    }
                    break;
                case R.id.bind:
                    // The same button confirms either action; which endpoint it calls depends only
                    // on the mode read at start-up.
                    if(bindphone) {
                        unbindAccount();
                    } else {
                        bindAccount();
                    }
                    break;
                case R.id.phonebindView:
                    OperationUtils.hideKeyboard(getActivity());
                    break;
            }
        }
    };
    void initViewControl() {

        // Enables send only while the whole text is a valid mobile number, re-checking after every
        // edit.
        phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @SuppressLint("ResourceAsColor")
            @Override
            public void afterTextChanged(Editable s) {
                if (isMobileNo(s.toString())) {
                    send.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));
                    send.setTextColor(0xffffffff);
                    send.setClickable(true);
                } else {
                    send.setBackgroundColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_color_unfocus));
                    send.setTextColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_textcolor));
                    send.setClickable(false);
                }
            }
        });

        verifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a four-character code enables the button; "123" or "12345" leave it
                // disabled.
                if (s.toString().length() == 4) {
                    bind.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));
                    bind.setTextColor(getResources().getColor(R.color.white));
                    bind.setClickable(true);
                }
                else {
                    bind.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    bind.setTextColor(getResources().getColor(R.color.phonebind_verify_button_textcolor));
                    bind.setClickable(false);
                }
            }
        });
        // 120000 ms with 1000 ms ticks gives a 120-second lockout on the send button, with a tick
        // about once a second.
        timeCount = new TimeCount(120000, 1000);// 构造CountDownTimer对象
    }
    /**
     * Accepts exactly 11 characters: "13" plus any digit, "15" plus a digit other than 4, or "18"
     * plus one character from [0,5-9], followed by eight digits. For example, 13912345678 passes
     * and 14012345678 fails.
     */
    public static Boolean isMobileNo(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    private void checkPhoneUnique() {
        // Asks the server whether the number is still free before any code is sent, so an
        // unbind-mode user cannot claim a number already in use.
        APIManager.getInstance().isNameUniqueness(phonenumber.getText().toString(),"2",new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonContent) {
                // A null reply ends the flow silently, with no message and no code request.
                if (jsonContent != null) {
                    Gson gson = new GsonBuilder().create();
                    BaseResponse response = gson.fromJson(jsonContent,BaseResponse.class);
                    // ret 0 means the number is unused, so the code request follows straight from
                    // this callback.
                    if (response.ret == 0) {
                        getVerifyCode();
                    } else {
                        Toast.makeText(getActivity(),  "该手机号已被使用",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    void getVerifyCode(){
        // The number is URL-encoded because it goes into the query string; the access token and
        // both type values are appended as they are.
        String url = Config.SERVER_ACCESS + "account/user/get_verify_code?accesstoken=" + Config.access_token+
                "&verifytype="+1+
                "&accounttype="+1+
                "&account="+Uri.encode(phonenumber.getText().toString());
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){

            @Override
            public void onResponse(String jsonContent)
            {
                if(jsonContent != null)
                {
                    try {
                        JSONObject retJson = new JSONObject(jsonContent);
                        int ret = retJson.getInt("ret");
                        // The countdown starts only on ret 0. A failure shows a tip, and a reply
                        // that cannot be parsed is only logged, which leaves send available for
                        // another try.
                        if(ret==0){
                            timeCount.start();
                        }else {
                            showTip("获取验证码失败！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /***
     * 绑定手机号码
     */
    void bindAccount(){
        // Only the typed verification code is sent here; the number itself is not passed in this
        // call.
        APIManager.getInstance().bindAccount(1, null,null,verifycode.getText().toString(),new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonContent) {
                // The reply can arrive after the fragment is detached; returning here avoids using
                // a null activity below.
                if (getActivity() == null) {
                    return;
                }
                if(jsonContent != null)
                {
                    try {
                        JSONObject retJson = new JSONObject(jsonContent);
                        int ret = retJson.getInt("ret");
                        if(ret==0){
                            showTip("绑定成功！");
                        }else {
                            showTip("绑定失败！");
                        }
                        // The screen closes after any parsed reply, success or failure, while a
                        // null reply keeps it open so the user can retry.
                        getActivity().onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showTip("绑定失败！");
                }
            }
        });
    }

    /***
     *  解绑手机号码
     */
    void unbindAccount(){
        // Cancelling the binding needs only the access token, the URL-encoded code and the account
        // type.
        String url = Config.SERVER_ACCESS + "account/user/cancel_bind?accesstoken=" + Config.access_token+
                "&verifycode="+Uri.encode(verifycode.getText().toString())+
                "&accounttype="+1;
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener(){

            @Override
            public void onResponse(String jsonContent)
            {
                if (getActivity() == null) {
                    return;
                }
                if(jsonContent != null)
                {
                    try
                    {
                        JSONObject retJson = new JSONObject(jsonContent);
                        int ret = retJson.getInt("ret");
                        if(ret==0){
                            showTip("解除绑定成功！");
                        }else {
                            showTip("解除绑定失败！");
                        }
                        // As with binding, any parsed reply pops back to the previous screen,
                        // while a JSON error leaves it open without a message.
                        getActivity().onBackPressed();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    showTip("解除绑定失败！");
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so they do not update the send button after its view is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Drives the lockout on the send button and redraws it each second until the code can be
     * requested again.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Clickability is set again on every tick because the phone-number watcher can
            // re-enable send while the countdown runs.
            send.setClickable(false);//防止重复点击
            send.setTextSize(14);
            // The remaining time is shown in whole seconds; 119400 ms left shows as 119.
            send.setText("获取中" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish()
        {
            // Leaves send clickable again so a new code can be requested.
            send.setText("重新获取");
            send.setClickable(true);
        }
    }
}
