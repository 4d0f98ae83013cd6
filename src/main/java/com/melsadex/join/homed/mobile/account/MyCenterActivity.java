/*
 * Shows the signed-in user's profile as a list, lets the user edit single fields, replace the
 * avatar or log out, and reloads the profile from the server on every resume. onResume calls
 * getData, which stores the parsed response in userInfo and refreshes the adapter; getView then
 * fills each row through showInfo, and rows stay empty and unclickable until a response with ret 0
 * has arrived. Field edits go through showDialog or the date picker to update or adjustBirthday,
 * and each successful server reply calls getData again so the list shows the stored value. An
 * avatar change runs popup, permission, camera or gallery, crop, onActivityResult, savePicInlocal,
 * a background uploadFile, mHandler, cut, uploadImage and finally update("iconid"). Logout clears
 * local session state, tells the server, signs in as a tourist and restarts MainActivity in a new
 * task.
 */
package com.melsadex.join.homed.mobile.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.Tourist_V2;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.mobile.utils.FileUtils;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends BaseToolBarActivity {

	public static String TAG = MyCenterActivity.class.getSimpleName();

	public static String default_icon = "http://apps.portal.example/sys_img/role/user0.jpg";

	/**
	 * The server value is the index plus one, so gender 1 shows the first entry and any other
	 * value shows the second.
	 */
	public String[] GENDERS = { "男", "女" };
	/**
	 * Style ids are one-based: 1 is the first entry, and 0 is also shown as the first entry.
	 */
	public String[] COLORS = { "儿童绿", "深海蓝", "烂漫紫", "深灰色" };
	public String[] SHOWS = { "用户名", "昵称" };
	/**
	 * Portal ids are one-based like COLORS, with 0 shown as the first entry.
	 */
	public String[] PORTALS = { "默认portal", "T型portal", "广告版", "右上推荐版", "左上推荐版",
			"左侧推荐版", "新版portal" };

	private ListView mListView;
	MyCenterAdapter mAdapter;
	/**
	 * Row descriptors in display order, built by initItem and copied into the adapter's list once
	 * in initView.
	 */
	private MyItemInfo[] items;
	private final static int REQUEST_OPEN_CAMERA = 101;
	private final static int REQUEST_EXTERNAL_STORAGE = 102;
	/**
	 * Negative ids tell showInfo and the row click handler which field a row holds; 0 marks header
	 * and separator rows that have no field.
	 */
	static final int ID_MYPACKAGE = -100;
	static final int ID_NICKNAME = -101;
	static final int ID_GENDER = -102;
	static final int ID_BIRTHDAY = -103;
	static final int ID_SHOW = -104;
	static final int ID_COLOR_TV = -105;
	static final int ID_COLOR_PHONE = -106;
	static final int ID_PORTAL = -107;
	static final int ID_CHANGEPWD = -108;
	static final int ID_PHONEBIND = -109;
	static final int ID_ADDRESS = -111;
	/**
	 * Null until the first getData response; the adapter checks for null and for ret 0 before
	 * reading any field.
	 */
	public UserInfoObject userInfo = null;
	/**
	 * Created by showPopupWindow and dismissed by mPictureListener, so the listener must only run
	 * after the popup exists.
	 */
	PopupWindow window;
	/**
	 * Request codes for the camera, gallery and crop activities, matched in onActivityResult.
	 */
	private final static int PHOTO_REQUEST_CAMERA = 1;
	private final static int PHOTO_REQUEST_GALLERY = 2;
	private final static int PHOTO_REQUEST_CUT = 3;
	/**
	 * The camera writes to this fixed name in the external storage root, and onActivityResult
	 * reads the photo back from the same path.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set only after a camera result and deleted once the crop result arrives; it is not set in
	 * the gallery flow.
	 */
	private File tempFile;
	/**
	 * Written by savePicInlocal on the main thread and then read by the upload thread that it
	 * starts.
	 */
	private File cropFile;
	/**
	 * Carries the uploaded image URL from the upload thread back to the thread that created it,
	 * where cut is called.
	 */
	private Handler mHandler;
	/**
	 * True only between a tap on the picker's positive button and the following onDateSet, so a
	 * date is saved only on confirmation.
	 */
	public Boolean setDateFlag = false;
	/**
	 * Theme in force when the screen was built; onResume compares it with Config.currentTheme.
	 */
	private int initTheme;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// The theme is captured before building the list, so a later theme change can be detected
		// and the activity recreated.
		initTheme = Config.currentTheme;
		initItem();
		setTitleText("个人中心");
		mListView = (ListView) findViewById(R.id.mycenter_list);
		// The adapter works on a List, so the fixed item array is copied into one.
		List<MyItemInfo> lists = new ArrayList<MyCenterActivity.MyItemInfo>();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				lists.add(items[i]);
			}
		}
		mListView.setAdapter(mAdapter = new MyCenterAdapter(lists));
		// The Handler is created here, so messages posted from the upload thread are handled on
		// the thread that ran initView. A what of 0 carries the image URL and size for cut.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("url");
					int width = bundle.getInt("width");
					int height = bundle.getInt("height");
					cut(url, width, height);
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the theme changed while the screen was hidden, it is rebuilt and the return skips
		// the fetch; the recreated instance fetches in its own onResume.
		if (initTheme != Config.currentTheme) {
			recreate();
			return;
		}
		// A missing key reads as -1, so any value of zero or below counts as logged out and the
		// screen closes instead of fetching.
		int login = SharedPreferencesManager.getInstance(this).getValueInt("login", -1);
		if (login <= 0) {
			onBackPressed();
		} else {
			// The fetch runs on every resume, so edits made in ChangeInfoActivity show up on
			// return.
			getData();
		}
	}

	public void getData() {

		// Gson with serializeNulls parses the response into userInfo. The list is refreshed only
		// when ret is 0, but the parsed object is saved to preferences whatever ret is. A null
		// response shows a tip and leaves the old userInfo in place.
		APIManager.getInstance().getUserInfo(null, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					System.out.println("getdata: " + response);
					Gson gson = new GsonBuilder().serializeNulls().create();
					userInfo = gson.fromJson(response, UserInfoObject.class);
					if (userInfo.getRet() == 0) {
						mAdapter.notifyDataSetChanged();
					}
					SharedPreferencesManager.getInstance(MyCenterActivity.this).saveUserInfo(userInfo);
				} else {
					showTip("获取用户信息失败");
				}

			}
		});
	}

	/**
	 * Writes the display text for one field row into info. Only getView calls it, after it has
	 * checked that userInfo is non-null with ret 0.
	 */
	public void showInfo(int id, TextView info) {
		switch (id) {
		case ID_NICKNAME:
			info.setText(userInfo.getNick_name());
			break;
		case ID_GENDER:
			info.setText(userInfo.getGender() == 1 ? "男" : "女");
			break;
		case ID_BIRTHDAY:
			info.setText(userInfo.getBirthday());
			break;
		case ID_SHOW:
			info.setText(userInfo.getShow_name() == 1 ? "用户名" : "昵称");
			break;
		case ID_COLOR_TV:
			// Ids up to COLORS.length map to COLORS[id - 1], with 0 shown as the first colour. For
			// example, style_id 3 shows COLORS[2].
			if (userInfo.getStyle_id() > COLORS.length) {
				info.setText("undefined");
			} else {
				info.setText(userInfo.getStyle_id() == 0 ? "儿童绿" : COLORS[userInfo.getStyle_id() - 1]);
			}
			break;
		case ID_PHONEBIND:
			// A telephone value of "0" means no phone is bound.
			info.setText(userInfo.getTelephone().equals("0") ? "未绑定" : userInfo.getTelephone());
			break;
		case ID_PORTAL:
			int i = userInfo.getPortal_id();
			// Accepts 0 through 7: 0 shows the default text and 7 shows PORTALS[6]. Anything else
			// shows the unknown text.
			if (i >= 0 && i <= PORTALS.length) {
				info.setText(i == 0 ? "默认portal" : PORTALS[i - 1]);
			} else {
				info.setText("未知");
			}
			break;
		case ID_MYPACKAGE:
			info.setText(userInfo.getRank_name());
			break;
		case ID_ADDRESS:
			info.setText(userInfo.getAddress());
			// Multi-line is set only for the address, so a long address can wrap.
			info.setSingleLine(false);
			break;
		}
	}

	private void initItem() {
		// The last argument is the row type: 1 is the avatar header with the logout button, 0 is a
		// separator and 2 is a titled field row whose id routes both showInfo and the click
		// handler.
		items = new MyItemInfo[] {
				new MyItemInfo(0, "", "", 1),
				new MyItemInfo(0, "", "", 0),
				new MyItemInfo(ID_MYPACKAGE, "我的套餐", "\u4e28", 2),
				new MyItemInfo(ID_NICKNAME, "昵称", "\u4e28", 2),
				new MyItemInfo(ID_GENDER, "性别", "\u4e28", 2),
				new MyItemInfo(ID_BIRTHDAY, "生日", "\u4e28", 2),
				new MyItemInfo(ID_SHOW, "名称显示", "\u4e28", 2),
				new MyItemInfo(0, "", "", 0),
				new MyItemInfo(ID_CHANGEPWD, "修改密码", "\u4e28", 2),
				new MyItemInfo(0, "", "", 0),
				new MyItemInfo(ID_ADDRESS, "家庭住址", "\u4e28", 2),

		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shows a wheel dialog at the bottom; the chosen index plus one is saved
	 * as the value of key.
	 */
	public void showDialog(final String key, String[] items, int selection) {
		// Shows a bottom-anchored wheel dialog. When OK is tapped, the chosen index plus one is
		// saved under key through update.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		// The dialog is shown before its content is set because AlertDialog installs its own
		// layout the first time it is shown, which would replace a content view set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);

		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The wheel index is zero-based and the server values are one-based. For example,
				// picking the second gender sends 2.
				update(key, wheelView.getSeletedIndex() + 1);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void showTip(String message) {
		// Each tip is a new MessageDialog fragment added under the same tag.
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, message);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	public void showPopupWindow() {
		// Bottom sheet with two picture sources. Both views share mPictureListener, which acts on
		// the clicked view's id.
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_picture, null);
		TextView open_camera = (TextView) contentView.findViewById(R.id.picture_gallery);
		TextView open_picture = (TextView) contentView.findViewById(R.id.picture_camera);
		open_camera.setOnClickListener(mPictureListener);
		open_picture.setOnClickListener(mPictureListener);
		// The popup is focusable, so it takes touches and the back key while shown.
		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setTouchable(true);

		window.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black_half_transparent));
		window.setBackgroundDrawable(dw);
		// A tap on the sheet's root, outside the two option views, closes the popup.
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (window.isShowing()) {
					window.dismiss();
				}
			}
		});

		window.showAtLocation((View) findViewById(R.id.mycenter_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	View.OnClickListener mPictureListener = new OnClickListener() {
		// The popup is closed first. Then the permissions each source needs are requested, and the
		// outcome arrives in mPermissionListener under the same request code.
		public void onClick(View v) {
			if (window.isShowing()) {
				window.dismiss();
			}
			switch (v.getId()) {
			case R.id.picture_gallery:
				AndPermission.with(MyCenterActivity.this).requestCode(REQUEST_EXTERNAL_STORAGE)
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(mPermissionListener)
						.start();
				break;
			case R.id.picture_camera:

				AndPermission.with(MyCenterActivity.this).requestCode(REQUEST_OPEN_CAMERA)
						.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.callback(mPermissionListener).start();
				break;

			default:
				break;
			}

		}
	};

	private PermissionListener mPermissionListener = new PermissionListener() {

		/**
		 * Callback for request failure, the request code passed to
		 * {@link AndPermission}.
		 */
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// A denial only shows a toast; nothing is opened.
			if (requestCode == REQUEST_OPEN_CAMERA) {
				Toast.makeText(MyCenterActivity.this,
						"权限不够，不能打开相机的功能 ", Toast.LENGTH_SHORT).show();
			} else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
				Toast.makeText(MyCenterActivity.this,
						"权限不够，不能从相册中选择照片 ", Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Callback for the succeed, the request code passed to
		 * {@link AndPermission}.
		 */
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			if (requestCode == REQUEST_OPEN_CAMERA) {
				// The needed permissions are checked again before acting, and a toast is shown if
				// any of them is still missing.
				if (AndPermission.hasPermission(MyCenterActivity.this, Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					openCamera();
				} else {
					Toast.makeText(MyCenterActivity.this,
							"权限不够，不能打开相机的功能 ", Toast.LENGTH_SHORT).show();
				}

			} else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
				if (AndPermission.hasPermission(MyCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// ACTION_PICK with an image type lets the user choose a picture; its Uri comes
					// back under PHOTO_REQUEST_GALLERY.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

				} else {
					Toast.makeText(MyCenterActivity.this,
							"权限不够，不能从相册中选择照片", Toast.LENGTH_SHORT).show();
				}

			}

		}

	};

	private void openCamera() {
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output file is requested only when external storage is mounted, and
			// onActivityResult checks the same condition before reading the photo.
			if (hasSdcard()) {
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			}
			startActivityForResult(openCameraIntent, PHOTO_REQUEST_CAMERA);
		} catch (Exception e) {
			// Any failure, such as no activity handling the capture intent, is only logged.
			e.printStackTrace();
			LogUtils.i(TAG, "open cammera something happen:" + e.getMessage());
		}
	}

	private void crop(Uri uri) {
		// Asks the system crop activity for a 1:1, 250 by 250 result. Because return-data is true,
		// the bitmap comes back in the result intent's "data" extra instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250); // 输出图片大小
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * check if has sdcard
	 */
	private boolean hasSdcard() {
		// Storage counts as available only in the mounted state.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			return true;
		} else {
			return false;
		}
	}

	public void showOutDialog() {
		FragmentManager fm = getSupportFragmentManager();
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);

		dialog.show(fm, "out");
		// Pending transactions are run so the dialog's views exist before setText and setVisible
		// touch them.
		fm.executePendingTransactions();
		dialog.setText("  退出后将无法使用" + getResources().getString(R.string.app_name) + "给您带来的视觉盛宴，确定退出？", "忍痛离开", "", "再留一会");
		// The third button is hidden, leaving left and right; only the left button logs out.
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		dialog.setDialogClickListener(mListener);
	}

	DialogClickListener mListener = new DialogClickListener() {
		public void onMessageDialogClick(int dialogId) {
			switch (dialogId) {
			// Only BUTTON_LEFT logs out. Any other id leaves the session as it is.
			case MessageDialog.BUTTON_LEFT:

				LogUtils.i(TAG, "mlistener abortWebsocket");
				// The socket is closed and the stored user record is marked with state 0 before
				// any preference is cleared.
				WebSocketManager.getInstance(MyCenterActivity.this).abortWebsocket();
				userInfo info = dbHelper.getInstance(MyCenterActivity.this).getUser("" + Config.user_id);
				if (info != null) {
					info.setState(0);
					dbHelper.getInstance(MyCenterActivity.this).insertUser(info);
				}
				// The device id and token are copied before the preferences are cleared and Config
				// is re-initialised, so logout still sends the values of the session being ended.
				long deviceId = Config.deviceid;
				String accesstoken = Config.access_token;
				SharedPreferencesManager.getInstance(MyCenterActivity.this).clearEditor();
				SharedPreferencesManager.getInstance(MyCenterActivity.this).saveData();
				SharedPreferences myinfo = getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myinfo.edit();
				// Autologin is turned off so the next launch does not sign this account back in.
				editor.putBoolean("autologin", false);
				editor.commit();
				Config.initHomedPreferences(MyCenterActivity.this, false);
				logout(deviceId, accesstoken);

				Tencent mTencent;
				mTencent = Tencent.createInstance(Config.QQ_APPID, MyCenterActivity.this.getApplicationContext());
				// The Tencent session is ended only when the login came through it and its session
				// is still valid.
				if (LoginActivity.is_qq_login && mTencent.isSessionValid())
					mTencent.logout(MyCenterActivity.this.getApplicationContext());
				// A tourist session replaces the account. On success, the cached root is dropped
				// and MainActivity starts in a new task that clears this one; on failure, only a
				// toast is shown and this screen stays open.
				Tourist_V2.getInstance(MyCenterActivity.this).login(new Tourist.TouristLoginListener() {

					@Override
					public void complete() {
						LogUtils.i(TAG, "complete");
						MobileApplication.sApp.root = null;
						Intent intent = new Intent(MyCenterActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						MyCenterActivity.this.finish();
					}

					@Override
					public void onFailure() {
						LogUtils.i(TAG, "onFailure");
						Toast.makeText(MyCenterActivity.this, "游客登录失败", Toast.LENGTH_LONG).show();
					}
				});
				break;
			}

		}
	};

	/**
	 * Inflates a fresh view for every row and never reuses convertView. Rows of different types
	 * use different layouts, and no view-type count is declared.
	 */
	class MyCenterAdapter extends BaseAdapter {
		private List<MyItemInfo> items = new ArrayList<MyItemInfo>();

		public void setData(List<MyItemInfo> items) {
			// Swaps the backing list and redraws; the list is used as given.
			this.items = items;
			notifyDataSetChanged();
		}

		public MyCenterAdapter(List<MyItemInfo> list) {
			this.items = list;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final MyItemInfo currentItem = (MyItemInfo) getItem(position);
			// The item's type picks the layout and wiring, and types with no case return the
			// convertView passed in.
			switch (currentItem.type) {
			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item0, parent, false);
				RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.mycenter_icon);
				TextView username = (TextView) convertView.findViewById(R.id.mycenter_username);
				Button logout = (Button) convertView.findViewById(R.id.logout);
				icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupWindow();

					}
				});
				logout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showOutDialog();
					}
				});
				// Until valid data exists, the header shows no icon or name. A show_name other
				// than 1 or 2 leaves the name empty.
				if (userInfo != null && userInfo.getRet() == 0) {
					SharedImageFetcher.getSharedFetcher(MyCenterActivity.this).loadImage(Config.icon_url, icon);
					if (userInfo.getShow_name() == 1) {
						username.setText(userInfo.getUser_name());
					} else if (userInfo.getShow_name() == 2) {
						username.setText(userInfo.getNick_name());
					}
				} else {
					return convertView;
				}
				break;
			case 2:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
				TextView title = (TextView) convertView.findViewById(R.id.mycenter_title);
				TextView info = (TextView) convertView.findViewById(R.id.mycenter_info);
				title.setText(currentItem.text);
				// Returning early skips the click handler, so field rows cannot be edited until a
				// profile with ret 0 has loaded.
				if (userInfo != null && userInfo.getRet() == 0) {
					showInfo(currentItem.id, info);
				} else {
					return convertView;
				}
				View click = convertView.findViewById(R.id.click_region);
				click.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						switch (currentItem.id) {
						case ID_MYPACKAGE:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 19);
							Bundle buddle = new Bundle();
							buddle.putInt("package_type", 4);
							intent.putExtra("data", buddle);
							startActivity(intent);
							break;
						case ID_NICKNAME:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 0);
							Bundle bundle = new Bundle();
							bundle.putBoolean("member", false);
							bundle.putString("userid", "");
							intent.putExtra("data", bundle);
							startActivity(intent);
							break;

						case ID_GENDER:
							// A gender of 1 preselects index 0, and any other value preselects
							// index 1.
							int selection = userInfo.getGender() != 1 ? 1 : 0;
							showDialog("gender", GENDERS, selection);
							break;
						case ID_BIRTHDAY:
							Calendar c = Calendar.getInstance();
							int year;
							int month;
							int day;
							String birth = userInfo.getBirthday();
							// "0000-00-00" or a value with fewer than three parts opens the picker
							// at 1970-01-01. Otherwise "1990-05-20" gives year 1990, month 5, day
							// 20, and month - 1 = 4 is passed because DatePicker months are
							// zero-based.
							if (birth.equals("0000-00-00") || birth.split("-").length < 3) {
								year = 1970;
								month = 1;
								day = 1;
							} else {
								year = Integer.valueOf(birth.split("-")[0]);
								month = Integer.valueOf(birth.split("-")[1]);
								day = Integer.valueOf(birth.split("-")[2]);
							}
							DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(
									MyCenterActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
									DateSet, year, month - 1, day);
							dpd.setCancelable(true);
							dpd.setCanceledOnTouchOutside(true);

							DatePicker datePicker = dpd.getDatePicker();

							Calendar cc = Calendar.getInstance();
							cc.set(0, 0, 0);
							datePicker.setMinDate(cc.getTimeInMillis());
							// The latest date that can be picked is the current moment.
							datePicker.setMaxDate(c.getTimeInMillis());
							// the date is only saved when confirmed with the positive button
							dpd.setButton(-1, "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setDateFlag = true;
									dpd.onClick(dialog, which);
								}
							});
							dpd.setButton(-2, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setDateFlag = false;
								}
							});
							dpd.show();
							// The date picker reports back through DateSet, so nothing else
							// happens here.
							return;
						case ID_SHOW:
							selection = userInfo.getShow_name() != 1 ? 1 : 0;
							showDialog("showname", SHOWS, selection);
							break;
						case ID_COLOR_PHONE:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 11);
							startActivity(intent);
							break;
						case ID_COLOR_TV:
							// Style 3 preselects index 2, which update sends back as 3. A style of
							// 0 preselects the first entry.
							selection = userInfo.getStyle_id() != 0 ? userInfo.getStyle_id() - 1 : 0;
							showDialog("styleid", COLORS, selection);
							break;

						case ID_CHANGEPWD:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 2);
							startActivity(intent);
							break;
						case ID_ADDRESS:
							break;
						case ID_PHONEBIND:
							intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 1);
							bundle = new Bundle();
							// The bind flag tells the next screen whether the stored telephone is
							// already a mobile number.
							bundle.putBoolean("bind", PhoneBindFragment.isMobileNo(userInfo.getTelephone()));
							bundle.putString("number", userInfo.getTelephone());
							intent.putExtra("data", bundle);
							startActivity(intent);
							break;
						case ID_PORTAL:
							// Same one-based mapping as the colours: portal 5 preselects index 4.
							selection = userInfo.getPortal_id() != 0 ? userInfo.getPortal_id() - 1 : 0;
							showDialog("portalid", PORTALS, selection);
							break;
						}
					}

				});
				break;
			case 3:
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
				Button cancelrelevance = (Button) convertView.findViewById(R.id.cancel_relevance);
				cancelrelevance.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MessageDialog dialog = MessageDialog
								.getInstance(MessageDialog.TYPE_DEFAULT);
						dialog.show(getSupportFragmentManager(), "cancel relevance");
						// Pending transactions are run so the dialog's views exist before they are
						// configured; the left button then reaches listener, which calls
						// cancelRelevance.
						getSupportFragmentManager().executePendingTransactions();
						dialog.setText("取消关联将解除与该家庭的关联，是否继续？", "是", "", "否");
						dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
						dialog.setDialogClickListener(listener);
					}
				});
				break;
			}

			return convertView;
		}
	}

	/**
	 * As with logout, only BUTTON_LEFT goes ahead with cancelling the relation.
	 */
	DialogClickListener listener = new DialogClickListener() {

		@Override
		public void onMessageDialogClick(int dialogId) {
			switch (dialogId) {
			case MessageDialog.BUTTON_LEFT:
				cancelRelevance();
				break;
			}

		}
	};
	/**
	 * Forwards the date only while setDateFlag is set, then clears the flag. The month is turned
	 * back into a one-based value without zero padding, so 20 May 1990 is sent as "1990-5-20".
	 */
	DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (setDateFlag) {
				monthOfYear++;
				adjustBirthday(year + "-" + monthOfYear + "-" + dayOfMonth);
				setDateFlag = false;
			}
		}
	};

	/**
	 * Sends one field as a decimal string. A reply with ret 0 triggers getData to redraw the list,
	 * and a null result or a nonzero ret shows a failure tip. The wheel dialogs and the avatar
	 * flow both use it.
	 */
	public void update(final String type, final long id) {
		APIManager
				.getInstance()
				.updateUserInfo(
						type,
						id + "",
						null,
						BaseResponse.class,
						new ServiceHelper.ResponseHandlerT<BaseResponse>() {

							@Override
							public void onResponse(boolean success, BaseResponse result) {
								if (result == null) {
									showTip("修改失败！");
								} else {
									if (result.ret == 0) {
										getData();
									} else {
										showTip("修改失败！");
									}
								}
							}
						});
	}

	public void cancelRelevance() {
		// The token and home id are passed as query parameters. A ret of 0 closes this screen,
		// another ret shows a tip, and a null response or bad JSON only prints, with no tip.
		String URL = Config.SERVER_ACCESS + "account/user/cancel_relevance?accesstoken="
				+ Config.access_token + "&homeid=" + Config.home_id;
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, URL, null, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						int ret = obj.getInt("ret");
						if (ret == 0) {
							onBackPressed();
						} else {
							showTip("解除关联失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Same reply handling as update, but the value is the date string built in DateSet.
	 */
	public void adjustBirthday(String birth) {
		APIManager
				.getInstance()
				.updateUserInfo(
						"birthday",
						birth,
						null,
						BaseResponse.class,
						new ServiceHelper.ResponseHandlerT<BaseResponse>() {

							@Override
							public void onResponse(boolean success, BaseResponse result) {
								if (result == null) {
									showTip("修改失败！");
								} else {
									if (result.ret == 0) {
										getData();
									} else {
										showTip("修改失败！");
									}
								}
							}
						});
	}

	/**
	 * Uses the application context so the request is not tied to this activity, which the logout
	 * flow finishes soon after. The response is only logged.
	 */
	public void logout(long deviceID, String accesstoken) {
		String url = Config.SERVER_ACCESS + "account/logout";
		RequestParams params = new RequestParams();
		params.put("deviceid", "" + deviceID);
		params.put("accesstoken", accesstoken);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params,
				new StringResponseListener() {

					@Override
					public void onResponse(String response) {
						LogUtils.i(TAG, "check for Tourist login");
					}
				});
	}

	/**
	 * Runs on the thread started by savePicInlocal. It posts the saved file as a hand-built
	 * multipart body: a boundary line, part headers, a blank line, the file bytes, then the
	 * closing boundary with trailing dashes.
	 */
	private void uploadFile(String uploadurl, int width, int height) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "AaB03x";
		// The target path is built from the user id.
		String actionUrl = Config.SERVER_SLAVE + "httpdocsup/ius/icon/" + Config.user_id + "_140x140.jpg";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=" + "\""
					+ "newimage.jpg" + "\"" + end);
			ds.writeBytes("Content-Type:image/jpg");
			ds.writeBytes(end);
			ds.writeBytes(end);

			fStream = new FileInputStream(uploadurl);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in 1024-byte chunks; read returns -1 at end of file.
			while ((length = fStream.read(buffer)) != -1) {

				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			// Each response byte becomes one char, so this reading works for single-byte text
			// only.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			System.out.println("上传成功" + b.toString().trim());
			JSONObject obj = new JSONObject(b.toString().trim());
			// The uploaded image's URL from the JSON reply goes back to the main thread with what
			// 0, together with the crop size, for cut.
			String url2 = obj.getString("url");

			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("url", url2);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			message.setData(bundle);
			mHandler.sendMessage(message);
			ds.close();
		} catch (Exception e) {
			// Any failure, such as no connection or a reply without url, is only printed; no tip
			// reaches the user and cut is not called.
			System.out.println("上传失败" + e);
		} finally {
			FileUtils.closeQuietly(fStream);
			FileUtils.closeQuietly(ds);
			FileUtils.closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Asks the server to cut the uploaded image starting at 0,0 with the full width and height, so
	 * the whole picture is kept. If the body cannot be built, the entity stays null and the post
	 * still runs.
	 */
	void cut(String url, int width, int height) {
		String cuturl = Config.SERVER_SLAVE + "image/cut";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("pictureurl", url);
			para.put("x", 0);
			para.put("y", 0);
			para.put("width", width);
			para.put("height", height);
			entity = new StringEntity(para.toString(), "UTF-8");
			System.out.println("cut: " + url);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only onSuccess is overridden. A ret of 0 passes the returned URL to uploadImage, a
		// nonzero ret shows a tip, and JSON errors are only printed.
		mClient.post(MyCenterActivity.this, cuturl, entity, "text/html", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println("cut success");
				try {
					LogUtils.d(TAG, response);
					JSONObject obj = new JSONObject(response);
					int ret = obj.getInt("ret");
					if (ret == 0) {
						String url = obj.getString("url");
						try {
							uploadImage(new URL(url));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

					} else {
						showTip("修改头像失败！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(response);
			}

		});
	}

	void uploadImage(URL url) {
		// Registers the cut image as the account icon; the URL is appended to the query as its
		// string form.
		String urll = Config.SERVER_ACCESS + "account/icon/add?accesstoken=" + Config.access_token
				+ "&url=" + url;
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, urll, null, new StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					LogUtils.i(TAG, "uploadImage: " + response);
					try {
						JSONObject obj = new JSONObject(response);
						int ret = obj.getInt("ret");
						// The returned iconid is saved to the profile through update, whose
						// success triggers getData.
						if (ret == 0) {
							long id = obj.getLong("iconid");
							update("iconid", id);
						} else {
							showTip("上传头像失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机拍照时 data 不带图片，照片从固定的文件路径读取后再裁剪
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// A gallery result is cropped straight from its Uri; a result without data does nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The photo is read back from the fixed path that openCamera passed as the output
			// file.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			System.out.println("crop return ");
			try {
				// The cropped bitmap's own size is passed on. Any failure reading it, such as a
				// missing extra, is caught and printed.
				Bitmap bitmap = data.getParcelableExtra("data");
				savePicInlocal(bitmap, bitmap.getWidth(), bitmap.getHeight());
				// Only the camera flow sets tempFile, so only that flow's temporary photo is
				// removed.
				if (tempFile != null) {
					boolean delete = tempFile.delete();
					System.out.println("delete = " + delete);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap to a new file named after the current time, then uploads it on a new
	 * thread, which recycles the bitmap afterwards. The thread starts after the flush, so the file
	 * content is complete before uploadFile reads it.
	 */
	private void savePicInlocal(final Bitmap bitmap, final int width, final int height) {
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG compression ignores the quality argument, so the 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();
			String filename = System.currentTimeMillis() + ".jpg";
			cropFile = new File(Environment.getExternalStorageDirectory(), filename);
			fos = new FileOutputStream(cropFile);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
			bos.flush();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					uploadFile(cropFile.toString(), width, height);
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static class MyItemInfo {
		/**
		 * Row type matching the getView cases, with 0 for separators.
		 */
		private final int type; // 1 item0, 2 item2;
		private final int id; // one of the ID_* constants, 0 for none
		/**
		 * The row title shown by type 2 rows.
		 */
		private final String text;
		private final String right;

		public MyItemInfo(int _id, String _text, String _right, int _type) {
			this.id = _id;
			this.text = _text;
			this.right = _right;
			this.type = _type;
		}

		public int getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public String getRight() {
			return right;
		}

		public int getType() {
			return type;
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_mycenter;
	}

}
