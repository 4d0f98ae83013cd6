/*
 * Shows the family members of the logged-in account, plus a header row for entering a code and a
 * red dot for unseen relevance applications. initViews builds a MergeAdapter from UserInfoAdapter
 * and the row made by addView. onResume then reads the global Config login, home and super-user
 * flags to choose between the login prompt, the no-family text or a member fetch. getData loads
 * the member list into the adapter asynchronously. For a logged-in super user with a stored
 * UpdateInfo record, getApplyList compares the newest approved application against that record to
 * set the red dot.
 */
package com.melsadex.join.homed.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.RelevanceApplyList;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.DeviceUtils;
import com.melsadex.join.homed.utils.DialogUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemberFragment extends BaseToolBarFragment {
    public static String TAG = MemberFragment.class.getSimpleName();
    private View hideView;
    private TextView noFamilyDataView;
    private HFreeListView mListView;
    private UserInfoAdapter mAdapter;
    Dialog loadingDialog;
    /**
     * Starts empty and is replaced by each non-empty getData response; that same list object is
     * then handed to the adapter.
     */
    List<UserListObject.UserListItem> mUserListItems = new ArrayList<UserListObject.UserListItem>();
    private ImageView icon_code;
    private ImageView icon_enter;
    private TextView red_dot;
    private TextView tipLogin;

    @Override
    protected int getLayout() {
        return R.layout.fragment_member;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        hideView = (View) rootView.findViewById(R.id.tip_login);
        tipLogin = (TextView) rootView.findViewById(R.id.login_text);
        tipLogin.setText("登录账号可查看家庭成员");
        noFamilyDataView = (TextView) rootView.findViewById(R.id.nofamily);

        mTitleRightIcon.setImageResource(R.drawable.ic_titlebar_add);
        setTitleText("家庭成员");
        // The add icon starts hidden unless the user is a logged-in super user. onResume can show
        // it again when is_super_user is 1 and a home exists, and hides it again when the user is
        // not a logged-in super user.
        if (Config.is_super_user <= 0 || Config.islogin ==0) {
            mTitleRightIcon.setVisibility(View.INVISIBLE);
        }
        mListView = (HFreeListView) rootView.findViewById(R.id.member_list);
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        MergeAdapter mergeAdapter = new MergeAdapter();
        // The adapter starts with its own empty list, so the member list shows no rows until
        // getData delivers members.
        mAdapter = new UserInfoAdapter(new ArrayList<UserListObject.UserListItem>());
        // The member adapter goes into the MergeAdapter before addView appends the code-entry row.
        mergeAdapter.addAdapter(mAdapter);
        View view = addView(mergeAdapter);
        // Tapping anywhere on the code-entry row opens ChangeInfoActivity with type 15; the title
        // add icon uses type 5.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("outout");
                Intent intent2 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent2.putExtra("type", 15);
                startActivity(intent2);
            }
        });
        mListView.setAdapter(mergeAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        rootView.findViewById(R.id.textview_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // Opens ChangeInfoActivity with type 5; the icon is only shown by onResume for a logged-in
        // super user.
        mTitleRightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent2.putExtra("type", 5);
                startActivity(intent2);

            }
        });
    }

    @Override
    public void onResume() {
        // Visibility is recomputed on every resume because login and home state live in global
        // Config fields that other screens can change while this fragment is paused.
        if (Config.is_super_user <= 0 || Config.islogin ==0) {
            mTitleRightIcon.setVisibility(View.INVISIBLE);
        }
        // Shows the code row again after a super user logs in, since addView only hid it once.
        addCode.setVisibility((Config.is_super_user <= 0 || Config.islogin ==0) ? View.GONE : View.VISIBLE);
        // Three states: not logged in shows the login prompt, logged in with home_id 0 shows the
        // no-family text, and any other home id shows the loading dialog and fetches members.
        if (Config.islogin <= 0){
            hideView.setVisibility(View.VISIBLE);
            noFamilyDataView.setVisibility(View.GONE);
        } else {
            if (Config.home_id == 0){
                hideView.setVisibility(View.GONE);
                noFamilyDataView.setVisibility(View.VISIBLE);
            } else {
                hideView.setVisibility(View.GONE);
                noFamilyDataView.setVisibility(View.GONE);
                if (loadingDialog != null){
                    loadingDialog.show();
                }
                if (Config.is_super_user ==1 ){
                    mTitleRightIcon.setVisibility(View.VISIBLE);
                }
                getData();
            }
        }
        // The red dot is recalculated only when both flags are exactly 1 and the database holds an
        // UpdateInfo record keyed by this user id; otherwise it keeps its previous visibility.
        if (Config.islogin == 1 && Config.is_super_user == 1){
            UpdateInfo info = dbHelper.getInstance(getActivity()).getUpdateDataByName(dbHelper.UpdateType.UpdateApplyRelevance, "" + Config.user_id);
            if (info != null){
                getApplyList(info);
            }
        }
        super.onResume();
    }
    /**
     * Set in addView during initViews; onResume reads it, so initViews must have run first.
     */
    private View addCode;
    /**
     * Home id from the latest getData response, stored as a string such as "0" or "42".
     */
    private String homeid;

    private View addView(MergeAdapter mergeAdapter){
        // Passing mListView with attachToRoot false gives the row list layout params, while the
        // MergeAdapter supplies the row to the list.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.entercode_item, mListView, false);
        addCode = v.findViewById(R.id.addCodeView);
        icon_code = (ImageView)v.findViewById(R.id.icon_code);
        icon_enter = (ImageView)v.findViewById(R.id.icon_enter);
        red_dot = (TextView) v.findViewById(R.id.red_dot);
        // addView runs once, from initViews; onResume updates the row's visibility afterwards.
        if (Config.is_super_user <= 0 || Config.islogin ==0){
            addCode.setVisibility(View.GONE);
        }
        mergeAdapter.addView(v);
        return v;

    }

    /**
     * Shows one row per member; setData swaps the list reference rather than copying it, then
     * refreshes the list.
     */
    class UserInfoAdapter extends BaseAdapter {
        List<UserListObject.UserListItem> mList = new ArrayList<UserListObject.UserListItem>();

        public UserInfoAdapter(List<UserListObject.UserListItem> _mlist) {
            mList = _mlist;
        }

        public void setData(List<UserListObject.UserListItem> _mlist) {
            mList = _mlist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyView myView;
            // View holder: a new row's child views are looked up once and stored in its tag, and
            // recycled rows reuse them.
            if (convertView == null) {
                myView = new MyView();
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_user_item, parent,false);
                myView.icon = (RoundImageView) v.findViewById(R.id.user_icon);
                myView.username = (TextView) v.findViewById(R.id.user_username);
                myView.userid = (TextView) v.findViewById(R.id.user_userid);
                myView.more = (TextView) v.findViewById(R.id.member_more);
                myView.edit = (TextView) v.findViewById(R.id.edit_info);
                Icon.applyTypeface(myView.more);
                v.setTag(myView);
                convertView = v;

            } else {
                myView = (MyView) convertView.getTag();
            }

            UserListObject.UserListItem item = mList.get(position);
            // Loads the 140-size icon URL into the round image view through the shared image
            // fetcher.
            SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(item.getIcon_url().getIcon_140(),myView.icon);
            if (Config.is_super_user == 0){
                myView.edit.setVisibility(View.INVISIBLE);
            }
            myView.username.setText(item.getNick_name());
            myView.userid.setText(item.getUser_id());

            // A new listener is set on every bind, so a recycled row never keeps the listener of
            // its previous position.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mList != null && mList.get(position) !=null ){
                        // Compares the item's user id string with Config.user_id turned into a
                        // string (1001 becomes "1001"). Your own row opens MyCenterActivity; other
                        // rows open UserInfoActivity only for a super user with value 1, and do
                        // nothing otherwise.
                        if (mList.get(position).getUser_id().equals("" + Config.user_id)) {
                            Intent i = new Intent(getActivity(), MyCenterActivity.class);
                            startActivity(i);
                        } else if (Config.is_super_user == 1) {
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            intent.putExtra("nickname", mList.get(position).getNick_name());
                            intent.putExtra("userid", mList.get(position).getUser_id());
                            startActivity(intent);
                        }
                    }
                }
            });

            return convertView;
        }


    }

    /**
     * Holder for one row's child views, kept in the row's tag.
     */
    class MyView {
        RoundImageView icon;
        TextView username;
        TextView userid;
        TextView more;
        TextView edit;
    }
    public void getData() {

        // Requests page 1 with pagenum 20 for this device, using devicetype 3 and the current
        // access token.
        String url = Config.SERVER_ACCESS
                + "account/user/get_list?" + "deviceno="
                + DeviceUtils.getDeviceId(MobileApplication.sApp) + "&devicetype=3"
                + "&pageidx=1&pagenum=20&accesstoken=" + Config.access_token;

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,
                null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        // The loading dialog shown in onResume is dismissed whether or not content
                        // arrives.
                        if(content!= null ){
                            if (loadingDialog !=null){
                                loadingDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            UserListObject object = null;
                            // A parse error is printed and leaves object null, so the method
                            // returns without changing the adapter.
                            try {
                                object = gson.fromJson(content, UserListObject.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            if (object == null) {
                                return;
                            }
                            homeid = "" + object.getHome_id();
                                mUserListItems = object.getUser_list();
                                // An empty user list keeps whatever rows the adapter already
                                // shows.
                                if (mUserListItems.size() != 0) {
                                    mAdapter.setData(mUserListItems);
                                }
                        }else {
                            if (loadingDialog !=null){
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    private void getApplyList(final UpdateInfo info) {
        // A pagenum of 10000 asks for the whole apply list for the current home in a single page.
        String url = Config.SERVER_ACCESS + "account/home/get_relevance_apply_list?" + "homeid=" +  Config.home_id +
                "&pageidx=1&pagenum=10000&accesstoken=" + Config.access_token;

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
                url, null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        if(content!= null ){
                            Log.i(TAG, content);
                            Gson gson = new Gson();
                            RelevanceApplyList object = gson.fromJson(content, RelevanceApplyList.class);
                            // A missing apply_list becomes an empty list, which ends with the red
                            // dot hidden.
                            List<RelevanceApplyList.ApplyListItem> applys = object.getApply_list() != null ? object.getApply_list() : new ArrayList<RelevanceApplyList.ApplyListItem>();
                            List<RelevanceApplyList.ApplyListItem> deleteApplys = new ArrayList<RelevanceApplyList.ApplyListItem>();
                            // Items are collected first and removed afterwards, because removing
                            // from the list inside its for-each loop would throw
                            // ConcurrentModificationException; only items with status 1 remain.
                            for(RelevanceApplyList.ApplyListItem item : applys){
                                if (item.getStatus()!= 1){
                                    deleteApplys.add(item);
                                }
                            }
                            applys.removeAll(deleteApplys);
                            if (applys != null && applys.size() > 0) {
                                // After the reversal, get(0) is the last status-1 item in server
                                // order. For example, relevance ids 7, 9, 12 become 12, 9, 7; a
                                // stored id of "12" hides the dot, and any other id shows it.
                                Collections.reverse(applys);
                                if(info.getId().equals("" + applys.get(0).getRelevance_id())){
                                    red_dot.setVisibility(View.GONE);
                                }else {
                                    red_dot.setVisibility(View.VISIBLE);
                                }
                            } else {
                                red_dot.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
