/*
 * Runs the first step of password recovery. The user enters a phone number or email, types a
 * picture captcha, requests an SMS code, then submits that code to reach the password reset
 * screen. After layout, getCodeFromServer gets a tourist access token if none is cached, and
 * getPictureCode then downloads the Base64 captcha image and its picid. The SMS request later
 * sends that picid back with the typed captcha. The Handler runs a countdown after an SMS is sent,
 * blocking the request button and captcha taps until it ends and a fresh captcha loads. Every
 * server reply is JSON with a ret field, where 0 means success.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TouristGetToken;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFindPWD2 extends BaseToolBarFragment {

    /**
     * Message codes for handler: REQUEST_CODE starts the countdown, RUN_SECOND ticks it once a
     * second, and JUMP_PAGE removes every queued message of all three kinds.
     */
    private static final int REQUEST_CODE = 1;
    private static final int RUN_SECOND = 2;
    private static final int JUMP_PAGE = 3;
    String TAG = "FragmentFindPWD2";
    String username;
    /**
     * Captcha id from the latest successful picture reply; it is sent with the SMS request so the
     * server can match the typed captcha to the picture that was shown.
     */
    String picid;
    /**
     * Captcha text as typed when the SMS request was sent.
     */
    String pincode;
    ImageView code_img;
    ProgressBar loading;
    EditText account;
    EditText picture_code;
    EditText sms_code;
    TextView tv_request;

    /**
     * Countdown length in seconds; time_last counts down from it and is set back to it when the
     * countdown ends.
     */
    private static final int REQUEST_LAST = 120;
    private int time_last = REQUEST_LAST;
    /**
     * Captcha view size, measured once after layout in initViews and read by getPictureCode.
     */
    private int imgW, imgH;

    /**
     * Token used for captcha requests; it is fetched once, reused by later refreshes and also
     * copied to Config.access_token.
     */
    private String accesstoken;

    /**
     * Puts the username into the arguments, where initData reads it; built any other way,
     * getArguments() is null in initData and the read throws.
     */
    public static FragmentFindPWD2 getInstance(String username) {
        FragmentFindPWD2 fragment = new FragmentFindPWD2();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initData() {
        super.initData();
        username = getArguments().getString("username");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("密码找回");
        // The layout's ids are reused under new hints: the view with id register_phone takes the
        // SMS code and the one with id sms_verification_code takes the account.
        sms_code = (EditText) rootView.findViewById(R.id.register_phone);
        sms_code.setHint("输入您的短信验证码");
        tv_request = (TextView) rootView.findViewById(R.id.request_verify_code);
        tv_request.setOnClickListener(listener);

        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        account = (EditText) rootView.findViewById(R.id.sms_verification_code);
        account.setHint("手机号/邮箱账号");
        picture_code = (EditText) rootView.findViewById(R.id.picture_code);
        picture_code.setHint("图片验证码");
        code_img = (ImageView) rootView.findViewById(R.id.code_img);
        // wait until the image view is laid out so its size is known
        code_img.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 500 ms delay; the sizes and the
                // fetch are then skipped, since the fetch reads resources and the activity.
                if (getActivity() == null) {
                    return;
                }
                imgW = code_img.getWidth();
                imgH = code_img.getHeight();
                getCodeFromServer();
            }
        }, 500);

        if (TextUtils.isEmpty(username)) {
            account.setText(username);
        }
        ((TextView) rootView.findViewById(R.id.login_or_next)).setText("下一步");
        // A tap on the captcha picture loads a new one; the handler removes this listener while
        // the countdown runs.
        code_img.setOnClickListener(listener);
        rootView.findViewById(R.id.login_or_next).setOnClickListener(listener);
    }

    @Override
    protected void initToolEvent() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the previous fragment on the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears any countdown messages still queued, so no tick runs after the fragment has left
        // its activity.
        handler.sendEmptyMessage(JUMP_PAGE);
    }

    /**
     * Handler bound to the Looper of the thread that constructs the fragment, on which all
     * countdown updates to the views run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE:
                    tv_request.setBackgroundColor(Color.parseColor("#E1E1E1"));
                    tv_request.setTextColor(Color.parseColor("#686868"));
                    // time_last-- shows the current value and then lowers it, so the first frame
                    // shows 120 and leaves 119; both tap listeners are removed until the countdown
                    // ends.
                    tv_request.setText(String.format(getResources().getString(R.string.load_after_seconds), time_last--));
                    tv_request.setOnClickListener(null);
                    code_img.setOnClickListener(null);
                    sendEmptyMessageDelayed(RUN_SECOND, 1000);
                    break;
                case RUN_SECOND:
                    // Each tick shows time_last and then lowers it, so ticks show 119 down to 0;
                    // after 0 is shown time_last is -1, which ends the countdown about 121 seconds
                    // after the SMS request.
                    tv_request.setText("" + String.format(getResources().getString(R.string.load_after_seconds), time_last--));
                    if (time_last == -1) {
                        // The end resets the counter, loads a new captcha picture, restores the
                        // button's theme colour and text, and puts back both click listeners.
                        time_last = REQUEST_LAST;
                        getCodeFromServer();
                        tv_request.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
                        tv_request.setTextColor(getResources().getColor(R.color.white));
                        tv_request.setText(getResources().getString(R.string.get_sms_code));
                        tv_request.setOnClickListener(listener);
                        code_img.setOnClickListener(listener);
                    } else
                        sendEmptyMessageDelayed(RUN_SECOND, 1000);
                    break;
                case JUMP_PAGE:
                    // Removes queued messages of all three kinds, stopping a running countdown;
                    // sent on detach and after moving to the reset screen.
                    removeMessages(REQUEST_CODE);
                    removeMessages(RUN_SECOND);
                    removeMessages(JUMP_PAGE);
                    break;
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.request_verify_code:
                    // A request is sent only when the account contains an '@' or matches
                    // ^1[0-9]{10}$ (11 digits starting with 1) and a captcha has been typed; for
                    // example, 'abc' fails both account checks and shows the input error tip.
                    if (TextUtils.isEmpty(account.getText())) {
                        showTip("手机号/邮箱输入有误，请重新输入");
                    } else if (!account.getText().toString().contains("@") && !Pattern.matches("^1[0-9]{10}$", account.getText().toString())) {
                        showTip("手机号/邮箱输入有误，请重新输入");
                    } else if (TextUtils.isEmpty(picture_code.getText())) {
                        showTip("图片验证码不可为空");
                    } else {
                        pincode = picture_code.getText().toString();
                        // On ret 0 the countdown starts; ret 9102 and ret 9220 each get their own
                        // tip, and any other non-zero ret gets the generic failure tip. A null
                        // reply shows the network tip, and malformed JSON is only logged.
                        APIManager.getInstance().getVerifyCodeV2(username, account.getText().toString(), 1, 2, pincode, picid, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (content != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        int ret = jsonObject.getInt("ret");
                                        if (ret != 0) {
                                            if (ret == 9102) {
                                                showTip("用户没有绑定该手机号");
                                            } else if (ret == 9220) {
                                                showTip(getResources().getString(R.string.error_picture_code));
                                            } else {
                                                showTip(getResources().getString(R.string.faild_get_sms_code));
                                            }
                                        } else {
                                            handler.sendEmptyMessage(REQUEST_CODE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showTip("请查看网络");
                                }
                            }
                        });
                    }
                    break;
                case R.id.code_img:
                    getCodeFromServer();
                    break;
                case R.id.login_or_next:
                    // Next requires all three fields to be filled before the SMS code is checked
                    // with the server along with the username from the arguments.
                    if (TextUtils.isEmpty(account.getText())) {
                        showTip("手机号/邮箱号不可为空");
                    } else if (TextUtils.isEmpty(picture_code.getText())) {
                        showTip("图片验证码不可为空");
                    } else if (TextUtils.isEmpty(sms_code.getText())) {
                        showTip("短信验证码不可为空");
                    } else {
                        APIManager.getInstance().validateVerifyCode(username, sms_code.getText().toString(), 2, "", new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (content == null) {
                                    showTip("请查看网络");
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int ret = jsonObject.getInt("ret");
                                    LogUtils.d(TAG, "ret:" + ret);
                                    if (ret != 0) {
                                        showTip(getResources().getString(R.string.error_sms_code));
                                    } else {
                                        // On ret 0, the code field of the reply and the username
                                        // go to ResetPasswordActivity, and the countdown is then
                                        // stopped; malformed JSON or a missing code is only
                                        // logged.
                                        Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                                        intent.putExtra("code", jsonObject.getString("code"));
                                        intent.putExtra("username", username);
                                        startActivity(intent);
                                        handler.sendEmptyMessage(JUMP_PAGE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Hides the image and shows the spinner. stringtoBitmap reverses this with the new picture,
     * and a failure with showPictureRetry, so the old picture can be tapped to try again.
     */
    public void getCodeFromServer() {
        loading.setVisibility(View.VISIBLE);
        code_img.setVisibility(View.GONE);
        // Without a connection it shows a toast and puts the picture back at once, so a later tap
        // can retry.
        if (!Utils.checkInternet()) {
            ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
            showPictureRetry();
            return;
        }
        // A token is fetched only when none is cached, or the cached one is empty or equals "0";
        // otherwise the call goes straight to getPictureCode.
        if (accesstoken == null || accesstoken.equals("0") || TextUtils.isEmpty(accesstoken)) {
            APIManager.getInstance().getAccessToken(getContext(),
                    TouristGetToken.class,
                    new ServiceHelper.ResponseHandlerT<TouristGetToken>() {

                        @Override
                        public void onResponse(boolean success, TouristGetToken result) {
                            if (getActivity() == null) {
                                return;
                            }
                            // A null result or a non-zero ret both show the token failure tip and
                            // put back the retry picture.
                            if (result == null) {
                                showTip("获取三方token失败");
                                showPictureRetry();
                            } else if (result.getRet() != 0) {
                                showTip("获取三方token失败");
                                showPictureRetry();
                            } else {
                                accesstoken = result.accessToken;
                                Config.access_token = accesstoken;
                                getPictureCode();
                            }
                        }
                    });
        } else {
            getPictureCode();
        }
    }

    private void getPictureCode() {
        // Asks for a picture sized "100*40"; a non-zero ret, bad JSON or a null reply each leave
        // the old picture in place for a retry tap.
        APIManager.getInstance().getPictureCode(accesstoken, "100*40", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (getActivity() == null) {
                    return;
                }
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getInt("ret") != 0) {
                            showTip("获取图片验证码失败, 点击刷新");
                            showPictureRetry();
                        } else {
                            // With no comma in the string, indexOf returns -1 and the substring
                            // starts at 0, so the whole string is decoded as Base64.
                            String code = jsonObject.getString("image");
                            // strip the data URI prefix before the Base64 payload
                            code = (String) code.subSequence(code.indexOf(",") + 1, code.length());
                            stringtoBitmap(code_img, (int) (imgW * 2.2f), imgH * 2, code);
                            // picid is read only after the image is set; a reply without it throws
                            // JSONException, which puts back the retry picture while picid keeps
                            // its earlier value.
                            picid = jsonObject.getString("picid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showPictureRetry();
                    }
                } else {
                    showTip("请检查网络");
                    showPictureRetry();
                }
            }
        });
    }

    /** Puts the picture back in place of the spinner, so a tap on it fetches a new one. */
    private void showPictureRetry() {
        loading.setVisibility(View.GONE);
        code_img.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the Base64 text to bytes and then to a Bitmap, puts it into img and swaps the
     * spinner for the picture; an exception is only logged, and the bitmap or null is returned.
     */
    public Bitmap stringtoBitmap(ImageView img, int width, int height, String picStr) {
        Bitmap bitmap = null;
        try {
            byte[] mByte = Base64.decode(picStr, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(mByte, 0, mByte.length);
            img.setImageBitmap(bitmap);
            loading.setVisibility(View.GONE);
            code_img.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
