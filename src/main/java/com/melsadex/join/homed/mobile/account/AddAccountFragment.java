/*
 * Collects a username, nickname, gender and birthday for a new family-member account and creates
 * that account on the server. createFragment stores the home id and access token as arguments,
 * initData reads them back, and initEvent wires the inputs to shared listeners. Pressing apply
 * runs applyRelevance, then the local rule in compare, then a server uniqueness check in
 * checkUsername, and only then addAccount. Losing focus on the username runs the same uniqueness
 * check without adding. The visibility of the info label serves as shared state: a completed check
 * shows it, and the text watcher hides it again after each edit.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.AppThemeHelper;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountFragment extends BaseToolBarFragment {

	public final String TAG = AddAccountFragment.class.getSimpleName();
	
	private EditText username,nickname;
	private TextView gender,birthday,info;
	private Button apply;
	private View view;
	
	/**
	 * applyRelevance treats a home id of 0 or an empty access token as missing data and refuses to
	 * continue.
	 */
	private int homeid = 0;
	private String accesstoken = "";
	/**
	 * Set to true only by the date dialog's 确定 button, and read and cleared by DateSet, so a
	 * birthday is written only when the user confirms.
	 */
	public Boolean setDateFlag = false;
	/**
	 * Index 0 maps to gender code "1" in addAccount and every other text maps to "2".
	 * showChooseDialog writes the chosen entry back into the gender view.
	 */
	public String[] GENDERS = {"男", "女"};
	
	/**
	 * The values travel as fragment arguments, so they are still there when initData reads them.
	 */
	public static AddAccountFragment createFragment(String accesstoken, int homeid) {
		AddAccountFragment fragment = new AddAccountFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("homeid", homeid);
		bundle.putString("accesstoken", accesstoken);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_addaccount;
	}
	
	@Override
	protected void initData() {
		super.initData();
		// getArguments() is dereferenced directly, so the fragment must be built through
		// createFragment.
		accesstoken = getArguments().getString("accesstoken");
		homeid = getArguments().getInt("homeid");
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleText("填写信息");
		// initEvent attaches listeners to these fields, so they must be bound before it runs.
		username = (EditText) rootView.findViewById(R.id.input_username);
		nickname = (EditText) rootView.findViewById(R.id.input_nickname);
		gender   = (TextView) rootView.findViewById(R.id.gender);
		birthday = (TextView) rootView.findViewById(R.id.birthday);
		apply    = (Button) rootView.findViewById(R.id.apply_family);
		info     = (TextView) rootView.findViewById(R.id.info);
		view     = rootView.findViewById(R.id.addaccountView);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		// Both inputs share one watcher, which enables apply only when both fields hold text.
		username.addTextChangedListener(watcher);
		nickname.addTextChangedListener(watcher);
		username.setOnFocusChangeListener(focusChangeListener);
		gender.setOnClickListener(listener);
		birthday.setOnClickListener(listener);
		apply.setOnClickListener(listener);
		view.setOnClickListener(listener);
	}
	
	/**
	 * 判断用户名是否唯一
	 * @param isAdd
	 */
	private void checkUsername(String s,final Boolean isAdd) {
		// A null response shows showTip, which finishes the activity when its dialog is clicked. A
		// JSON error is only printed, so the info label and the apply flow stay unchanged. When
		// isAdd is true, a ret of 0 goes straight on to addAccount. Any other ret refocuses the
		// username.
		APIManager.getInstance().isNameUniqueness(s, "1", new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if(content != null) {
					try {
						JSONObject json = new JSONObject(content);
						int ret = json.getInt("ret");
						if(ret == 0) {
							info.setVisibility(View.VISIBLE);
							info.setText("用户名可用");
							if(isAdd)
								addAccount();
						} else {
							info.setVisibility(View.VISIBLE);
							info.setText("用户名不可用");
							username.requestFocus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showTip("无法连接服务器！");
				}
			}
		});
	}
	
	/**
	 * 校验输入后检查用户名并添加成员
	 */
	private void applyRelevance() {
		// Only the first failing check shows a tip, in this order: missing arguments, empty
		// username, empty nickname, then the pattern and length rules in compare. Creation happens
		// later and asynchronously, after checkUsername succeeds.
		if(TextUtils.isEmpty(accesstoken) || homeid == 0){
			showTip("二维码获取信息不足！");
			return;
		}
		String usernames = username.getText().toString();
		String nicknames = nickname.getText().toString();
		if(TextUtils.isEmpty(usernames)){
			showAutoTip("用户名不能为空！");
		}else if(TextUtils.isEmpty(nicknames)){
			showAutoTip("昵称不能为空！");
		}else if(compare(usernames)){
			checkUsername(usernames,true);
		}
	}
	
	/**
	 * 添加成员账号
	 */
	private void addAccount() {
		// Every field is read from the views at the moment of sending, so edits made during the
		// uniqueness request are included.
		String url = Config.SERVER_ACCESS + "account/user/add";
		RequestParams params = new RequestParams();
		
		params.put("username", username.getText().toString());
		params.put("homeid", "" + homeid);
		params.put("nickname",nickname.getText().toString());
		params.put("iconid", "1");
		// Any text other than "男" is sent as "2".
		params.put("gender", gender.getText().toString().equals("男") ? "1" : "2");
		// The birthday is sent as displayed, without zero padding. For example, DateSet writes
		// "1990-3-5".
		params.put("birthday",birthday.getText().toString());
		// The initial password is fixed. The same plain value appears in the success dialog text
		// and is passed to LoginActivity.
		params.put("pwd", OperationUtils.getMD5("111111"));
		params.put("accesstoken", accesstoken);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if(content != null){
					try {
						JSONObject json = new JSONObject(content);
						int ret = json.getInt("ret");
						if(ret == 0){
							// throws if the response carries no user_id
							json.getLong("user_id");
							MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
							dialog.show(getFragmentManager(), "clearcache");
							// Running the pending transaction attaches the dialog before setText
							// and setVisible configure it.
							getFragmentManager().executePendingTransactions();
							dialog.setText("新成员添加成功，初始密码为111111，是否立即登录？", "否", "", "是");
							dialog.setVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE);
							dialog.setDialogClickListener(new DialogClickListener() {
								@Override
								public void onMessageDialogClick(int id) {
									// BUTTON_LEFT is the "否" button and only closes the screen.
									// BUTTON_RIGHT is the "是" button and opens LoginActivity with
									// the new username filled in.
									if(id == MessageDialog.BUTTON_LEFT){
										getActivity().finish();
									}else if(id == MessageDialog.BUTTON_RIGHT){
										Intent intent = new Intent(getActivity(),LoginActivity.class);
										intent.putExtra("username", username.getText().toString());
										intent.putExtra("pwd", "111111");
										startActivity(intent);
										getActivity().finish();
									}
								}
							});
						}else{
							// ret_msg is read with getString, so a failure response without it
							// throws and is only printed.
							showTip("添加失败:"+ json.getString("ret_msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showTip("无法连接到服务器");
				}
				
			}
		});
	}
	
	/**
	 * 登录新添加的成员账号
	 */
	private void loginAccount() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				Config.SP_KEY_HOMED, getActivity().MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		String url = Config.SERVER_ACCESS + "account/login";
		RequestParams params = new RequestParams();
		params.put("deviceno", DeviceUtils.getDeviceId(getActivity()));
		params.put("devicetype", "3");
		params.put("accounttype", "2");
		params.put("account", username.getText().toString());
		params.put("accesstoken", "null");
		params.put("isforce", "1");
		params.put("pwd", OperationUtils.getMD5("111111"));
		editor.clear();
		editor.putString("password", OperationUtils.getMD5("111111"));
		editor.commit();
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params,new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							Logininfo logininfo = gson.fromJson(content,Logininfo.class);
							int ret = logininfo.getRet();
							if (ret == 0) {
								editor.putInt("login", 1);
								editor.putInt("identity", 1);
								editor.putString("username", logininfo.getUser_name());
								editor.putString("nickname", logininfo.getNick_name());
								editor.putString("icon_url", logininfo.geticon());
								editor.putString("userid", logininfo.getUser_id());
								editor.putInt("homeid", logininfo.getHome_id());
								editor.putLong("deviceid", logininfo.getDevice_id());
								editor.putString("access_token", logininfo.getAccess_token());
								editor.putInt("is_super_user", logininfo.getIs_super_user());
								editor.putInt("current_theme", logininfo.getStyle_id() > 0 ? logininfo.getStyle_id() - 1 : 0);
								Config.currentTheme = logininfo.getStyle_id() > 0 ? logininfo.getStyle_id() - 1 : 0;
								AppThemeHelper.storeColor(Config.currentTheme);
								editor.putInt("current_theme_color", Config.currentThemeColorId);
								editor.commit();
								Config.initHomedPreferences(getActivity(), true);
								getTypeData();
								getActivity().finish();
							} else if (ret == 9221) {
								showTip("您的账号已在其他终端登录，请先退出!");
							} else if (ret == 9041) {
								showTip("密码输入错误！");
							} else {
								showTip("用户名或密码错误，请重新输入！");
							}
						} else {
							showTip("无法连接服务器, 请检查网络！");
						}

					}
				});
	}
	
	
	/**
	 * 登录后获取栏目树
	 */
	private void getTypeData() {
		MobileApplication.setTypeData(null);
		APIManager.getInstance().getProgramTypeList("0" , new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeListObject = gson.fromJson(content, TypeListObject.class);

							if (typeListObject != null
									&& typeListObject.getType_list() != null
									&& typeListObject.getType_list().size() > 0) {
								TypeListObject.TypeChildren types = typeListObject.getType_list().get(0);
								MobileApplication.setTypeData(types);
							}
						}
					}
				});
	}
	
	/**
	 * Username rule: a letter first, then only letters, digits or underscore, with 4 to 14
	 * characters inclusive. "ab_1" passes, "1abc" fails the pattern and "abc" is too short. Each
	 * failure shows a tip that leaves the screen open and returns false.
	 */
	boolean compare(String newname) {
		// The pattern puts no bound on length, so a single letter such as "a" matches and is then
		// rejected by the length checks below.
		String str = "^[a-zA-Z][a-zA-Z0-9_]*$";
		boolean ret_reg = Pattern.matches(str, newname);
		if (ret_reg) {
			if(newname.length() < 4) {
				showAutoTip("用户名不能少于4个字符");
			} else if(newname.length() > 14) {
				showAutoTip("用户名不能超过14个字符");
			} else
				return true;
		} else {
			showAutoTip("用户名必须以字母开头且只能包含字母数字下划线");
		}
		return false;
	}
	
	/**
	 * Checks the username only when focus leaves it, the text is non-empty and the info label is
	 * hidden. Typing "abcd" and leaving runs one request. Leaving again without editing runs none,
	 * because info is still visible. Any edit hides info and re-arms the check.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String usernames = username.getText().toString();
			if(!hasFocus && !TextUtils.isEmpty(usernames) && info.getVisibility() != View.VISIBLE)
				checkUsername(usernames,false);
		}
	}; 
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String usernames = username.getText().toString();
			String nicknames = nickname.getText().toString();
			
			// The watcher is shared, so it recognises a username edit by comparing text. A
			// nickname edit whose text equals the username also hides info.
			if(s.toString().equals(usernames)) {
				info.setVisibility(View.INVISIBLE);
			}
			
			// The enabled colour comes from the current theme. The disabled state uses a fixed
			// grey resource.
			if(!TextUtils.isEmpty(usernames) && !TextUtils.isEmpty(nicknames)) {
				apply.setTextColor(getResources().getColor(Config.currentThemeColorId));
				apply.setEnabled(true);
			} else {
				apply.setTextColor(getResources().getColor(R.color.color_6));
				apply.setEnabled(false);
				
			}
			
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager input = null;
			switch (v.getId()) {
			case R.id.birthday:{
				
				Calendar c = Calendar.getInstance();
				String date = birthday.getText().toString();
				int year,month,day;
				// An unset value of "0000-00-00", or text with fewer than three dash-separated
				// parts, opens the picker at 1970-1-1.
				if(date.equals("0000-00-00") || date.split("-").length < 3){
					year = 1970;
					month = 1;
					day = 1;
				}else{
					year = Integer.valueOf(date.split("-")[0]);
					month = Integer.valueOf(date.split("-")[1]);
					day = Integer.valueOf(date.split("-")[2]);
				}		 
				
                ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                // DatePickerDialog months are zero-based, so "1990-3-5" opens at month index 2.
                final DatePickerDialog dpd = new DatePickerDialog(ctw,DateSet,year,month - 1,day);
                dpd.setCancelable(true);
                dpd.setCanceledOnTouchOutside(true);
                
                DatePicker datePicker = dpd.getDatePicker();
                Calendar cc = Calendar.getInstance();
				cc.set(0, 0, 0);
				datePicker.setMinDate(cc.getTimeInMillis());
				// The picker's latest selectable date is the moment the birthday view was clicked.
				datePicker.setMaxDate(c.getTimeInMillis());
				
                // Replacing the positive button sets the flag first, then hands the click back to
                // the dialog's own onClick, which reports the date to DateSet.
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDateFlag = true;
                        dpd.onClick(dialog, which);
                    }

                });
                // Cancelling leaves the flag false, so no date reaches the birthday view.
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDateFlag = false;
                    }

                });
                dpd.show();
				break;
			}
			case R.id.gender:{
				// The current gender text selects the wheel's starting row: "男" is row 0 and any
				// other text is row 1.
				int index1 = 0;
				if(!gender.getText().toString().equals("男"))
					index1 = 1;
				showChooseDialog(GENDERS,index1);
				break;
			}
			case R.id.apply_family:{
				applyRelevance();
				break;
			}
			case R.id.addaccountView:{
				// A tap on the background hides the soft keyboard if an input method is active.
				input = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		        if(input.isActive())
		        	input.hideSoftInputFromWindow(view.getWindowToken(), 0);
				break;
			}
			}
		}
	};
	
    DatePickerDialog.OnDateSetListener DateSet =new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if(setDateFlag){
				// Converts back to a 1-based month without padding. For example, 1990, 2, 5
				// becomes "1990-3-5", which the birthday case can parse again.
				birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				setDateFlag = false;
			}
		}

    };
    
	/**
	 * The custom layout is set after show(), so it replaces the content the AlertDialog installs
	 * when it is shown.
	 */
	private void showChooseDialog(String[] items, int selection) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window
				.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				int index = wheelView.getSeletedIndex();
				// The wheel index is applied to GENDERS and not to items, so this dialog only
				// updates gender. The bound check skips any index outside that array.
				if(index < GENDERS.length)
					gender.setText(GENDERS[index]);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * The TYPE_AUTOTIP dialog has no click listener, so unlike showTip it leaves the screen open.
	 */
	public void showAutoTip(String tip) {
		MessageDialog fr = MessageDialog
				.getInstance(MessageDialog.TYPE_AUTOTIP, tip);
		fr.show(getFragmentManager(), "autotipDialog");
	}
	
	/**
	 * Clicking this dialog finishes the activity. Both server-connection failures and
	 * checkUsername's missing-response case end the screen through it.
	 */
	@Override
	public void showTip(String tip) {
		MessageDialog fr = MessageDialog
				.getInstance(MessageDialog.TYPE_TIP, tip);
		fr.show(getFragmentManager(), "tipDialog");
		fr.setDialogClickListener(new DialogClickListener() {

			@Override
			public void onMessageDialogClick(int id) {
				getActivity().finish();
			}
		});
	}

}
