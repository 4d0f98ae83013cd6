/*
 * Collects and confirms a new password, then registers the account named in the launching intent.
 * Typing into either field reveals its clear and show/hide icons, and all four icons share one
 * click listener. Each show/hide icon keeps its state as a string tag. The next button checks
 * length and match; register() then picks the V2 API or the legacy URL by Config.isNewR_L, and
 * both replies go to registerSuccess(). On success, the dialog's OK button hands the account and
 * plain password back through the static RegisterActivity.instance, which must still be set.
 */
package com.melsadex.join.homed.mobile.account;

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
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.DialogClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSetPasswordActivity extends BaseToolBarActivity {

	private String TAG = getClass().getSimpleName();
	private ImageView show_pass;
	private ImageView show_pass2;
	private ImageView clear_pass;
	private ImageView clear_pass2;
	private EditText password;
	private EditText confirm_password;
	private TextView register;
	
	/**
	 * Filled from the "code" extra in getIntentData(); register() reads that extra again from the
	 * intent.
	 */
	private String code;

	@Override
	protected int getLayout() {
		return R.layout.activity_register_setpassword;
	}
	
	@Override
	protected void getIntentData() {
		super.getIntentData();
		code = getIntent().getStringExtra("code");
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("设置密码");
		show_pass = (ImageView)findViewById(R.id.show_pass);
		// Tags start at "0" (masked); the shared listener flips them between "0" and "1".
		show_pass.setTag("0");
		show_pass2 = (ImageView)findViewById(R.id.show_pass2);
		show_pass2.setTag("0");
		password = (EditText)findViewById(R.id.register_password);
		confirm_password = (EditText)findViewById(R.id.register_confirm_password);
		register = (TextView)findViewById(R.id.login_or_next);
		clear_pass = (ImageView)findViewById(R.id.clear_pass);
		clear_pass2 = (ImageView)findViewById(R.id.clear_pass2);
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		show_pass.setOnClickListener(listener);
		show_pass2.setOnClickListener(listener);
		clear_pass.setOnClickListener(listener);
		clear_pass2.setOnClickListener(listener);
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Icons are only ever shown here; only the clear buttons hide them again.
				if(!TextUtils.isEmpty(s.toString())) {
					clear_pass.setVisibility(View.VISIBLE);
					show_pass.setVisibility(View.VISIBLE);
				}
			}
		});
		confirm_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())) {
					clear_pass2.setVisibility(View.VISIBLE);
					show_pass2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.login_or_next:
						String pwd = password.getText().toString();
						String confirmPwd = confirm_password.getText().toString();
						// Length is checked before the match, so "abc12" twice gets the length
						// tip, while "abc123" against "abc124" gets the mismatch tip.
						if(pwd.length() < 6) {
							showTip(getResources().getString(R.string.invalid_password_length));
							return;
						} else if(!pwd.equals(confirmPwd)) {
							showTip(getResources().getString(R.string.invalid_repeat_password));
							return;
						}
						// The account and code come from the launching intent's extras, not from
						// this screen.
						register(getIntent().getStringExtra("account"), pwd, getIntent().getStringExtra("code"));
						break;
				}
			}
		});
		
		
	}

	// Tag "1" means the password is currently shown as plain text
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.show_pass:
					// A missing tag counts as masked, so the first click switches to visible text.
					if(null == show_pass.getTag() || !"1".equals(show_pass.getTag())){
						show_pass.setTag("1");
						show_pass.setImageResource(R.drawable.ic_login_pwd_visible);
						password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						// Moves the cursor to the end of the text after the input type changes;
						// every branch does the same.
						password.setSelection(password.getText().toString().length());
					}else{
						show_pass.setTag("0");
						show_pass.setImageResource(R.drawable.ic_login_pwd_invisible);
						password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						password.setSelection(password.getText().toString().length());
					}
					break;
				case R.id.show_pass2:
					// Same toggle as show_pass with the branches swapped: tag "1" goes back to
					// masked, and anything else becomes visible.
					if(null != show_pass2.getTag() && "1".equals(show_pass2.getTag())){
						show_pass2.setTag("0");
						show_pass2.setImageResource(R.drawable.ic_login_pwd_invisible);
						confirm_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						confirm_password.setSelection(confirm_password.getText().toString().length());
					}else{
						show_pass2.setTag("1");
						show_pass2.setImageResource(R.drawable.ic_login_pwd_visible);
						confirm_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						confirm_password.setSelection(confirm_password.getText().toString().length());
					}	
					break;
				case R.id.clear_pass:
					// Emptying the field does not hide the icons through the watcher, so they are
					// hidden here.
					password.setText("");
					clear_pass.setVisibility(View.GONE);
					show_pass.setVisibility(View.GONE);
					break;
				case R.id.clear_pass2:
					confirm_password.setText("");
					clear_pass2.setVisibility(View.GONE);
					show_pass2.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};
	
	private void register(final String username, final String password, final String code) {
		// Stops with a centred toast before any request when there is no connection.
		if(!Utils.checkInternet()) {
			ToastUtils.toastShow(Gravity.CENTER, PhoneSetPasswordActivity.this, getResources().getString(R.string.network_disconnection) );
			return;
		}
		if(Config.isNewR_L) {
			// The username fills two parameters; the other literal arguments are sent as they
			// stand.
			APIManager.getInstance().registerV2(this, username, username, password, "yuj", code, 2, 1, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					registerSuccess(username, password, content);
				};
			});
		} else {
			// The legacy path sends the MD5 digest of the password in the query string, with fixed
			// iconid, birthday and type values.
			String url = Config.SERVER_ACCESS + "account/user/register?username="+username+"&iconid=1&birthday=1970-1-1&pwd=" + OperationUtils.getMD5(password) + "&type=1";
			JSONApiHelper.callJSONAPI(PhoneSetPasswordActivity.this,
					JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String response) {
							registerSuccess(username, password, response);
						}
					});
		}
	}
	
	/**
	 * A non-zero "ret" shows a failure tip with "ret_msg" appended, zero opens the success dialog,
	 * and a reply that is not JSON or lacks "ret" ends in the plain failure tip.
	 */
	public void registerSuccess(final String username, final String password, String response){
		try {
			LogUtils.i(TAG, response);
			JSONObject jsonObject = new JSONObject(response);
			int ret = jsonObject.getInt("ret");
			if(ret != 0){
				showTip(getResources().getString(R.string.register_failed) + jsonObject.getString("ret_msg"));
			}else{
				final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT, response);
				dialog.show(getSupportFragmentManager(), "tipDialog");
				// Runs the show transaction now, so the dialog is added before setText and
				// setVisible are called on it.
				getSupportFragmentManager().executePendingTransactions();
				dialog.setText(getResources().getString(R.string.register_success), "", getResources().getString(R.string.ok), "");
				// Leaves only the first and third of the four parts visible, matching the success
				// text and the single OK label set above.
				dialog.setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
				dialog.setDialogClickListener(new DialogClickListener() {
					
					@Override
					public void onMessageDialogClick(int what) {
						if(what == MessageDialog.BUTTON_CENTER) {
							// Needs RegisterActivity.instance to be non-null at click time; that
							// activity sets its result and finishes, then this screen closes.
							RegisterActivity.instance.putBackRegisterData(username, password);
							PhoneSetPasswordActivity.this.finish();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showTip(getResources().getString(R.string.register_failed));
		}
	}
	
	@Override
	public void showTip(String tip) {
		// Tips use the same "tipDialog" tag as the success dialog.
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, tip);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
}
