/*
 * Edits a nickname, either the signed-in user's or a family member's, chosen by the member
 * argument. The input starts from Config.nickname, a delete icon clears it, and tapping the
 * background hides the keyboard. The toolbar's 保存 button rejects empty text and otherwise sends
 * the value through updateUserInfo. When any non-null response arrives, the screen steps back.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.protocol.a7.ServiceHelper;

/** 修改昵称 **/

public class ChangeNickFragment extends BaseToolBarFragment {

	public static String TAG = ChangeNickFragment.class.getSimpleName();
	
	private EditText nick;
	private ImageView delete;
	private Boolean member;
	private String userId;
	private View view;
	
	/**
	 * member decides whose nickname changes. userId is used only when member is true.
	 */
	public static ChangeNickFragment createFragment(Boolean member,String userId){
		ChangeNickFragment fragment = new ChangeNickFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("member", member);
		bundle.putString("userid", userId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_changenick;
	}
	
	@Override
	protected void initData() {
		super.initData();
		member = getArguments().getBoolean("member");
		userId = getArguments().getString("userid");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		view = rootView.findViewById(R.id.changenickView);
		setTitleText("昵称");
		mTitleRight.setText("保存");
		mTitleRight.setVisibility(View.VISIBLE);
		nick = (EditText) rootView.findViewById(R.id.input_nick);
		delete = (ImageView) rootView.findViewById(R.id.input_delete);
		delete.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(Config.nickname))
			 nick.setText(Config.nickname);
	}

	@Override
	protected void initToolEvent() {
		super.initToolEvent();
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s =  nick.getText().toString();
				// Empty input shows a tip and is never sent to the server.
				if(TextUtils.isEmpty(s)){
					showTip("输入昵称为空，请重新输入！");
					nick.requestFocus();
				}else{
					change(s);
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		delete.setOnClickListener(listener);
		view.setOnClickListener(listener);
		nick.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is shown only while the field holds text.
				String str = s.toString();
				if(TextUtils.isEmpty(str)) 
					delete.setVisibility(View.GONE);
				else
					delete.setVisibility(View.VISIBLE);
			}
		});
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changenickView:
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.input_delete:
				nick.setText("");
				break;
			}
		}
	};
	
	/**
	 * 修改昵称
	 * @param s
	 */
	public void change(final String s) {
		// For the signed-in user, a null user id is passed to updateUserInfo.
		String tempUserId = null;
		if(member)
			tempUserId = userId;
		APIManager.getInstance().updateUserInfo("nickname", s, tempUserId, BaseResponse.class,
				new ServiceHelper.ResponseHandlerT<BaseResponse>() {

			@Override
			public void onResponse(boolean success, BaseResponse result) {
				// A response that arrives after the fragment has detached is ignored.
				if (getActivity() == null)
					return;
				if (result == null) {
					showTip("修改失败!");
					getActivity().onBackPressed();
					return;
				}
				if (result.getRet() == 0){
					showTip("修改成功!");
					// Config.nickname is updated only when the server reports ret 0 for the signed-in user.
					if (!member)
						Config.nickname = s;
				}else {
					showTip("修改失败!");
				}
				// Both success and a non-zero ret step back after showing the tip. A null result
				// has already stepped back above.
				getActivity().onBackPressed();
			}
		});
	}
}
