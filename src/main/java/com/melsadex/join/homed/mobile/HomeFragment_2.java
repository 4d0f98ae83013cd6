/*
 * Builds a profile-and-shortcuts tab as one scrolling list whose MergeAdapter holds a profile
 * header, a section header and a grid of shortcut cells. onCreateView must run initData, then
 * initPhoneTopUI (which creates the MergeAdapter), then initUI (which appends to it). onResume
 * refreshes the avatar, the name and the badge dots from Config login state, SharedPreferences and
 * the dbHelper update records, and then requests the watch-history count. That response reaches
 * setHistoryDot through the handler, which compares it with the stored count. Clicks go to two
 * listeners: one switches on fixed resource ids and the other on the numeric ids of the grid
 * items.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryListActivity;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.ImageIconWithTextView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment_2 extends BaseFragment {

	HFreeListView mListView;
	RoundImageView mRoundImage;
	TextView nickname;
	TextView rankname;
	TextView my_integral;
	ImageIconWithTextView view_favorite; 
	ImageIconWithTextView view_history;
	ImageIconWithTextView view_download;
	ImageIconWithTextView view_order;

	ImageView icon_code;
	ImageView icon_msg;
	
	/**
	 * Three separate stores are used: pref holds the display-name settings read in onResume,
	 * preferences holds the last seen history counts, and order_pref holds the "orders" string
	 * that drives the booking dot.
	 */
	SharedPreferences pref;
	SharedPreferences preferences;
	SharedPreferences order_pref;
	SharedPreferences.Editor editor;
	String TAG = "HomeFragment_2";
	MergeAdapter mergeAdapter;
	LinearLayout top_shadow_layout;
	ArrayList<String> jumpTitle = new ArrayList<String>();

	
	/**
	 * Static, so it is shared by every instance; each onCreateView replaces it with the current
	 * hosting activity.
	 */
	public static Activity context;
	

	ArrayList<MyPhoneItem> fees = new ArrayList<MyPhoneItem>();
	ArrayList<MyPhoneItem> sets = new ArrayList<MyPhoneItem>();
	ArrayList<MyPhoneItem> homes = new ArrayList<MyPhoneItem>();
	ArrayList<MyPhoneItem> myHomeFees = new ArrayList<MyPhoneItem>();
	ArrayList<MyPhoneItem> healthies = new ArrayList<MyPhoneItem>();
	ArrayList<MyPhoneItem> cars = new ArrayList<MyPhoneItem>();
	/**
	 * The last history-list length fetched from the server. It is written by the network callback,
	 * compared in setHistoryDot and saved as "seen" when the history entry is clicked.
	 */
	int size = 0;
	
	static final int GETLIST = 1;
	static final int OK = 2;
	
	/**
	 * Created without a looper argument, so it runs messages on the thread that constructed the
	 * fragment; getHistrotyListSize posts GETLIST here so the dot update happens on that thread.
	 */
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETLIST) {
            	setHistoryDot();
            } 
        };
    } ;
	/**
	 * mListView must be found before initPhoneTopUI runs, because that method already calls
	 * setAdapter on it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_home_2, container, false);
		pref = SharedPreferencesManager.getInstance(getActivity()).getSharedPreferences();
		order_pref = getActivity().getSharedPreferences("order_info", Context.MODE_PRIVATE);
		preferences = getActivity().getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
		editor = preferences.edit();
		mListView = (HFreeListView) view.findViewById(R.id.myHFreeListView);
		
		// The order matters: initUI returns at once while mergeAdapter is null, and only
		// initPhoneTopUI creates it.
		initData();
		initPhoneTopUI(view);
		initUI(view);
		return view;
	}

	public void initData() {
		// initData clears sets first, so running it again does not duplicate these two items.
		sets.clear();
		sets.add(new MyPhoneItem("8", "系统设置", R.drawable.ic_home_setting_round, "#53a4f4", false));
		sets.add(new MyPhoneItem("6", "家庭成员", R.drawable.ic_home_members_round, "#f97432", false));
	}

	/**
	 * Appends the settings section header and the grid for sets below the profile header, then
	 * ties the toolbar background's opacity to the scroll position.
	 */
	@SuppressLint("InflateParams")
	public void initUI(View v) {
		// This guard makes initUI a no-op if it is called before initPhoneTopUI.
		if (mergeAdapter == null)
			return;
		// jumpTitle is cleared first so that each call rebuilds it rather than appending to the
		// previous titles.
		jumpTitle.clear();
		jumpTitle.add("资费账单");
		jumpTitle.add("我家账单");
		jumpTitle.add("健康管理");
		jumpTitle.add("我的车库");
		jumpTitle.add("我的设置");
		jumpTitle.add("智能家居");
		addHeader("我的设置", mListView, true, false);
		addView(sets);
		mListView.setAdapter(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Once the profile header has scrolled off (first visible row is not 0), the
				// toolbar stays fully opaque.
				if(firstVisibleItem != 0){
					top_shadow_layout.getBackground().setAlpha(255);
				}
				 else{
					View c = view.getChildAt(0);
					if(c == null){
						return;
					}
					int scrollY = c.getTop();
					// The alpha grows linearly with how far the first row has moved up, relative
					// to the header height. For example, with a header of 400 px whose top is at
					// -100, alph = 100*255/400 = 63.75, which the int cast turns into 63.
					float alph = -scrollY*255f/scrollValidateHeight;
					top_shadow_layout.getBackground().setAlpha((int)alph);
				}
			}
		});
	}

	

	/**
	 * Wraps a list of items in an ExpandGridView, inflated with no parent, and adds it as a single
	 * row of the merged list.
	 */
	private void addView(ArrayList<MyPhoneItem> data) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.grid_view, null);
		ExpandGridView grid = (ExpandGridView) layout.findViewById(R.id.myGridView);
		MyGridAdapter adapter = new MyGridAdapter(getActivity(), 0, data);
		grid.setAdapter(adapter);
		mergeAdapter.addView(layout);
	}

	/**
	 * A running total of section-header heights, increased by the layout listener in addHeader.
	 */
	int totalHeight = 0;
	public View addHeader(String name, HFreeListView hView,boolean topSpaceShow, boolean rightShow) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_view_section_header, hView, false);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.labelView);
		ll.setPadding(ll.getPaddingLeft(),(int)Config.dp2px(10), ll.getPaddingRight(), (int)Config.dp2px(10));//解决默认格式不合理
		view.findViewById(R.id.line).setVisibility(View.GONE);
		if(!topSpaceShow){
			view.findViewById(R.id.top_space).setVisibility(View.GONE);
		}
		if(!rightShow){
			view.findViewById(R.id.more).setVisibility(View.GONE);
		}
		else{
			view.findViewById(R.id.more).setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.name)).setText(name);
		ViewTreeObserver observer = view.getViewTreeObserver();
		// A global layout listener fires on every layout pass of the tree, not just once, and it
		// is never removed, so totalHeight grows by the header's height on each pass.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				totalHeight += view.getHeight();
			}

		});
		mergeAdapter.addView(view);
		mergeAdapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * Stays -1 until the profile header has been laid out; after that it holds the header height
	 * in pixels, which the scroll listener divides by.
	 */
	int scrollValidateHeight = -1;
	public void initPhoneTopUI(View v){
		mergeAdapter = new MergeAdapter();
		top_shadow_layout = (LinearLayout)v.findViewById(R.id.top_shadow_layout);
		top_shadow_layout.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
		// The toolbar starts with the theme color fully transparent; the scroll listener raises
		// the alpha up to 255.
		top_shadow_layout.getBackground().setAlpha(0);
		final View top_layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home2_top_head, null, false);
		//初始化
		icon_msg = (ImageView)v.findViewById(R.id.icon_message);
		icon_code = (ImageView)v.findViewById(R.id.icon_code);
		mRoundImage = (RoundImageView) top_layout.findViewById(R.id.mycenter_icon);
		nickname = (TextView) top_layout.findViewById(R.id.nickname);
		rankname = (TextView) top_layout.findViewById(R.id.rank_name);
		my_integral = (TextView) top_layout.findViewById(R.id.my_integral);
		view_favorite = (ImageIconWithTextView) top_layout.findViewById(R.id.view_favorite);
		view_favorite.setText("我的收藏");
		view_favorite.setIcon(R.drawable.imageicon_shade_fav);
		view_download = (ImageIconWithTextView) top_layout.findViewById(R.id.view_download);
		view_download.setText("我的下载");
		view_download.setIcon(R.drawable.imageicon_shade_download);
		view_history = (ImageIconWithTextView) top_layout.findViewById(R.id.view_history);
		view_history.setText("观看记录");
		view_history.setIcon(R.drawable.imageicon_shade_history);
		view_order = (ImageIconWithTextView) top_layout.findViewById(R.id.view_order);
		view_order.setText("我的预约");
		view_order.setIcon(R.drawable.imageicon_shade_download);
		view_order.setVisibility(View.GONE);
		
		mergeAdapter.addView(top_layout);
		mListView.setAdapter(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		ViewTreeObserver observer = top_layout.getViewTreeObserver();
		// Records the header's height after each layout, because getHeight is 0 before the first
		// layout.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				scrollValidateHeight = top_layout.getHeight();
			}
		});
		
		
		//设置点击事件
		view_favorite.setOnClickListener(listener);
		view_download.setOnClickListener(listener);
		view_order.setOnClickListener(listener);
		view_history.setOnClickListener(listener);
		mRoundImage.setOnClickListener(listener);
		icon_code.setOnClickListener(listener);
		icon_msg.setOnClickListener(listener);
		
	}
	
	/**
	 * Routes clicks on the profile header and toolbar icons by resource id; each case decides for
	 * itself whether login is required.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.mycenter_icon:
				// Any islogin value of 0 or below sends the user to log in instead of opening the
				// user center.
				if (Config.islogin <= 0) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), MyCenterActivity.class);
					
					startActivity(intent);
				}
				break;
			case R.id.view_favorite:
				intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 102);
				startActivity(intent);
				break;
			case R.id.view_download:
				// Only negative islogin values are blocked here, so a value of 0 still opens
				// downloads.
				if (Config.islogin < 0) {
					showLoginDialog();
					return;
				} else {
					intent = new Intent(getActivity(), MyHomeActivity.class);
					intent.putExtra("type", 103);
					startActivity(intent);
				}
				break;
			case R.id.view_history:
				// Saves the current size as seen, under the user id when logged in or a shared key
				// when islogin is 0, so setHistoryDot only shows the dot again once the list grows
				// past this count.
				String key_name = "";
				if (Config.islogin > 0) {
					key_name = Config.user_id+"";
				} else if (Config.islogin == 0) {
					key_name = "unlogin_history_list_size";
				}
				preferences.edit().putInt(key_name, size).commit();
				intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 101);
				startActivity(intent);
				if (view_history.getDotVisible() == View.VISIBLE) {
					view_history.setDotVisible(View.GONE);
				}
				break;
			case R.id.view_order:
				intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 104);
				startActivity(intent);
				// Clearing "orders" keeps onResume from turning the dot back on, since onResume
				// shows it whenever that string is non-empty.
				if (view_order.getDotVisible() == View.VISIBLE) {
					order_pref.edit().putString("orders", "").commit();
					view_order.setDotVisible(View.GONE);
				}
				break;
			case R.id.icon_code:
				/**
				 * 二维码
				 */
				intent = new Intent(getActivity(), QRZbarActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The profile area is refreshed on each resume because login state and profile data in
		// Config can change while other activities are open.
		if (Config.islogin <= 0) {
			mRoundImage.setImageResource(R.drawable.user_default_img);
			nickname.setText("未登录");
		} else {
			if (!TextUtils.isEmpty(Config.icon_url))
				Glide.with(this).load(Config.icon_url).error(R.drawable.user0).into(mRoundImage);
			else
				Glide.with(this).load(R.drawable.user_default_img).into(mRoundImage);
			// The "showname" preference defaults to 1, which shows the username; any other value
			// shows the nickname.
			if (pref.getInt("showname", 1) == 1) {
				nickname.setText(pref.getString("username", ""));
			} else {
				nickname.setText(pref.getString("nickname", ""));
			}
			rankname.setText(Config.rank_name);
		}
		
		// This call returns before the count arrives, so the history dot is updated later through
		// the handler rather than inside this method.
		getHistrotyListSize();
		// The version-update and download records are looked up with the literal key "null", while
		// favorites use the current user id. Each record's show_dot of 1 switches on the matching
		// dot.
		UpdateInfo Info = dbHelper.getInstance(getActivity()).getUpdateDataByName(dbHelper.UpdateType.UpdateVersion, "null");
		if (Info != null && Info.getShow_dot() == 1) {
			MyPhoneItem item = getMyPhoneItemById(sets, "8");
			if (item != null)
				item.isShowDot = true;
		} else {
			MyPhoneItem item = getMyPhoneItemById(sets, "8");
			if (item != null)
				item.isShowDot = false;
		}
		
		UpdateInfo favoriteInfo = dbHelper.getInstance(getActivity()).getUpdateDataByName(dbHelper.UpdateType.UpdateFavorite, Config.user_id+"");
		if (favoriteInfo != null && favoriteInfo.getShow_dot() == 1) {
			view_favorite.setDotVisible(View.VISIBLE);
		} else {
			view_favorite.setDotVisible(View.GONE);
		}
		
		
		UpdateInfo downloadInfo = dbHelper.getInstance(getActivity()).getUpdateDataByName(dbHelper.UpdateType.UpdateDownload, "null");
		if(downloadInfo != null && downloadInfo.getShow_dot() == 1){
			view_download.setDotVisible(View.VISIBLE);
		}else{
			view_download.setDotVisible(View.GONE);
		}
		
		// This only ever makes the booking dot visible; it is hidden again only by the click
		// handler.
		if (!TextUtils.isEmpty(order_pref.getString("orders", ""))) {
			view_order.setDotVisible(View.VISIBLE);
		}
		// The merged list is notified after the dot flags on the items in sets have been changed.
		if (mergeAdapter != null) {
			mergeAdapter.notifyDataSetChanged();
		
		}

	}
	
	/**
	 * Compares the fetched size with the stored count. For example, stored 5 and fetched 7 saves 7
	 * and shows the dot; stored 9 and fetched 7 saves 7 and leaves the dot as it is; equal counts
	 * change nothing.
	 */
	public void setHistoryDot(){
		String key_name = null;
		if (Config.islogin > 0) {
			key_name = Config.user_id+"";
		} else if (Config.islogin == 0) {
			key_name = "unlogin_history_list_size";
		}
		int older_history_list_size = preferences.getInt(key_name, 0);
		// A size of 0 hides the dot, and so does a null key, which happens when islogin is
		// negative.
		if (size != 0 && key_name != null) {
			if (older_history_list_size < size) {
				preferences.edit().putInt(key_name, size).commit();
				view_history.setDotVisible(View.VISIBLE);
			} else if (older_history_list_size > size) {
				preferences.edit().putInt(key_name, size).commit();
			}
		} else {
			view_history.setDotVisible(View.GONE);
		}
	}
	
	/**
	 * Requests page 1 with a page size of 10000, so that the returned list length can serve as the
	 * total count.
	 */
	public void getHistrotyListSize() {
		String url = Config.SERVER_SLAVE + "history/get_list?accesstoken="
				+ Config.access_token + "&pageidx=1" + "&pagenum=" + 10000;
		JSONApiHelper.callJSONAPI(getActivity(),
				JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {

						Gson gson = new GsonBuilder().create();
						HistoryListObject response = gson.fromJson(content,
								HistoryListObject.class);
						// If the list is null but total is nonzero, size keeps its previous value.
						// A null response from Gson, for example on empty content, would make
						// getHistoryList throw.
						if (null != response.getHistoryList())
							size = response.getHistoryList().size();
						else if (response.getTotal() == 0) {
							size = 0;
						}
						
						// Posting through the handler is what moves setHistoryDot off the callback
						// and onto the handler's thread.
						handler.sendEmptyMessage(GETLIST);
					}
				});
	}
	
	/**
	 * One grid shortcut. id must be a numeric string, because getView parses it into the cell's
	 * view id, and itemListener switches on that id.
	 */
	public class MyPhoneItem {
		String name, icon, id;
		int iconResId;
		String color;
		boolean isShowDot = false;
		boolean isDeveloping = false;

		public MyPhoneItem(String id, String name, int iconResId, String color, boolean isDeveloping) {
			this.id = id;
			this.name = name;
			this.iconResId = iconResId;
			this.color = color;
			this.isShowDot = false;
			this.isDeveloping = isDeveloping;
		}
		
		public MyPhoneItem(String id, String name, String icon, String color, boolean isDeveloping) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.color = color;
			this.isShowDot = false;
			this.isDeveloping = isDeveloping;
			// The string-icon constructor stores icon, but getView draws only iconResId, so these
			// items always show this default drawable.
			this.iconResId = R.drawable.ic_home_setting_round;
		}
	}

	/**
	 * getView inflates its own row layout, so the resource id of 0 passed to super is not used for
	 * cells.
	 */
	private class MyGridAdapter extends ArrayAdapter<MyPhoneItem> {
		int resourceId;

		public MyGridAdapter(Context context, int resource, List<MyPhoneItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyPhoneItem item = getItem(position);
			MyViewHolder holder;
			// A standard view-holder pattern: the child lookups are done once per inflated cell
			// and then reused through the tag.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_textview_with_image_icon, parent,false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.dot = (TextView) convertView.findViewById(R.id.dot);
				holder.developing = (ImageView) convertView.findViewById(R.id.developing);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			// Tint and icon are set for every item, including recycled views. parseColor throws
			// on a malformed color string.
			holder.icon.setColorFilter(Color.parseColor(item.color));
			holder.icon.setImageResource(item.iconResId);
			// Integer.valueOf throws NumberFormatException for a non-numeric id.
			convertView.setId(Integer.valueOf(item.id));
			// Both the developing badge and the dot are set in each branch, because a recycled
			// cell could still show either one from its previous item.
			if (!item.isDeveloping) {
				holder.developing.setVisibility(View.GONE);
			} else {
				holder.developing.setVisibility(View.VISIBLE);
			}
			holder.name.setText(item.name);

			if (item.isShowDot) {
				holder.dot.setVisibility(View.VISIBLE);
			} else {
				holder.dot.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(itemListener);
			return convertView;
		}
	}

	/**
	 * Handles grid-cell clicks by the numeric id that getView copied from MyPhoneItem.id; ids with
	 * no case fall through with no action.
	 */
	View.OnClickListener itemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case 1:
				// These cases need islogin of at least 1, which is stricter than the download
				// check in the other listener.
				if (Config.islogin < 1) {
					showLoginDialog();
					return;
				}
				// 我的订单
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "http://apps.billing.example/bill/phone/index.html");
				intent.putExtra("name", "我的订单");
				intent.putExtra("show_title", false);
				startActivity(intent);
				break;
			case 2:
				if (Config.islogin < 1) {
					showLoginDialog();
					return;
				}
				intent = new Intent(getActivity(),PayHistoryListActivity.class);
				startActivity(intent);
				break;

			case 3:

				if (Config.islogin < 1) {
					showLoginDialog();
					return;
				}
				break;

			case 4:

				if (Config.islogin < 1) {
					showLoginDialog();
					return;
				}
				break;

			case 5:
				intent = new Intent(getActivity(), MemberListActivity.class);
				startActivity(intent);
				break;

			case 6:
				intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 105);
				startActivity(intent);
				break;

			case 8:
				intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", 110);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private class MyViewHolder {
		ImageView icon;
		TextView name;
		TextView dot;
		ImageView developing;
		String id;
	}
	
	/**
	 * Linear search that returns the first item with a matching id, or null if none matches. id
	 * must not be null, because it is the receiver of equals.
	 */
	private MyPhoneItem getMyPhoneItemById(ArrayList<MyPhoneItem> list,String id) {
		for(MyPhoneItem item :list){
			if(id.equals(item.id))
				return item;
		}
		return null;
	}
}
