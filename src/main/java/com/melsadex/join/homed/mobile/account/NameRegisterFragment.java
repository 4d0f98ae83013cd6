/*
 * Registers an account by username and password. init finds the views, applies the icon typeface
 * and attaches one shared click listener plus text and focus watchers. The register button
 * validates the form locally, sets isLoginClicked and calls checkUsername. When the server reports
 * the name unused and the flag is still set, checkUsername calls register, and on success a dialog
 * passes the account and password back to RegisterActivity. Every showTip clears isLoginClicked,
 * so a name check started by the account field losing focus only reports whether the name is
 * available.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogClickListener;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NameRegisterFragment extends BaseFragment {

	private EditText account, password, repeat_password;
	private TextView register, icon_name, icon_agree, icon_show;
	private TextView register_error, clear_account, clear_pass, clear_pass2, agree_protocol_text;
	private TextView icon_repeat_password, icon_password, icon_repeat_show;
	/**
	 * isLoginClicked tells a button-started name check apart from a focus-loss check.
	 * hasAccountClicked turns true once the account field first gains focus, and it gates the
	 * format error text.
	 */
	boolean isLoginClicked = false, hasAccountClicked = false;
	private String TAG=getClass().getSimpleName();

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.agree_protocol: {
				Intent intent = new Intent(getActivity(),ChangeInfoActivity.class);
				intent.putExtra("type",6);
				startActivity(intent);
				break;
			}
			case R.id.clear_account:
				account.setText("");
				break;
			case R.id.clear_pass:
				password.setText("");
				icon_show.setVisibility(View.GONE);
				break;
			case R.id.clear_pass2:
				repeat_password.setText("");
				icon_repeat_show.setVisibility(View.GONE);
				break;
			case R.id.login_or_next:// 注册
				String accountText = account.getText().toString();
				String passwordText = password.getText().toString();
				String repeatText = repeat_password.getText().toString();
				// Checks run in order and the first failure shows a tip and stops. For example,
				// name "abc" with matching six-character passwords passes the empty check but
				// fails compareName.
				if (TextUtils.isEmpty(accountText) || TextUtils.isEmpty(passwordText) || TextUtils.isEmpty(repeatText)) {
					showTip(getResources().getString(R.string.name_password_empty));
					return;
				}
				if (!compareName(accountText)) {
					showTip(getResources().getString(R.string.invalid_name_format));
					return;
				}
				// Only length is checked for the password; "12345" is rejected and "123456"
				// passes.
				if (passwordText.length()<6){
					showTip(getResources().getString(R.string.invalid_password_format));
					return;
				}
				if (!passwordText.equals(repeatText)) {
					showTip(getResources().getString(R.string.invalid_repeat_password));
					return;
				}
				// Tag "1" means the agreement is not accepted and blocks registration. The
				// register_agree case toggles the tag between "1" and "2".
				if (icon_agree.getTag().equals("1")) {
					showTip(getResources().getString(R.string.protocal_agreement));
					return;
				}
				// 需要判断该账号是否已经被注册，注册过无法再用相同的账号注册，弹出对话框进行提示
				isLoginClicked = true;
				// The flag is set before the asynchronous check so its callback goes on to
				// register. Any tip shown along the way resets the flag.
				checkUsername(accountText, passwordText);
				break;

			case R.id.register_show:
				// Swaps the toggle glyph and the password input type by comparing the current
				// glyph text, then moves the cursor back to the end of the entered text.
				if (icon_show.getText().toString().equals(getString(R.string.icon_show))) {
					icon_show.setText(R.string.icon_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password.setSelection(password.getText().toString().length());
				} else {
					icon_show.setText(R.string.icon_show);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password.setSelection(password.getText().toString().length());
				}
				break;
			case R.id.registerView:
				// Tapping the form background hides the soft keyboard.
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.register_repeat_show:
				if (icon_repeat_show.getText().toString().equals(getString(R.string.icon_show))) {
					icon_repeat_show.setText(R.string.icon_hide);
					repeat_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					repeat_password.setSelection(repeat_password.getText().toString().length());
				} else {
					icon_repeat_show.setText(R.string.icon_show);
					repeat_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					repeat_password.setSelection(repeat_password.getText().toString().length());
				}
				break;
			case R.id.register_agree:
				// Tag "1" switches to "2" with orange text; any other tag switches back to "1"
				// with white text.
				if (icon_agree.getTag().equals("1")) {
					icon_agree.setTextColor(getResources().getColor(R.color.orange));
					icon_agree.setTag("2");
				} else {
					icon_agree.setTextColor(getResources().getColor(R.color.white));
					icon_agree.setTag("1");
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_register_by_name2, container, false);
		init(view);
		return view;
	}

	/**
	 * Called from onCreateView. It must run before any listener fires, because the listener and
	 * watchers use the fields assigned here.
	 */
	public void init(View view) {
		icon_name = (TextView) view.findViewById(R.id.register_by_name_name);
		Icon.applyTypeface(icon_name);

		clear_account = (TextView) view.findViewById(R.id.clear_account);
		Icon.applyTypeface(clear_account);
		clear_account.setVisibility(View.GONE);
		clear_account.setOnClickListener(listener);

		clear_pass = (TextView) view.findViewById(R.id.clear_pass);
		clear_pass.setVisibility(View.GONE);
		Icon.applyTypeface(clear_pass);
		clear_pass.setOnClickListener(listener);

		clear_pass2 = (TextView) view.findViewById(R.id.clear_pass2);
		Icon.applyTypeface(clear_pass2);
		clear_pass2.setVisibility(View.GONE);
		clear_pass2.setOnClickListener(listener);

		icon_password = (TextView) view.findViewById(R.id.icon_password);
		if (icon_password == null) {
			LogUtils.d("tester", "true");
		}
		Icon.applyTypeface(icon_password);
		icon_password.setOnClickListener(listener);

		icon_repeat_password = (TextView) view.findViewById(R.id.icon_repeat_password);
		Icon.applyTypeface(icon_repeat_password);

		icon_show = (TextView) view.findViewById(R.id.register_show);
		Icon.applyTypeface(icon_show);
		icon_show.setOnClickListener(listener);

		icon_repeat_show = (TextView) view.findViewById(R.id.register_repeat_show);
		Icon.applyTypeface(icon_repeat_show);
		icon_repeat_show.setOnClickListener(listener);

		icon_agree = (TextView) view.findViewById(R.id.register_agree);
		Icon.applyTypeface(icon_agree);
		icon_agree.setOnClickListener(listener);

		account = (EditText) view.findViewById(R.id.register_username);
		password = (EditText) view.findViewById(R.id.register_password);
		repeat_password=(EditText) view.findViewById(R.id.repeat_password);

		register = (TextView) view.findViewById(R.id.login_or_next);
		register.setText(getResources().getString(R.string.register));
		register_error = (TextView) view.findViewById(R.id.register_name_error_text);
		register.setOnClickListener(listener);

		agree_protocol_text = (TextView) view.findViewById(R.id.agree_protocol);
		agree_protocol_text.setOnClickListener(listener);

		account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Emptying the account also clears the password and hides its show toggle; the
				// password watcher then fires for that cleared text as well.
				if (TextUtils.isEmpty(str)) {
					clear_account.setVisibility(View.GONE);
					icon_show.setVisibility(View.GONE);
					password.setText("");
				} else {
					clear_account.setVisibility(View.VISIBLE);
				}
			}
		});

		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String s = account.getText().toString();
				// On focus loss the error text is shown only when the name is non-empty, fails the
				// pattern and the field has had focus before. In every other case the error is
				// hidden, and a non-empty name is sent for a uniqueness check with a null
				// password.
				if (!hasFocus) {
					if (s != null && !s.equals("") && !compareName(s) && hasAccountClicked) {
						register_error.setVisibility(View.VISIBLE);
					} else {
						register_error.setVisibility(View.INVISIBLE);
						if (s != null && !s.equals("")) {
							checkUsername(s, null);
						}
					}
				} else {
					// Gaining focus records that the field was used and hides any earlier format
					// error.
					hasAccountClicked = true;
					register_error.setVisibility(View.INVISIBLE);
				}
			}
		});

		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// The clear button and the show toggle are visible only while the password field
				// has text.
				if (TextUtils.isEmpty(str)) {
					clear_pass.setVisibility(View.GONE);
					icon_show.setVisibility(View.GONE);
				} else {
					clear_pass.setVisibility(View.VISIBLE);
					icon_show.setVisibility(View.VISIBLE);
				}
			}
		});
		repeat_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					clear_pass2.setVisibility(View.GONE);
					icon_repeat_show.setVisibility(View.GONE);
				} else {
					clear_pass2.setVisibility(View.VISIBLE);
					icon_repeat_show.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	boolean compareName(String accountName) {
		// The name must start with a letter followed by 3 to 13 letters, digits or underscores, so
		// 4 to 14 characters in all: "a_12" passes, while "abc" (too short) and "1abc" (leading
		// digit) fail.
		String patternStr = "^[a-zA-Z][a-zA-Z0-9_]{3,13}$";
		boolean result =Pattern.matches(patternStr, accountName);
		return result ;
	}

	void checkUsername(final String account, final String password) {
		// Asks the server whether the name is unused, passing the current access token and the
		// username in the query string.
		String url = Config.SERVER_ACCESS + "account/user/name_is_uniqueness?accesstoken=" + Config.access_token + "&username=" + account;
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				// A null response is reported as a network failure.
				if (content == null) {
					showTip("无法连接服务器，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						// A non-zero ret means the name is taken; the tip shown here also resets
						// isLoginClicked, so registration stops.
						if (ret != 0) {
							showTip(getResources().getString(R.string.invalid_repeat_username));
						} else {
							// Only a button-started check goes on to register. A focus-loss check
							// just reports availability, and because Html.fromHtml returns a
							// CharSequence, the TYPE_NOAUTO overload of showTip is used.
							if (isLoginClicked) {
								register(account, password);
							} else {
								showTip(Html.fromHtml("该账号可以注册"));// 账号未被注册
							}
						}
					} catch (JSONException e) {
						// Unparseable JSON gets the same message as a missing response.
						showTip("无法连接服务器，请检查网络");
						e.printStackTrace();
					}
				}
			}
		});
	}

	void register(final String  account, final String password) {
		// Sends the username, fixed values for icon id, birthday and type, and the password run
		// through OperationUtils.getMD5 rather than the raw text.
		String url = Config.SERVER_ACCESS + "account/user/register?username=" + account + "&iconid=1&birthday=1970-1-1&pwd=" + OperationUtils.getMD5(password) + "&type=1";
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content == null) {
					showTip("无法连接服务器，请检查网络");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if (ret != 0) {
							// On failure the server's ret_msg is appended to the tip, and focus
							// returns to the account field. That field is reached through
							// NameRegisterFragment.this because the parameter named account
							// shadows it.
							showTip(getResources().getString(R.string.register_failed) + jsonObject.getString("ret_msg"));
							NameRegisterFragment.this.account.requestFocus();
						} else {
							MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT, content);
							dialog.show(getFragmentManager(), "tipDialog");
							// Runs the pending show transaction now, so the dialog is added before
							// its text and button visibility are set.
							getFragmentManager().executePendingTransactions();
							dialog.setText(getResources().getString(R.string.register_success), "", getResources().getString(R.string.ok), "");
							dialog.setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
							dialog.setDialogClickListener(new DialogClickListener() {
								@Override
								public void onMessageDialogClick(int id) {
									// Only the center button hands the account and the raw
									// password back. This assumes the hosting activity is a
									// RegisterActivity.
									if (id == MessageDialog.BUTTON_CENTER) {
										((RegisterActivity) getActivity()).putBackRegisterData(account, password);
									}
								}
							});
						}
					} catch (JSONException e) {
						showTip("注册失败！");
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void showTip(String content) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, content);
		dialog.show(getFragmentManager(), "tipDialog");

		isLoginClicked = false;
	}

	/**
	 * CharSequence tips, such as the HTML availability message, use TYPE_NOAUTO and clear the flag
	 * in the same way.
	 */
	public void showTip(CharSequence content) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_NOAUTO, content);
		dialog.show(getFragmentManager(), "tipDialog");

		isLoginClicked = false;
	}
}
