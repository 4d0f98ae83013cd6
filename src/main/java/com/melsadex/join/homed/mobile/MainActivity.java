/*
 * Hosts the app's home screen: a bar of four tab buttons, each bound by index to one fragment in a
 * shared container, with the fragments list, the textViews list and currentID kept in step by
 * initFragment, initCurrentID and switchFragment. onCreate records the theme, user id and access
 * token, then onResume compares them and restarts the activity if any changed. On resume it also
 * checks the newest favorite against the id stored in the local database to decide whether to show
 * a dot on the fourth tab, which the update check in onCreate can also set. A bound token checker
 * service sends the user to login when the token fails, and a double back press within three
 * seconds logs out and resets the saved session.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.UpdateInfo;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.ebook.EBookListFragment;
import com.melsadex.join.homed.mobile.media.ChannelListFragment_2;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.mobile.utils.FileUtils;
import com.melsadex.join.homed.update.UpdateHelper;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.CacheManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.widget.ImageIconWithTextView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.service.TokenCheckerService;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Icons for the four tab buttons, applied by position, so index i matches textViews.get(i) and
	 * fragments.get(i).
	 */
	public static final int ICONS[] = { R.drawable.ic_homepage_nav_main,
			R.drawable.ic_homepage_nav_channel_normal,
			R.drawable.ic_homepage_nav_wisdom_nornal,
			R.drawable.ic_homepage_nav_mine_normal };

	/**
	 * Index of the tab now shown; switchFragment hides this one before showing the target.
	 */
	private int currentID = 0;
	/**
	 * Theme, user id and token captured in onCreate; onResume restarts the activity when any of
	 * them no longer matches Config.
	 */
	private int initTheme;
	private long initUId;
	private String initAccesstoken;
	List<ImageIconWithTextView> textViews;
	List<BaseFragment> fragments;
	long mLastBackExit;
	Toast mToast;
	View titlebar;
	String names[];

	/**
	 * Makes the no-network prompt appear at most once per activity instance, on its first resume.
	 */
	private boolean isFirstNoticeNetworkDisconnection = true;

	/**
	 * Handed to fragments so they can show or hide the title bar and change tabs without holding
	 * the tab state.
	 */
	public interface MainListener {
		public void show();

		public void hide();

		public void switchFragmentOutside(int toID);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		setContentView(R.layout.activity_main_new);

		initTheme = Config.currentTheme;
		initUId = Config.user_id;
		initAccesstoken = Config.access_token;
		initUI();
		bindTokenCheckerService();
		// The message socket is only opened for a signed-in user.
		if (isLogin()) {
			WebSocketManager.getInstance(this).connect();
		}
		UpdateHelper.checkUpdate(this, true, Config.APP_SOURCE,
				new UpdateHelper.UpdateResultListenner() {

					@Override
					public void showUpdate(UpdateInfo.storeVersion mstoreVersion) {

					}

					@Override
					public void onResult(boolean newVersion) {
						// Index 3 is the fourth tab; the dot is only set once initUI has filled
						// textViews.
						if (newVersion && textViews != null
								&& textViews.size() != 0) {
							textViews.get(3).setDotVisible(
									ImageIconWithTextView.VISIBLE);
						}
						// Records the check in the local update table, with 1 for a new version
						// and 0 otherwise, stamped with the current UTC time.
						if (newVersion) {
							dbHelper.getInstance(MainActivity.this)
									.insertUpdate(
											dbHelper.UpdateType.UpdateVersion,
											"null",
											"null",
											TimeHelper.getUTCtime() + "", 1);
						} else {
							dbHelper.getInstance(MainActivity.this)
									.insertUpdate(
											dbHelper.UpdateType.UpdateVersion,
											"null",
											"null",
											TimeHelper.getUTCtime() + "", 0);

						}
					}

				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 判断用户有没有更新信息
	 * 1、先取出数据库中记录的上一次最近更新收藏记录id
	 * 2、将此id与最新收藏中的第一部比对即可
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Any change since onCreate (for example after switching account or theme elsewhere)
		// relaunches this activity with CLEAR_TOP so the UI is rebuilt for the new values.
		if (initTheme != Config.currentTheme || initUId != Config.user_id
				|| !initAccesstoken.equals(Config.access_token)) {
			Intent restart = new Intent(MainActivity.this, MainActivity.class);
			restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(restart);
		} else {
			try {
				java.io.File file = getCacheDir();
				double cache_size = CacheManager.getFolderSize(file);
				// 50 * 1024 * 1024 is 52,428,800 bytes; the image disk cache is cleared only when
				// the whole cache directory grows past it.
				if (cache_size > 50 * 1024 * 1024) {
					SharedImageFetcher.clearDiskCache(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isFirstNoticeNetworkDisconnection) {
				// 0: no network connection
				if (NetWorkUtils.getNetWorkType(this) == 0)
					showSetNetwork();
				isFirstNoticeNetworkDisconnection = false;
			}
			// The dot is cleared on each resume and shown again below only if the favorites check
			// finds a change.
			textViews.get(3).setDotVisible(ImageIconWithTextView.GONE);
			// Guests skip the favorites check and the phone-binding check.
			if (Config.islogin < 1)
				return;
			final com.melsadex.join.homed.database.UpdateInfo favoriteInfo = dbHelper.getInstance(this)
					.getUpdateDataByName(dbHelper.UpdateType.UpdateFavorite,
							Config.user_id + "");
			APIManager.getInstance().getFavoriteList(1, 1, "2|4|5",
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								FavoriteListObject response = gson.fromJson(
										content, FavoriteListObject.class);
								if (response.getFavoriteList() != null
										&& response.getFavoriteList().size() > 0) {
									// Taken as a whole, this branch is chosen only when a stored
									// record exists and its id equals the newest favorite's id;
									// the row is then rewritten with flag 0. With no stored
									// record, or a different id, the else branch shows the dot and
									// stores the new id with flag 1.
									if (favoriteInfo != null && (favoriteInfo == null || favoriteInfo
											.getId()
											.equals(response
													.getFavoriteList().get(0)
													.getId()))) {
										dbHelper.getInstance(
												MainActivity.this)
												.insertUpdate(
														dbHelper.UpdateType.UpdateFavorite,
														Config.user_id + "",
														favoriteInfo.getId(),
														TimeHelper.getUTCtime()
																+ "", 0);
									} else {
										textViews
												.get(3)
												.setDotVisible(
														ImageIconWithTextView.VISIBLE);
										dbHelper.getInstance(
												MainActivity.this)
												.insertUpdate(
														dbHelper.UpdateType.UpdateFavorite,
														Config.user_id + "",
														response
																.getFavoriteList()
																.get(0).getId(),
														TimeHelper.getUTCtime()
																+ "", 1);
									}
								}
							}
						}
					});

			// The binding prompt runs once per app session: getUserInfo sets has_toast_bingding
			// after a successful reply and onDestroy clears it.
			if (Config.isNewR_L) {

				if (!SharedPreferencesManager.getInstance(this).getValueBoolean(
						"has_toast_bingding")) {
					getUserInfo();
				}
			}
		}
	}

	/**
	 * Looks up the stored user id and, when the server reply has ret 0, stores the bound phone
	 * number or tells the user to bind one.
	 */
	private void getUserInfo() {
		long user_id = SharedPreferencesManager.getInstance(this).getValueLong(
				"userid");

		// No saved id (zero or negative) means nothing to look up.
		if (user_id <= 0) {
			return;
		}

		APIManager.getInstance().getUserInfo(user_id + "",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						Log.i(TAG, "---getUserInfo:" + content);
						if (content != null) {

							try {
								JSONObject jsonObject = new JSONObject(content);
								int ret = jsonObject.getInt("ret");

								if (ret == 0) {
									SharedPreferencesManager.getInstance(
											MainActivity.this).putValueBoolean(
											"has_toast_bingding", true);

									// An empty telephone or the string "0" is treated as no bound
									// number.
									if (!TextUtils.isEmpty(jsonObject.getString("telephone")) && !jsonObject.getString("telephone").equals("0")) {
										SharedPreferencesManager.getInstance(
												MainActivity.this)
												.putValueString("phone",
														jsonObject.getString("telephone")
														);
									} else {
										Toast.makeText(
												MainActivity.this,
												"你还没有绑定手机号，请绑定", Toast.LENGTH_LONG).show();
									}
									SharedPreferencesManager.getInstance(
											MainActivity.this).saveData();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "homed mobile has exit");
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		// Clearing the flag lets the next launch ask about phone binding again.
		SharedPreferencesManager.getInstance(this).putValueBoolean(
				"has_toast_bingding", false);
		SharedPreferencesManager.getInstance(this).saveData();
		super.onDestroy();
	}

	/**
	 * Downloads an icon font into files/icons/homed_icon.ttf; IO errors are only logged.
	 */
	Runnable DownloadIconRunnable = new Runnable() {
		@Override
		public void run() {

			String urlStr = "http://apps.portal.example/weixinnew/wisdomCircle/css/fonts/icons.ttf";
			Log.d(TAG, "urlStr:" + urlStr);
			String savePath = MainActivity.this.getFilesDir() + File.separator
					+ "icons";
			String fileName = "homed_icon.ttf";
			try {
				FileUtils.downLoadFromUrl(urlStr, fileName, savePath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Binds the four tab buttons in layout order, labels them from the portal_categories array,
	 * and then builds the fragments.
	 */
	private void initUI() {
		Log.i(TAG, "initUI");
		titlebar = findViewById(R.id.titlebar);
		names = getResources().getStringArray(R.array.portal_categories);
		textViews = new ArrayList<ImageIconWithTextView>();
		textViews.add(((ImageIconWithTextView) findViewById(R.id.titlebar_textview1)));
		textViews.add(((ImageIconWithTextView) findViewById(R.id.titlebar_textview2)));
		textViews.add(((ImageIconWithTextView) findViewById(R.id.titlebar_textview3)));
		textViews
				.add(((ImageIconWithTextView) findViewById(R.id.titlebar_textview4)));

		// The loop is bounded by names, while textViews and ICONS hold four entries, so the label
		// array must not be longer than four.
		for (int i = 0; i < names.length; i++) {
			textViews.get(i).setOnClickListener(listen);
			textViews.get(i).setText(names[i]);
			textViews.get(i).setIcon(ICONS[i]);
			textViews.get(i).setSelected(false);
		}
		initFragment();
	}

	private void initFragment() {
		Log.i(TAG, "initFragment");

		// The list order fixes the tab mapping: 0 recommend, 1 channel list or news, 2 wisdom or
		// e-book, 3 HomeFragment_2; the variant check picks the middle two.
		fragments = new ArrayList<BaseFragment>();
		HomeWisdomFragment wisdomFragment = new HomeWisdomFragment();

		HomeRecommendFragmentNew homeRecommendFragment = new HomeRecommendFragmentNew();

		fragments.add(homeRecommendFragment);
		if (MobileApplication.isZhaoTongVersion()) {
			fragments.add(new HomeNewsFragment());
			fragments.add(new EBookListFragment());
		} else {
			fragments.add(new ChannelListFragment_2());
			fragments.add(wisdomFragment);
		}
		fragments.add(new HomeFragment_2());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Fragments restored by the fragment manager are removed first so only the new instances
		// sit in the container.
		List<Fragment> existFragment = getSupportFragmentManager()
				.getFragments();
		if (existFragment != null && existFragment.size() > 0) {
			for (Fragment f : existFragment) {
				if (f != null) {
					Log.i(TAG, "remove fragment:" + f.getClass().getSimpleName());
					transaction.remove(f);
				}
			}
		}

		// Fragments 0, 1 (non-variant only) and 3 are added hidden now; the rest are added on
		// their first switch in switchFragment.
		transaction.add(R.id.fragment_holder, fragments.get(0)).hide(
				fragments.get(0));
		if (!MobileApplication.isZhaoTongVersion()) {
			transaction.add(R.id.fragment_holder, fragments.get(1)).hide(
					fragments.get(1));
		}
		transaction.add(R.id.fragment_holder, fragments.get(3)).hide(
				fragments.get(3));
		transaction.commitAllowingStateLoss();
		initCurrentID(0);
	}

	/**
	 * Shows the given tab's fragment and marks its button, without hiding any other; an index
	 * outside names is ignored.
	 */
	private void initCurrentID(int id) {
		if (!(id >= 0 && id < names.length))
			return;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.show(fragments.get(id)).commitAllowingStateLoss();
		try {
			textViews.get(id).setTextColor(
					getResources().getColor(Config.currentThemeColorId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		textViews.get(id).setSelected(true);
		currentID = id;
	}

	View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_textview1:
				switchFragment(currentID, 0);
				break;
			case R.id.titlebar_textview2:
				switchFragment(currentID, 1);
				break;
			case R.id.titlebar_textview3:
				switchFragment(currentID, 2);
				break;
			case R.id.titlebar_textview4:
				// Opening the fourth tab also clears its update dot.
				textViews.get(3).setDotVisible(ImageIconWithTextView.GONE);
				switchFragment(currentID, 3);
				break;
			// A fifth title bar button opens the poster screen through an action intent limited to
			// this package, or asks a guest to log in.
			case R.id.titlebar_textview5:
				if (isLogin()) {
					try {
						Intent intent = new Intent(
								"ipanel.bo.SetPosterActivity");
						intent.setPackage(getApplication().getPackageName());
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "Not Found Activity--SetPosterActivity");
					}
				} else {
					showLoginDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows toFragment and hides fromFragment in one transaction, adding toFragment first if it is
	 * not yet in the manager. It does nothing when the ids match or toID is outside names.
	 */
	public void switchFragment(int fromID, int toID) {
		if (!(fromID != toID && toID >= 0 && toID < names.length))
			return;
		Log.i(TAG, "textViews.size:" + textViews.size());
		BaseFragment fromFragment = fragments.get(fromID);
		BaseFragment toFragment = fragments.get(toID);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		if (!toFragment.isAdded()) {
			transaction.add(R.id.fragment_holder, toFragment)
					.hide(fromFragment).commitAllowingStateLoss();
		} else {
			transaction.show(toFragment).hide(fromFragment)
					.commitAllowingStateLoss();

			// HomeFragment_2 gets its visibility hint toggled on show and hide; other fragments do
			// not.
			if (toFragment instanceof HomeFragment_2) {
				HomeFragment_2 fragment = (HomeFragment_2) toFragment;
				fragment.setUserVisibleHint(true);
			}
			if (fromFragment instanceof HomeFragment_2) {
				HomeFragment_2 fragment = (HomeFragment_2) fromFragment;
				fragment.setUserVisibleHint(false);
			}
		}

		// Called directly after the transaction so the target refreshes each time it is selected,
		// not only on the activity's own resume.
		fragments.get(toID).onResume();

		ImageIconWithTextView fromTextView = textViews.get(fromID);
		ImageIconWithTextView toTextView = textViews.get(toID);

		fromTextView.setTextColor(getResources().getColor(
				R.color.gray_textcolor));
		toTextView.setTextColor(getResources().getColor(
				Config.currentThemeColorId));

		toTextView.setTextColor(getResources().getColor(
				Config.currentThemeColorId));

		fromTextView.setSelected(false);
		toTextView.setSelected(true);

		currentID = toID;
	}

	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit. For example, with mLastBackExit at 10,000 ms, a press
		// at 11,500 ms gives 1,500 and exits, while one at 14,000 ms gives 4,000 and only shows
		// the toast again and resets the time.
		if (SystemClock.elapsedRealtime() - mLastBackExit > 3000) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT);
			}
			mToast.show();
			mLastBackExit = SystemClock.elapsedRealtime();
		} else {
			super.onBackPressed();

			// The device id and token are read before clearUserData and initHomedPreferences reset
			// Config, so logout and the standby record send the values of the session being closed.
			long deviceid = Config.deviceid;
			String accesstoken = Config.access_token;
			if (isLogin()) {
				logout(deviceid, accesstoken);
			}

			// After the standby action is posted, the saved user data is wiped, Config is reloaded
			// and the app's root is dropped, so the next start has no signed-in session.
			UserActionPoster.getInstance(this).postStandbyAction();
			SharedPreferencesManager.getInstance(this).clearUserData();
			Config.initHomedPreferences(this, false);
			MobileApplication.sApp.root = null;
		}
	}

	/**
	 * 退出登录接口调用
	 *
	 * @param deviceID
	 * @param accesstoken
	 */
	public void logout(long deviceID, String accesstoken) {
		// Posts the device id and token to account/logout without caching. The response is only
		// logged, and the QQ session is ended if the user logged in through QQ.
		String url = Config.SERVER_ACCESS + "account/logout";
		RequestParams params = new RequestParams();
		params.put("deviceid", deviceID + "");
		params.put("accesstoken", accesstoken);

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, "content:" + content);
						}

						Log.i(TAG, "check for Tourist login");
						Tencent mTencent = Tencent.createInstance(
								Config.QQ_APPID, getApplicationContext());
						if (LoginActivity.is_qq_login) {
							if (mTencent.isSessionValid()) {
								mTencent.logout(getApplicationContext());
							}
						}
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Each registered listener sees every touch before normal dispatch; their return values
		// are ignored, so none of them can consume the event.
		for (HomeOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		// 所有的事件分发，都会经过DecorView().
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Listeners are held until unregistered, so a fragment that registers must unregister to be
	 * released.
	 */
	private ArrayList<HomeOnTouchListener> onTouchListeners = new ArrayList<HomeOnTouchListener>(
			10);

	public void registerMyOnTouchListener(
			HomeOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(
			HomeOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	public interface HomeOnTouchListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	private void bindTokenCheckerService() {
		Intent intent = new Intent(this, TokenCheckerService.class);
		// The connection is stored in the field here so onDestroy can unbind it; BIND_AUTO_CREATE
		// starts the service if needed.
		bindService(intent, serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				TokenCheckerService tokenCheckerService = ((TokenCheckerService.CheckerBinder) service)
						.getTokenCheckerService();
				// token invalid: go back to the login page in a fresh task
				tokenCheckerService
						.setListener(new TokenCheckerService.TokenCheckerListener() {

							@Override
							public void error() {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								// NEW_TASK with CLEAR_TASK drops this activity and the rest of the
								// task, so back from login cannot return to the home screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}

							@Override
							public void success() {

							}
						});
			}
		}, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection;
	/**
	 * Passes title bar visibility and tab switching to fragments; show and hide change visibility
	 * only when it differs.
	 */
	MainListener listener = new MainListener() {

		@Override
		public void show() {
			if (titlebar.getVisibility() != View.VISIBLE)
				titlebar.setVisibility(View.VISIBLE);
		}

		@Override
		public void hide() {
			if (titlebar.getVisibility() != View.GONE)
				titlebar.setVisibility(View.GONE);
		}

		@Override
		public void switchFragmentOutside(int toID) {
			// Always switches from the current tab, so the caller only gives the target index.
			switchFragment(currentID, toID);
		}

	};

}
