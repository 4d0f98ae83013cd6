/*
 * Receives WeChat SDK callbacks for login and share. onCreate and onNewIntent pass the current
 * intent, with this activity as the event handler, to the handleIntent method of the shared
 * WXConstants instance, so the SDK response can reach onResp. A successful login response leads
 * getResult to exchange the authorization code for tokens over HTTP. The tokens are stored through
 * WXConstants.writeAccessToken and LoginActivity.is_wx_login is set. Progress and outcome appear
 * in the show_result text view. A share response only shows a toast. In both branches the activity
 * finishes once the outcome is known.
 */
package com.melsadex.join.homed.mobile.zhaotong.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.zhaotong.R;
import com.melsadex.join.homed.share.WXConstants;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 微信免登入接收回调接口 
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final static String TAG = "WXEntryActivity";

    // response types delivered by the WeChat SDK
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    /**
     * Compared against resp.getType(). Any other type matches no case, so it is only logged and
     * the activity stays open.
     */
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        WXConstants.getInstance(getApplicationContext()).handleIntent(
                getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() on the next line return the new callback
        // data instead of the intent that first started the activity.
        setIntent(intent);
        WXConstants.getInstance(getApplicationContext()).handleIntent(
                getIntent(), this);
    }

    @Override
    public void onReq(BaseReq resp) {
        Log.d(TAG, "onReq, errCode = " + resp.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp, errCode = " + resp.errCode + ",error type="
                + resp.getType() + ",error str=" + resp.errStr);
        // Login and share are the only handled types. A response of any other type leaves the
        // screen unchanged.
        switch (resp.getType()) {
        case RETURN_MSG_TYPE_LOGIN: {
            ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_start));
            // The cast relies on a login-type response being a SendAuth.Resp. Its code field is
            // the one-time authorization code that getResult exchanges.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // A nonzero errCode shows failure and logs the reason, then finishes without any
            // network call. On 0 the activity stays open until getResult's listener finishes it.
            if (resp.errCode != 0) {
                ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                Log.d(TAG, "登录失败:" + getCodeString(resp.errCode));
                finish();
            } else
                getResult(authResp.code);
            break;
        }
        case RETURN_MSG_TYPE_SHARE:
            String result = "";
            // Each error code maps to a toast text. For example, ERR_USER_CANCEL gives the cancel
            // message, and any code other than OK, cancel or denied gives a generic "share
            // returned" text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                result = "分享成功";
            else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                result = "分享取消";
            else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED)
                result = "分享被拒绝";
            else
                result = "分享返回";
            Toast.makeText(this, result,Toast.LENGTH_SHORT).show();
            finish();
            break;
        }
    }

    /**
     * Builds only the log text for a failed login. Codes other than denied, send-failed and
     * user-cancel fall to the default case and return an empty string.
     */
    private String getCodeString(int errorcode) {
        String errorMsg = "";
        switch (errorcode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            errorMsg = "用户拒绝授权";
            break;
        case BaseResp.ErrCode.ERR_SENT_FAILED:
            errorMsg = "发送请求失败";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            errorMsg = "用户取消";
            break;
        default:
            break;
        }
        return errorMsg;
    }

    private void getResult(String code) {
        // The request is a GET with everything in the query string: the app id and app secret from
        // Config, the received code, and grant_type authorization_code.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + Config.WX_APP_ID + "&secret=" + Config.WX_APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
        // NoCache makes every exchange go to the network. A null content in the listener is
        // treated as a failed login.
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,
                url, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        Log.i(TAG,"oauth2/access_token,received:" + (content != null));
                        if (content != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject != null) {
                                    // getString and getLong throw JSONException when a key is
                                    // missing. For example, a reply without unionid lands in the
                                    // catch, shows failure and stores nothing, so all five fields
                                    // must be present.
                                    String openid = jsonObject.getString("openid").toString().trim();
                                    String access_token = jsonObject.getString("access_token").toString().trim();
                                    long expires_in = jsonObject.getLong("expires_in");
                                    String refresh_token = jsonObject.getString("refresh_token").toString().trim();
                                    String unionid = jsonObject.getString("unionid").toString().trim();
                                    // Tokens are written against the application object rather
                                    // than this activity. LoginActivity.is_wx_login is set to true
                                    // only on this path, after the write.
                                    WXConstants.writeAccessToken(MobileApplication.sApp,
                                            access_token, expires_in,refresh_token,openid,unionid);
                                    LoginActivity.is_wx_login = true;
                                  ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_succeed));
                                  
                                } else
                                  ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                            } catch (JSONException e) {
                                ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                                e.printStackTrace();
                            }
                        }
                        else
                            ((TextView) findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
                        
                        // Runs after every outcome: null content, parse failure or success. The
                        // activity therefore never outlives the token request.
                        WXEntryActivity.this.finish();
                    }
                });
    }

}
