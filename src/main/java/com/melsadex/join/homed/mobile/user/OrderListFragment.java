/*
 * Shows the signed-in user's program appointments from the server as a swiping ListView grouped
 * under day headers, and lets the user cancel them one at a time or in a batch. onResume calls
 * getData. A successful fetch fills mList, and initOrderData regroups it into realList with
 * synthetic header rows, which MyAdapter renders. A Handler ticks once a second to rebind rows so
 * countdowns stay current. An edit mode (currentModel 2) adds checkboxes backed by selectedMap,
 * and each cancel request goes through cancel(), which reloads the list afterwards. onPause stops
 * the ticker and records the first event id in the local update table.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseToolBarFragment implements AdapterView.OnItemClickListener {
    /**
     * Header labels for today, tomorrow and later, in that order. A row counts as a header exactly
     * when its event id equals one of these strings, so the adapter and the click handler both
     * test membership here.
     */
    public static List<String> dateList;

    public static int flashCount = -1001;
    public Handler mHandler;
    ListView mListView;

    private View noDataView;
    private View popView;
    /**
     * The rows the adapter actually shows: mList's orders regrouped by day, with a synthetic
     * header OrderInfo placed before each non-empty group.
     */
    private List<OrderInfo> realList = new ArrayList<>();


    /**
     * Raw orders in the order the server returned them; it is emptied at the start of every
     * getData and replaced when a non-empty response arrives.
     */
    private List<OrderInfo> mList = new ArrayList<>();

    /**
     * Checkbox state keyed by event id. initOrderData resets it to false for every order in mList,
     * so lookups for real rows always find an entry.
     */
    private Map<String, Boolean> selectedMap = new HashMap<>();
    private int selectedCount = 0;
    /**
     * Number of batch cancel requests still waiting for a response. It rises in popListener and
     * falls in cancel's callback.
     */
    private int pendingCancelCount = 0;

    private TextView textview_select;
    private TextView textview_delete;
    private View hideView;
    MyAdapter mAdapter;
    // 1：列表 2:编辑
    private int currentModel = 1;

    GifView gifview;
    @Override
    protected int getLayout() {
        return R.layout.frag_orderlist;
    }

    /**
     * Day offsets passed to TimeHelper.getUTCMillisecond in initOrderData to get the tomorrow and
     * day-after boundaries.
     */
    public static final int dates[] =  { 1, 2};

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // initOrderData reads the labels by index 0, 1 and 2, so the order of these adds sets
        // which group each label names.
        dateList = new ArrayList<>();
        dateList.add("今天");
        dateList.add("明天");
        dateList.add("更多");

        mListView = (ListView) rootView.findViewById(R.id.listview);
        hideView = rootView.findViewById(R.id.tip_login);
        noDataView = rootView.findViewById(R.id.view_nodata);
        popView = rootView.findViewById(R.id.popView);
        gifview = (GifView) rootView.findViewById(R.id.loadingview);
        textview_select = (TextView) rootView.findViewById(R.id.allSelect);
        textview_select.setSelected(false);
        textview_delete = (TextView) rootView.findViewById(R.id.delete);

        setTitleText("我的预约");
        setTitleRightText("编辑");

        // The edit button stays hidden until showListView runs after a non-empty fetch.
        mTitleRight.setVisibility(View.INVISIBLE);


        // The adapter starts empty and is filled through setItem once initOrderData has built
        // realList.
        mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<OrderInfo>()));
        mListView.setOnItemClickListener(this);


        // Once-a-second ticker that redraws all rows so the countdown text in getChildView is
        // recomputed against the current time.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }

                // Reposts itself, so one message keeps the loop running until onPause removes
                // message 0.
                sendEmptyMessageDelayed(0, 1000);

                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initToolEvent() {

        // Leaves edit mode before navigating back, so the bottom bar and checkbox state are reset
        // first.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == 2) {
                    showCancelEditModel();
                }
                getActivity().onBackPressed();
            }
        });

        // The right title button toggles between list mode (1) and edit mode (2).
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == 1) {
                    showEditModel();
                } else {
                    showCancelEditModel();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // textview_login
        rootView.findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        textview_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected flag holds the select-all state, and enterAllSelected and
                // enterNoSelected flip it.
                if (!textview_select.isSelected()) {
                    enterAllSelected();
                } else {
                    enterNoSelected();
                }
            }
        });
        textview_delete.setOnClickListener(popListener);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker so it does not keep rebinding rows while the fragment is not visible.
        mHandler.removeMessages(0);

        // Negative islogin skips the write. onResume uses a different threshold (below 1) for
        // showing the login tip.
        if (com.melsadex.join.homed.Config.islogin < 0) {
            return;
        }

        // Records the first event id of the raw server list, or the string "null" when there are
        // no orders, together with the current UTC time under the user's id.
        if (mList == null | 0 == mList.size())
        {
            dbHelper.getInstance(getActivity()).insertUpdate(
                    dbHelper.UpdateType.UpdateOrder
                    , "" + com.melsadex.join.homed.Config.user_id
                    , "null"
                    , "" + TimeHelper.getUTCtime()
                    , 0);
        } else
        {
            dbHelper.getInstance(getActivity()).insertUpdate(
                    dbHelper.UpdateType.UpdateOrder
                    , "" + com.melsadex.join.homed.Config.user_id
                    , mList.get(0).getEvent_id()
                    , "" + TimeHelper.getUTCtime()
                    , 0);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Without a login the tip and the empty view are shown, but getData still runs below.
        if (com.melsadex.join.homed.Config.islogin < 1) {
            hideView.setVisibility(View.VISIBLE);
            showNoData();
        } else {
            hideView.setVisibility(View.GONE);
        }
        // The loading animation stays visible until a non-null response arrives in getData.
        gifview.setShow();
        getData();
    }

    private void showNoData() {
        mTitleRight.setClickable(false);
        mTitleRight.setVisibility(View.INVISIBLE);

        // Already empty, so only the title button needs updating. The empty view is shown only
        // when the list is switched away from visible.
        if (mListView.getVisibility() == View.GONE) {
            return;
        }

        noDataView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    private void showListView() {
        mTitleRight.setClickable(true);
        mTitleRight.setVisibility(View.VISIBLE);

        if (mListView.getVisibility() == View.VISIBLE) {
            return;
        }

        noDataView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }


    private void showEditModel() {
        currentModel = 2;
        mTitleRight.setText("取消");

        // Closes any row left swiped open, because swiping is disabled in edit mode and a row left
        // open could not be closed there. An id of -1 means no open row.
        List<Integer> openList = mAdapter.getOpenItems();
        if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
            mAdapter.closeItem(openList.get(0), true);
        }

        popView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();

        // Entering edit mode always starts with nothing selected and the delete label without a
        // count.
        enterNoSelected();
    }


    private void showCancelEditModel() {
        currentModel = 1;
        mTitleRight.setText("编辑");


        popView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    public void enterAllSelected() {
        textview_select.setText("取消全选");
        textview_select.setSelected(true);
        // The count is the number of real orders, not adapter rows, so headers are left out. For
        // example, three orders under two headers give "删除(3)".
        selectedCount = mList.size();



        for (OrderInfo object : mList) {
            selectedMap.put(object.getEvent_id(), true);
        }

        textview_delete.setText("删除(" + selectedCount + ")");
        mAdapter.notifyDataSetChanged();
    }

    public void enterNoSelected() {
        textview_select.setText("全选");
        textview_select.setSelected(false);
        selectedCount = 0;

        for (OrderInfo object : mList) {
            selectedMap.put(object.getEvent_id(), false);
        }

        textview_delete.setText("删除");
        mAdapter.notifyDataSetChanged();
    }

    View.OnClickListener popListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentCancelCount = 0;
            for (OrderInfo object : mList) {
                // Walks mList rather than the adapter rows, so headers are never considered and
                // every id has a map entry.
                boolean value = selectedMap.get(object.getEvent_id());
                if (value) {
                    currentCancelCount++;
                    // Passes false so each cancel counts against pendingCancelCount, and getData
                    // is requested once after every response of the batch has arrived.
                    pendingCancelCount++;
                    // With several rows selected, all requests go out at once and the counter
                    // reaches zero only when the last response arrives, which triggers a single
                    // reload.
                    cancel(object.getChnl_id(), object.getEvent_id(), object.getStart_time(), false);
                }
            }

            // Edit mode ends right away. If nothing was selected, no request is made and the list
            // is left unchanged.
            showCancelEditModel();
        }
    };



    /**
     * Rebuilds the displayed rows from mList. It clears the selection, sorts orders into three day
     * buckets by start time, then appends each non-empty bucket behind its header.
     */
    private void initOrderData() {
        realList.clear();
        selectedMap.clear();
        selectedCount = 0;

        // Boundaries from TimeHelper for offsets 1 and 2. A start time at or after the second goes
        // to later, at or after the first to tomorrow, and anything earlier to today.
        long time_Tomorrow = TimeHelper.getUTCMillisecond(dates[0]);
        long time_After_Tomorrow = TimeHelper.getUTCMillisecond(dates[1]);
        List<OrderInfo> todayList = new ArrayList<>();
        List<OrderInfo> tomorrowList = new ArrayList<>();
        List<OrderInfo> laterList = new ArrayList<>();

        long time;
        for (OrderInfo order : mList) {
            selectedMap.put(order.getEvent_id(), false);

            time = order.getStart_time();
            if (time >= time_After_Tomorrow) {
                laterList.add(order);
            } else if (time >= time_Tomorrow) {
                tomorrowList.add(order);
            } else{
                todayList.add(order);
            }
        }

        // Groups are added in fixed order, so the order within each group follows the server
        // order. For example, orders A (today) and B (later) give rows [today header, A, later
        // header, B].
        addInfo(dateList.get(0), todayList);
        addInfo(dateList.get(1), tomorrowList);
        addInfo(dateList.get(2), laterList);

        showListView();
        // Rows are swapped in only after grouping, so the adapter never sees a half-built list.
        mAdapter.setItem(realList);
    }

    private void addInfo(String group, List<OrderInfo> list) {
        // Empty groups get no header row.
        if (list.size() <= 0) {
            return;
        }
        // The header is a bare OrderInfo whose id and name are both the label. The adapter and
        // onItemClick recognise it by that id.
        OrderInfo group_orderInfo = new OrderInfo();
        group_orderInfo.setEvent_id(group);
        group_orderInfo.setEvent_name(group);
        realList.add(group_orderInfo);
        for (OrderInfo model : list) {
            realList.add(model);
        }
    }

    private void getData()
    {
        // Requests the first page of up to 100 orders, with starttime set to now.
        String url = com.melsadex.join.homed.Config.SERVER_SLAVE + "media/event/get_order_list?"
                + "accesstoken=" + com.melsadex.join.homed.Config.access_token
                + "&pageidx=" + "1"
                + "&pagenum=" + "100"
                + "&starttime=" + TimeHelper.getUTCtime();

        // mList is emptied before the request returns. Until then, select-all counts zero and
        // onPause records "null".
        mList.clear();

        JSONApiHelper.callJSONAPI(
                MobileApplication.sApp
                , JSONApiHelper.CallbackType.ForceUpdate
                , url
                , null
                , new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (gifview.getVisibility() != View.GONE) {
                                gifview.setHide();
                            }

                            Gson gson = new GsonBuilder().create();
                            OrderListObject responseObject = gson.fromJson(response, OrderListObject.class);

                            // A parsed but empty list is treated the same as no data.
                            if (responseObject.getOrderInfoList() != null && responseObject.getOrderInfoList().size() > 0) {
                                mList = responseObject.getOrderInfoList();

                                initOrderData();
                                // Removing before sending keeps a single tick chain running, even
                                // when getData is called again while one is active.
                                mHandler.removeMessages(0);
                                mHandler.sendEmptyMessage(0);

                                // Schedules an alarm only for the first order, in response order,
                                // whose start lies more than preOrderTime in the future. The loop
                                // then stops.
                                for (OrderInfo info : responseObject.getOrderInfoList())
                                {
                                    if (info.getStart_time() - TimeHelper.getUTCtime() > com.melsadex.join.homed.Config.preOrderTime)
                                    {
                                        MobileApplication.sApp.setAlarm(info);
                                        break;
                                    }
                                }
                            } else {
                                showNoData();
                            }
                        } else {
                            // The loading animation is not hidden on a null response.
                            showNoData();
                        }

                    }
                });
    }


    /**
     * Sends a cancel request with channel, event and time all set to "0". A ret of 0 reloads the
     * list, and any other code or unparsable JSON shows a failure toast.
     */
    private void cancelAll() {
        String url = com.melsadex.join.homed.Config.SERVER_SLAVE + "media/event/cancel_order";
        RequestParams params = new RequestParams();
        params.put("accesstoken", com.melsadex.join.homed.Config.access_token);
        params.put("chnlid", "0");
        params.put("eventid", "0");
        params.put("ordertime", "0");

        JSONApiHelper.callJSONAPI(
                MobileApplication.sApp
                , JSONApiHelper.CallbackType.ForceUpdate
                , url
                , params
                , new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);

                                final int ret = object.getInt("ret");
                                if (ret == 0) {

                                    getData();
                                } else {
                                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * needRefresh decides whether a successful cancel reloads the list. With false the call is one
     * of a batch, and the list reloads once every batch response has arrived. A failure code shows
     * a toast either way, and a null response is otherwise ignored.
     */
    private void cancel(final String chnlid, final String eventid, final long ordertime, final boolean needRefresh)
    {

        String url = com.melsadex.join.homed.Config.SERVER_SLAVE + "media/event/cancel_order";
        RequestParams params = new RequestParams();
        params.put("accesstoken", com.melsadex.join.homed.Config.access_token);
        params.put("chnlid", chnlid);
        params.put("eventid", eventid);
        params.put("ordertime", "" + ordertime);

        JSONApiHelper.callJSONAPI(
                MobileApplication.sApp
                , JSONApiHelper.CallbackType.ForceUpdate
                , url
                , params
                , new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The decrement happens before the response is checked, so null, failed
                        // and unparsable responses still count toward finishing the batch.
                        if (!needRefresh && --pendingCancelCount == 0) {
                            getData();
                        }
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final int ret = jsonObject.getInt("ret");
                                // A single-row cancel reloads only when the server reports
                                // success.
                                if (ret == 0 && needRefresh)
                                {
                                    getData();
                                }
                                if (ret != 0) {
                                    Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current rows. Header rows are
        // ignored.
        OrderInfo object = mAdapter.getItem(position);
        // Header rows carry a label as their id and have no entry in selectedMap.
        if (dateList.contains(object.getEvent_id())) {
            return;
        }

        if (currentModel == 2) {
            // Toggles the row and moves the count by one. For example, with 2 selected, tapping an
            // unselected row gives true and "删除(3)".
            boolean value = selectedMap.get(object.getEvent_id());
            if (value) {
                selectedCount--;
            } else {
                selectedCount++;
            }
            selectedMap.put(object.getEvent_id(), !value);
            mAdapter.notifyDataSetChanged();

            textview_delete.setText("删除(" + selectedCount + ")");
        } else {
            // In list mode, a tap closes whichever row is swiped open.
            List<Integer> openList = mAdapter.getOpenItems();
            if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
                mAdapter.closeItem(openList.get(0), true);
            }
        }
    }


    /**
     * Swipe-enabled adapter over realList that draws header and order rows from the same list. It
     * chooses the layout per item by testing the event id against dateList.
     */
    public class MyAdapter extends ArraySwipeAdapter<OrderInfo> {

        public MyAdapter(Context context, List<OrderInfo> objects) {
            super(context, 0, objects);
        }

        /**
         * Replaces the whole contents and redraws. initOrderData passes realList here after each
         * fetch.
         */
        public void setItem(List<OrderInfo> itemList) {
            clear();
            addAll(itemList);
            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderInfo object = getItem(position);
            // 分组
            if (dateList.contains(object.getEvent_id())) {
                return getGroupView(position, convertView, parent, object);
            } else {
                return getChildView(position, convertView, parent, object);
            }
        }

        public View getChildView(int position, View convertView, ViewGroup parent, OrderInfo data) {
            MyChildView myView;
            boolean isNew = false;
            // Headers and orders share the recycled view pool, so the holder type on the tag
            // decides whether a recycled view can be reused or a new one must be inflated.
            if ((convertView != null) && (convertView.getTag() instanceof MyChildView)) {
                myView = (MyChildView) convertView.getTag();
                isNew = false;
            } else {
                myView = new MyChildView();
                isNew = true;
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_orderlist_child, parent, false);

                myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.startTime = (TextView) convertView.findViewById(R.id.starttime);
                myView.lastTime = (TextView) convertView.findViewById(R.id.lasttime);
                myView.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                myView.channelName = (TextView) convertView.findViewById(R.id.channelname);


                // The holder doubles as the click listener for the swipe-revealed delete button.
                // It reads data and position, which are refreshed on every bind.
                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);

                convertView.setTag(myView);
            }
            // Resets the highlight that a previously selected row may have left on a recycled
            // view.
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

            myView.data = data;
            myView.position = position;

            // The delete animation ends by setting the swipe layout to GONE, so a recycled view
            // has to be made visible again.
            myView.swipeLayout.setVisibility(View.VISIBLE);

            // Edit mode shows the checkbox and disables swiping. Selected rows also get the
            // checked icon and a tinted background.
            if (currentModel == 2) {
                myView.checkBox.setVisibility(View.VISIBLE);
                myView.swipeLayout.setSwipeEnabled(false);

                boolean value = selectedMap.get(data.getEvent_id());
                if (value) {
                    myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
                    myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));

                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
                } else {
                    myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
                }

            } else {
                myView.checkBox.setVisibility(View.GONE);
                myView.swipeLayout.setSwipeEnabled(true);
            }

            String startTime = TimeHelper.getTimeString_e(data.getStart_time());
            // Seconds left until the start, compared against getUTCtime the same way getData's
            // alarm check does.
            long lastSec = data.getStart_time() - TimeHelper.getUTCtime();
            myView.name.setText(data.getEvent_name());
            myView.startTime.setText(startTime);

            // A start already in the past triggers a reload. More than 300 seconds left hides the
            // countdown, and 0 to 300 shows it. For example, 120 seconds left shows the text from
            // getTimeFromSecond(120), which the ticker refreshes each second.
            if (lastSec < 0) {
                getData();
            } else if (lastSec > 300) {
                myView.lastTime.setVisibility(View.GONE);
            } else {
                String lastTime = TimeHelper.getTimeFromSecond(lastSec);
                myView.lastTime.setText(lastTime);
                myView.lastTime.setVisibility(View.VISIBLE);
            }

            myView.channelName.setText(data.getChnl_name());

            // A newly inflated row is registered with the swipe item manager, while a recycled one
            // is rebound to its new position.
            if (isNew) {
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }

            return convertView;
        }

        /**
         * Header row that shows the label stored as the event name. Headers use their own holder
         * type so they are never confused with order rows.
         */
        public View getGroupView(int position, View convertView, ViewGroup parent, OrderInfo data) {
            MyGroupView view;
            if (convertView != null && convertView.getTag() instanceof MyGroupView) {
                view = (MyGroupView) convertView.getTag();
            } else {
                view = new MyGroupView();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_group, parent, false);
                view.date = (TextView) convertView.findViewById(R.id.group);

                convertView.setTag(view);
            }

            view.date.setText(data.getEvent_name());

            return convertView;
        }

        class MyGroupView {
            TextView date;
        }

        /**
         * Holds the views of an order row and handles its delete button. The data and position
         * fields point at the order the view is currently bound to.
         */
        class MyChildView implements View.OnClickListener {
            SwipeLayout swipeLayout;
            ImageView checkBox;
            TextView name;
            TextView startTime;
            TextView lastTime;
            TextView channelName;

            OrderInfo data;
            int position;

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.listview_sure_delete) {
                    // Runs a LayoutSizeAnimation on the row's swipe layout for 50 ms and does the
                    // actual delete when it ends.
                    final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The layout is hidden first and its size restored, so the view can be
                            // recycled at its normal size. getChildView makes it visible again.
                            swipeLayout.setVisibility(View.GONE);
                            anim.resumeSize();

                            // The row leaves the adapter before the server answers. On success,
                            // cancel reloads the list, and on failure it shows a toast.
                            mAdapter.remove(data);

                            cancel(data.getChnl_id(), data.getEvent_id(), data.getStart_time(), true);
                        }
                    });
                    anim.setDuration(50);
                    // Closes the swiped-open row without animation before the size animation
                    // starts.
                    closeItem(position, false);
                    swipeLayout.startAnimation(anim);
                }
            }
        }
    }
}
