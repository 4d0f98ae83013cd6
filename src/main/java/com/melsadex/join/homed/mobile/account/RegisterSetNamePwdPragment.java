/*
 * Collects a new account's username and a password typed twice, checks them, and passes them on to
 * a PhoneRegisterFragment. Text watchers show each clear icon only while its field has text and
 * refresh the password complexity tip. One click listener handles the show/hide toggles, clearing
 * fields and the next button. Leaving the name field runs local format checks and, for a valid
 * non-phone name, a server uniqueness query through checkNameUniquence and checkUniquence. The
 * next button validates every field, then calls checkNameUniquence with true: an 11-digit number
 * starting with 1 goes straight to register(), and any other name must first pass the server
 * query.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户名和登录密码
 */
public class RegisterSetNamePwdPragment extends BaseFragment {
	private String TAG = "NameRegisterFragment2";

	private TextView next;
	private TextView tv_name, tv_pwd, tv_pwd2;
	private TextView pwd_tip;
	private ImageView clear_name, clear_pwd, clear_pwd2;
	/**
	 * Each toggle's tag holds its state: "1" means the password is shown as plain text and "0"
	 * means it is masked; initUI starts both at "0".
	 */
	private ImageView show_pwd,show_pwd2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_name, container, false);

		initUI(v);

		return v;
	}

	private void initUI(View v) {
		tv_name = (TextView) v.findViewById(R.id.register_username);
		tv_pwd = (TextView) v.findViewById(R.id.register_password);
		tv_pwd2 = (TextView) v.findViewById(R.id.repeat_password);
		pwd_tip = (TextView) v.findViewById(R.id.pwd_tip);
		clear_name = (ImageView) v.findViewById(R.id.clear_account);
		clear_pwd = (ImageView) v.findViewById(R.id.clear_pass);
		clear_pwd2 = (ImageView) v.findViewById(R.id.clear_pass2);
		show_pwd = (ImageView) v.findViewById(R.id.register_show);
		show_pwd2 = (ImageView) v.findViewById(R.id.register_repeat_show);
		show_pwd.setTag("0");
		show_pwd2.setTag("0");
		clear_name.setOnClickListener(listener);
		clear_pwd.setOnClickListener(listener);
		clear_pwd2.setOnClickListener(listener);
		show_pwd.setOnClickListener(listener);
		show_pwd2.setOnClickListener(listener);
		next = (TextView) v.findViewById(R.id.next);
		next.setOnClickListener(listener);

		tv_name.addTextChangedListener(watcher1);
		tv_pwd.addTextChangedListener(watcher2);
		tv_pwd2.addTextChangedListener(watcher3);
		// The complexity tip always describes the first password field, so focusing the repeat
		// field reruns the check on the first field's text, not on the repeat text.
		tv_pwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					Utils.checkPwdComplexity(tv_pwd.getText().toString(),pwd_tip);
				}
			}
		});

		//焦点改变判断用户名或手机号格式
		tv_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = tv_name.getText().toString();

				if (!TextUtils.isEmpty(s)) {
					// Checks run only on focus loss with non-empty text. A phone number such as
					// 13800000000 only gets a toast here and no server query, because
					// Pattern.matches needs the whole string to be 1 followed by ten digits.
					if (!hasFocus) {
						if (Pattern.matches("^1[0-9]{10}", s)) {

							ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.phone_validate));
						} else if (!isNameValidate(s)) {
							ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.register_name_error));
						} else {
							// Reached only for a non-phone name that passed isNameValidate; false
							// means a free name only triggers a toast instead of starting
							// registration.
							checkNameUniquence(s, false);
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the name clear icon only while the name field has text.
	 */
	TextWatcher watcher1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				clear_name.setVisibility(View.GONE);
			else
				clear_name.setVisibility(View.VISIBLE);
		}
	};

	TextWatcher watcher2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				clear_pwd.setVisibility(View.GONE);
			else
				clear_pwd.setVisibility(View.VISIBLE);

			// Runs on every edit of the first password, so the tip tracks what is typed.
			Utils.checkPwdComplexity(tv_pwd.getText().toString(),pwd_tip);
		}
	};

	TextWatcher watcher3 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString()))
				clear_pwd2.setVisibility(View.GONE);
			else
				clear_pwd2.setVisibility(View.VISIBLE);
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The toggle tags decide which way each toggle switches; any tag other than "1",
			// including none, counts as masked, so the first tap reveals the password.
			switch (v.getId()) {
				case R.id.register_repeat_show:
					if (show_pwd2.getTag() != null && "1".equals(show_pwd2.getTag())) {
						show_pwd2.setTag("0");
						show_pwd2.setImageResource(R.drawable.ic_login_pwd_invisible);
						tv_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd2.setTag("1");
						show_pwd2.setImageResource(R.drawable.ic_login_pwd_visible);
						tv_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					break;
				case R.id.register_show:
					if (show_pwd.getTag() != null && "1".equals(show_pwd.getTag())) {
						show_pwd.setTag("0");
						show_pwd.setImageResource(R.drawable.ic_login_pwd_invisible);
						tv_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd.setTag("1");
						show_pwd.setImageResource(R.drawable.ic_login_pwd_visible);
						tv_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					break;
			case R.id.clear_account:
				tv_name.setText("");
				break;
			case R.id.clear_pass:
				tv_pwd.setText("");
				break;
			case R.id.clear_pass2:
				tv_pwd2.setText("");
				break;
			case R.id.next:
				String s_name = tv_name.getText().toString();
				String s_pwd = tv_pwd.getText().toString();
				String s_pwd2 = tv_pwd2.getText().toString();
				// Checks stop at the first failure, in this order: empty name, bad name format,
				// either password empty, passwords differ, then length. Both passwords are equal
				// by the time length is tested, so testing only the first covers both; for example
				// "abc12" stops with 5 characters.
				if (TextUtils.isEmpty(s_name)) {
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.username_empty));
					
					return;
				} else if (!isNameValidate(s_name)) {
					
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.register_name_error));
					
					return;
				} else if (TextUtils.isEmpty(s_pwd) || TextUtils.isEmpty(s_pwd2)) {
					
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.password_empty));
					
					return;
				} else if (!s_pwd.equals(s_pwd2)) {
					
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.pwd_not_the_same));
					
					return;
				} 
				else if(tv_pwd.getText().toString().length() < 6)
				{
					ToastUtils.toastShow(Gravity.CENTER, getActivity(),"密码长度至少6位");
					return;
				}
				
				// Passing true sends any phone number, or a non-phone name the server reports
				// free, on to register().
				checkNameUniquence(s_name, true);
				break;
			}
		}
	};

	/**
	 * 检查用户名是否合法
	 * 
	 * @param usrname
	 * @return true 合法，false 不合法
	 */
	private boolean isNameValidate(String usrname) {
		
		// Pattern.matches needs the whole string to match, so an 11-digit number starting with 1
		// is accepted outright. Otherwise the name must be a letter followed by 3 to 13 letters,
		// digits or underscores, 4 to 14 characters in all: "abc_1" passes, "ab1" is too short,
		// and "1abc" fails because it begins with a digit.
		if (Pattern.matches("^1[0-9]{10}", usrname)) {
			
			return true;
		}
		
		return Pattern.matches("^[a-zA-Z][a-zA-Z_0-9]{3,13}", usrname);
	}

	private void checkNameUniquence(String username, boolean isRegister) {
		
		// Phone numbers skip the server query only when registering; every other case, including
		// any call with false, goes to checkUniquence.
		if (Pattern.matches("^1[0-9]{10}", username) && isRegister) {
			register();
		} else { 
			checkUniquence(isRegister);
		}
	}

	/**
	 * 判断是否重复
	 * 
	 * true 点击下一步调用，false 鼠标离开用户名编辑框时调用
	 */
	private void checkUniquence(final boolean isResiger) {
		
		if (!Utils.checkInternet()) {	// 判断是否有网络
			
			ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
			
			return;
		}
		
		// The name is read from the field at call time rather than taken from a parameter. It is
		// held as final so the reply and the delayed login launch both use this value.
		final String username = tv_name.getText().toString();
		APIManager.getInstance().isNameUniqueness(username, "1", new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				// The reply arrives asynchronously, so the fragment may already be detached;
				// getActivity() is then null, and toasts and resources cannot be used.
				if (getActivity() == null) {
					return;
				}
				if (content == null) {	
					
					ToastUtils.toastShow(Gravity.CENTER, getActivity(), "无法连接到服务器");
					
					return;
				}
				
				try {
					
					JSONObject obj = new JSONObject(content);
					
					// ret 0 lets the flow go on: registration starts when isResiger is true, and
					// otherwise only a toast is shown. Codes other than 0 and 9203 leave the
					// screen unchanged.
					if (obj.getInt("ret") == 0) {
						
						if (isResiger) {
							register();
						} else {
							if (Pattern.matches("^1[0-9]{10}", username)) {
								
								ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.phone_validate));
								
							} else {
								
								ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.username_validate));
							}
						}
					} else if(obj.getInt("ret") == 9203){
						// For 9203 a toast appears, and 1500 ms later LoginActivity opens with the
						// name as the username extra. The delayed task checks getActivity() again
						// because the fragment may detach during the wait.
						ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.invalid_repeat_username));

						//进入登陆页
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								Intent i = new Intent(getActivity(),LoginActivity.class);
								i.putExtra("username",username );
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);

							}
						}, 1500);

					}
				} catch (JSONException e) {
					
					// A malformed reply or a missing ret only prints the stack trace; the user
					// sees nothing.
					e.printStackTrace();
				}
			}
		});
	}

	private void register() 
	{

		// Checked here as well because the next button reaches register() directly for phone
		// numbers, without going through checkUniquence.
		if (!Utils.checkInternet()) {	// 判断是否有网络
			
			ToastUtils.toastShow(Gravity.CENTER, getActivity(), getResources().getString(R.string.network_disconnection));
			
			return;
		}
		
		String username = tv_name.getText().toString();
		String pwd = tv_pwd.getText().toString();

		// setArguments after getInstance replaces any Bundle that getInstance may have set with
		// one holding username and pwd.
		PhoneRegisterFragment f = PhoneRegisterFragment.getInstance(username, pwd,false);
		Bundle b = new Bundle();
		b.putString("username", username);
		b.putString("pwd", pwd);
		f.setArguments(b);
		// The new fragment replaces the register_layout container and is put on the back stack, so
		// Back returns to this form. commitAllowingStateLoss lets the commit run even after the
		// activity state was saved, but the change is lost if that state is restored.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.register_layout, f).addToBackStack(null).commitAllowingStateLoss();
	}


}
