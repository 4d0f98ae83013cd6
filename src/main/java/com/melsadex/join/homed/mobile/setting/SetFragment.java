/*
 * Builds the settings screen as a list of rows from the fixed SetItemInfo array, where each row's
 * type picks a spacer, a tappable entry or a switch. Switches and wheel pickers write to the
 * single private SharedPreferences file opened in initData, and the adapter reads the same file on
 * each redraw, so a commit followed by notifyDataSetChanged is what updates the visible text. The
 * adapter and the click handlers depend on items and preferences, which initData sets up. onResume
 * refreshes the cache size and the update row's dot before redrawing.
 */
package com.melsadex.join.homed.mobile.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.UpdateInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.update.CacheManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.homed.widget.WheelView;

import java.util.Arrays;

public class SetFragment extends BaseToolBarFragment {
	public static String TAG = SetFragment.class.getSimpleName();
	public static final String SHARE_SERVER_ACCESS = "server_access";
	public static final String SHARE_SERVER_SLAVE = "server_slave";
	public static final String SHARE_WS_URL = "ws_url";

	/**
	 * These are the row ids stored in SetItemInfo; getView, showInfo, initButton and clickitem all
	 * switch on them, so a type-1 row whose id no switch names shows only its static text and
	 * ignores taps.
	 */
	public static final int ID_JUMPSTART = 102;
	public static final int ID_NONWIFIREMIND = 103;
	public static final int ID_PUSHMESSAGE = 104;
	public static final int ID_NONWIFIDOWN = 105;
	public static final int ID_CLEARCACHE = 107;
	public static final int ID_UPDATE = 108;
	public static final int ID_SERVICEAGREE = 109;// 服务协议及隐私条款
	public static final int ID_FEEDBACK = 110;
	public static final int ID_HELPUSE = 111;
	public static final int ID_ABOUT = 112;
	public static final int ID_REMINDTIMES = 106;
	public static final int ID_SERVER = 113;
	public static final int ID_PLAYSTYLE = 114;
	public static final int ID_TEST_NETWORK = 118;

	public ListView mListView;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Stored "nonwifiremind" and "remindtimes" values are indices into this array, so only 0 and 1
	 * are valid; any other stored int would throw when that row is drawn or tapped.
	 */
	private static final String[] REMINDS = { "提醒一次", "每次提醒" };
	private SetItemInfo[] items;

	/**
	 * Text for the cache row: measured in onResume and set to "0KB" after clearing; it keeps its
	 * last value if measuring throws.
	 */
	private String cacheSize = "";

	/**
	 * The context argument is not used; each call returns a new fragment with no arguments.
	 */
	public static SetFragment createFragment(Context ctx) {
		return new SetFragment();
	}

	private SetAdapter mAdapter;

	@Override
	protected int getLayout() {
		return R.layout.fragment_set;
	}

	@Override
	protected void initData() {
		super.initData();
		// The preferences and the shared editor come from the same file, so the reads in showInfo
		// and initButton only see editor writes after commit.
		preferences = mContext.getSharedPreferences(Config.SP_KEY_SET, Activity.MODE_PRIVATE);
		editor = preferences.edit();

		initItems();

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		setTitleText("设置");

		mListView = (ListView) rootView.findViewById(R.id.set_list);
		mListView.setAdapter(mAdapter = new SetAdapter());
	}

	@Override
	public void onResume() {
		try {
			// Measured on each resume so the clear-cache row reflects growth since the last visit;
			// an exception keeps the previous text, which starts empty.
			cacheSize = CacheManager.getCacheSize(mContext.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// items[8] is the ID_UPDATE row only because of its position in initItems, counting the
		// spacers. The dot shows only when a stored update record exists and its show_dot is 1.
		UpdateInfo updateInfo = dbHelper.getInstance(getActivity()).getUpdateDataByName(dbHelper.UpdateType.UpdateVersion, "null");
		if (updateInfo != null && updateInfo.getShow_dot() == 1) {
			items[8].setShowDot(true);
		} else {
			items[8].setShowDot(false);
		}

		// mAdapter is null until initViews has run, so the redraw is skipped before the list
		// exists.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * Each getView call inflates a new row and ignores convertView, so listeners are always bound
	 * to the current position, at the cost of re-inflating rows while scrolling.
	 */
	private class SetAdapter extends BaseAdapter {
		/**
		 * When true, the row with id ID_REMINDTIMES is hidden; the non-wifi download switch sets
		 * it, and switching it off means hidden.
		 */
		private Boolean hide = false;

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		public void setHide(Boolean b) {
			hide = b;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return items[position].getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			switch (items[position].getType()) {
			// Type 0 is a blank spacer row; initItems uses it with empty text and id 0 between
			// groups.
			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item1, parent, false);
				TextView title = (TextView) convertView.findViewById(R.id.setitem_title);
				TextView info = (TextView) convertView.findViewById(R.id.setitem_info);
				TextView dot = (TextView) convertView.findViewById(R.id.dot);

				title.setText(items[position].getText());
				// The static info text is set first and then may be overwritten by showInfo from
				// preferences, so for ids that showInfo does not handle the text from initItems
				// stays.
				info.setText(items[position].getInfo());
				showInfo(items[position].getId(), info);

				if (items[position].getShowDot()) {
					dot.setVisibility(View.VISIBLE);

				} else {
					dot.setVisibility(View.INVISIBLE);
				}

				if (hide && items[position].getId() == ID_REMINDTIMES) {
					convertView.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickitem(items[position].getId());
					}
				});
				break;
			case 2:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item2, parent, false);
				TextView text = (TextView) convertView.findViewById(R.id.setitem_title);
				text.setText(items[position].getText());
				SlideSwitch button = (SlideSwitch) convertView.findViewById(R.id.set_button);
				// initButton sets the switch from preferences before this listener is attached, so
				// that initial setState cannot reach changeButtonset through it.
				initButton(items[position].getId(), button);
				button.setSlideListener(new SlideSwitch.SlideListener() {

					@Override
					public void open() {
						changeButtonset(items[position].getId(), true);
						// Turning non-wifi download on shows the reminder-count row and turning it
						// off hides it, matching setHide(!set) in initButton.
						if (items[position].getId() == ID_NONWIFIDOWN) {
							setHide(false);
						}

					}

					@Override
					public void close() {
						changeButtonset(items[position].getId(), false);
						if (items[position].getId() == ID_NONWIFIDOWN) {
							setHide(true);
						}
					}
				});
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * Replaces a row's info text with the stored choice. When a key is unset the defaults are 1
	 * for both reminder keys (the second REMINDS entry), 35 for serverVersion and 0 for
	 * playstyles.
	 */
	public void showInfo(int id, TextView info) {
		switch (id) {
		case ID_NONWIFIREMIND:
			int i2 = preferences.getInt("nonwifiremind", 1);
			info.setText(REMINDS[i2]);
			break;
		case ID_REMINDTIMES:
			int m = preferences.getInt("remindtimes", 1);
			info.setText(REMINDS[m]);
			break;
		case ID_CLEARCACHE:
			info.setText(cacheSize);
			break;
		case ID_UPDATE:
			try {
				// If the package lookup throws, the text set from initItems stays.
				info.setText("当前版本:v" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case ID_SERVER:
			int serverVersion = preferences.getInt("serverVersion", 35);
			String text = "";
			// Only the exact value 35 gives the first label; any other stored int, such as the 33
			// written by showDialog, gives the second.
			if (serverVersion == 35) {
				text = "运营集群";
			} else {
				text = "新调试集群";

			}
			info.setText(text);
			break;
		case ID_PLAYSTYLE:
			int k = preferences.getInt("playstyles", 0);
			// Index 0 reads "http" and any other stored value reads "hls".
			info.setText((k == 0) ? "http" : "hls");
			break;
		default:
			break;
		}

	}

	/**
	 * The defaults differ by key: jumpstart and nonwifidown are off when unset and pushmessage is
	 * on. For ID_NONWIFIDOWN it also syncs the adapter's hide flag, which triggers another redraw.
	 */
	public void initButton(int id, SlideSwitch button) {
		Boolean set = false;
		switch (id) {
		case ID_JUMPSTART:
			set = preferences.getBoolean("jumpstart", false);
			break;
		case ID_NONWIFIDOWN:
			set = preferences.getBoolean("nonwifidown", false);
			mAdapter.setHide(!set);
			break;
		case ID_PUSHMESSAGE:
			set = preferences.getBoolean("pushmessage", true);
			break;
		default:
			break;
		}
		button.setState(set);
	}

	/**
	 * Each toggle is committed right away, so the value persists even if the screen closes at
	 * once; an id not listed here still reaches commit, with nothing pending.
	 */
	public void changeButtonset(int id, Boolean isChecked) {
		switch (id) {
		case ID_JUMPSTART:
			editor.putBoolean("jumpstart", isChecked);

			break;
		case ID_NONWIFIDOWN:
			editor.putBoolean("nonwifidown", isChecked);
			break;
		case ID_PUSHMESSAGE:
			editor.putBoolean("pushmessage", isChecked);
			break;

		default:
			break;
		}
		editor.commit();
	}

	/**
	 * Handles a tap on a type-1 row by its id. Picker rows read the current stored value to
	 * preselect the wheel, and the four info pages all open ChangeInfoActivity, differing only in
	 * the "type" extra.
	 */
	public void clickitem(int id) {
		Intent intent;
		switch (id) {
		case ID_UPDATE: // 检查更新

			intent = new Intent(getActivity(), UpdateActivity.class);
			startActivity(intent);
			break;
		case ID_CLEARCACHE:
			showMessageDialog();
			break;

		case ID_NONWIFIREMIND:
			int i2 = preferences.getInt("nonwifiremind", 1);
			showDialog("nonwifiremind", REMINDS, i2);
			break;

		case ID_REMINDTIMES:
			int m = preferences.getInt("remindtimes", 1);
			showDialog("remindtimes", REMINDS, m);
			break;

		case ID_FEEDBACK: // 用户反馈
			// Feedback needs a login: when Config.islogin is zero or below, a login prompt is
			// shown instead.
			if (Config.islogin <= 0) {
				showLoginDialog();
			} else {
				Intent feedback = new Intent(getActivity(), ChangeInfoActivity.class);
				feedback.putExtra("type", 7);
				startActivity(feedback);
			}

			break;
		case ID_HELPUSE: // 使用帮助
			Intent help = new Intent(getActivity(), ChangeInfoActivity.class);
			help.putExtra("type", 8);
			startActivity(help);
			break;
		case ID_ABOUT: // 关于我们
			Intent about = new Intent(getActivity(), ChangeInfoActivity.class);
			about.putExtra("type", 9);
			startActivity(about);
			break;
		case ID_SERVICEAGREE: // 服务协议及隐私条款
			Intent service = new Intent(getActivity(), ChangeInfoActivity.class);
			service.putExtra("type", 6);
			startActivity(service);
			break;

		case ID_SERVER:
			// Maps the stored value to a wheel index, with 35 giving 0 and anything else giving 1.
			// This is the reverse of the mapping in showDialog's ok handler.
			int serverVersion = preferences.getInt("serverVersion", 35);
			int index = 0;
			if (serverVersion != 35) {
				index = 1;
			} else {
				index = 0;
			}
			showDialog("serverVersion", new String[] { "运营集群", "新调试集群" }, index);
			break;

		case ID_PLAYSTYLE:
			int k = preferences.getInt("playstyles", 0);
			showDialog("playstyles", new String[] { "http", "hls" }, k);
			break;
		case ID_TEST_NETWORK:
			Intent intent_test = new Intent(getActivity(), TestNetWorkActivity.class);
			startActivity(intent_test);
			break;
		default:
			break;
		}
	}

	public void showMessageDialog() {
		MessageDialog messageDialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
		messageDialog.show(getFragmentManager(), "clearcache");
		// Runs the pending show transaction at once so the dialog is attached before its texts,
		// visibility and listener are set.
		getFragmentManager().executePendingTransactions();
		messageDialog.setText("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
		// The 8 in third place matches View.GONE and lines up with the empty third label.
		messageDialog.setVisible(0, 0, 8, 0);
		messageDialog.setDialogClickListener(mlistener);
	}

	/**
	 * Only the id compared here clears the image disk cache, sets the row to "0KB" without
	 * remeasuring and redraws. The next onResume replaces that text with a fresh measurement of
	 * the cache directory.
	 */
	DialogClickListener mlistener = new DialogClickListener() {

		@Override
		public void onMessageDialogClick(int id) {
			if (id == ID_PUSHMESSAGE) {
				SharedImageFetcher.clearDiskCache(mContext);
				cacheSize = "0KB";
				mAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Opens a wheel picker anchored to the bottom with the given labels and the current selection.
	 * The chosen index is written under key only when ok is pressed.
	 */
	private void showDialog(final String key, final String[] items, int selection) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// installs when it is shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (key.equals("serverVersion")) {
					// serverVersion is stored as 35 for wheel index 0 and as 33 otherwise, which
					// matches how showInfo and clickitem read it; every other key stores the raw
					// index.
					editor.putInt("serverVersion", wheelView.getSeletedIndex() == 0 ? 35 : 33);
					editor.commit();
					mAdapter.notifyDataSetChanged();
				} else {

					editor.putInt(key, wheelView.getSeletedIndex());
					// Picking the second entry for nonwifiremind also commits isRemind as false.
					if (key.equals("nonwifiremind") && wheelView.getSeletedIndex() == 1) {

						editor.putBoolean("isRemind", false).commit();
					}
					editor.commit();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Used as the right-hand text of rows that lead somewhere when tapped.
	 */
	String getIconString() {
		return mContext.getResources().getString(R.string.icon_more);
	}

	/**
	 * Row model that is immutable except for showDot. type selects the layout in getView (0
	 * spacer, 1 tappable text, 2 switch) and id selects the behaviour.
	 */
	public static class SetItemInfo {
		private final String text;
		private final String info;
		private final String right;
		private final int type;
		private final int id;
		private boolean showDot = false;

		public SetItemInfo(String text, String info, String right, int type, int id) {
			this.text = text;
			this.info = info;
			this.right = right;
			this.type = type;
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public String getInfo() {
			return info;
		}

		public int getId() {
			return id;
		}

		public String getRight() {
			return right;
		}

		public int getType() {
			return type;
		}

		public void setShowDot(boolean showDot) {
			this.showDot = showDot;
		}

		public boolean getShowDot() {
			return showDot;
		}
	}

	private void initItems() {
		// Array order matters because onResume reaches the update row as index 8, so inserting or
		// removing entries before it moves the dot. The info strings here show only when showInfo
		// does not replace them, as for the version row if the package lookup fails.
		items = new SetItemInfo[] { new SetItemInfo("自动跳过片头片尾", "", "", 2, ID_JUMPSTART), new SetItemInfo("非wifi模式播放提醒", "每次提醒", getIconString(), 1, ID_NONWIFIREMIND), new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("推送消息通知", "", "", 2, ID_PUSHMESSAGE), new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("允许在非wifi模式下下载", "", "", 2, ID_NONWIFIDOWN), new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("清空系统缓存", "100M", "", 1, ID_CLEARCACHE), new SetItemInfo("当前版本", "2.0", getIconString(), 1, ID_UPDATE),
				new SetItemInfo("服务协议及隐私条款", "", getIconString(), 1, ID_SERVICEAGREE),
				new SetItemInfo("使用帮助", "", getIconString(), 1, ID_HELPUSE), new SetItemInfo("关于" + mContext.getResources().getString(R.string.app_name), "", getIconString(), 1, ID_ABOUT),
				new SetItemInfo("", "", "", 0, 0) };
	}
}
