/*
 * Runs the SMS-based step of password recovery: the user enters a phone number, asks for an SMS
 * code, types it in and, once the server accepts it, goes to ResetPasswordActivity with the phone
 * number and a code returned by the server. The picture code image is fetched 500 ms after the
 * views are set up so its size can be measured first. A successful SMS request starts a background
 * thread that counts down 120 seconds through handler messages BEGIN, ACTION and ENDED, which
 * disable and relabel the request button and then restore it. onDestroy sets the destroyed flag
 * and clears pending handler messages so the countdown stops updating views once the activity is
 * gone.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseToolBarActivity
        implements View.OnClickListener {

    /**
     * Set in initView and cleared in onDestroy only if it still points to this activity, so a
     * newer instance is not cleared by an older one being destroyed.
     */
    public static FindPasswordActivity instance = null;
    /**
     * Volatile because onDestroy writes it on the main thread while the countdown thread reads it.
     */
    private volatile boolean destroyed = false;
    private String TAG = getClass().getSimpleName();
    private TextView next, request_code;
    private ImageView code_img;
    /**
     * Measured size of the picture code view, read after the delay in initView.
     */
    private int imgW, imgH;
    /**
     * BEGIN, ACTION and ENDED are the message codes that the countdown thread sends to handler.
     */
    private static final int BEGIN = 0;
    private static final int ACTION = 1;
    private static final int ENDED = 2;

    private EditText phone, img_code, sms_code;

    @Override
    protected int getLayout() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        instance = this;
        setTitleText(getResources().getString(R.string.find_password));

        next = (TextView) findViewById(R.id.login_or_next);
        next.setText(getResources().getString(R.string.next_step));
        request_code = (TextView) findViewById(R.id.request_verify_code);
        phone = (EditText) findViewById(R.id.register_phone);
        sms_code = (EditText) findViewById(R.id.sms_verification_code);
        img_code = (EditText) findViewById(R.id.picture_code);
        code_img = (ImageView) findViewById(R.id.code_img);
        // The 500 ms delay gives layout time to finish so getWidth and getHeight are not 0 when
        // the image request is made.
        code_img.postDelayed(new Runnable() {

            @Override
            public void run() {
                imgW = code_img.getWidth();
                imgH = code_img.getHeight();
                getCodeFromServer();
            }
        }, 500);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        next.setOnClickListener(this);
        request_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_or_next:
                String code = sms_code.getText().toString();
                // An empty field only shows a tip; any other text goes to the server for checking.
                if (code == null || code.equals("")) {
                    showTip(getResources().getString(R.string.require_sms_code));
                } else {
                    validateCode(code);
                }
                break;
            case R.id.request_verify_code:
                getVerifyCode();
                break;
            default:
                break;
        }

    }

    private void validateCode(String code) {
        // Type 2 matches the verifytype=2 used when the code was requested in getVerifyCode.
        APIManager.getInstance().validateVerifyCode("", code, 2, phone.getText().toString(), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if(content!=null){
                    try {
                        JSONObject obj = new JSONObject(content);
                        int ret = obj.getInt("ret");
                        LogUtils.d(TAG, "content:"+content);
                        if (ret != 0) {
                            showTip(getResources().getString(R.string.error_sms_code));
                        } else {
                            Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("username", phone.getText().toString());
                            // The next screen receives the code from the response, not the typed
                            // SMS code; if that field is missing, getString throws and the retry
                            // tip is shown.
                            intent.putExtra("code", obj.getString("code"));
                            LogUtils.d(TAG, intent.getStringExtra("username"));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        showTip("验证失败,请重试");
                        e.printStackTrace();
                    }
                }else{
                    showTip("无法连接服务器，请检查网络");
                }
            }
        });

    }

    private void getVerifyCode() {
        String s = phone.getText().toString();
        LogUtils.d(TAG, "phone number:" + s);
        // A number made only of spaces counts as empty.
        if (s.replaceAll(" ", "").equals("") || s == null) {
            LogUtils.d(TAG, "phone number empty");
            showTip(getResources().getString(R.string.requere_phone_number));
        } else if (!Pattern.matches("^1[0-9]{10}$", s)) {
            LogUtils.d(TAG, "invalid phone number");
            showTip(getResources().getString(R.string.invalid_phone_number));
        } else {
            // The regex has already passed, so the account value added here is 11 digits.
            String url = Config.SERVER_ACCESS + "account/user/get_verify_code?accesstoken=" + Config.access_token
                    + "&verifytype=2&account=" + phone.getText() + "&accounttype=1";
            LogUtils.d(TAG, "get_verify_code account:" + phone.getText());
            JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if(content!=null){
                        try {
                            JSONObject obj = new JSONObject(content);
                            int ret = obj.getInt("ret");
                            LogUtils.d(TAG, "sms_code:"+content);
                            if (ret != 0) {
                                showTip(getResources().getString(R.string.faild_get_sms_code));
                            } else {
                                LogUtils.d(TAG, "get sms code success");
                                // 120秒倒计时，结束后恢复获取按钮
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Message msgBegin = Message.obtain();
                                        msgBegin.what = BEGIN;
                                        handler.sendMessage(msgBegin);
                                        // Sends ACTION with arg1 counting from 120 down to 1, one
                                        // message per second, and leaves the loop early once
                                        // destroyed is set; an interrupt only shortens that
                                        // second's sleep.
                                        for (int i = 120; i > 0 && !destroyed; i--) {
                                            try {
                                                Message msg = Message.obtain();
                                                msg.what = ACTION;
                                                msg.arg1 = i;
                                                handler.sendMessage(msg);
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // After destruction ENDED is not sent, so no listener is
                                        // reattached to a dead activity.
                                        if (destroyed) {
                                            return;
                                        }
                                        Message msgEnded = Message.obtain();
                                        msgEnded.what = ENDED;
                                        handler.sendMessage(msgEnded);
                                    }
                                }).start();

                            }
                        } catch (JSONException e) {
                            showTip("获取验证码失败，请重试");
                            e.printStackTrace();
                        }
                    }else{
                        showTip("无法连接服务器，请检查网络");
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper and
     * the countdown thread can update views only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BEGIN:
                    // BEGIN shows 120 at once; the first ACTION message, also 120, follows right
                    // after.
                    request_code.setText("120" + getResources().getString(R.string.get_after_seconds));
                    request_code.setBackgroundColor(Color.parseColor("#E1E1E1"));
                    request_code.setTextColor(Color.parseColor("#686868"));
                    // Removing the listener stops further taps from starting a second countdown
                    // until ENDED reattaches it.
                    request_code.setOnClickListener(null);
                    break;
                case ACTION:
                    request_code.setText(msg.arg1 + getResources().getString(R.string.get_after_seconds));
                    break;
                case ENDED:
                    request_code.setText(getResources().getString(R.string.get_sms_code));
                    request_code.setTextColor(getResources().getColor(R.color.white));
                    request_code.setBackgroundColor(Color.parseColor("#F78200"));
                    request_code.setOnClickListener(FindPasswordActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // A null token removes every pending message, so queued countdown updates never reach the
        // views.
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the base64 text into a bitmap, then draws the given drawable onto it with bounds w
     * by h; if any step throws, it returns whatever was decoded by then, which may be null.
     */
    public Bitmap stringtoBitmap(Drawable drawable, int w, int h, String picture) {
        Bitmap bitmap = null;
        try {

            byte[] bitmapArray = Base64.decode(picture, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        return bitmap;
    }

    public void getCodeFromServer() {
        APIManager.getInstance().getPictureCode("246x138", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String s = jsonObject.getString("image");
                    // Keeps only the text after the first comma, which strips a data-URI style
                    // header; with no comma, indexOf gives -1 and the whole string is kept.
                    s = (String) s.subSequence(s.indexOf(",") + 1, s.length());
                    System.err.println("--------------s:" + s);
                    // The drawable bounds are the view's size scaled by 2.2 and 2, so a 100x50
                    // view gives 220x100.
                    Bitmap b = stringtoBitmap(code_img.getDrawable(), (int) (imgW * 2.2f), imgH * 2, s);
                    code_img.setImageBitmap(b);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
