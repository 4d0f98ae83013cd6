/*
 * Runs a phone-verification screen that either registers a new account or finishes a login that
 * needs an extra SMS check, depending on the checkLogin argument. After layout, it fetches a guest
 * token if none is held yet, then a picture captcha. The user types the captcha and requests an
 * SMS code, which starts a countdown driven by handler. The next button validates the SMS code
 * with the server and passes the returned code to register or loginAgain. Both paths hand their
 * results to the static LoginActivity.loginInstnce.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TouristGetToken;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.melsadex.join.protocol.a7.ServiceHelper.ResponseHandlerT;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick switch serves most views; the handler's
 * RESET case re-attaches this same listener to the SMS button.
 */
public class PhoneRegisterFragment extends BaseFragment implements OnClickListener{
	private String[] s={"134","135","136","137","138","139","150","151","152","157","158","159","182","183","187","188",
						"130","131","132","152","155","156","185","186",
						"133","153","180","189"
	}; 
	private String TAG = this.getClass().getSimpleName();
	private ImageView icon_delete,agree_protocal,clear_code;
	private EditText register_phone,sms_verification_code;
	private TextView go_next,request_verify_code,agree_protocol_text,picture_code;
	private ImageView code_img,code_delete;
	private ProgressBar loading;
	
	/**
	 * Message codes for handler: UPDATE_SECONDS runs one countdown tick, and RESET restores the
	 * SMS button to its clickable state.
	 */
	private final int UPDATE_SECONDS = 4;
	private final int RESET = 5 ;
	private GradientDrawable runSecondBg,resetSecondBg;
	private boolean timeRest = true;//倒计时是否结束
	/**
	 * Seconds left before another SMS code may be requested. Each UPDATE_SECONDS tick lowers it by
	 * one, and RESET sets it back to 120.
	 */
	private int msg_second = 120;
	
	/**
	 * Come from the arguments and are used as account and password for register and loginAgain.
	 * When username matches the phone pattern, it also serves as the phone number.
	 */
	private String username,pwd;//帐号和密码
	
	/**
	 * True selects the verify-then-login path (verifytype 5, loginAgain) and hides the layout
	 * section. False selects registration (verifytype 3), which also needs the protocol checkbox.
	 */
	private boolean checkLogin = false;
	/**
	 * Set when username is 1 followed by ten digits. The phone input is then hidden, its checks
	 * are skipped, and username is sent wherever a phone number is needed.
	 */
	private boolean hasPhoneNumber = false;
	/**
	 * Starts empty, so the first getCodeFromServer fetches a token first. Once it is filled, later
	 * captcha refreshes go straight to getPictureCode.
	 */
	private String tmp_token = "";
	/**
	 * Packs the three values into the argument Bundle under the keys that onCreateView reads back.
	 */
	public static PhoneRegisterFragment getInstance(String username,String pwd,boolean checkLogin){
		PhoneRegisterFragment f = new PhoneRegisterFragment();
		Bundle b = new Bundle();
		b.putString("username", username);
		b.putString("pwd", pwd);
		b.putBoolean("checkLogin", checkLogin);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getArguments()!=null){
			// checkLogin has to be read before the layout changes below that depend on it.
			checkLogin = getArguments().getBoolean("checkLogin", false);
		}
		View view = inflater.inflate(R.layout.activity_register_by_phone2,container,false);
		initIcons(view);
		initEditText(view);
		initTextView(view);
		username = getArguments().getString("username","");
		pwd = getArguments().getString("pwd","");
		LogUtils.d(TAG, "-------username:"+username);
		// In checkLogin mode the layout section is removed, so the next button gets a 10 dp top
		// margin to keep some space above it.
		if(checkLogin){
			view.findViewById(R.id.layout).setVisibility(View.GONE);
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) go_next.getLayoutParams();
			para.topMargin = (int) Config.dp2px(10);
			go_next.setLayoutParams(para);
		}
		// Pattern.matches must match the whole string. For example, "12345678901" (1 plus ten
		// digits) hides the phone field, while "alice" or a 10-digit string shows it.
		if(Pattern.matches("^1[0-9]{10}$", username)){
			hasPhoneNumber = true;
			view.findViewById(R.id.layout_phone).setVisibility(View.GONE);
		}else {
			view.findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
		}
		// mutate() gives each drawable its own state, so turning one grey and the other orange
		// does not recolour both or other users of bg_item_rank.
		runSecondBg = (GradientDrawable) getResources().getDrawable(R.drawable.bg_item_rank).mutate();
		runSecondBg.setColor(Color.parseColor("#E1E1E1"));
		resetSecondBg = (GradientDrawable) getResources().getDrawable(R.drawable.bg_item_rank).mutate();
		resetSecondBg.setColor(getResources().getColor(R.color.orange));
		return view ;
	}
	public void initIcons(View view){
		icon_delete = (ImageView) view.findViewById(R.id.register_clear);
		icon_delete.setVisibility(View.GONE);
		icon_delete.setOnClickListener(this);
		
		agree_protocal = (ImageView) view.findViewById(R.id.icon_agree_protocal);
		agree_protocal.setOnClickListener(this);
		// The tag stores the checkbox state: "0" is unchecked and "1" is checked. onClick toggles
		// it, and the next button refuses to register while it is "0".
		agree_protocal.setTag("0");
		clear_code = (ImageView) view.findViewById(R.id.clear_code);
		clear_code.setVisibility(View.GONE);
		clear_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only when there is text; the watcher on sms_verification_code also hides
				// this icon once the field is empty.
				if(!TextUtils.isEmpty(sms_verification_code.getText())){
					sms_verification_code.setText("");
					clear_code.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void initEditText(View view){
		agree_protocol_text = (TextView) view.findViewById(R.id.agree_protocol);
		agree_protocol_text.setOnClickListener(this);
		register_phone = (EditText) view.findViewById(R.id.register_phone);
		// Each watcher in this file shows its delete icon while the field has text and hides it
		// when the field is empty.
		register_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(TextUtils.isEmpty(str)){
					icon_delete.setVisibility(View.GONE);
				}else {
					icon_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		sms_verification_code = (EditText) view.findViewById(R.id.sms_verification_code);
		sms_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					clear_code.setVisibility(View.VISIBLE);
				}else {
					clear_code.setVisibility(View.GONE);
				}
			}
		});
	}
	public void initTextView(View view){
		go_next = (TextView) view.findViewById(R.id.login_or_next);
		go_next.setOnClickListener(this);
		picture_code = (TextView) view.findViewById(R.id.picture_code);
		code_img = (ImageView) view.findViewById(R.id.code_img);
		loading = (ProgressBar) view.findViewById(R.id.loading);
		code_delete = (ImageView) view.findViewById(R.id.clear_picture_code);
		code_delete.setOnClickListener(this);
		picture_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(TextUtils.isEmpty(str)){
					code_delete.setVisibility(View.GONE);
				}else {
					code_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		request_verify_code = (TextView) view.findViewById(R.id.request_verify_code);
		if(request_verify_code!=null){
			LogUtils.d("TAG", "true");
		}
		request_verify_code.setOnClickListener(this);
		code_img.setOnClickListener(this);
		loading.setOnClickListener(this);
		// The 500 ms delay gives code_img time to be laid out before its width and height are
		// read. Those sizes are passed along when the captcha image is decoded.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree_protocol:
			// 跳转到协议用户界面
			Intent intent = new Intent(getActivity(),ChangeInfoActivity.class);
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		case R.id.clear_picture_code:
			picture_code.setText("");
			break;
		case R.id.code_img:
		case R.id.loading:
			// A new captcha picture makes the typed answer stale, so the field is cleared before
			// the new picture is fetched.
			picture_code.setText("");
			getCodeFromServer();
			break;
		case R.id.icon_agree_protocal://同意协议
			// Checking the box tints it with the current theme colour, and unchecking it tints it
			// grey.
			if(agree_protocal.getTag()!=null && "0".equals(agree_protocal.getTag())){//未同意协议
				agree_protocal.setImageResource(R.drawable.btn_checkbox_01_chected);
				agree_protocal.setColorFilter(ContextCompat.getColor(getContext(), Config.currentThemeColorId));
				agree_protocal.setTag("1");
			}else {//.同意协议
				agree_protocal.setImageResource(R.drawable.btn_checkbox_01_unchect);
				agree_protocal.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
				agree_protocal.setTag("0");
			}
			break;
		case R.id.login_or_next:
			// Checks run in order and the first failure shows a toast and stops. The order is:
			// captcha present, phone present and all digits (only when username is not a phone),
			// SMS code not blank, and protocol agreed (registration only). The SMS code is sent
			// only if every check passes.
			String smsCode = sms_verification_code.getText().toString();
			String userPhone2 = register_phone.getText().toString();
			List<String> list = Arrays.asList(s);  
			if(TextUtils.isEmpty(picture_code.getText().toString())){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.empty_pic_code));
			}
			else if(!hasPhoneNumber && (userPhone2.replaceAll(" ","").equals("") || userPhone2==null)){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.requere_phone_number));
			}else if(!hasPhoneNumber && !Pattern.matches("1[0-9]{10}", userPhone2)){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.invalid_phone_number));
			}
			else if(smsCode.replaceAll(" ","").equals("") || smsCode==null){
				ToastUtils.toastShow(Gravity.CENTER,getActivity(),getResources().getString(R.string.require_sms_code));
			}
			else if(!checkLogin && agree_protocal.getTag().equals("0")){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.protocal_agreement2));
			}
			else{
				validateVerifyCode(smsCode);
			}
			break;
		case R.id.register_clear:
			register_phone.setText("");
			break;
		case R.id.request_verify_code:
			// This step checks only that the phone is non-blank and 11 characters long; the digit
			// pattern is checked later by the next button.
			String userPhone = register_phone.getText().toString();
			List<String> lists = Arrays.asList(s);  
			if(!hasPhoneNumber && (userPhone.replaceAll(" ","").equals("") || userPhone==null)){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.requere_phone_number));
			}else if(!hasPhoneNumber && userPhone.length()!=11){
				ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.invalid_phone_number));
			}else{
				getVerifyCode();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Filled by the delayed runnable in initTextView and zero before it runs.
	 */
	private int imgW,imgH;
	/**
	 * Captcha id from the latest successful getPictureCode. getVerifyCode sends it with the typed
	 * captcha text so the server can match the two.
	 */
	private String picid;
	public void getCodeFromServer(){
		// The spinner replaces the image until stringtoBitmap swaps them back. If the network
		// check fails, the spinner stays visible, and tapping it retries through onClick.
		loading.setVisibility(View.VISIBLE);
		code_img.setVisibility(View.GONE);
		if (!Utils.checkInternet()) {
			ToastUtils.toastShow(Gravity.CENTER, getActivity(),
					getResources().getString(R.string.network_disconnection));
			return;
		}
		if(TextUtils.isEmpty(tmp_token)){
			// If the token result is null or ret is non-zero, a toast is shown and no captcha is
			// fetched. On success the token is stored in tmp_token, Config.access_token and the
			// shared preferences, and then the captcha is requested.
			APIManager.getInstance().getAccessToken(getContext(),TouristGetToken.class,new ResponseHandlerT<TouristGetToken>() {
				@Override
				public void onResponse(boolean success, TouristGetToken result) {
					if(result==null){
						ToastUtils.toastShow(Gravity.CENTER, getActivity(),"获取三方token失败");
						return;
					}
					if(result.getRet()!=0){
						ToastUtils.toastShow(Gravity.CENTER, getActivity(),"获取三方token失败");
						return;
					}
					tmp_token = result.accessToken;
					Config.access_token = tmp_token;
					SharedPreferences pref = getActivity().getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.putString("access_token", tmp_token).commit();
					getPictureCode();
				}
			});
		}else {
			getPictureCode();
		}
	}
	public void getPictureCode(){
		APIManager.getInstance().getPictureCode(tmp_token,"100*40", new StringResponseListener() {
			@Override
			public void onResponse(String content) {
				System.err.println("---------picture:"+content);
				if(content!=null){
					try {
						JSONObject info = new JSONObject(content);
						// The image text after the first comma is treated as base64. For example,
						// "head,QUJD" becomes "QUJD". With no comma, indexOf gives -1, so +1 keeps
						// the whole string.
						if(info.getInt("ret")==0){
							String s = info.getString("image");
							s = (String) s.subSequence(s.indexOf(",")+1, s.length());
							stringtoBitmap(code_img, (int)(imgW*2.2f), imgH*2, s);
							// picid is replaced only when ret is 0, so a failed refresh keeps the
							// previous id.
							picid = info.getString("picid");
						}else {
							ToastUtils.toastShow(Gravity.CENTER, getActivity(),"获取图片验证码失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtils.toastShow(Gravity.CENTER, getActivity(),"获取图片验证码失败");
				}
			}
		});
	}
	/**
	 * Decodes base64 with Base64.DEFAULT and then the bytes with BitmapFactory, shows the result
	 * in img, and switches the spinner off. Malformed base64 makes Base64.decode throw, which the
	 * catch logs, leaving the spinner on and returning null. Bytes that are not an image make
	 * decodeByteArray return null, which is then shown as an empty image.
	 */
	public Bitmap stringtoBitmap(ImageView img,int width,int height,String string){
        //将字符串转换成Bitmap类型  
        Bitmap bitmap=null;  
        try {   
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
            img.setImageBitmap(bitmap);
            loading.setVisibility(View.GONE);
            code_img.setVisibility(View.VISIBLE);
        } catch (Exception e) {   
            e.printStackTrace();   
        }   
        return bitmap;   
    }
	public void validateVerifyCode(final String smsCode){
		if (!Utils.checkInternet()) {
			ToastUtils.toastShow(Gravity.CENTER, getActivity(),
					getResources().getString(R.string.network_disconnection));
			return;
		}
		// Example: with checkLogin false and a typed phone "12345678901", code "1234" gives
		// "...validate_verify_code?verifycode=1234&account=12345678901&verifytype=3". In
		// checkLogin mode "&verifytype=5&username=" plus username is appended instead.
		String url = Config.SERVER_ACCESS+"account/user/validate_verify_code?verifycode="+smsCode
				+"&account="+(hasPhoneNumber?username:register_phone.getText())
				+(checkLogin?"&verifytype=5&username="+username:"&verifytype=3");
		JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache, url, null, new StringResponseListener() {
			
			@Override
			public void onResponse(final String content) {
				JSONObject jsonObject;
				if(content==null){
					ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.network_disconnection));
					return;
				}
				try {
					jsonObject = new JSONObject(content);
					int ret = jsonObject.getInt("ret");
					LogUtils.d(TAG, "validate_verify_code, content::"+content);
					// Any non-zero ret only shows a toast, and 9102 gets its own message. On ret
					// 0, RESET stops the countdown, and the server's "code" field, not the typed
					// SMS code, is passed to the next step.
					if(ret!=0){
						if(ret==9102){
							ToastUtils.toastShow(Gravity.CENTER, getActivity(),"未绑定手机号，请联系人工客服");
						}else {
							ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.error_sms_code));
						}
					}else{
						LogUtils.d(TAG, " get verify_code success!");
				    	handler.sendEmptyMessage(RESET);
				    	if(checkLogin){
				    		loginAgain(username, pwd, jsonObject.getString("code"));
				    	}else {	
				    		register(username,pwd,jsonObject.getString("code"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Both branches finish in registerSuccess. The isNewR_L branch sends the phone, the verified
	 * code, and account type 2 when username is itself a phone or 1 otherwise. The other branch
	 * builds a GET URL with the MD5 of the password and sends no verification code.
	 */
	private void register(String username,String password,String code){
		if (!Utils.checkInternet()) {
			ToastUtils.toastShow(Gravity.CENTER, getActivity(),
					getResources().getString(R.string.network_disconnection));
			return;
		}
		if(Config.isNewR_L){
			APIManager.getInstance().registerV2(getActivity(),username,(hasPhoneNumber?username:register_phone.getText().toString()),
					password,"yuj",code,(hasPhoneNumber?2:1),1,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					registerSuccess(username,password,content);
				}
			});
		}
		else {
			String url = Config.SERVER_ACCESS + "account/user/register?username="
					+ username + "&iconid=1&birthday=1970-1-1&pwd="
					+ OperationUtils.getMD5(password) + "&type=1";
			JSONApiHelper.callJSONAPI(getActivity(), CallbackType.NoCache, url, null, new StringResponseListener() {
				@Override
				public void onResponse(String content) {
					registerSuccess(username,password,content);
				}
		  	});
		}
	}
	/**
	 * An empty response shows a failure toast, and a non-zero ret shows register_failed followed
	 * by ret_msg. On success a dialog is shown, and after 3000 ms it is closed. Then the user id,
	 * the phone and the submitRegister flag are copied into LoginActivity.loginInstnce, login
	 * runs, and the activity finishes. That static instance must already be set.
	 */
	public void registerSuccess(final String username,final String password,String content){
		JSONObject jsonObject;
		if(TextUtils.isEmpty(content)){
			ToastUtils.toastShow(Gravity.CENTER, getActivity(), "注册失败");
		}else {
			LogUtils.i(TAG, content);
			try {
				jsonObject = new JSONObject(content);
				LogUtils.d(TAG, "registerSuccess:"+content);
				int ret = jsonObject.getInt("ret");
				if(ret!=0){
					ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.register_failed)+jsonObject.getString("ret_msg"));
				}else{
					final String guestId  = jsonObject.getString("user_id");
					final DialogFragment f = new RegisterSuccessDialogFragment();
					f.show(getActivity().getSupportFragmentManager(), "register_success_dialog");
					// Handler() without arguments posts to the looper of the thread that runs
					// registerSuccess.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							f.dismiss();
							LoginActivity.loginInstnce.submitRegister = true;
							LoginActivity.loginInstnce.guestId=guestId;
							LoginActivity.loginInstnce.telphone = hasPhoneNumber?username:register_phone.getText().toString();
							LoginActivity.loginInstnce.login(username, password);
							getActivity().finish();
						}
					}, 3000);	
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * The login type is 3 when the account matches the phone pattern and 2 otherwise. A non-null
	 * result goes to LoginActivity.loginInstnce.handleResult, and the fragment then leaves through
	 * onBackPressed. A null result shows a timeout toast.
	 */
	private void loginAgain(final String account,final String pwd,String code){
		APIManager.getInstance().loginV2(getActivity(),"yuj",Pattern.matches("^1[0-9]{10}$",account)?3:2,account, pwd, code, Logininfo.class,new ServiceHelper.ResponseHandlerT<Logininfo>() {
			
			@Override
			public void onResponse(boolean success, Logininfo result) {
				if(result!=null){
					LoginActivity.loginInstnce.handleResult(result,account, pwd);
					getActivity().onBackPressed();
				}else {
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), "登录超时，请检查网络");
				}
			}
		});
	}
	/**
	 * Countdown state machine for the SMS button. Each UPDATE_SECONDS tick removes the click
	 * listener, greys the button and shows msg_second, then decrements it. Starting from 120, the
	 * first tick shows 120 and leaves 119. After the 120th tick the value is 0, so RESET follows
	 * one second later.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SECONDS:
				request_verify_code.setOnClickListener(null);
				request_verify_code.setText(msg_second+getResources().getString(R.string.get_after_seconds));
				request_verify_code.setBackground(runSecondBg);
				request_verify_code.setTextColor(Color.parseColor("#686868"));
				// Dropping any queued tick before scheduling the next one keeps a single chain
				// running, even if UPDATE_SECONDS was sent twice.
				handler.removeMessages(UPDATE_SECONDS);
				msg_second--;
				if(msg_second==0){
					sendEmptyMessageDelayed(RESET, 1000);
				}else {
					sendEmptyMessageDelayed(UPDATE_SECONDS, 1000);
				}
				break;
			case RESET:
				// RESET clears both kinds of pending message, restores the orange background and
				// the count, and makes the button clickable again. It also runs when
				// validateVerifyCode succeeds.
				msg_second = 120;
				handler.removeMessages(UPDATE_SECONDS);
				handler.removeMessages(RESET);
				request_verify_code.setText(getResources().getString(R.string.get_sms_code));
				request_verify_code.setBackground(resetSecondBg);
				request_verify_code.setTextColor(Color.parseColor("#FFFFFF"));
				request_verify_code.setOnClickListener(PhoneRegisterFragment.this);
				break;
			}
		};
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes pending ticks so the countdown stops touching views that belong to a destroyed
		// layout.
		handler.removeMessages(UPDATE_SECONDS);
	}
	public void getVerifyCode(){
		if (!Utils.checkInternet()) {
			ToastUtils.toastShow(Gravity.CENTER, getActivity(),
					getResources().getString(R.string.network_disconnection));
			return;
		}
		if(Config.isNewR_L){
			System.err.println("-------hasPhoneNumber:"+hasPhoneNumber);
			// The username is sent only in checkLogin mode, with verifytype 5 there and 3 for
			// registration. The captcha text and picid go together.
			APIManager.getInstance().getVerifyCodeV2(checkLogin?username:"",(hasPhoneNumber?username:register_phone.getText().toString()), 1,checkLogin?5:3, picture_code.getText().toString(), picid, new StringResponseListener() {
				@Override
				public void onResponse(String content) {
					System.err.println("-----get_verify_code:"+content);
					if(content!=null){
						try {
							int ret = new JSONObject(content).getInt("ret");
							// Error codes 9220, 9102 and 9104 each get their own toast, and every
							// other non-zero code gets the generic failure text. Focus moves to
							// the phone field for 9220 and for the generic case. Only ret 0 starts
							// the countdown.
							if(ret!=0){
								if(ret==9220){
									ToastUtils.toastShow(Gravity.CENTER, getActivity(),"图片验证码不正确");
									register_phone.requestFocus();
								}else if(ret==9102){
									ToastUtils.toastShow(Gravity.CENTER, getActivity(),"未绑定手机号");
								}else if(ret==9104){
									ToastUtils.toastShow(Gravity.CENTER, getActivity(),"输入手机号错误");
								}else {
									ToastUtils.toastShow(Gravity.CENTER, getActivity(),getResources().getString(R.string.faild_get_sms_code));
									register_phone.requestFocus();
								}
								LogUtils.d(TAG, register_phone.getText()+" get verify_code error!!");
							}else{
								handler.sendEmptyMessage(UPDATE_SECONDS);
								LogUtils.d(TAG, register_phone.getText()+" get verify_code success!!");
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
