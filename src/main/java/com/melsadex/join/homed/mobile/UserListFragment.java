/*
 * Lists the users registered on a device and lets one be picked. createFragment stores deviceno
 * and deviceid in the arguments; initData reads them into fields, and getData puts deviceno in the
 * request URL. getData loads the first page of users into userListAdapter, with PageStateLayout
 * showing the loading, empty and retry states. Its refresh callback calls getData again. A tap
 * either asks the hosting QRZbarActivity to log that user in on the device, when deviceid is
 * non-empty, or opens LoginActivity prefilled with the user name.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseToolBarFragment {
    private String deviceno;
    private String deviceid;
    private ListView listView;
    private userListAdapter mAdapter;
    /**
     * The list the adapter shows, so a clicked position indexes it directly; it stays null until
     * the first parsed response.
     */
    private List<UserListObject.UserListItem> mList;
    PageStateLayout page_state;

    public static UserListFragment createFragment(String deviceno, String deviceid) {
        UserListFragment fragment = new UserListFragment();
        Bundle b = new Bundle();
        b.putString("deviceno", deviceno);
        b.putString("deviceid", deviceid);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_code_user_list;
    }


    @Override
    protected void initData() {
        super.initData();
        // Both values come from the bundle built by createFragment; a missing deviceno is
        // concatenated into the URL as the text "null".
        deviceno = getArguments().getString("deviceno");
        deviceid = getArguments().getString("deviceid");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("用户列表");
        listView = (ListView) rootView.findViewById(R.id.codeuser_list);
        page_state = (PageStateLayout) rootView.findViewById(R.id.page_state);
        getData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserListObject.UserListItem item = mList.get(position);
                // Device login is only possible inside the scanner activity with a known deviceid;
                // in any other case the user name is handed to the normal login screen.
                if (getActivity() instanceof QRZbarActivity && !TextUtils.isEmpty(deviceid)) {
                    QRZbarActivity activity = (QRZbarActivity) getActivity();
                    // The list is covered by the loading view before the login is handed to the
                    // activity.
                    page_state.showLoadingView();
                    activity.syncmobilelogin(deviceid, item.getUser_id());
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // CLEAR_TOP removes any activities above an existing LoginActivity in the
                    // task, and finish then closes this host as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle b = new Bundle();
                    b.putString("username", item.getUser_name());
                    intent.putExtras(b);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    public void getData() {
        page_state.showLoadingView();
        // The request is fixed to page 1 with 20 entries and device type 1, so at most the first
        // 20 users returned are listed.
        String url = Config.SERVER_ACCESS + "account/user/get_list?deviceno=" + deviceno + "&devicetype=1&pageidx=1&pagenum=20";
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // A null response counts as a failure and shows the empty state.
                if (content != null) {
                    // The list is made visible before parsing; showNoData hides it again if
                    // parsing yields nothing.
                    page_state.hide();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    UserListObject object;
                    // Malformed JSON is caught and handled the same as a null object.
                    try {
                        object = gson.fromJson(content, UserListObject.class);
                    } catch (JsonParseException e) {
                        object = null;
                    }
                    if (object == null) {
                        showNoData();
                        return;
                    }
                    // A non-empty result replaces mList. An empty or missing list clears the old
                    // one in place, so the screen shows zero rows, not the no-data view.
                    if (object.getUser_list() != null && object.getUser_list().size() > 0) {
                        mList = object.getUser_list();
                    } else if (mList != null) {
                        mList.clear();
                    } else {
                        mList = new ArrayList<>();
                    }

                    // The first response creates the adapter; later ones pass the new list in and
                    // refresh the rows.
                    if (mAdapter == null) {
                        mAdapter = new userListAdapter(mList);
                        listView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setItems(mList);
                    }
                } else {
                    showNoData();
                }
            }
        });
    }

    private void showNoData() {
        // This replaces the loading view with the empty-data image and message and hides the list.
        page_state.setResources(R.drawable.image_no_data, "暂无获取到家庭用户列表", true).show();
        listView.setVisibility(View.GONE);
    }

    class userListAdapter extends BaseAdapter {
        private List<UserListObject.UserListItem> mUserList;

        public userListAdapter(List<UserListObject.UserListItem> mList) {
            mUserList = mList;
        }

        /**
         * The adapter keeps the caller's list by reference, so clearing mList in getData also
         * empties what it shows.
         */
        public void setItems(List<UserListObject.UserListItem> items) {
            mUserList = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyView myView;
            // New rows are inflated once, and their views are cached in a MyView stored as the
            // tag; recycled rows reuse the holder and skip findViewById.
            if (convertView == null) {
                myView = new MyView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_code_user_item, parent, false);
                myView.icon = (ImageView) convertView.findViewById(R.id.codeuser_icon);
                myView.username = (TextView) convertView.findViewById(R.id.codeuser_username);
                myView.userid = (TextView) convertView.findViewById(R.id.codeuser_userid);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }

            UserListObject.UserListItem item = mUserList.get(position);
            // The 140-size icon URL is loaded into the row's ImageView, so a recycled row gets a
            // new request for its current user.
            SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(item.getIcon_url().getIcon_140(), myView.icon);
            myView.username.setText(item.getUser_name());
            myView.userid.setText(item.getUser_id());
            return convertView;
        }
    }

    /**
     * Holds the three child views of one row so getView can fill them without searching the layout
     * again.
     */
    class MyView {
        ImageView icon;
        TextView username;
        TextView userid;
    }
}
