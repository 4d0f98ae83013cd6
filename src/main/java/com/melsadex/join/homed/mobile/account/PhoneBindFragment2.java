/*
 * Binds a phone number to the account whose username and password arrive as fragment arguments.
 * When the views are set up, the fragment fetches a token and then a picture captcha. The captcha
 * arrives as a Base64 image and is shown in code_img, and its picid is kept. Typing a valid mobile
 * number enables send, which checks that the number is unused and then requests an SMS code with
 * the typed picture code and picid, starting a 120-second countdown. Typing a 4-character SMS code
 * enables bind, whose success sets result 3 and closes the activity. The token is stored in the
 * shared Config before the picture request, and picid must be set before send is used.
 */
package com.melsadex.join.homed.mobile.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragment2 extends BaseToolBarFragment {
	ImageView code_img;
	TextView picture_code;
	ProgressBar loading;
	private EditText phonenumber, verifycode;
	private TextView send, bind;
	/**
	 * Created in initViewControl and cancelled in onDestroyView; started only when the SMS code
	 * request succeeds.
	 */
	private TimeCount timeCount;
	private ImageView icon_delete, clear_code,icon_phone;
	public static String TAG = PhoneBindFragment2.class.getSimpleName();
	private String username, password;
	 /**
	  * picture_code_s holds only the Base64 payload after the first comma; picid comes from the
	  * same response and is null until a captcha has loaded.
	  */
	 String picture_code_s,picid;// 图片验证码
	 
	/**
	 * initData reads the credentials back from these arguments, so the fragment must be built here
	 * or getArguments() will be null there.
	 */
	public static PhoneBindFragment2 createFragment(String username, String password) {
		PhoneBindFragment2 fragment = new PhoneBindFragment2();
		Bundle b = new Bundle();
		b.putString("username", username);
		b.putString("password", password);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_phonebind2;
	}

	@Override
	public void onDestroyView() {
		// The timer keeps calling onTick, which writes to send, so it is stopped before the views
		// go away.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroyView();
	}

	@Override
	protected void initData() {
		super.initData();
		username = getArguments().getString("username");
		password = getArguments().getString("password");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		code_img=(ImageView) rootView.findViewById(R.id.code_img);
		loading=(ProgressBar) rootView.findViewById(R.id.loading);
		code_img.setOnClickListener(listener);
		picture_code = (TextView) rootView.findViewById(R.id.picture_code);

		clear_code = (ImageView) rootView.findViewById(R.id.clear_code);
		clear_code.setVisibility(View.GONE);

		icon_delete = (ImageView) rootView.findViewById(R.id.register_clear);
		icon_delete.setVisibility(View.GONE);

		phonenumber = (EditText) rootView.findViewById(R.id.phonenumber);
		verifycode = (EditText) rootView.findViewById(R.id.verifycode);
		send = (TextView) rootView.findViewById(R.id.send);
		bind = (TextView) rootView.findViewById(R.id.bind);
		setTitleText("绑定手机号码");
		// Runs after all findViewById calls because unbindView and initViewControl touch
		// phonenumber, bind, verifycode and send.
		unbindView();
		initViewControl();
		// Starts the token-then-captcha load, so the captcha is requested as soon as the screen
		// opens.
		getCodeFromServer();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		picture_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String code=s.toString();
			}
		});
		clear_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only clears and hides when there is text, so an empty field leaves the icon
				// state alone.
				if (!TextUtils.isEmpty(verifycode.getText())) {
					verifycode.setText("");
					clear_code.setVisibility(View.GONE);
				}
			}
		});
		send.setOnClickListener(listener);
		// setOnClickListener makes a view clickable, so disabling must come after it; the watchers
		// in initViewControl re-enable send and bind.
		send.setClickable(false);
		bind.setOnClickListener(listener);
		bind.setClickable(false);
		icon_delete.setOnClickListener(listener);
	}

	/**
	 * One listener shared by several views and dispatched on view id; ids with no case fall to
	 * default and do nothing.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.phonebindView:
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.clear_picture_code:
				picture_code.setText("");
				break;
			case R.id.code_img:
				// Clears the typed code because a new image replaces the one it answered.
				picture_code.setText("");
				getCodeFromServer();
				break;
			case R.id.send:// 向服务器发请求获取验证码
				checkPhoneUnique();
				break;
			case R.id.bind:
				// Bind requires a non-empty picture code; otherwise it shows a centred toast and
				// makes no request.
				if (TextUtils.isEmpty(picture_code.getText().toString())) {
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.empty_pic_code));
					return;
				}
				bindAccount();
				break;
			default:
				break;
			}		
		}
	};

	/**
	 * Shows the spinner in place of the image; each failure path calls showCodeImage so the image
	 * is visible again and can be tapped to retry.
	 */
	private void getCodeFromServer() {
		loading.setVisibility(View.VISIBLE);
		code_img.setVisibility(View.GONE);
		APIManager.getInstance().getThirdToken("1", getResources().getString(R.string.app_name), getActivity(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.w(TAG, "getthirdtoken failure:" + error + "  " + content);
						// The response can arrive after the fragment has detached, when
						// getActivity() is null and getResources() would fail.
						if (getActivity() == null) {
							return;
						}
						showCodeImage();
						ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
					}

					@Override
					public void onSuccess(String content) {
						LogUtils.d(TAG, "---------token:" + content);
						if (getActivity() == null) {
							return;
						}
						if (content != null) {
							try {
								JSONObject info = new JSONObject(content);
								// A ret other than 0 ends the chain; only ret 0 goes on to the
								// picture request.
								if (info.getInt("ret") != 0) {
									showCodeImage();
									ToastUtils.toastShow(Gravity.CENTER, getActivity(), "获取三方token失败");
								} else {
									// The token is written to the shared Config before
									// getPictureCode is called.
									Config.access_token = info.getString("access_token");
									getPictureCode();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showCodeImage();
							}
						} else {
							showCodeImage();
							ToastUtils.toastShow(Gravity.CENTER, getActivity(), "获取三方token失败");
						}
					}
				});
	}

	public void getPictureCode() {
		// Reset so a failed load does not leave the previous image payload behind.
		picture_code_s = "";
		APIManager.getInstance().getPictureCode("100*40", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				System.err.println("---------picture:" + content);
				if (content != null) {
					try {
						JSONObject info = new JSONObject(content);
						if (info.getInt("ret") != 0) {
							showCodeImage();
							ToastUtils.toastShow(Gravity.CENTER, getActivity(), "获取图片验证码失败");
						} else {
							picture_code_s = info.getString("image");
							// Drops everything up to the first comma, e.g.
							// "data:image/png;base64,AAAA" becomes "AAAA"; with no comma indexOf
							// gives -1, so the start is 0 and the whole string is kept.
							picture_code_s = picture_code_s
									.subSequence(picture_code_s.indexOf(",") + 1, picture_code_s.length()).toString();
							stringtoBitmap(code_img, (int)(code_img.getWidth()*2.2F), code_img.getHeight()*2, picture_code_s);
							// picid is read after the image is set, so if "picid" is missing the
							// JSONException leaves the previous picid in place.
							picid = info.getString("picid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showCodeImage();
					}
				} else {
					showCodeImage();
				}

			}
		});
	}

	private void showCodeImage() {
		loading.setVisibility(View.GONE);
		code_img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Decodes the Base64 text to bytes, builds a Bitmap, shows it in img and swaps the spinner for
	 * the image; if any step throws it returns null.
	 */
	public Bitmap stringtoBitmap(ImageView img, int width, int height, String string) {
		Bitmap bitmap = null;
		try {

			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			img.setImageBitmap(bitmap);
			loading.setVisibility(View.GONE);
			code_img.setVisibility(View.VISIBLE);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Puts the phone field and bind button back into their editable, not-yet-bound state.
	 */
	public void unbindView(){
		phonenumber.setEnabled(true);
		phonenumber.setHint("手机号码");
		bind.setText("确认绑定");
		bind.setClickable(false);
	}

	void initViewControl() {
		phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled and drawn in the theme colour only while the whole text is a
				// valid mobile number; each edit re-evaluates it.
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 4 characters enables bind: "1234" enables it, while "123" or "12345"
				// disables it again.
				if (s.toString().length() == 4) {
					bind.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));
					bind.setClickable(true);
				} else {
					bind.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
					bind.setClickable(false);
				}
			}
		});
		// 120000 ms total with 1000 ms ticks, so the label counts down from about 120 seconds.
		timeCount = new TimeCount(120000, 1000);
	}

	/**
	 * Accepts 11 digits starting 13x, 15x except 154, or 180 or 185 to 189; e.g. "13812345678"
	 * matches, "15412345678" does not, and a 10-digit number fails the \d{8} tail.
	 */
	public static Boolean isMobileNo(String mobiles) {
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	/**
	 * Holds send disabled while counting and re-enables it with retry text when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			send.setText("重新获取");
			send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send.setClickable(false);
			send.setTextSize(14);
			// Integer division drops the remainder: 65400 ms shows as 65.
			send.setText("获取中" + millisUntilFinished / 1000 + "秒");
		}
	}

	private void checkPhoneUnique() {
		// A ret of 0 is taken as "number not yet used" and goes on to request the SMS code; any
		// other ret shows a toast, and a null response does nothing.
		APIManager.getInstance().isNameUniqueness(phonenumber.getText().toString(), "2",
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							BaseResponse response = gson.fromJson(content, BaseResponse.class);
							if (response.ret == 0) {
								getVerifyCode();
							} else {
								Toast.makeText(getActivity(), "该手机号已被使用", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	void getVerifyCode() {
		// Sends the typed picture code with the picid from the last captcha load, so both must
		// belong to the same image.
		APIManager.getInstance().getVerifyCodeV2(username, phonenumber.getText().toString(), 1, 1,
				picture_code.getText().toString(), picid, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					try {
						JSONObject info = new JSONObject(content);
						int ret = info.getInt("ret");
						if (ret == 0) {
							// The countdown starts only once the server accepts the request, so a
							// rejected request leaves send clickable.
							timeCount.start();
						} else if (ret == 0x2404) {
							showTip("图片验证码不正确，请重新输入");
							// On ret 0x2404 the tip asks the user to re-enter the picture code,
							// and a new token and image are fetched.
							getCodeFromServer();
						} else {// 检测失败
							showTip("获取验证码失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	void bindAccount() {
		// Sends the stored username and password with the typed SMS code.
		APIManager.getInstance().bindAccount(1, username, password, verifycode.getText().toString(),
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (getActivity() == null) {
							return;
						}
						if (content != null) {
							try {
								JSONObject info = new JSONObject(content);
								int ret = info.getInt("ret");
								if (ret == 0) {
									showTip("绑定成功！");
									// Checked again so the activity is only given result 3 and
									// finished while this fragment is still attached.
									if (isAdded()) {
										getActivity().setResult(3);

										getActivity().finish();
									}
								} else {
									showTip("绑定失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
