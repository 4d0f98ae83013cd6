/*
 * Runs a camera preview, decodes frames with the ZBar scanner and acts on the decoded text.
 * Depending on the text, it logs the phone in through a set-top box, logs a set-top box or PC in
 * with the phone's account, joins or switches a home, starts cross-screen playback or starts a
 * payment. Frames flow from previewCallback into one AsyncDecode task at a time. Its onPostExecute
 * takes the first non-empty result, classifies it with getType, fills valuemaps for key=value
 * codes and hands off to code(), which dispatches to the network helpers. Replies come back on
 * listener callbacks, and the phone-login reply is routed through mHandler. The fields qrcode,
 * valuemaps and home_id carry state between these steps, so they must be set before code() and its
 * helpers read them.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.PayInfoObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.UserListFragment;
import com.melsadex.join.homed.mobile.account.AddAccountFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.pay.UnionPayActivity;
import com.melsadex.join.homed.mobile.utils.AppThemeHelper;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.ExpandCollapseAnimation;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QRZbarActivity extends BaseToolBarActivity implements
		SurfaceHolder.Callback {

	/**
	 * Seconds without a decoded code before the timeout tip appears; every use multiplies by 1000
	 * to get the millisecond delay for mHandler.
	 */
	public final static int TIMEOUT_DURATION = 20;
	private static String TAG = QRZbarActivity.class.getSimpleName();
	// SurfaceView预览界面
	private SurfaceView surface_view;
	/**
	 * Null whenever the camera failed to open or the surface was destroyed; the zoom methods,
	 * doAutoFocus and onPostExecute check for that before touching it.
	 */
	private Camera mCamera;
	private SurfaceHolder mHolder;
	Thread Loginthread;
	/**
	 * Current decode task; only one runs at a time. previewCallback starts a new one only once
	 * isStoped() reports the previous one finished. The first instance, created in initView and
	 * never executed, reports stopped so the first frame can start decoding.
	 */
	private AsyncDecode asyncDecode;

	// 构造bar码扫描器
	private ImageScanner scanner;

	private Button mobiletostb, stbtomobile;
	/**
	 * Home id taken from the scanned code and read by apply_relevance. checkhomeid sets it from
	 * the code's homeid (0 if that does not parse), and the join-home branch of code() sets it
	 * from the JSON homeid.
	 */
	public int home_id;

	private final int MSG_TIMEOUT = 101;
	private final int MSG_MOBILELOGIN = 102;
	private final int MSG_MEETING_SIGN = 103;

	private FrameLayout frameLayout;
	/**
	 * Set true only by initView. onResume finishes the activity when it is false, so the screen
	 * survives its first resume but closes on any later one, such as returning from another
	 * activity.
	 */
	private boolean create = false;

	/**
	 * Key/value pairs parsed by getMapData from codes of the form key=value;key=value, read by
	 * code(), checkhomeid's caller and the pop-up buttons.
	 */
	private Map<String, String> valuemaps = new HashMap<String, String>();

	/**
	 * Raw decoded text of the accepted scan, with each symbol's text followed by a newline; the
	 * JSON-based branches parse it directly and getMapData splits it.
	 */
	private String qrcode;

	/**
	 * Finger distance recorded when the second pointer goes down; each later two-finger move is
	 * compared to this fixed value, not to the previous move.
	 */
	float nLenSatrt = 0; // 两指按下时两触点的距离
	/**
	 * Camera's maximum zoom index, read in surfaceCreated; while it is 0, both zoom methods force
	 * the zoom to 0.
	 */
	private int maxzoom = 0;
	private FinderView finder_view;
	/**
	 * Set when a result is accepted in onPostExecute and cleared in onResume, so at most one
	 * decoded code is acted on per resume.
	 */
	private boolean handlermessage = false;

	static {
		// Loaded once when the class is initialized, before any instance builds its ImageScanner.
		System.loadLibrary("iconv");
	}

	/**
	 * Created on the main thread, so the login reply from mobilelogin is parsed and acted on here
	 * rather than in the network callback. onDestroy sets this field to null, which is why senders
	 * check it first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MessageDialog dialog;
			switch (msg.what) {
			case MSG_TIMEOUT:
				// A code was already accepted, so the timeout is ignored.
				if (!TextUtils.isEmpty(qrcode)) {
					return;
				}
				dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, "二维码扫描超时！");
				dialog.show(getSupportFragmentManager(), "tipDialog");
				// Tapping the tip re-arms the timeout for another full period instead of closing
				// the screen; removing first keeps at most one timeout message queued.
				dialog.setDialogClickListener(new DialogClickListener() {

					@Override
					public void onMessageDialogClick(int id) {
						mHandler.removeMessages(MSG_TIMEOUT);
						mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DURATION * 1000);
					}
				});
				break;
			case MSG_MOBILELOGIN:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					Gson gson = new Gson();
					Logininfo info = gson.fromJson((String) msg.obj,
							Logininfo.class);
					// ret 0 continues into loginsuccess, which chains further requests and
					// finishes the activity itself; every other outcome finishes right after its
					// toast.
					if (info.getRet() == 0) {
						loginsuccess(info);
						return;
					} else if (info.getRet() == 9221) {
						Toast.makeText(QRZbarActivity.this,
								"您的账号已在其他终端登录，请先退出!", Toast.LENGTH_SHORT)
								.show();
					} else if (info.getRet() == 9225) {
						Toast.makeText(QRZbarActivity.this, "您的登录已被机顶盒驳回!",
								Toast.LENGTH_SHORT).show();
						// Logs out only when the phone is logged in and its user id matches the
						// userid taken from the scanned code.
						if (Config.islogin > 0) {
							if (("" + Config.user_id).equals(valuemaps
									.get("userid")))
								logout();
						}
					} else {
						Toast.makeText(QRZbarActivity.this,
								"登录失败" + info.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
					finish();
				} else {
					Toast.makeText(QRZbarActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Makes configManager.initFromCameraParameters run only for the first camera opened in this
	 * activity instance; setDesiredCameraParameters still runs on every open.
	 */
	private boolean initialized;
	private CameraConfigurationManager configManager;

	@Override
	protected int getLayout() {
		return R.layout.ac_zbar_finder;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		create = true;

		// Created before the surface callback is registered, because surfaceCreated uses it to
		// configure the camera.
		configManager = new CameraConfigurationManager(this);

		surface_view = (SurfaceView) findViewById(R.id.preview_view);
		finder_view = (FinderView) findViewById(R.id.viewfinder_view);
		frameLayout = (FrameLayout) findViewById(R.id.fragment_code);
		frameLayout.setVisibility(View.GONE);

		setTitleText(getString(R.string.scan_title));
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleRight.setText("帮助");

		qrcode_pop = findViewById(R.id.qrcode_pop);
		mobiletostb = (Button) findViewById(R.id.qrcode_pop_mobiletostb);
		stbtomobile = (Button) findViewById(R.id.qrcode_pop_stbtomobile);
		mobiletostb.setOnClickListener(poplistener);
		stbtomobile.setOnClickListener(poplistener);

		// Set up the preview surface
		mHolder = surface_view.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);

		// Instance barcode scanner, X and Y density
		scanner = new ImageScanner();
		scanner.setConfig(0, 256, 3);
		scanner.setConfig(0, 257, 3);
		autoFocusHandler = new Handler();
		asyncDecode = new AsyncDecode();
		mHandler.removeMessages(MSG_MOBILELOGIN);
	}

	@Override
	protected void initEvent() {
		mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume re-enables accepting one scan and re-evaluates sound: playBeep starts true
		// and is turned off below for silent or vibrate ringer modes, while vibration is always
		// re-enabled.
		handlermessage = false;
		playBeep = true;
		if (!create)
			finish();
		create = false;

		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 铃声模式为RINGER_MODE_SILENT或RINGER_MODE_VIBRATE时不播放提示音
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void onBackPressed() {
		// Collapses the login-choice pop-up, if it is showing, before the normal back handling
		// runs.
		close_pop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The pending timeout is removed before the handler is dropped so the tip cannot fire
		// after destruction; callbacks that still arrive see a null mHandler.
		mHandler.removeMessages(MSG_TIMEOUT);
		mHandler = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the two-pointer case zooms. The start distance is taken when the second finger
		// lands. Every move with exactly two pointers then steps zoom by 3: outward if the fingers
		// are farther apart than at the start, inward otherwise.
		int nCnt = event.getPointerCount();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_1_DOWN: {
			// 两点触屏
			if (2 == nCnt) {
				nLenSatrt = distance(event);
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (2 == nCnt) {
				float nLenEnd = distance(event);
				if (nLenEnd > nLenSatrt) {
					upZoom();
				} else {
					downZoom();
				}
			}
		}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Euclidean distance between pointers 0 and 1; callers check for two pointers first, since
	 * reading index 1 needs a second pointer.
	 */
	public float distance(MotionEvent event) {
		// 两点x的距离
		float x = event.getX(0) - event.getX(1);
		// 两点y的距离
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Steps zoom up by 3 and clamps at maxzoom: from 28 with maxzoom 30, the value 31 is clamped
	 * to 30. When maxzoom is 0 the zoom is set to 0.
	 */
	public void upZoom() {
		if (mCamera == null)
			return;
		Camera.Parameters p = mCamera.getParameters();
		int zoom = p.getZoom();
		zoom += 3;
		if (maxzoom == 0 || zoom > maxzoom)
			zoom = maxzoom;
		p.setZoom(zoom);
		mCamera.setParameters(p);
	}

	/**
	 * Steps zoom down by 3 with 0 as the floor: from 2, the value -1 becomes 0. With maxzoom 0 the
	 * result is always 0.
	 */
	public void downZoom() {
		if (mCamera == null)
			return;
		Camera.Parameters p = mCamera.getParameters();
		int zoom = p.getZoom();
		zoom -= 3;
		if (zoom < 0 || maxzoom == 0)
			zoom = 0;
		p.setZoom(zoom);
		mCamera.setParameters(p);
	}

	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	/**
	 * Volume for both channels of the beep player, on the 0 to 1 scale of MediaPlayer.setVolume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * 初始化提示音
	 */
	private void initBeepSound() {
		// Builds the player once and later resumes reuse it; nothing is built when the ringer was
		// not in normal mode at this resume.
		if (playBeep) {
			if (mediaPlayer == null) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(beepListener);

				AssetFileDescriptor file = getResources().openRawResourceFd(
						R.raw.beep);
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					// The descriptor is closed once the player has its data source. On an
					// IOException the player is released and nulled, so playBeepSoundAndVibrate
					// skips the sound.
					file.close();
					mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
					mediaPlayer.prepare();
				} catch (IOException e) {
					try {
						file.close();
					} catch (IOException ignored) {
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	/**
	 * 播放铃声.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * 播放铃声完了之后会走这里，跳到刚开始位置
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Handles the two buttons of the pop-up that checkhomeid shows when the code carries a userid.
	 * One logs the set-top box in with the phone's account using homeid, deviceno and devicetype.
	 * The other logs the phone in with the code's verifycode and userid.
	 */
	View.OnClickListener poplistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			close_pop();
			switch (v.getId()) {
			case R.id.qrcode_pop_mobiletostb:
				stblogin(valuemaps.get("homeid"), valuemaps.get("deviceno"),
						valuemaps.get("devicetype"));
				break;
			case R.id.qrcode_pop_stbtomobile:
				System.out.println("qrcode" + qrcode);
				System.out.println("getUserid:  " + valuemaps.get("userid"));
				syncmobilelogin(valuemaps.get("verifycode"),
						valuemaps.get("userid"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears stored user data, saves the stored user record back with state 0, resets the Config
	 * preferences, then opens LoginActivity; this activity is finished by the handler's finish()
	 * that follows.
	 */
	void logout() {
		SharedPreferencesManager.getInstance(this).clearUserData();
		userInfo user = dbHelper.getInstance(this).getUser("" + Config.user_id);
		if (user != null) {
			user.setState(0);
			dbHelper.getInstance(this).insertUser(user);
		}
		Config.initHomedPreferences(QRZbarActivity.this, false);
		Intent intent = new Intent(QRZbarActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the loading fragment before the request; the reply reaches mHandler as
	 * MSG_MOBILELOGIN.
	 */
	public void syncmobilelogin(String deviceid, String userid) {
		startLoading();
		mobilelogin(deviceid, userid);
	}

	/**
	 * The first argument is the verify code or device id from the scan, and "1" is passed as the
	 * third argument here and in stblogin. An empty reply finishes with a failure toast without
	 * going through the handler.
	 */
	private void mobilelogin(String deviceid, String userid) {
		APIManager.getInstance().mobileRelationLogin(deviceid, userid, "1",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(QRZbarActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						Log.d(TAG, content);
						Message msg = Message.obtain();
						msg.what = MSG_MOBILELOGIN;
						msg.obj = content;
						if (mHandler != null)
							mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Fetches the phone user's info with the current token and looks for the code's homeid among
	 * the user's homes to decide between logging the set-top box in, offering the pop-up, or
	 * asking to join that home.
	 */
	void checkhomeid(final String homeid, final String deviceno,
			final String devicetype) {
		String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken="
				+ Config.access_token;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							UserInfoObject userinfo = gson.fromJson(content,
									UserInfoObject.class);
							List<UserInfoObject.Home> mHomeList = new ArrayList<UserInfoObject.Home>();
							mHomeList = userinfo.getHome_list();
							if (mHomeList != null)
								for (UserInfoObject.Home mHome : mHomeList) {
									// Home ids are compared as strings, so the code's homeid must
									// equal the decimal form exactly: "012" does not match 12.
									if (homeid.equals("" + mHome.getHome_id())) {
										// No userid in the code means only the set-top box login
										// applies; with a userid the user chooses through the
										// pop-up.
										if (!valuemaps.containsKey("userid"))
											stblogin(homeid, deviceno,
													devicetype);
										else
											show_pop();
										return;
									}
								}
							// No matching home: keep the parsed id for apply_relevance, falling
							// back to 0 when homeid is not a number.
							try {
								home_id = Integer.parseInt(homeid);
							} catch (NumberFormatException e) {
								home_id = 0;
							}
							relevanceDialog();
						}
					}
				});
	}

	/**
	 * With no current home, the phone applies to join directly. Otherwise it first cancels the
	 * current home, and cancel_relevance applies only after that succeeds.
	 */
	void relevanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage("机顶盒与手机端账号不在同一个家庭，是否立即关联该家庭！");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Config.home_id == 0)
							apply_relevance();
						else
							cancel_relevance();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Cancels membership of Config.home_id. On ret 0 it chains into apply_relevance for home_id;
	 * otherwise it shows a tip and stops. JSON errors are only logged.
	 */
	void cancel_relevance() {
		String url = Config.SERVER_ACCESS
				+ "account/user/cancel_relevance?accesstoken="
				+ Config.access_token + "&homeid=" + Config.home_id;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("cancel_relevance: " + content);
							try {
								JSONObject json = new JSONObject(content);
								int ret = json.getInt("ret");
								if (ret == 0) {
									Toast.makeText(QRZbarActivity.this, "取消关联成功！",
											Toast.LENGTH_SHORT).show();
									apply_relevance();
								} else {
									showTip("取消关联失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sends a join request for home_id, not Config.home_id. The outcome is shown only as a tip,
	 * whose dismissal leaves the screen through onBackPressed.
	 */
	void apply_relevance() {
		String url = Config.SERVER_ACCESS
				+ "account/user/apply_relevance?accesstoken="
				+ Config.access_token + "&homeid=" + home_id;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("apply_relevance: " + content);
							try {
								JSONObject json = new JSONObject(content);
								int ret = json.getInt("ret");
								if (ret == 0)
									showTip("申请关联成功，请等候管理员审批！");
								else
									showTip("申请关联失败！" + json.getString("ret_msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * homeid is only logged; the request uses deviceno and devicetype. A reply that parses as JSON
	 * ends with a toast and finish(). A null reply or a JSON error hides the loading view and
	 * keeps the scanner open.
	 */
	void stblogin(String homeid, String deviceno, String devicetype) {
		startLoading();
		System.out.println("homeid: " + homeid);
		System.out.println("Config.homeID:  " + Config.home_id);
		APIManager.getInstance().stbRelationLogin(deviceno, devicetype, "1",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i(TAG, content);
						} else {
							Log.d(TAG, "content is null");
							stopLoading();
							Toast.makeText(QRZbarActivity.this, "STB登录失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(content);
							int ret = json.getInt("ret");
							if (ret == 0)
								Toast.makeText(QRZbarActivity.this, "STB登录成功",
										Toast.LENGTH_SHORT).show();
							else if (ret == 9224)
								Toast.makeText(QRZbarActivity.this,
										"STB登录失败,手机与机顶盒不在同一家庭！",
										Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(
										QRZbarActivity.this,
										"STB登录失败" + json.getString("message"),
										Toast.LENGTH_SHORT).show();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							stopLoading();
							Toast.makeText(QRZbarActivity.this, "STB登录失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Stores the login (login and identity values set to 1, plus the login data) before fetching
	 * the theme. getPhoneColor and getTypeData use the new token, and getType reads the login
	 * value to classify later scans.
	 */
	void loginsuccess(Logininfo info) {
		SharedPreferencesManager.getInstance(this).clearEditor();
		SharedPreferencesManager.getInstance(this).putValueInt("login", 1);
		SharedPreferencesManager.getInstance(this).putValueInt("identity", 1);
		SharedPreferencesManager.getInstance(this).saveLoginData(info);
		getPhoneColor(info.getAccess_token());
		stopLoading();
	}

	/**
	 * Middle step of the login chain: reads user info with the new token and stores the theme and
	 * first home name. It then calls getTypeData even when the reply is null or ret is non-zero.
	 */
	void getPhoneColor(final String accesstoken) {
		String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken="
				+ accesstoken;
		JSONApiHelper.callJSONAPI(QRZbarActivity.this, JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							UserInfoObject userinfo = gson.fromJson(content,
									UserInfoObject.class);
							if (userinfo.getRet() == 0) {
								// color_id is shifted down by one for the local theme index:
								// color_id 3 gives theme 2, and 0 or a negative value gives 0.
								Config.currentTheme = userinfo.getColor_id() > 0 ? userinfo
										.getColor_id() - 1
										: 0;
								AppThemeHelper.storeColor(Config.currentTheme);
								SharedPreferencesManager
										.getInstance(QRZbarActivity.this)
										.putValueInt(
												"current_theme",
												userinfo.getColor_id() > 0 ? userinfo
														.getColor_id() - 1 : 0);
								SharedPreferencesManager
										.getInstance(QRZbarActivity.this)
										.putValueInt(
												"current_theme_color",
												Config.currentThemeColorId);
								if (userinfo.getHome_list() != null
										&& userinfo.getHome_list().size() > 0)
									Config.home_name = userinfo.getHome_list()
											.get(0).getHome_name();
								SharedPreferencesManager.getInstance(
										QRZbarActivity.this).saveData();
							} else
								showTip("获取手机主题颜色失败!");
						} else
							showTip("获取手机主题颜色失败!");
						getTypeData(accesstoken);
					}
				});
	}

	/**
	 * Last network step before loginJump: the first entry of the returned type list is kept in
	 * MobileApplication, and loginJump runs whether or not that entry exists.
	 */
	private void getTypeData(String accesstoken) {
		APIManager.getInstance().getProgramTypeList(accesstoken, "0",
				JSONApiHelper.CallbackType.NoCache,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject root = gson.fromJson(content,
									TypeListObject.class);
							if (root != null && root.getType_list() != null
									&& root.getType_list().size() > 0) {
								TypeListObject.TypeChildren typeTree = root.getType_list()
										.get(0);
								MobileApplication.setTypeData(typeTree);
							}
						}
						loginJump();
					}
				});
	}

	/**
	 * CLEAR_TOP brings an existing MainActivity forward with the activities above it removed, and
	 * this scanner finishes itself as well.
	 */
	void loginJump() {
		Config.initHomedPreferences(QRZbarActivity.this, true);
		Intent intent = new Intent(QRZbarActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Puts a new HandleQrcodeFragment in the handlesms container; commitAllowingStateLoss lets
	 * this run from a network callback after state has been saved.
	 */
	void startLoading() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.handlesms, new HandleQrcodeFragment())
				.commitAllowingStateLoss();
	}

	/**
	 * Hides the container only; the fragment stays attached.
	 */
	void stopLoading() {
		findViewById(R.id.handlesms).setVisibility(View.GONE);
	}

	private Handler autoFocusHandler;

	/**
	 * Decodes one preview frame per instance. doInBackground scans the cropped image off the main
	 * thread and joins every symbol's text with newlines. onPostExecute, on the main thread,
	 * returns the frame buffer and acts on the text.
	 */
	private class AsyncDecode extends AsyncTask<Image, Void, Void> {

		/**
		 * Starts true so a fresh instance lets previewCallback begin a decode; it is false only
		 * from doInBackground until onPostExecute.
		 */
		private boolean stoped = true;
		private String str = "";
		private byte[] buffer;

		@Override
		protected Void doInBackground(Image... params) {
			stoped = false;
			StringBuilder sb = new StringBuilder();
			Image barcode = params[0];

			// A non-zero result means at least one symbol was found.
			int result = scanner.scanImage(barcode);
			buffer = barcode.getData();

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				// 区分是图书，条形码，二维码
				for (Symbol sym : syms) {
					int type = sym.getType();
					switch (type) {
					default:
						Log.d(TAG, "其他:   " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case Symbol.NONE:
						Log.d(TAG, "未知   : " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case Symbol.ISBN10:
						Log.d(TAG, "ISBN10图书查询  :   " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case Symbol.ISBN13:
						Log.d(TAG, "ISBN13图书查询   : " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case Symbol.CODE128:
						Log.d(TAG, "128编码格式二维码:  " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case 38: // CODABAR
						Log.d(TAG, "条形码  " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					case Symbol.QRCODE:
						Log.d(TAG, "QR码二维码  :" + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					}

				}
			}
			str = sb.toString();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The frame's byte array is handed back to the camera with addCallbackBuffer once
			// decoding is done.
			if (mCamera != null && buffer != null)
				mCamera.addCallbackBuffer(buffer);
			stoped = true;

			// Empty text, or a code already accepted since the last resume, is ignored so scanning
			// continues.
			if (str != null && !str.equals("") && !first && !handlermessage) {
				playBeepSoundAndVibrate();
				handlermessage = true;

				String resultString = str;

				System.out.println("二维码：  " + resultString);
				qrcode = resultString;
				if (mHandler != null)
					mHandler.removeMessages(MSG_TIMEOUT);
				// Only types 1 to 4 are key=value codes, so only they fill valuemaps. Types 5 to 9
				// parse qrcode as JSON in their handlers, and type 0 only shows the text.
				int type = getType(resultString);
				if (type != 0 && type != 5 && type != 6 && type != 7
						&& type != 8 && type != 9)
					getMapData();

				if (type == 0)
					Toast.makeText(QRZbarActivity.this, "二维码： " + resultString,
							Toast.LENGTH_SHORT).show();
				else
					code(type, resultString);

			}
		}

		public boolean isStoped() {
			return stoped;
		}

	}

	private boolean first = false;

	private View qrcode_pop;

	/**
	 * qrcode_pop is animated with a 330 ms ExpandCollapseAnimation. show_pop passes 0 and
	 * close_pop passes 1, and close_pop acts only when the pop-up is visible.
	 */
	public void show_pop() {
		animateView(qrcode_pop, 0);
	}

	public void close_pop() {
		if (qrcode_pop.getVisibility() == View.VISIBLE)
			animateView(qrcode_pop, 1);
	}

	public void animateView(View target, int type) {
		Animation anim = new ExpandCollapseAnimation(target, type);
		anim.setDuration(330);
		target.startAnimation(anim);
	}

	/**
	 * Reached from code() type 5 when the phone is logged in. The JSON must have a type from 1 to
	 * 4 and a userid equal to Config.user_id. Each type then needs its own fields, otherwise a tip
	 * about missing information is shown. Types 2 and 4 fetch details first so the series id can
	 * go to ProgramTypeDispatch; types 1 and 3 go to PlayTvHelper directly.
	 */
	private void PlayForPC() {
		if (TextUtils.isEmpty(qrcode))
			return;
		try {
			JSONObject json = new JSONObject(qrcode);
			if (json.has("type")) {
				int playtype = json.getInt("type");
				if (playtype < 1 || playtype > 4) {
					return;
				}
				if (!json.has("userid"))
					return;
				long userid = json.getLong("userid");
				if (userid != Config.user_id) {
					showTip("手机端与PC端非同一账户，不能进行跨屏播放！");
					return;
				}
				switch (playtype) {
				case 1:
					if (json.has("userid") && json.has("channelid")) {
						long channelid = json.getLong("channelid");
						PlayTvHelper.playLiveTV(this, channelid + "", "",
								22L);
					} else
						showTip("跨屏信息不足");
					break;
				case 2:
					if (json.has("userid") && json.has("videoid")
							&& json.has("offtime")) {
						final long vodid = json.getLong("videoid");
						final int offtime = json.getInt("offtime");
						APIManager.getInstance().getVideoInfo(vodid + "",
								new JSONApiHelper.StringResponseListener() {
									@Override
									public void onResponse(String content) {
										if (content != null) {
											Gson gson = new Gson();
											VideoDetail videoDetail = gson
													.fromJson(
															content,
															VideoDetail.class);
											if (videoDetail.getRet() == 0) {
												ProgramTypeDispatch
														.create(QRZbarActivity.this,
																2,
																vodid + "")
														.setSeriesId(
																videoDetail
																		.getSeries_id())
														.setOffTime(offtime)
														.setActionParam(
																22L)
														.build().start();
											}
										}
									}
								});
					} else
						showTip("跨屏信息不足");
					break;
				case 3:
					if (json.has("userid") && json.has("channelid")
							&& json.has("offtime") && json.has("starttime")
							&& json.has("endtime") && json.has("videoid")) {
						long chanl_id = json.getLong("channelid");
						long event_id = json.getLong("videoid");
						long off_time = json.getLong("offtime");
						long starttime = json.getLong("starttime");
						long endtime = json.getLong("endtime");
						// A starttime of 0 selects shift type 0; any other value selects shift
						// type 1.
						int shifttype = 1;
						if (starttime == 0)
							shifttype = 0;
						PlayTvHelper.playTSTV(this, chanl_id + "",
								event_id + "", starttime + "", endtime + "",
								shifttype, off_time, "", 22L);
					} else
						showTip("跨屏信息不足");
					break;
				case 4:
					if (json.has("userid") && json.has("eventid")
							&& json.has("offtime")) {
						final long eventid = json.getLong("eventid");
						final int offtime = json.getInt("offtime");
						APIManager.getInstance().getEventInfo(eventid + "",
								new JSONApiHelper.StringResponseListener() {
									@Override
									public void onResponse(String content) {
										if (content != null) {
											Gson gson = new Gson();
											EventDetail event = gson.fromJson(
													content, EventDetail.class);
											ProgramTypeDispatch
													.create(QRZbarActivity.this,
															4,
															eventid + "")
													.setSeriesId(
															event.getSeries_id())
													.setOffTime(offtime)
													.setActionParam(
															22L)
													.build().start();
										}
									}
								});
					} else
						showTip("跨屏信息不足");
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a logged-in phone. The JSON must contain non-empty deviceno and identityid and a
	 * devicetype from 0 to 5, which are posted with the phone's access token. A parsed reply ends
	 * with a toast and finish(); a null reply or a parse error leaves the scanner open.
	 */
	private void PCLogin() {
		if (Config.islogin <= 0) {
			showTip("手机端还未登录，请先登录手机端");
			return;
		}
		if (TextUtils.isEmpty(qrcode))
			return;
		try {
			JSONObject json = new JSONObject(qrcode);
			if (!json.has("deviceno") || !json.has("devicetype")
					|| !json.has("identityid")) {
				showTip("PC端登录信息不足！");
				return;
			}
			String deviceno = json.getString("deviceno");
			int devicetype = json.getInt("devicetype");
			String identityid = json.getString("identityid");

			if (TextUtils.isEmpty(deviceno) || TextUtils.isEmpty(identityid)
					|| devicetype < 0 || devicetype > 5) {
				showTip("PC端登录信息不足！");
				return;
			}
			String url = Config.SERVER_ACCESS + "account/send_pc_login_info";
			RequestParams params = new RequestParams();
			params.put("deviceno", deviceno);
			params.put("devicetype", "" + devicetype);
			params.put("accesstoken", Config.access_token);
			params.put("identityid", identityid);
			JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if (content != null) {
								Log.i(TAG, content);
								try {
									JSONObject json = new JSONObject(content);
									int ret = json.getInt("ret");
									if (ret == 0)
										Toast.makeText(QRZbarActivity.this,
												"PC登录成功", Toast.LENGTH_SHORT)
												.show();
									else
										Toast.makeText(
												QRZbarActivity.this,
												"PC登录失败"
														+ json.getString("message"),
												Toast.LENGTH_SHORT).show();
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for each preview frame. When no decode is running, it wraps the frame as a greyscale
	 * Y800 image of the preview size, cropped to the finder rectangle. It then starts a fresh
	 * AsyncDecode, since an AsyncTask instance can run only once.
	 */
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (asyncDecode.isStoped()) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				Image image = new Image(size.width, size.height, "Y800");
				// Preview height is passed before width, matching the 90-degree display
				// orientation set in surfaceChanged.
				Rect mFrame = finder_view.getScanImageRect(size.height,
						size.width);
				image.setCrop(mFrame.top, mFrame.left, mFrame.bottom,
						mFrame.right);
				image.setData(data);
				asyncDecode = new AsyncDecode();
				asyncDecode.execute(image);
			} else {
				// Frame is not decoded; its buffer goes straight back to the camera.
				camera.addCallbackBuffer(data);
			}

		}
	};

	/**
	 * 当SurfaceView创建时开启相机
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera and records its maximum zoom; desired parameters are applied on
		// every open. Any failure releases the camera and leaves mCamera null, which
		// surfaceChanged then reports with the permission tip.
		try {
			mCamera = Camera.open();

			Camera.Parameters myParam = mCamera.getParameters();
			maxzoom = myParam.getMaxZoom();

			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(mCamera);
			}

			configManager.setDesiredCameraParameters(mCamera);

		} catch (Exception e) {
			if (mCamera != null)
				mCamera.release();
			mCamera = null;
		}

	}

	/**
	 * 释放相机资源
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview callback is cleared before release so no more frames reach previewCallback.
		// Nulling mCamera also ends the autofocus loop and makes the zoom methods return early.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 当SurfaceView中的绘图发生改变时
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mHolder.getSurface() == null) {
			System.out.println("getSurface,nullnull");
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		try {
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			// Buffer size is width × height × bits per pixel / 8: a 640×480 NV21 preview at 12
			// bits per pixel gives 460800 bytes. Three such buffers are queued.
			int dataBufferSize = (int) (size.height * size.width * (ImageFormat
					.getBitsPerPixel(mCamera.getParameters()
							.getPreviewFormat()) / 8.0));
			mCamera.addCallbackBuffer(new byte[dataBufferSize]);
			mCamera.addCallbackBuffer(new byte[dataBufferSize]);
			mCamera.addCallbackBuffer(new byte[dataBufferSize]);
			// Buffers and orientation are set before the preview display and callback, and the
			// preview starts before autofocus is requested. The scan timeout is armed only after
			// all of this succeeds.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
			mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
					TIMEOUT_DURATION * 1000);
		} catch (Exception e) {
			// Any failure ends here, including a null mCamera after a failed open, and shows a tip
			// naming the app and pointing to the permission settings.
			showTip("您未允许"
					+ getResources()
							.getString(com.melsadex.join.homed.lib.R.string.app_name)
					+ "访问您的相册\n请在“安全中心 -授权管理”中更改设置");
			Log.d("DBG", "Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Autofocus repeats: each completion, successful or not, schedules doAutoFocus one second
	 * later, which requests focus again until mCamera is null.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mCamera == null || autoFocusCallback == null) {
				return;
			}

			mCamera.autoFocus(autoFocusCallback);
		}
	};

	/**
	 * Classifies decoded text by substring checks only, so a key name anywhere counts, and
	 * "devicetype" also satisfies the check for "type". Returns 9 for pay, 5 for cross-screen
	 * play, 6 for PC login, 8 for join home and 7 for JSON phone login. Key=value codes give 1 or
	 * 2 when logged out and 3 or 4 when logged in, depending on whether userid appears; 0 means
	 * not handled. Example: logged in, "homeid=7;deviceno=x;devicetype=1" gives 3.
	 */
	public int getType(String strQrcode) {
		int type = 0;
		if ((strQrcode.contains("homeid") && strQrcode.contains("deviceno") && strQrcode
				.contains("devicetype"))
				|| (strQrcode.contains("userid") && strQrcode.contains("type"))
				|| (strQrcode.contains("deviceno")
						&& strQrcode.contains("devicetype") && strQrcode
						.contains("identityid"))
				|| (strQrcode.contains("homeid")
						&& strQrcode.contains("accesstoken") && strQrcode
						.contains("devicetype"))
				|| (strQrcode.contains("\"function\":\"pay\""))) {
			// Checked first, so a pay code wins even when it also has other keys.
			if (strQrcode.contains("\"function\":\"pay\""))
				return 9;
			if ((strQrcode.contains("userid") && strQrcode.contains("type"))
					&& (!strQrcode.contains("homeid")
							&& !strQrcode.contains("deviceno") && !strQrcode
								.contains("devicetype"))) {
				return 5;
			}
			if (strQrcode.contains("deviceno")
					&& strQrcode.contains("devicetype")
					&& strQrcode.contains("identityid")
					&& !strQrcode.contains("userid")
					&& !strQrcode.contains("homeid"))
				return 6;

			if (strQrcode.contains("homeid")
					&& strQrcode.contains("accesstoken")
					&& strQrcode.contains("devicetype")
					&& !strQrcode.contains("userid"))
				return 8;

			// The login value written by loginsuccess decides between the logged-out types 1, 2
			// and 7 and the logged-in types 3 and 4.
			int mobilelogin = SharedPreferencesManager.getInstance(this)
					.getValueInt("login");
			if (mobilelogin <= 0) {
				// 用户登陆
				if (strQrcode.contains("userid")) {
					// JSON-looking text (braces and a colon) with a userid is type 7; userid text
					// with neither that shape nor "=" stays 0.
					if (strQrcode.contains("{") && strQrcode.contains("}")
							&& strQrcode.contains(":"))
						type = 7;
					else if (strQrcode.contains("="))
						type = 2;
				} else {
					if (strQrcode.contains("="))
						type = 1;
					else
						type = 0;
				}
			} else {
				if (strQrcode.contains("userid") && strQrcode.contains("="))
					type = 4;
				else if (strQrcode.contains("="))
					type = 3;
				else
					type = 0;
			}
		}
		return type;
	}

	/**
	 * Dispatches on getType's result. Types 1 and 2 show UserListFragment in fragment_code with
	 * the code's deviceno (and verifycode for 2). Types 3 and 4 go through checkhomeid, with 4
	 * stopped when the code's userid equals the phone's. Types 5, 6 and 9 hand off to PlayForPC,
	 * PCLogin and pay, and types 7 and 8 parse qrcode as JSON here.
	 */
	public void code(final int type, final String content) {
		Log.i(TAG, "code,," + type);
		String deviceno, devicetype;
		String homeid = "";
		switch (type) {
		case 1:
			deviceno = valuemaps.get("deviceno");
			frameLayout.setVisibility(View.VISIBLE);
			UserListFragment userfragment = UserListFragment.createFragment(
					deviceno, "");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_code, userfragment).commit();
			break;
		case 2:
			deviceno = valuemaps.get("deviceno");
			String deviceid = valuemaps.get("verifycode");
			frameLayout.setVisibility(View.VISIBLE);
			UserListFragment userfragment0 = UserListFragment.createFragment(
					deviceno, deviceid);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_code, userfragment0).commit();
			break;
		case 3:
			homeid = valuemaps.get("homeid");
			deviceno = valuemaps.get("deviceno");
			devicetype = valuemaps.get("devicetype");
			checkhomeid(homeid, deviceno, devicetype);
			break;
		case 4:
			if (valuemaps.get("userid").equals("" + Config.user_id)) {
				showTip("机顶盒与手机端登录了相同账号！");
				break;
			}
			homeid = valuemaps.get("homeid");
			deviceno = valuemaps.get("deviceno");
			devicetype = valuemaps.get("devicetype");
			checkhomeid(homeid, deviceno, devicetype);
			break;
		case 5:
			if (Config.islogin <= 0) {
				showTip("登录才能使用跨屏播放功能,请先登录");
			} else {
				PlayForPC();
			}
			break;
		case 6:
			PCLogin();
			break;
		case 7:
			try {
				JSONObject json = new JSONObject(qrcode);
				// Accepted only for devicetype 5 with a non-zero deviceid and userid; these go to
				// syncmobilelogin in the places the pop-up uses for verifycode and userid.
				if (json.has("devicetype") && json.getInt("devicetype") == 5
						&& json.has("userid") && json.has("deviceid")) {
					String deviceidnew = "" + json.getInt("deviceid");
					String useridnew = "" + json.getLong("userid");
					if (!TextUtils.isEmpty(deviceidnew)
							&& !TextUtils.isEmpty(useridnew)
							&& !deviceidnew.equals("0")
							&& !useridnew.equals("0")) {
						syncmobilelogin(deviceidnew, useridnew);
					} else
						showTip("二维码信息不足!");
				} else {
					showTip("二维码信息不足!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 8:
			try {
				JSONObject json = new JSONObject(qrcode);
				if (!json.has("homeid") || !json.has("accesstoken")
						|| !json.has("devicetype")) {
					showTip("二维码信息不足!");
					break;
				}
				String accesstoken = json.getString("accesstoken");
				int hid = json.getInt("homeid");
				int dtype = json.getInt("devicetype");
				// A zero homeid or devicetype, or an empty token, counts as missing.
				if (TextUtils.isEmpty(accesstoken) || hid == 0 || dtype == 0) {
					showTip("二维码信息不足!");
					break;
				}
				// Set before branching because apply_relevance, called directly or after
				// cancel_relevance succeeds, reads home_id.
				home_id = hid;
				// Logged out: the add-account fragment gets the token and home id. Logged in:
				// super users are refused, a phone with no home applies directly, and the same
				// home only shows a tip. Any other home asks first, and the right button cancels
				// the current home and then applies.
				if (Config.islogin <= 0) {
					frameLayout.setVisibility(View.VISIBLE);
					AddAccountFragment addfragment = AddAccountFragment
							.createFragment(accesstoken, hid);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_code, addfragment).commit();
				} else {
					if (Config.is_super_user == 1) {
						showTip("您当前已是超级用户，无法加入其它家庭！");
						break;
					}
					if (Config.home_id == 0) {
						apply_relevance();
					} else if (home_id == Config.home_id)
						showTip("已经是此家庭成员，不需要再次申请！");
					else {
						MessageDialog dialog = MessageDialog
								.getInstance(MessageDialog.TYPE_DEFAULT);
						dialog.show(getSupportFragmentManager(), "ll");
						getSupportFragmentManager().executePendingTransactions();
						dialog.setText("您已属于其它家庭，是否从其它家庭中退出，加入新的家庭？",
								"否", "", "是");
						dialog.setVisible(0, 0, View.GONE, 0);
						dialog.setDialogClickListener(new DialogClickListener() {

							@Override
							public void onMessageDialogClick(int id) {
								if (id == MessageDialog.BUTTON_LEFT) {
									finish();
								} else if (id == MessageDialog.BUTTON_RIGHT) {
									cancel_relevance();
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the scanned JSON as the request body: the "function" key is removed and paymentinfo
	 * gains a showUrl entry before the body is posted to the fee manager's pay endpoint.
	 */
	private void pay() {
		if (TextUtils.isEmpty(qrcode)) {
			System.out.println("qrcode == null");
			Toast.makeText(this, "二维码识别失败！", Toast.LENGTH_SHORT).show();
			return;
		}

		String postUrl = Config.SERVER_SLAVE
				+ "feemanager/ordermanager/pay";
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity;
		try {

			JSONObject para = new JSONObject(qrcode);
			if (para.has("function"))
				para.remove("function");
			if (para.has("paymentinfo")) {
				JSONObject json = para.getJSONObject("paymentinfo");
				json.put("showUrl", "http://com.melsadex.join.homed.mobile");
				para.put("paymentinfo", json);
			}
			entity = new StringEntity(para.toString(), "UTF-8");
			Log.d(TAG, "pay para:" + para.toString());
		} catch (JSONException e) {
			Log.d(TAG, "JSONException:" + e.toString());
			Toast.makeText(this, "pay购买失败0", Toast.LENGTH_SHORT).show();
			return;
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "UnsupportedEncodingException:" + e.toString());
			Toast.makeText(this, "pay购买失败1", Toast.LENGTH_SHORT).show();
			return;
		}

		mClient.post(this, postUrl, entity, "text/html",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

						Log.d(TAG, "pay result:" + content);
						if (content != null) {
							Gson gson = new Gson();
							PayInfoObject response = gson.fromJson(content,
									PayInfoObject.class);
							// Success needs ret 0 and a pay_info string holding JSON with a url;
							// that url starts UnionPayActivity and this screen finishes. The
							// numbered failure toasts tell which step failed: 0 JSON, 1 encoding,
							// 2 null reply, 3 pay_info parse.
							if (response.getRet() == 0
									&& response.getPay_info() != null) {
								try {
									JSONObject json = new JSONObject(response.getPay_info());
									if (json != null && json.has("url")) {
										Intent intent = new Intent(QRZbarActivity.this, UnionPayActivity.class);
										intent.putExtra("unionFrom", json.getString("url"));
										startActivity(intent);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(QRZbarActivity.this,
											"pay购买失败3", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										QRZbarActivity.this,
										"pay购买失败,"
												+ response.getRet_msg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(QRZbarActivity.this, "pay购买失败2",
									Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(content);
					}
				});
	}

	/**
	 * Splits the trimmed text on semicolons and each piece on "=", skipping pieces without "=".
	 * Only the text between the first and second "=" becomes the value: "homeid=7;deviceno=x\n"
	 * gives homeid→7 and deviceno→x. A repeated key keeps its last value.
	 */
	private void getMapData() {
		if (TextUtils.isEmpty(qrcode))
			return;
		String[] datas = qrcode.trim().split(";");
		if (datas == null || datas.length <= 0)
			return;
		for (int i = 0; i < datas.length; i++) {
			String[] ss = datas[i].split("=");
			if (ss == null || ss.length < 2)
				continue;
			valuemaps.put(ss[0], ss[1]);
		}
	}

	/**
	 * Every tip closes the screen the same way: tapping it runs onBackPressed, which collapses the
	 * pop-up and then does the normal back action.
	 */
	@Override
	public void showTip(String content) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
		dialog.setDialogClickListener(new DialogClickListener() {

			@Override
			public void onMessageDialogClick(int id) {
				onBackPressed();
			}
		});
	}
}
