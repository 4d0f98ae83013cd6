/*
 * Edits one repeating time window for a user's global access rule: two pairs of wheels pick the
 * start and end hour and minute, and a full-screen popup list picks the days it repeats on. The
 * existing work-time list arrives in the launching intent and is kept in originList. On save,
 * addRule turns the wheels into minutes since midnight and the day flags into a day list.
 * setGlobalRight posts the new item together with originList as JSON, and the activity then
 * closes. selectedMap is the one shared day state, written by the popup rows and read by addRule
 * and updateShowWeekday.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.entity.GlobalRightObject.WorktimeItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.parent.PeriodListActivity.PeriodItem;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPeriodActivity extends BaseToolBarActivity {

	private static String TAG = AddPeriodActivity.class.getSimpleName();
	/**
	 * Filled with "0".."23" and "0".."59", so a wheel's selected index is the same number as the
	 * hour or minute it shows.
	 */
	private List<String> HOUR = new ArrayList<String>();
	private List<String> MINUTE = new ArrayList<String>();
	private PopupWindow popWindow;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private WheelView wheelView3;
	private WheelView wheelView4;
	private TextView showRepeat;
	private List<PeriodItem> addList;

	/**
	 * Work-time entries already stored for the user; they are sent back together with the new
	 * period when saving.
	 */
	private List<WorktimeItem> originList;

	/**
	 * Index 0 of the week array is the row that toggles every day; indices from 1 up are single
	 * days, and only those are turned into day numbers.
	 */
	private static String[] week;
	public static final String PERIOD_ITEM = "PeriodItem";

	/**
	 * Keyed by the row index written as a string ("0", "1", …); a missing key would fail when
	 * unboxed, so every index of week is seeded in getIntentData.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	@Override
	protected int getLayout() {
		return R.layout.activity_add_rule;
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		GlobalRightObject globalRightObject = (GlobalRightObject) getIntent().getSerializableExtra("globalObject");
		// The stored list is kept unless it is empty or its first entry is day 0 running from
		// minute 0 to 24 * 60 = 1440, a whole-day entry that is treated the same as having no
		// periods. This reads only the first entry and its first period, so a day-0 item with an
		// empty period list would throw here.
		if (globalRightObject.getWorktimeList() != null && !globalRightObject.getWorktimeList().isEmpty()
				&& (globalRightObject.getWorktimeList().get(0).getDay() != 0 || globalRightObject.getWorktimeList().get(0).getWorkperiodList().get(0).getStart_time() != 0
						|| globalRightObject.getWorktimeList().get(0).getWorkperiodList().get(0).getEnd_time() != 24 * 60)) {
			originList = globalRightObject.getWorktimeList();
		} else {
			originList = new ArrayList<GlobalRightObject.WorktimeItem>();
		}
		// Every row starts selected, including row 0, which matches the "all" text set in
		// initView.
		week = getResources().getStringArray(R.array.week);
		for (int i = 0; i < week.length; i++) {
			selectedMap.put(i + "", true);
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		mTitleBackText.setText("取消");
		setTitleText("编辑时段");
		setTitleRightText("保存");
		showRepeat = (TextView) findViewById(R.id.info);
		showRepeat.setText("全部");
		wheelView1 = (WheelView) findViewById(R.id.wheelview1);
		wheelView2 = (WheelView) findViewById(R.id.wheelview2);
		wheelView3 = (WheelView) findViewById(R.id.wheelview3);
		wheelView4 = (WheelView) findViewById(R.id.wheelview4);
		// Cleared first so a second run of initView does not append a second copy of the values.
		HOUR.clear();
		MINUTE.clear();
		for (int i = 0; i < 60; i++) {
			MINUTE.add(i + "");
			if (i < 24) {
				HOUR.add(i + "");
			}
		}
		wheelView1.setItems(HOUR);
		wheelView2.setItems(MINUTE);
		wheelView3.setItems(HOUR);
		wheelView4.setItems(MINUTE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addRule();
			}
		});
		findViewById(R.id.edit_repeat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
	}

	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.frag_parent_addrepeate, null);
		ListView mListView = (ListView) contentView.findViewById(R.id.listview);
		View back = contentView.findViewById(R.id.title_back_layout);
		TextView title = (TextView) contentView.findViewById(R.id.title_text);
		title.setText("重复");
		mListView.setAdapter(new MyAdapter(this, Arrays.asList(week)));
		popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popWindow.setTouchable(true);
		popWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black_half_transparent));
		popWindow.setBackgroundDrawable(dw);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.showAtLocation(v, Gravity.TOP, 0, 0);
	}

	class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(AddPeriodActivity.this).inflate(R.layout.list_item_addrepeate, parent, false);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			final ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
			title.setText(getItem(position));
			// Captured when the row is bound; each click calls notifyDataSetChanged, which binds
			// the row again, so the next click reads the updated flag.
			final boolean value = (Boolean) selectedMap.get(position + "");
			if (value) {
				flag.setVisibility(View.VISIBLE);
			} else {
				flag.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row 0 sets every flag to the opposite of its own current flag, so all on
					// becomes all off and anything else becomes all on. Another row flips only
					// itself, and updateShowWeekday then recomputes row 0.
					if (position == 0) {
						boolean currentStatus = selectedMap.get("0");
						for (int i = 0; i < week.length; i++) {
							selectedMap.put(i + "", !currentStatus);
						}
					} else {
						selectedMap.put(position + "", !value);
					}
					updateShowWeekday();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	private void addRule() {
		addList = new ArrayList<PeriodItem>();
		int hourOfStart = wheelView1.getSeletedIndex();
		int minuteOfStart = wheelView2.getSeletedIndex();
		int hourOfEnd = wheelView3.getSeletedIndex();
		int minuteOfEnd = wheelView4.getSeletedIndex();
		LogUtils.i(TAG, "hourOfStart:" + hourOfStart + "  minuteOfStart:" + minuteOfStart + "   hourOfEnd:" + hourOfEnd + "  minuteOfEnd:" + minuteOfEnd);
		// Minutes since midnight: wheels at 8 and 30 give 8 * 60 + 30 = 510, and 17 and 45 give
		// 1065. Nothing here compares start with end.
		int minutesOfStart = hourOfStart * 60 + minuteOfStart;
		int minutesOfEnd = hourOfEnd * 60 + minuteOfEnd;
		List<Integer> weekList = new ArrayList<Integer>();
		// Starts at 1 so the "all" row never becomes a day number.
		for (int i = 1; i < week.length; i++) {
			if (selectedMap.get(i + "")) {
				weekList.add(i);
			}
		}
		if (weekList.size() == 0) {
			Toast.makeText(this, "请选择重复", Toast.LENGTH_SHORT).show();
		} else {
			// All seven days selected is sent as the single day value 0 instead of listing each
			// day.
			if (weekList.size() == 7) {
				PeriodItem addItem = new PeriodItem(minutesOfStart, minutesOfEnd, Arrays.asList(0), true);
				addList.add(addItem);
			} else {
				PeriodItem addItem = new PeriodItem(minutesOfStart, minutesOfEnd, weekList, true);
				addList.add(addItem);
			}
			// The post is asynchronous, so the activity closes without waiting for the server's
			// reply.
			setGlobalRight();
			onBackPressed();
		}
	}

	private void updateShowWeekday() {
		String text = "";
		int count = 0;
		for (int i = 1; i < week.length; i++) {
			if (selectedMap.get(i + "")) {
				text += week[i] + " ";
				count++;
			}
		}
		// Row 0 is kept in step with the days: it is set only when all seven are on and cleared
		// otherwise. No days at all shows a prompt in place of a day list.
		if (count == 7) {
			selectedMap.put("0", true);
			text = "全部";
		} else {
			selectedMap.put("0", false);
			if (count == 0) {
				text = "请选择重复";
			}
		}
		showRepeat.setText(text);
	}

	private void setGlobalRight() {
		String url = Config.SERVER_ACCESS + "account/user/set_global_right";
		String userid = getIntent().getStringExtra("userid");
		// The new period and the existing list are merged into one request body; an empty result
		// sends nothing, and the activity still closes afterwards.
		String poststr = PeriodListActivity.getJson(userid, addList, originList);
		if (TextUtils.isEmpty(poststr)) {
			return;
		}
		HttpEntity entity;
		try {
			AsyncHttpClient mClient = new AsyncHttpClient();
			entity = new StringEntity(poststr, HTTP.UTF_8);
			// Sent as a UTF-8 string body labelled text/html; the reply is only logged and parsed
			// for its ret field.
			mClient.post(AddPeriodActivity.this, url, entity, "text/html", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogUtils.d(TAG, "post:\n" + content);
					if (content != null) {
						try {
							new JSONObject(content).getInt("ret");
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

}
