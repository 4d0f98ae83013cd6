/*
 * Receives WeChat SDK callbacks for login authorization and for sharing. onCreate and onNewIntent
 * both pass the current intent to the handler from WXConstants, with this activity as the event
 * handler. After a successful auth response, the returned code is exchanged at the oauth2
 * access_token endpoint. The openid, tokens, expiry and unionid from the reply are then stored
 * through WXConstants.writeAccessToken before the activity finishes. Share results only show a
 * toast and finish.
 */
package com.melsadex.join.homed.mobile.wenshan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.share.WXConstants;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);

		WXConstants.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG,"onNewIntent");
		super.onNewIntent(intent);
		// setIntent is needed because the handler is given getIntent(), which would otherwise
		// still return the intent that first started the activity.
		setIntent(intent);

		WXConstants.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq resp) {
		// Incoming requests are only logged and otherwise ignored.
		Log.d(TAG, "onReq, errCode = " + resp.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp, errCode = " + resp.errCode+",error type="+resp.getType()+",error str="+resp.errStr);

		switch (resp.getType()){
			case ConstantsAPI.COMMAND_SENDAUTH:	//登录返回
				((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_start));
				SendAuth.Resp sendRp = (SendAuth.Resp) resp;
				// errCode 0 is the SDK success value. Only then is the code exchanged, and the
				// activity stays open until the exchange callback finishes it.
				if(resp.errCode == 0)	//成功
				{
					String code = sendRp.code;
					getResult(code);
				}else {
					((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
					Log.d(TAG, "登录失败:" + getCodeString(resp.errCode));
					finish();
				}

				break;
			// Any share outcome other than success, user cancel or auth denied falls to the
			// generic message, and every outcome closes the activity.
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:	//分享到微信状态返回
				String result = "";
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					result = "分享成功";
				}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
					result = "分享取消";
				}else if(resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
					result = "分享被拒绝";
				} else {
					result = "分享返回";
				}
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Other response types are only logged and leave the activity open.
			default:
				break;

		}

	}


	/**
	 * Maps the three handled SDK error codes to log text; any other code, success included, gives
	 * an empty string.
	 */
	private String getCodeString(int errorcode)
	{
		String result = "";

		switch (errorcode)
		{
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "用户取消";
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "用户拒绝授权";
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				result = "发送请求失败";
				break;
		}
		return result;
	}

	private void getResult(String code)
	{
		// The auth code is sent with the app id and secret from Config as query parameters, with
		// grant_type authorization_code.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+ Config.WX_APP_ID+"&secret="+Config.WX_APP_SECRET+"&code="+code+"&grant_type=authorization_code";
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache,
				url,
				null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// the response carries tokens, so only its presence is logged
						Log.i(TAG, "oauth2/access_token,received:"+(content != null));
						// A null response is treated as a login failure.
						if(content!= null)
						{
							try {
								JSONObject jsonObject = new JSONObject(content);
								if(jsonObject != null)
								{
									// getString and getLong throw JSONException when a key is
									// missing, such as a reply without unionid. Any absent field
									// therefore shows the failure text and stores nothing.
									String openid = jsonObject.getString("openid").toString().trim();
									String access_token = jsonObject.getString("access_token").toString().trim();
									long expires_in = jsonObject.getLong("expires_in");
									String refresh_token =  jsonObject.getString("refresh_token").toString().trim();
									String unionid = jsonObject.getString("unionid").toString().trim();

									WXConstants.writeAccessToken(MobileApplication.sApp,access_token,expires_in,refresh_token,openid,unionid);
									// Set only after the tokens have been written.
									LoginActivity.is_wx_login = true;

									((TextView)WXEntryActivity.this.findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_succeed));
								}else {
									((TextView)WXEntryActivity.this.findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
								}
							} catch (JSONException e) {
								((TextView)WXEntryActivity.this.findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
								e.printStackTrace();
							}
						}else {
							((TextView)WXEntryActivity.this.findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
						}
						// Runs on every path of the callback, so the result text is set just
						// before the activity closes.
						WXEntryActivity.this.finish();
					}
				});
	}

}
