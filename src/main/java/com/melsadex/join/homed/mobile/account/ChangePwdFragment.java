/*
 * Lets the signed-in user change their password. initViews looks up the fields and button, and
 * initEvent wires three things: a complexity tip on the first new-password field, a submit click,
 * and a tap-to-hide-keyboard area. A submit runs checkInput, which validates the three fields and
 * hands them to changePwd. changePwd sends MD5 digests of both passwords with the access token and
 * reacts to the server's ret code. The preferences editor built in initData is written after a
 * successful change, so initData must have run before any response arrives.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdFragment extends BaseToolBarFragment {
	private View view;
	private EditText oldpwd, newpwd1, newpwd2;
	private TextView pwd_tip;
	private Button change;

	public static String TAG = ChangePwdFragment.class.getSimpleName();
	/**
	 * Shared preferences file and its editor; the editor is kept so the response callback can
	 * clear the login state.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public static ChangePwdFragment createFragment(Context ctx) {
		return new ChangePwdFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_changepwd;
	}

	@Override
	protected void initData() {
		super.initData();
		preferences = mContext.getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		view = rootView.findViewById(R.id.changepwdView);
		setTitleText("密码修改");
		oldpwd = (EditText) rootView.findViewById(R.id.old_password);
		newpwd1 = (EditText) rootView.findViewById(R.id.new_password1);
		newpwd2 = (EditText) rootView.findViewById(R.id.new_password2);
		pwd_tip = (TextView) rootView.findViewById(R.id.pwd_tip);
		change = (Button) rootView.findViewById(R.id.change);

	}

	@Override
	protected void initEvent() {
		super.initEvent();
		newpwd1.addTextChangedListener(new TextWatcher() {
			// 文本改变之中的事件
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// 文本改变之前的事件
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 文本改变之后的事件
			public void afterTextChanged(Editable s) {
				// Re-checks the whole field text after every edit, so the tip always reflects the
				// current value.
				Utils.checkPwdComplexity(newpwd1.getText().toString(), pwd_tip);
			}
		});
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInput();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OperationUtils.hideKeyboard(getActivity());
			}
		});
	}

	/**
	 * Checks run in a fixed order (old, new, confirmation, then match), and only the first failing
	 * check shows its tip. For example, old "a", new "x" and confirmation "y" give the mismatch
	 * tip. changePwd runs only when every check passes.
	 */
	void checkInput() {
		String oldpass = oldpwd.getText().toString();
		String newpass1 = newpwd1.getText().toString();
		String newpass2 = newpwd2.getText().toString();
		getActivity().getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE).getString("password", null);
		if (TextUtils.isEmpty(oldpass))
			showTip("请输入原始密码！");
		else if (TextUtils.isEmpty(newpass1))
			showTip("请输入新密码！");
		else if (TextUtils.isEmpty(newpass2))
			showTip("请再次输入新密码！");
		else if (!newpass1.equals(newpass2)) {
			showTip("两次密码不一致，请重新输入！");
			// Moves focus to the confirmation field so the user can retype it.
			newpwd2.requestFocus();
		} else
			changePwd(oldpass, newpass1);
	}

	void changePwd(String oldpass, String newpass) {
		// Puts only the OperationUtils.getMD5 results of the two passwords into the query string,
		// next to the current access token.
		String url = Config.SERVER_ACCESS + "account/user/adjust_pwd?accesstoken=" + Config.access_token + "&oldpwd=" + OperationUtils.getMD5(oldpass) + "&newpwd=" + OperationUtils.getMD5(newpass);
		// NoCache sends a fresh request each time. The callback can fire after the fragment has
		// left its activity, which is why the branches below test getActivity().
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					System.out.println("changePwd: " + content);
					// ret starts at -1, so an unparsable body falls to the failure branch with
					// message still null. ret is read before ret_msg, so a missing ret_msg keeps
					// the parsed ret.
					int ret = -1;
					String message = null;
					JSONObject json;
					try {
						json = new JSONObject(content);
						ret = json.getInt("ret");
						message = json.getString("ret_msg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (ret == 0) {// 修改成功之后，重新登录
						// The login state is cleared and committed synchronously before the
						// activity check, so the user is logged out even if the screen is already
						// gone.
						editor.putInt("login", -1);
						editor.putInt("identity", -1);
						editor.commit();
						if (getActivity() == null)
							return;
						showTip("修改成功，请重新登录！");
						// Sends the user to LoginActivity and closes the current host activity.
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					} else if (getActivity() == null) {
						return;
					} else if (ret == 9041) {
						showTip("原始密码输入错误");
						getActivity();
					} else {
						// Any other ret shows the server message and leaves the screen via a back
						// press.
						showTip("修改失败！" + message);
						getActivity().onBackPressed();
					}
				}
			}
		});

	}


}
