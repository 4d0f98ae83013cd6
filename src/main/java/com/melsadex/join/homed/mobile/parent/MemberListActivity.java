/*
 * Shows the family members that parental-control rules can be set for and opens MemberRuleActivity
 * for the one tapped. Each onResume picks one of three states from the login flag and home id: a
 * login prompt, a no-family message, or a member fetch behind a loading dialog. getMemberList
 * fills the list from the account service, dropping the first user returned.
 */
package com.melsadex.join.homed.mobile.parent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.homed.utils.DialogUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class MemberListActivity extends BaseToolBarActivity {

	public ListView mListView;
	Dialog loadingDialog;
	TextView noFamilyDataView;
	private View hideView;
	TextView login_text;

	@Override
	protected int getLayout() {
		return R.layout.activity_member_list;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("家长控制");
		mListView = (ListView) findViewById(R.id.listview);
		// Shown at once; onResume then hides it again unless the member list is going to be
		// fetched.
		loadingDialog = DialogUtils.createLoadingDialog(this);
		if (loadingDialog != null)
			loadingDialog.show();
		noFamilyDataView = (TextView) findViewById(R.id.nofamily);
		hideView = findViewById(R.id.tip_login);
		login_text = (TextView) findViewById(R.id.login_text);
		login_text.setText("登录账号可设置家庭成员权限");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberListActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// islogin at or below 0 shows the login prompt, a home id of 0 shows the no-family text,
		// and only with both set is the list fetched. This runs on each return, so the list
		// refreshes after logging in.
		if (Config.islogin <= 0) {
			hideView.setVisibility(View.VISIBLE);
			noFamilyDataView.setVisibility(View.GONE);
			if (loadingDialog != null)
				loadingDialog.dismiss();
		} else if (Config.home_id == 0) {
			hideView.setVisibility(View.GONE);
			noFamilyDataView.setVisibility(View.VISIBLE);
			if (loadingDialog != null)
				loadingDialog.dismiss();
		} else {
			hideView.setVisibility(View.GONE);
			noFamilyDataView.setVisibility(View.GONE);
			if (loadingDialog != null)
				loadingDialog.show();
			getMemberList();
		}
	}

	public void getMemberList() {
		// Requests the first page of at most 20 users for this device, with devicetype fixed at 3.
		String url = Config.SERVER_ACCESS + "account/user/get_list?deviceno=" + DeviceUtils.getDeviceId(MobileApplication.sApp) + "&devicetype=3&pageidx=1&pagenum=20&accesstoken=" + Config.access_token;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {

				// The dialog is closed on both branches. A parse failure or an empty list leaves
				// the current adapter as it was.
				if (content != null) {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					Gson gson = new Gson();
					UserListObject object = null;
					try {
						object = gson.fromJson(content, UserListObject.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if (object != null && object.getUser_list() != null && object.getUser_list().size() > 0) {
						// The first user returned is removed before display, so a one-user list
						// shows no rows.
						object.getUser_list().remove(0);
						mListView.setAdapter(new MyAdapter(MemberListActivity.this, object.getUser_list()));
					}
				} else {
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			}
		});
	}

	class MyAdapter extends ArrayAdapter<UserListItem> {
		public MyAdapter(Context context, List<UserListItem> objects) {
			super(context, 0, objects);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = LayoutInflater.from(MemberListActivity.this).inflate(R.layout.list_set_item1, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.setitem_title);
			title.setText(getItem(position).getUser_name());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped member's id and name are passed on for MemberRuleActivity to
					// read.
					Intent intent = new Intent(MemberListActivity.this, MemberRuleActivity.class);
					intent.putExtra("userid", getItem(position).getUser_id());
					intent.putExtra("username", getItem(position).getUser_name());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
