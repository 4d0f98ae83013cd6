/*
 * Sends remote-control commands from the phone to a TV box or smart TV over the app's WebSocket.
 * Each send method stores its arguments in instance fields, drops queued handler messages, then
 * either starts an online-device query or posts message 1 straight away. The query callback picks
 * the target box and posts a code: 0 for box offline, 1 to send, 2 for no device, 3 to choose. The
 * main-looper handler acts on that code, building a JSON payload from the stored fields and
 * sending it with an "f02|" prefix. The chosen box and phone device are static, so they are shared
 * across calls until reset or replaced.
 */
package com.melsadex.join.homed.mobile.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.RespDevList.Device;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.utils.DialogUtils;
import com.melsadex.join.homed.widget.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {

	static final String TAG = SendMessage.class.getSimpleName();
	private Context mContext;
	/**
	 * Selects which payload branch the handler builds. Codes the handler has no branch for send
	 * nothing.
	 */
	public long actiontype = 0;
	/** 0--播放 1--暂停 2--停止 */
	int playstatus = 0;
	/**
	 * Sent only with action 10103. Stays -1 until sendKeyMessage sets it.
	 */
	int keyvalue = -1;

	/** 单位为s */
	long offtime = -1;

	/** 音量 */
	int volume = 0;

	/** 拉屏的parameter */
	JSONArray parameter = new JSONArray();

	/**
	 * Rebuilt on every init so toasts use the most recently supplied context.
	 */
	public ToastShow mToastShow;

	static private SendMessage sMessage;
	/** 手机设备 */
	public static Device mobilDevice = null;
	/** 盒子设备 */
	public static Device mStb = null;
	/** list可多屏互动的在线设备 */
	List<Device> onlineStbDevices = new ArrayList<RespDevList.Device>();

	/**
	 * The first call creates the instance and clears both static devices. Later calls only rebind
	 * the context, so the last caller's context is used for toasts, dialogs and activity starts.
	 */
	public static synchronized SendMessage getInstance(Context context) {
		if (sMessage == null) {
			sMessage = new SendMessage(context);
			mStb = null;
			mobilDevice = null;
		} else {
			sMessage.init(context);
		}
		return sMessage;
	}

	public void init(Context context) {
		mContext = context;
		mToastShow = new ToastShow(context);
	}

	public SendMessage(Context context) {
		mContext = context;
		mToastShow = new ToastShow(context);
	}

	/**
	 * 发送keyevent消息
	 */
	public void sendKeyMessage(long actiontype, int keyvalue) {
		this.actiontype = actiontype;
		this.keyvalue = keyvalue;
		// Drops any queued 0 or 1 message that has not been handled yet, so an older result is not
		// acted on after the shared fields have been overwritten by this request.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
		// The device query runs until a box is chosen and this phone has been seen online. After
		// that, keys go straight to the box.
		if ((Config.home_id != 0) && (mStb == null || mobilDevice == null)) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());// 查询在线设备
		} else if (mStb != null) {
			handler.sendEmptyMessage(1);// 发送指令
		}
	}

	/**
	 * 发送拉屏请求
	 */
	public void sendPullMessage(long actiontype) {
		this.actiontype = actiontype;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
		// With no home id no query is started, so a pull request does nothing and gives no
		// feedback.
		if (Config.home_id != 0) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());
		}
	}

	/**
	 * 发送播放状态消息
	 */
	public void sendPushMessage(long actiontype, int playstatus,
			JSONArray parameter) {
		this.actiontype = actiontype;
		this.playstatus = playstatus;
		this.parameter = parameter;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
		if (Config.home_id != 0) {
			OnLineDeviceHelper.CheckDeviceOnline(new MyDeviceListenner());
		}
	}

	/**
	 * Unlike the other senders this never queries devices. If no box has been chosen yet, the
	 * command is silently dropped.
	 */
	public void sendControlMessage(long actiontype, long offtime, int volume) {
		this.actiontype = actiontype;
		this.offtime = offtime;
		this.volume = volume;
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
		if (mStb != null) {
			handler.sendEmptyMessage(1);
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Every message code first checks the phone device. If it is null, the handler toasts a
		// network, login or reconnect message and stops, whatever code was posted.
		public void handleMessage(Message msg) {
				/** 手机设备不在线 */
				if (mobilDevice == null) {
					if (NetWorkUtils.isNetworkAvailable(mContext)
							&& Config.home_id != 0) {
						if (Config.islogin > 0) {
							// The connect is only attempted. The user is asked to retry, because
							// this command is not resent.
							WebSocketManager.getInstance(mContext).connect();
							mToastShow.toastShow("连接已断开，正在尝试重新连接，请稍后再试！");
						} else {
							mToastShow.toastShow("登录才能使用此功能，请先登录！");
						}
					} else {
						mToastShow.toastShow("网络已断开！");
					}

					if (Config.islogin > 0)
						gotoHelpPage();
					return;
				}
				switch (msg.what) {
				case 0:
					// Reached when the query gives a null list, since the callback's default code
					// stays 0.
					System.out.println("盒子不在线");
					if (Config.islogin > 0)
						mToastShow.toastShow("盒子不在线");
					else
						mToastShow.toastShow("登录才能使用此功能，请先登录！");

					if (Config.islogin > 0)
						gotoHelpPage();
					break;
				case 1:
					// Guards the direct posts from sendKeyMessage and sendControlMessage against a
					// box cleared in the meantime.
					if (mStb == null) {
						System.out.println("mstb = null");
						return;
					}
					/** 盒子在线 */
					try {
						JSONObject object = new JSONObject();
						// Actions 10101 to 10103 carry source and destination home ids. Actions
						// 10106 to 10110 omit them.
						if (actiontype == 10103) {
							object.put("actiontype", 10103);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("srchomeid", Config.home_id);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("dsthomeid", Config.home_id);
							// A new random session id is made for every command, so repeated
							// identical keys are still distinct messages.
							object.put("sessionid", UUID.randomUUID()
									.toString());
							object.put("keyvalue", keyvalue);

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10102) {
							object.put("actiontype", 10102);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("srchomeid", Config.home_id);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("dsthomeid", Config.home_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());

							/** 0--播放 1--暂停 2--停止 */
							object.put("playstatus", playstatus);
							object.put("parameter", parameter);
							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10101) {
							object.put("actiontype", 10101);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("srchomeid", Config.home_id);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("dsthomeid", Config.home_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10106) {
							object.put("actiontype", 10106);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());
							/** 设备休眠/唤醒时间，单位为秒，-1时不发送 */
							if (offtime != -1) {
								object.put("offtime", offtime);
							}

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10107) {
							object.put("actiontype", 10107);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10108) {
							object.put("actiontype", 10108);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10109) {
							object.put("actiontype", 10109);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());
							/**音量大小*/
							if (volume != 0) {
								object.put("volume", volume);
							}

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						} else if (actiontype == 10110) {
							object.put("actiontype", 10110);
							object.put("srcuserid", "" + Config.user_id);
							object.put("srcdeviceid", Config.deviceid);
							object.put("dstuserid", "" + mStb.user_id);
							object.put("dstdeviceid", mStb.device_id);
							object.put("sessionid", UUID.randomUUID()
									.toString());

							Log.i(TAG, object.toString());
							WebSocketManager.getInstance(mContext).send(
									"f02|" + object.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					/** 无可用设备 */
					Toast.makeText(mContext, "没有可以多屏互动的设备",
							Toast.LENGTH_SHORT).show();
					gotoHelpPage();
					break;
				// The labels in msg.obj follow the order of onlineStbDevices, so the picked index
				// maps straight back to a device.
				case 3:
					/** 多个可用设备 */
					@SuppressWarnings("unchecked")
					ArrayList<String> devices = (ArrayList<String>) msg.obj;
					DialogUtils.showMultiChooseDialog(mContext, "请选择设备",
							devices, 0, new DialogUtils.OnOkClickListener() {

								@Override
								public void onOkClick(int index) {
									// The list may have been replaced by a later query while the
									// dialog was open. The bound check stops an out-of-range get.
									if (index < onlineStbDevices.size()) {
										mStb = onlineStbDevices.get(index);
										// This reuses the stored actiontype and fields, so the
										// command that triggered the query is sent to the picked
										// box.
										sendEmptyMessage(1);
									}
								}
							});
					break;
				}
				super.handleMessage(msg);
		}
	};

	/**
	 * 查询在线设备，得到可多屏互动的设备
	 */
	class MyDeviceListenner implements OnLineDeviceHelper.OnLineDeviceListenner {

		@Override
		public void onResult(List<Device> devices) {
			// The code starts at 0, and the phone device is reset, before each scan. A null list
			// therefore reports the box as offline.
			Message msg = new Message();
			msg.what = 0;
			mobilDevice = null;
			// Replaced rather than cleared, so a dialog still open from an earlier result keeps
			// its own view until its index check.
			onlineStbDevices = new ArrayList<Device>();
			if (devices != null) {
				/**
				 * device_type：设备类型：1-TV盒子，2-智能电视，3-平板电脑，4-智能手机， 5-PC电脑
				 * */
				for (Device device : devices) {
					if (device.equals("" + Config.user_id))
						mobilDevice = device;
					// Only types "1" and "2" count as targets. A box owned by the current user is
					// kept as mStb even when several are found.
					if (device.device_type.equals("1")
							|| device.device_type.equals("2")) {
						if (device.user_id == Config.user_id)
							mStb = device;
						msg.what = 1;
						onlineStbDevices.add(device);
					}
				}
				// The size decides the final code and overrides the 1 set inside the loop. For
				// example, two boxes give code 3 with labels like name_deviceid, and one box is
				// auto-selected.
				if (onlineStbDevices.size() == 1) {
					mStb = onlineStbDevices.get(0);
					msg.what = 1;
				} else if (onlineStbDevices.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 3;
					ArrayList<String> data = new ArrayList<String>();
					for (Device device : onlineStbDevices) {
						data.add(device.user_name + "_" + device.device_id);
					}
					msg.obj = data;
				}
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only the pull-screen (10101) and key (10103) actions open the help screen. Every other
	 * action just returns.
	 */
	private void gotoHelpPage() {
		if (actiontype != 10101 && actiontype != 10103)
			return;
		Intent intent = new Intent(mContext, ChangeInfoActivity.class);
		// The bundle's name picks the label shown: the pull-screen text for 10101, otherwise the
		// remote text.
		intent.putExtra("type", 14);
		Bundle bundle = new Bundle();
		if (actiontype == 10101)
			bundle.putString("name", "拉屏");
		else
			bundle.putString("name", "遥控器");
		intent.putExtra("data", bundle);
		// NEW_TASK is required because mContext may be a non-Activity context when starting an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mContext.startActivity(intent);
	}
}
