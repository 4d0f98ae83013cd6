/*
 * Hosts the registration flow in one container and picks its fragment from the "type" extra:
 * name-and-password registration or validation with a passed username and password. A static
 * instance lets other screens reach the live activity. putBackRegisterData() returns the account
 * and password to the caller with result code 2. Back navigation returns RESULT_CANCELED instead.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import java.util.List;

public class RegisterActivity extends BaseToolBarActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared on back press or destroy, so callers can find it null.
	 */
	public static RegisterActivity instance;

	public static String TAG = RegisterActivity.class.getSimpleName();

	private TextView title;
	private TextView register_by_name_selection;
	private TextView register_by_phone_selection;
	private TextView register_by_email_selection;
	private View register_baseline1;
	private View register_baseline2;
	private View register_baseline3;
	private TextView icon_show;
	private TextView icon_agree;
	private TextView icon_delete;
	private EditText account;
	private EditText password;
	private Button register;
	private TextView back;
	private View view;
	private Bundle bundle;

	private int fragmentId = 0;

	List<BaseFragment> fragments;

	public final static int TYPE_SET_NAME_PWD = 1;
	public final static int TYPE_VALIDATE = 2;

	private int type;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so destroying an older instance does not wipe a
		// newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_register;
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		bundle = getIntent().getExtras();
		// Requires the intent to carry extras; a missing "type" falls back to 1,
		// TYPE_SET_NAME_PWD.
		type = bundle.getInt("type", 1);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		findViewById(R.id.include_layout1).setBackgroundColor(Color.parseColor("#F28300"));
		// Any other type value leaves the container empty and the title unchanged.
		if(type == TYPE_SET_NAME_PWD) {
			setTitleText("注册");
			getSupportFragmentManager().beginTransaction().replace(R.id.register_layout,
					new RegisterSetNamePwdPragment()).commit();
		} else if(type == TYPE_VALIDATE) {
			setTitleText("登录");
			String username = bundle.getString("username");
			String pwd = bundle.getString("pwd");
			PhoneRegisterFragment f = PhoneRegisterFragment.getInstance(username, pwd, true);
			getSupportFragmentManager().beginTransaction().replace(R.id.register_layout,
					f).commit();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Routes the toolbar back view through onBackPressed so it also sets the cancelled result.
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		instance = null;
		System.err.println("--------------fragments null");
		super.onBackPressed();
	}

	/**
	 * On success the caller receives result code 2 with "account" and "password" extras, and this
	 * activity finishes.
	 */
	public void putBackRegisterData(String account, String password) {
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.putExtra("password", password);
		setResult(2, intent);
		this.finish();
	}
}
