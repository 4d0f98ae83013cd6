/*
 * Lets the user choose a new password for the account named by the username extra, sending it
 * together with the code extra from the launching intent. initView finds the views and wires the
 * clicks, and initEvent then adds a watcher to the password field, so initView has to run first
 * for new_password to be set. The submit button ignores an empty field, shows a tip for fewer than
 * six characters, and otherwise calls resetPassword, which sends the MD5 of the password. On ret 0
 * it opens LoginActivity and finishes both FindPasswordActivity.instance, when set, and itself.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseToolBarActivity implements
		View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	private EditText new_password;
	private ImageView icon_show;
	/**
	 * username and code are read from the intent in getIntentData and passed unchanged to
	 * createPWD; they stay null if the extras are absent.
	 */
	private String username = null;
	private TextView next;
	private String code;

	@Override
	protected int getLayout() {

		return R.layout.activity_reset_password;
	}

	@Override
	protected void getIntentData() {

		super.getIntentData();
		username = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		LogUtils.d(TAG, username);
	}
	private TextView pwd_tip;
	@Override
	protected void initView(Bundle savedInstanceState) {

		super.initView(savedInstanceState);
		pwd_tip = (TextView) findViewById(R.id.pwd_tip);
		icon_show = (ImageView) findViewById(R.id.register_show);
		icon_show.setOnClickListener(this);
		// The tag "0" marks the password as masked; onClick flips it between "0" and "1" and
		// treats any other tag as masked.
		icon_show.setTag("0");

		setTitleText(getResources().getString(R.string.resset_password));
		next = (TextView) findViewById(R.id.login_or_next);
		next.setText(getResources().getString(R.string.submit));
		next.setOnClickListener(this);
		new_password = (EditText) findViewById(R.id.new_password);
	}

	@Override
	protected void initEvent() {

		super.initEvent();
		new_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str))
					icon_show.setVisibility(View.GONE);
				else
					icon_show.setVisibility(View.VISIBLE);

				// Runs on every edit so the complexity tip follows the current text; the show icon
				// stays hidden while the field is empty.
				Utils.checkPwdComplexity(new_password.getText().toString(),pwd_tip);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) 
		{
		case R.id.register_show:
			if (icon_show.getTag() != null && "1".equals(icon_show.getTag())) 
			{
				icon_show.setTag("0");
				icon_show
						.setImageResource(R.drawable.ic_login_pwd_invisible);

				new_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// 对于EditText光标的定位，一定要放在设置了输入类型的后面
				new_password.setSelection(new_password.getText()
						.toString().length());
			} 
			else 
			{
				icon_show.setTag("1");
				icon_show.setImageResource(R.drawable.ic_login_pwd_visible);
				new_password
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// As in the masked branch, the cursor is placed after the input type is set so
				// that it ends up after the last character.
				new_password.setSelection(new_password.getText()
						.toString().length());
			}

			break;
		case R.id.login_or_next:
			String newPwd = new_password.getText().toString();
			// An empty field is ignored without any message.
			if (TextUtils.isEmpty(newPwd))
			{
				return;
			}
			
			// new_password.length() counts the characters of the text; for example "abc12" is 5
			// and only shows the length tip.
			if(new_password.length()<6)
			{
				showTip(getResources().getString(R.string.invalid_password_length));
			}
			else
			{
				resetPassword();
			}
			break;
		case R.id.title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void resetPassword() {

		// The server receives the MD5 digest of the password rather than the typed text, along
		// with the code from the intent.
		APIManager.getInstance().createPWD(username,
				OperationUtils.getMD5(new_password.getText().toString()),
				code, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						try {

							JSONObject obj = new JSONObject(content);
							int ret = obj.getInt("ret");
							LogUtils.d(TAG, "create_pwd, content" + content);
							// On success the username and the plaintext password go to
							// LoginActivity as extras, and finishing FindPasswordActivity.instance
							// and this activity removes both from the back stack.
							if (ret == 0) {

								ToastUtils
										.toastShow(
												Gravity.CENTER,
												ResetPasswordActivity.this,
												getResources()
														.getString(
																R.string.modify_password_success));

								Intent i = new Intent(
										ResetPasswordActivity.this,
										LoginActivity.class);
								i.putExtra("username", username);
								i.putExtra("pwd", new_password.getText()
										.toString());
								startActivity(i);
								if (FindPasswordActivity.instance != null)
									FindPasswordActivity.instance.finish();
								ResetPasswordActivity.this.finish();
								return;
							} else {

								// Any nonzero ret shows a generic failure tip; a malformed reply
								// only prints a stack trace.
								showTip("设置密码失败");
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
}
