/*
 * Lets a user add a member account: it checks a username locally, asks the server whether the name
 * is unique, then creates the account. The toolbar's right button starts the chain compare,
 * checkName, addAccount, and a successful add shows a toast and navigates back. Tapping the
 * background hides the keyboard, and the delete icon clears the field. A text watcher shows that
 * icon only while the field has text.
 */
package com.melsadex.join.homed.mobile.parent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberFragment extends BaseToolBarFragment {
	public static String TAG = AddMemberFragment.class.getSimpleName();
	private View view;
	private EditText nick;
	private ImageView delete;
	@Override
	protected int getLayout() {
		return R.layout.fragment_changenick;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		
		view = rootView.findViewById(R.id.changenickView);
     	nick = (EditText) rootView.findViewById(R.id.input_nick);
     	delete = (ImageView) rootView.findViewById(R.id.input_delete);
     	
     	// Reuses the nickname layout and relabels the toolbar: the back text reads cancel and the
     	// right button reads next.
     	mTitleRight.setVisibility(View.VISIBLE);
     	mTitleBackText.setText("取消");
		setTitleText("添加成员");
		mTitleRight.setText("下一步");
	}
	
	@Override
	protected void initToolEvent() {
		super.initToolEvent();
		
		mTitleRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = nick.getText().toString();
				// Empty text gets a toast. Otherwise compare shows its own tip on failure, so only
				// names passing the local rules reach the server.
				if (!TextUtils.isEmpty(s)) {
					if(compare(s)){
						checkName(s);
					}
				} else {
					Toast.makeText(getActivity(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		view.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		nick.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				
				// Clearing the field with the delete icon passes through here too and hides the
				// icon again.
				if (TextUtils.isEmpty(content)) {
					delete.setVisibility(View.GONE);
				} else {
					delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	OnClickListener listener=new OnClickListener(){
		 
         @Override
         public void onClick(View v){
               
                 int id = v.getId();
                 if (id == R.id.changenickView) {
              		OperationUtils.hideKeyboard(getActivity());
                 } else if (id == R.id.input_delete) {
              		nick.setText("");
                 }
         }
	 };
	
     /**
      * A ret of 0 from name_is_uniqueness means the name is free and leads to addAccount. Any
      * other ret toasts that the name is taken and refocuses the field, and a null content does
      * nothing.
      */
     public void checkName(final String s){
		 
		 String url = Config.SERVER_ACCESS + "account/user/name_is_uniqueness";
		 RequestParams params = new RequestParams();
		 params.put("accesstoken", Config.access_token);
		 params.put("username", s);
		 JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params, new StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				Log.i(TAG + "checkUsername", content);
				if (content != null) {
					try {
						JSONObject json = new JSONObject(content);
						int ret = json.getInt("ret");
						
						if (ret == 0){
							addAccount(s);
						} else {
							Toast.makeText(getActivity(), "添加失败，该用户名已被使用！", Toast.LENGTH_SHORT).show();
							nick.requestFocus();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "校验用户名失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		 
		
		
	}
     
    /**
     * Names must start with a letter, contain only letters, digits or underscores, and be 4 to 14
     * characters long. For example, "ab1" matches the pattern but is too short, "9abcd" fails the
     * pattern, and "tom_12" passes.
     */
    boolean compare(String name){
     	
     	String patternStr  = "^[a-zA-Z][a-zA-Z0-9_]*$";
     	
     	boolean result = Pattern.matches(patternStr, name);
     	if(result){
	     		if(name.length() < 4){
	     			showTip("用户名不能少于4个字符");
	     			return false;
	     		}else
	     			if(name.length() <= 14)
	     				return true;
	     			else{
	     				showTip("用户名不能超过14个字符");
	     				return false;
	     			}
     	}else{
     		showTip("用户名必须以字母开头且只能包含字母数字下划线");
     		return false;
     	}
     } 
     
     /**
      * The new account uses the name as both username and nickname, the current home id, a fixed
      * icon id and birthday, and a fixed initial password hashed by OperationUtils.getMD5. The
      * success toast tells the user that password.
      */
     public void addAccount(final String s){
    	 String url = Config.SERVER_ACCESS + "account/user/add";
		 RequestParams params = new RequestParams();
		 
			params.put("username", s);
			params.put("homeid",""+Config.home_id);
			params.put("nickname", s);
			params.put("iconid", "1");
			params.put("birthday", "1970-1-1");
			params.put("pwd", OperationUtils.getMD5("111111"));
			params.put("accesstoken", Config.access_token);
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params, new StringResponseListener() {
				
				@Override
				public void onResponse(String content) {
					if (content != null) {
						Log.i(TAG + "addCount", content);
						// The fragment may be detached by the time the reply arrives, and without
						// an activity there is nothing to toast or navigate back from.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(content);
							int ret = json.getInt("ret");
							
							if (ret == 0){
								// getLong throws if user_id is missing, which sends even a ret 0
								// reply to the catch branch with its toast asking the user to
								// check whether the member was added.
								json.getLong("user_id");
								Toast.makeText(getActivity(), "添加成功，密码是：111111", Toast.LENGTH_LONG).show();
								getActivity().onBackPressed();
							} else {
								Toast.makeText(getActivity(), "添加失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "服务器返回异常，请确认成员是否已添加！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
     }
}
