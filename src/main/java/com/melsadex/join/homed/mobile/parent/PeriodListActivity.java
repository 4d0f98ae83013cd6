/*
 * Shows and edits a user's time periods, each a start and end minute plus a set of weekdays.
 * Enabled periods are held by the server; disabled ones are kept in a local period table. On each
 * resume, getGlobalRight fetches the server worktime and turns it into enabled PeriodItems through
 * WorktimeToRule, then getPeriodFromDB appends the disabled rows and refreshes the adapter.
 * Toggles and most deletes update mPeriodList and the table first, then setGlobalRight rebuilds
 * the worktime from the enabled items via getJson and RuleToWorktime, posts it and reloads on
 * success.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.widget.SlideSwitch;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's item-click listener, so a tap on any row closes an open swipe row.
 */
public class PeriodListActivity extends BaseToolBarActivity implements AdapterView.OnItemClickListener{
    private static final String TAG = "PeriodListActivity";
    /**
     * Periods in display order: server-enabled items first, then locally stored disabled ones. The
     * adapter copies this list in the same order, so a row position indexes it directly.
     */
    private List<PeriodItem> mPeriodList = new ArrayList<>();
    /**
     * Weekday labels indexed by the weekday numbers in PeriodItem; index 0 is never looked up here
     * because 0 is shown as all days.
     */
    private String[] weekDays;
    /**
     * Last parsed server response, replaced on every resume and passed to AddPeriodActivity; it
     * stays null until the first response arrives.
     */
    GlobalRightObject globalRightObject;
    PeriodAdapter mAdapter;
    PeriodDB pDB;
    private ListView mListView;
    /**
     * Mirrors the default switch: true when the server rule is empty or is the single all-day,
     * every-day period. The guards below use it so switch state is not reapplied.
     */
    private boolean isDefaultPeriod = false;
    private SlideSwitch default_switch;
    private String userid;

    @Override
    protected int getLayout() {
        return R.layout.activity_period_list;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Helper for the local period table that holds disabled periods.
        pDB = new PeriodDB(this);
        weekDays = getResources().getStringArray(R.array.week);
        // With no userid, getGlobalRight and getJson both return early, so nothing loads or posts.
        userid = getIntent().getStringExtra("userid");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("时段");
        default_switch = (SlideSwitch) findViewById(R.id.slide_switch);
        default_switch.setNeedCallbackWhenChangeStatus(false);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        // The adapter starts empty; rows arrive from getPeriodFromDB once the server responds.
        mListView.setAdapter(mAdapter = new PeriodAdapter(PeriodListActivity.this, new ArrayList<PeriodItem>()));

        findViewById(R.id.period_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PeriodListActivity.this,AddPeriodActivity.class);
                intent.putExtra("userid",userid);
                intent.putExtra("globalObject",globalRightObject);
                startActivity(intent);
            }
        });

        default_switch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (!isDefaultPeriod) {
                    isDefaultPeriod = true;

                    SQLiteDatabase db = pDB.getWritableDatabase();
                    // Every enabled period is turned off and saved to the table, so it can be
                    // re-enabled later. After this no item is valid, so RuleToWorktime falls back
                    // to the all-day rule when setGlobalRight posts.
                    for (PeriodListActivity.PeriodItem item : mPeriodList) {
                        if (item.getValid()) {
                            item.setValid(false);
                            ContentValues value = new ContentValues();
                            value.put("user_id", userid);
                            value.put("start_time", item.startTime);
                            value.put("end_time", item.endTime);
                            value.put("weekday", getWeekValueString(item));
                            db.insertOrThrow("period", null, value);
                        }
                    }
                    db.close();

                    // The switch stays locked on until an item is enabled and the reload returns a
                    // non-default rule, which unlocks it.
                    default_switch.setSlideEnable(false);
                    setGlobalRight();
                }
            }

            @Override
            public void close() {
                // Only clears the flag; nothing is posted, so the server keeps its current rule.
                isDefaultPeriod = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from AddPeriodActivity.
        getGlobalRight();
    }

    private void getPeriodFromDB(){
        // Each row read here becomes a disabled PeriodItem (valid false) and is appended after the
        // server's enabled items before the adapter is refreshed.
        SQLiteDatabase db = pDB.getReadableDatabase();
        String sql = "select * from period WHERE user_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        Log.i(TAG, "database count:" + c.getCount());

        if(c != null && c.moveToFirst()){
            do{
                int startTime = c.getInt(c.getColumnIndexOrThrow("start_time"));
                int endTime = c.getInt(c.getColumnIndexOrThrow("end_time"));
                String weekday = c.getString(c.getColumnIndexOrThrow("weekday"));
                // weekday is stored as text such as "1,3,5" and is parsed back to [1,3,5].
                PeriodItem item = new PeriodItem(startTime,endTime,getWeekValueList(weekday),false);
                mPeriodList.add(item);
                Log.i(TAG, "startTime:"+startTime+"  endTime:"+endTime+"   weekday:"+weekday);
            }while(c.moveToNext());
        }
        if(c != null)
            c.close();
        db.close();

        mAdapter.setList(mPeriodList);
    }

    private void getGlobalRight(){
        // With an empty userid, nothing is cleared or fetched.
        if(TextUtils.isEmpty(userid))
            return;

        // Empties the shown list at once, so stale rows are not visible while the request is in
        // flight.
        mPeriodList.clear();
        if(mAdapter != null)
            mAdapter.setList(mPeriodList);

        String url = Config.SERVER_ACCESS+"account/user/get_global_right?accesstoken="+Config.access_token+"&userid="+userid;
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // A null body leaves the list empty and the switch unchanged.
                if(content != null){
                    Gson gson = new Gson();
                    globalRightObject = gson.fromJson(content, GlobalRightObject.class);
                    if(globalRightObject.getWorktimeList() != null && globalRightObject.getWorktimeList().size() > 0){
                        // Replaces mPeriodList with a new list of enabled items, one per distinct
                        // start/end pair.
                        mPeriodList = PeriodListActivity.WorktimeToRule(globalRightObject.getWorktimeList());
                        // A single period from 0 to 24*60 = 1440 on weekday 0 is the all-day,
                        // every-day rule that RuleToWorktime posts when nothing is enabled. It is
                        // therefore shown as default mode instead of as a row.
                        if(mPeriodList.size() == 1 && mPeriodList.get(0).startTime == 0 && mPeriodList.get(0).endTime == 24*60 && mPeriodList.get(0).weekday.contains(0)){
                            mPeriodList.clear();
                            if(!isDefaultPeriod){
                                isDefaultPeriod = true;
                                default_switch.setState(true);
                                default_switch.setSlideEnable(false);
                            }
                        }else{
                            if(isDefaultPeriod){
                                isDefaultPeriod = false;
                                default_switch.setState(false);
                                default_switch.setSlideEnable(true);
                            }
                        }

                        // Disabled periods from the table are listed in both branches; in default
                        // mode they are the only rows.
                        getPeriodFromDB();
                    }else{
                        // A missing or empty worktime also means default mode. The table is not
                        // read here, so the list stays empty.
                        if(!isDefaultPeriod) {
                            isDefaultPeriod = true;
                            default_switch.setState(true);
                            default_switch.setSlideEnable(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses stored weekday text. Any string containing the character 0 becomes [0] (all days);
     * otherwise each comma-separated part is parsed as an int, so "2,4" gives [2,4]. A non-numeric
     * part throws NumberFormatException.
     */
    private List<Integer> getWeekValueList(String weekString){
        List<Integer> weekList = new ArrayList<Integer>();
        if(weekString.contains("0")){
            weekList.add(0);
            return weekList;
        }
        String[] temp = weekString.split(",");
        for(int i=0; i<temp.length; i++){
            weekList.add(Integer.parseInt(temp[i]));
        }

        return weekList;
    }

    /**
     * Inverse of getWeekValueList: a 0 anywhere gives "0", otherwise days are joined with commas
     * in list order, so [1,3,5] gives "1,3,5". The same string is the weekday key for deletes, so
     * the day order must match the one used at insert.
     */
    private String getWeekValueString(PeriodItem currentItem){
        if(currentItem.weekday.contains(0)) {
            return "0";
        }else{
            String weekvalue = "";
            for(int i=0; i<currentItem.weekday.size(); i++){
                if(TextUtils.isEmpty(weekvalue))
                    weekvalue += String.valueOf(currentItem.weekday.get(i));
                else
                    weekvalue += ","+String.valueOf(currentItem.weekday.get(i));
            }
            Log.i(TAG,"getWeekValueString:"+weekvalue);
            return weekvalue;
        }
    }

    /**
     * Posts the enabled items of mPeriodList as the user's worktime; an empty list is passed so
     * RuleToWorktime builds from scratch.
     */
    private void setGlobalRight(){
        String baseUrl = Config.SERVER_ACCESS+"account/user/set_global_right";

        final String json = getJson(userid, mPeriodList, new ArrayList<GlobalRightObject.WorktimeItem>());
        // getJson returns null for an empty userid or a JSON error, and then nothing is posted.
        if(TextUtils.isEmpty(json))
            return;

        AsyncHttpClient mClient;
        try {
            mClient = new AsyncHttpClient();
            StringEntity mEntity = new StringEntity(json, "UTF-8");
            // The body is the JSON text, encoded as UTF-8 and sent with a text/html content type.
            mClient.post(this, baseUrl, mEntity, "text/html", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    Log.d(TAG, "post:\n" + content);
                    if (content != null) {
                        try {
                            int ret = new JSONObject(content).getInt("ret");
                            // Only ret 0 triggers a reload. Any other ret, or an unparsable body,
                            // leaves the local flags and table as already changed.
                            if (ret == 0) {
                                getGlobalRight();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    super.onSuccess(content);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body: accesstoken, userid, and a worktime array with one entry per day,
     * each holding days, totaltime and its workperiod list. Items whose valid flag is false are
     * dropped by RuleToWorktime. Returns null when userid is empty or a JSONException occurs.
     */
    public static String getJson(String userid, List<PeriodItem> tempRuleList, List<GlobalRightObject.WorktimeItem> tempWorktimeList){
        if(TextUtils.isEmpty(userid))
            return null;

        List<GlobalRightObject.WorktimeItem> worktimeList = PeriodListActivity.RuleToWorktime(tempRuleList, tempWorktimeList);

        JSONObject param = new JSONObject();
        try {
            param.put("accesstoken", Config.access_token);
            param.put("userid",userid);
            JSONArray worktimeArray = new JSONArray();
            for(GlobalRightObject.WorktimeItem item : worktimeList){
                JSONObject worktimeArrayItem = getWorktimeArrayItem(item.getDay(),item.getWorkperiodList());
                worktimeArray.put(worktimeArrayItem);
            }
            param.put("worktime", worktimeArray);
            String postUrl = param.toString();
            Log.i(TAG,"postUrl:\n"+postUrl);

            return postUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject getWorktimeArrayItem(int day,List<GlobalRightObject.WorkperiodItem> workperiodList) throws JSONException {
        JSONObject worktimeArrayItem = new JSONObject();
        worktimeArrayItem.put("days", day);
        // totaltime is always 24*60 = 1440, whatever the periods are.
        worktimeArrayItem.put("totaltime",24*60);
        JSONArray workperiodArray = getPeriodArray(workperiodList);
        worktimeArrayItem.put("workperiod", workperiodArray);
        return worktimeArrayItem;
    }

    private static JSONArray getPeriodArray(List<GlobalRightObject.WorkperiodItem> workperiodList) throws JSONException {
        JSONArray workperiodArray = new JSONArray();
        for(GlobalRightObject.WorkperiodItem workperiodItem : workperiodList) {
            JSONObject workperioArrayItem = new JSONObject();
            workperioArrayItem.put("starttime", workperiodItem.getStart_time());
            workperioArrayItem.put("endtime", workperiodItem.getEnd_time());
            workperiodArray.put(workperioArrayItem);
        }
        return workperiodArray;
    }

    /**
     * Groups valid rules by day, appending to worktimeList (created if null). Each weekday of a
     * rule adds the rule's period to that day's entry, or creates a new entry. Example: A 480–600
     * on [1,2] and B 720–780 on [1] give day 1 [A,B] and day 2 [A]. If no entry results, a day-0
     * entry covering 0–1440 is added, which the loader reads as default mode.
     */
    private static List<GlobalRightObject.WorktimeItem> RuleToWorktime(List<PeriodItem> tempRuleList, List<GlobalRightObject.WorktimeItem> worktimeList){
        if(worktimeList == null)
            worktimeList = new ArrayList<>();

        for(PeriodItem ruleItem : tempRuleList){
            Log.i(TAG,"RuleToWorktime,ruleItem info1:"+ruleItem.startTime+"  "+ruleItem.endTime+"  "+ruleItem.weekday+"  "+ruleItem.getValid());
            // Disabled rules live only in the table and are never posted.
            if(!ruleItem.getValid())
                continue;

            Log.i(TAG,"RuleToWorktime,ruleItem info2:"+ruleItem.startTime+"  "+ruleItem.endTime+"  "+ruleItem.weekday+"  "+ruleItem.getValid());
            for (int i=0; i<ruleItem.weekday.size(); i++) {
                boolean added = false;
                GlobalRightObject.WorkperiodItem workperiodItem = new GlobalRightObject.WorkperiodItem();
                workperiodItem.setStart_time(ruleItem.startTime);
                workperiodItem.setEnd_time(ruleItem.endTime);

                for (GlobalRightObject.WorktimeItem worktimeItem : worktimeList) {
                    if (ruleItem.weekday.get(i) == worktimeItem.getDay()) {
                        if(!added) {
                            if(worktimeItem.getWorkperiodList() == null)
                                worktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());

                            // Skips a period already listed for that day, as judged by
                            // WorkperiodItem's equality.
                            if (!worktimeItem.getWorkperiodList().contains(workperiodItem)) {
                                worktimeItem.getWorkperiodList().add(workperiodItem);
                            }
                            added = true;
                            // Only the first entry with a matching day receives the period.
                            break;
                        }
                    }
                }

                if (!added) {
                    GlobalRightObject.WorktimeItem tempWorktimeItem = new GlobalRightObject.WorktimeItem();
                    tempWorktimeItem.setDay(ruleItem.weekday.get(i));
                    tempWorktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());
                    tempWorktimeItem.getWorkperiodList().add(workperiodItem);
                    worktimeList.add(tempWorktimeItem);
                }
            }
        }

        if(worktimeList.size() == 0) {//设置为默认全部可用
            GlobalRightObject.WorkperiodItem defaultWorkperiodItem = new GlobalRightObject.WorkperiodItem();
            defaultWorkperiodItem.setStart_time(0);
            defaultWorkperiodItem.setEnd_time(24*60);

            GlobalRightObject.WorktimeItem tempWorktimeItem = new GlobalRightObject.WorktimeItem();
            tempWorktimeItem.setDay(0);
            tempWorktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());
            tempWorktimeItem.getWorkperiodList().add(defaultWorkperiodItem);
            worktimeList.add(tempWorktimeItem);
        }
        return worktimeList;
    }

    /**
     * Merges periods with identical start and end across days into one PeriodItem, whose weekday
     * list collects those days without duplicates; every result is valid. Example: day 1 [480–600]
     * and day 2 [480–600, 720–780] give 480–600 on [1,2] and 720–780 on [2]. Result order follows
     * first appearance.
     */
    public static List<PeriodItem> WorktimeToRule(List<GlobalRightObject.WorktimeItem> worktimeList){
        List<PeriodItem> tempList = new ArrayList<PeriodItem>();

        for(GlobalRightObject.WorktimeItem worktimeListItem : worktimeList){
            for(GlobalRightObject.WorkperiodItem WorkperiodListItem : worktimeListItem.getWorkperiodList()){
                boolean isAdd = false;
                for(PeriodItem periodItem : tempList){
                    if(!isAdd && periodItem.startTime == WorkperiodListItem.getStart_time() && periodItem.endTime == WorkperiodListItem.getEnd_time() ) {
                        if (!periodItem.weekday.contains(worktimeListItem.getDay()))
                            periodItem.weekday.add(worktimeListItem.getDay());

                        isAdd = true;
                        break;
                    }
                }

                if(!isAdd) {
                    PeriodItem item = new PeriodItem(WorkperiodListItem.getStart_time(),WorkperiodListItem.getEnd_time(),new ArrayList<Integer>(),true);
                    item.weekday.add(worktimeListItem.getDay());
                    tempList.add(item);
                }
            }
        }
        return tempList;
    }

    /**
     * One row: start and end minutes, weekday numbers with 0 meaning all days, and whether it is
     * enabled on the server (true) or held only in the local table (false). It is Serializable, so
     * it can be placed in an Intent or Bundle.
     */
    public static class PeriodItem implements Serializable {
        int startTime;
        int endTime;
        List<Integer> weekday;
        boolean isValid;

        public PeriodItem(int s,int e, List<Integer> w,boolean v){
            startTime = s;
            endTime = e;
            weekday = w;
            isValid = v;
        }

        public void setValid(boolean valid){
            isValid = valid;
        }

        public boolean getValid(){
            return isValid;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // A tap while a swipe row is open closes the first open row; otherwise the tap does
        // nothing.
        List<Integer> openList = mAdapter.getOpenItems();
        if (openList != null && openList.size() > 0) {
            int openItem = openList.get(0);
            if (openItem != -1) {
                mAdapter.closeItem(openItem, true);
            }
            return;
        }
    }

    class PeriodAdapter extends ArraySwipeAdapter<PeriodItem> {

        public PeriodAdapter(Context context, List<PeriodItem> objects) {
            super(context, 0, objects);
        }

        /**
         * Copies the given list into the adapter's own storage, so later changes to mPeriodList
         * need another setList call or a direct remove.
         */
        public void setList(List<PeriodItem> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recorded before inflation so the swipe manager initialises new views and only
            // updates recycled ones.
            final boolean convertViewIsNull = convertView == null;
            MyView myView;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rulelist, parent, false);
                myView = new MyView();
                myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                myView.swipeLayout.setSwipeEnabled(true);
                myView.slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slide_switch);
                myView.slideSwitch.setNeedCallbackWhenChangeStatus(false);
                myView.time = ((TextView) convertView.findViewById(R.id.time));
                myView.des = (TextView) convertView.findViewById(R.id.describe);
                convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }

            final PeriodItem currentItem = getItem(position);
            myView.swipeLayout.setVisibility(View.VISIBLE);
            // The holder is rebound on every call because a recycled view still carries another
            // row's data.
            myView.data = currentItem;
            myView.position = position;

            // Minutes of the day are formatted as hour and minute, start and end joined by "--".
            String timeText = TimeHelper.getHourandMinuteFromMinute(currentItem.startTime) + "--" + TimeHelper.getHourandMinuteFromMinute(currentItem.endTime);
            myView.time.setText(timeText);

            String weekString = "";
            // A 0 anywhere shows all days; otherwise each label is looked up by weekday index and
            // followed by a space.
            for (int i=0; i<currentItem.weekday.size(); i++){
                if(currentItem.weekday.get(i) == 0) {
                    weekString = "全部";
                    break;
                }

                weekString += weekDays[currentItem.weekday.get(i)]+" ";
            }
            myView.des.setText(weekString);

            // The state is set first, then the listener is replaced with one bound to this row's
            // item and position.
            myView.slideSwitch.setState(currentItem.getValid());
            myView.slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void open() {
                    Log.i(TAG, "slideSwitch open");
                    if(currentItem.getValid())
                        return;

                    // position indexes mPeriodList, which matches adapter order because setList
                    // copies it in order.
                    mPeriodList.get(position).setValid(true);

                    SQLiteDatabase db = pDB.getWritableDatabase();
                    // The row is matched by userid, start, end and weekday string. Enabling moves
                    // the period out of the table and onto the server.
                    String where = "user_id = ? and start_time = " + currentItem.startTime
                            + " AND end_time = " + currentItem.endTime
                            + " AND weekday = ?";
                    db.beginTransaction();
                    try {
                        db.delete("period", where, new String[]{userid, getWeekValueString(currentItem)});
                        db.setTransactionSuccessful();
                    } catch (SQLiteException e){
                        e.printStackTrace();
                    }finally {
                        db.endTransaction();
                    }
                    // Posts the new worktime; on success the list reloads from the server and the
                    // table.
                    setGlobalRight();
                }

                @Override
                public void close() {
                    Log.i(TAG, "slideSwitch close");
                    if(!currentItem.getValid())
                        return;

                    // Disabling moves the period the other way: it is stored in the table and left
                    // out of the next post.
                    mPeriodList.get(position).setValid(false);

                    SQLiteDatabase db = pDB.getWritableDatabase();
                    ContentValues value = new ContentValues();
                    value.put("user_id",userid);
                    value.put("start_time", currentItem.startTime);
                    value.put("end_time", currentItem.endTime);
                    value.put("weekday", getWeekValueString(currentItem));
                    db.beginTransaction();
                    try {
                        db.insertOrThrow("period", null, value);
                        db.setTransactionSuccessful();
                    }catch (SQLiteException e){
                        e.printStackTrace();
                    }finally {
                        db.endTransaction();
                    }
                    db.close();
                    setGlobalRight();
                }
            });

            if (convertViewIsNull) {
                // The swipe item manager must see every bound view, fresh or recycled, to track
                // open rows by position.
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }
            return convertView;
        }

        /**
         * Row holder and click handler for the delete button; data and position are rebound on
         * every getView.
         */
        class MyView implements View.OnClickListener {
            SwipeLayout swipeLayout;
            SlideSwitch slideSwitch;
            TextView time;
            TextView des;
            PeriodItem data;
            int position;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.listview_sure_delete:
                        // Animates the row out; the actual removal waits for onAnimationEnd.
                        LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                swipeLayout.setVisibility(View.GONE);
                                anim.resumeSize();
                                // The item is removed from both the adapter storage and
                                // mPeriodList so their positions stay aligned.
                                mAdapter.remove(data);
                                mPeriodList.remove(data);

                                // An enabled period exists on the server, so posting the list
                                // without it deletes it there. A disabled one exists only in the
                                // table, so its row is deleted and the list reloaded.
                                if(data.getValid()){
                                    setGlobalRight();
                                }else {
                                    SQLiteDatabase db = pDB.getWritableDatabase();
                                    String where = "user_id = ? and start_time = " + data.startTime
                                            + " and end_time = " + data.endTime
                                            + " and weekday = ?";
                                    db.delete("period", where, new String[]{userid, getWeekValueString(data)});
                                    db.close();

                                    getGlobalRight();
                                }
                            }
                        });
                        // The delete animation runs for 50 ms.
                        anim.setDuration(50);
                        // Closes the swipe without animation before the animation starts.
                        closeItem(position, false);
                        swipeLayout.startAnimation(anim);
                        break;
                }
            }
        }
    }
}
