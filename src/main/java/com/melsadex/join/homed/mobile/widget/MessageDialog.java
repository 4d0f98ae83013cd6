/*
 * Shows a dialog with one message and up to three buttons, its content chosen by a type code. Each
 * getInstance overload builds a new fragment and writes the type and tip text to static fields.
 * initUI reads those fields when the view is created and routes on the type to a show method that
 * sets texts, visibility and, for some types, the buttons' own handlers. Buttons still on the
 * shared click listener dismiss the dialog and then report their position to the
 * DialogClickListener. A handler created in initUI dismisses auto tips after a delay.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.widget.DialogClickListener;

public class MessageDialog extends DialogFragment {
	//定义一些常量
	//1.定义Dialog类型
	//网络相关的
	public static final int TYPE_DEFAULT = 100;
	public static final int TYPE_NOINTERNRT = 101;
	//token error时的
	public static final int TYPE_TOKENERROR = 103;
	public static final int TYPE_LOGIN = 104;
	//Tip
	public static final int TYPE_TIP = 105;
	public static final int TYPE_AUTOTIP = 106;
	public static final int TYPE_NOAUTO = 107;
	public static final int TYPE_SET_NETWORK = 108;
	public static final int TYPE_BIND_TEL = 109;
	//2.定义按钮位置
	public static final int BUTTON_TOP = 101;
	public static final int BUTTON_LEFT = 102;
	public static final int BUTTON_CENTER = 103;
	public static final int BUTTON_RIGHT = 104;
	
	private DialogClickListener listener;
	
	//最近创建的Dialog
	private static MessageDialog messageDialog;
	//初始化Dialog为默认类型默认属性
	public static int diaologType = TYPE_DEFAULT; 
	
	/**
	 * diaologType is static and shared by every instance: initUI reads it only when a view is
	 * built, and the no-argument getInstance keeps whatever type the previous call set.
	 */
	public static MessageDialog getInstance(int type){
		messageDialog = new MessageDialog();
		diaologType = type;
		return messageDialog;
	}
	
	/**
	 * Content for TYPE_TIP and TYPE_AUTOTIP, read when the view is built.
	 */
	public static String tipText = "";
	public static MessageDialog getInstance(int type, String t){
		messageDialog = new MessageDialog();
		diaologType = type;
		tipText = t;
		return messageDialog;
	}
	
	// CharSequence类型的提示内容
	public static CharSequence tipCharSequence = null;
	/**
	 * tipCharSequence feeds TYPE_NOAUTO through the CharSequence setText overload, so styled text
	 * keeps its spans.
	 */
	public static MessageDialog getInstance(int type, CharSequence c){
		messageDialog = new MessageDialog();
		diaologType = type;
		tipCharSequence = c;
		return messageDialog;
	}
	
	public static MessageDialog getInstance(){
		messageDialog = new MessageDialog();
		return messageDialog;
	}
	/**
	 * These views belong to this dialog and are set when initUI runs.
	 */
	private TextView top;
	private Button left,center,right;
	private View bottom;
	private View horozontal_line;
	private View dialog_normal_line;
	//自动dismiss的时间
	public static final int SHOWTIME = 1000;
	public static final int HIDE_DIALOG = 1;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static reference would otherwise keep this dialog's views and activity reachable.
		if (messageDialog == this)
			messageDialog = null;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    Dialog dialog = getDialog();
	    if (dialog != null) {
	    	DisplayMetrics dm = new DisplayMetrics();    
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int len;
	        // Width is 80% of the shorter screen side, so it is the same in either orientation;
	        // 1080 by 1920 gives 864 px, and height wraps the content.
	        if(dm.widthPixels < dm.heightPixels){
	        	len = dm.widthPixels;
	        }else{
	        	len = dm.heightPixels;
	        }
	    	double percent = 0.8;
	        int dialogWidth = (int)( len * percent) ; 	    
	        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("MessageDialog,onCreateView");
		// 1.获取布局
		View v = inflater.inflate(R.layout.dialog_message,container, false);
		// 设置背景
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Runs before the returned view becomes the dialog's content, which requestFeature needs.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		System.out.println("MessageDialog,initUI");
		top = (TextView) v.findViewById(R.id.dialog_content);
		left = (Button)v.findViewById(R.id.dialog_left);
		center = (Button) v.findViewById(R.id.dialog_center);
		right = (Button) v.findViewById(R.id.dialog_right);
		// 新加的点击事件
		left.setOnClickListener(clickListener);
		center.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		
		//底部以及两条线的显示隐藏
		bottom = v.findViewById(R.id.dialog_bottom);
		horozontal_line = v.findViewById(R.id.horozontal_line);
		dialog_normal_line = v.findViewById(R.id.dialog_normal_line);
		// Tips without buttons hide the whole button bar and its divider.
		if(diaologType == TYPE_AUTOTIP || diaologType == TYPE_NOAUTO){
			bottom.setVisibility(View.GONE);
			horozontal_line.setVisibility(View.GONE);
		}else{
			bottom.setVisibility(View.VISIBLE);
			horozontal_line.setVisibility(View.VISIBLE);
		}
		
		// Created here, so setDismiss only works once the view exists; showAutoTip calls it after
		// this point.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The isVisible check skips a dialog already closed by the time the delayed
				// message arrives.
				if(msg.what == HIDE_DIALOG && isVisible())
					dismiss();
				super.handleMessage(msg);
			}
		};
		
		
		
		// TYPE_DEFAULT and TYPE_BIND_TEL have no case here, so for them the layout's texts and the
		// shared click listener stay in effect.
		switch(diaologType){		
		case TYPE_NOINTERNRT://断网
			showNoInternetDialog();
			break;

		case TYPE_TOKENERROR:
			showTokenErrorDialog();
			break;
			
		case TYPE_LOGIN:
			showLoginDialog();
			break;
		
		case TYPE_TIP:
			showTip();
			break;
			
		case TYPE_AUTOTIP:
			showAutoTip();
			break;
			
		case TYPE_NOAUTO:
			showNoAuto();
			break;
			
		case TYPE_SET_NETWORK:
			showSetNetworkDialog();
			break;
		}
	}
	
	//show断网
	public void showNoInternetDialog(){
		// The center button keeps the shared listener, so it reports BUTTON_CENTER.
		setText(getResources().getString(R.string.error_no_internet), null, getResources().getString(R.string.sure), null);
		setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
	}
	
	//token error
	public void showTokenErrorDialog(){
		// Both visible buttons get their own handlers in place of the shared listener, so they
		// never reach DialogClickListener.
		setText(getResources().getString(R.string.error_token_error), "马上登陆", null, "游客身份");
		setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		// 登陆
		left.setOnClickListener(null);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dismiss();
			}
		});
		// 游客身份
		right.setOnClickListener(null);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空cookie
				SharedPreferences preference = getActivity().getSharedPreferences(
						Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
				// The guest choice clears every entry in the Config.SP_KEY_HOMED preferences and
				// writes back the user record for Config.user_id with state 0 if one exists. It
				// then reinitialises the config values.
				SharedPreferences.Editor editor = preference.edit();

				editor.clear();
				editor.commit();
				userInfo info = dbHelper.getInstance(getActivity()).getUser(""+Config.user_id);
				if (info != null) {
					info.setState(0);
					dbHelper.getInstance(getActivity()).insertUser(info);
				}
				// 初始化变量
				Config.initHomedPreferences(getActivity(), false);
				dismiss();
			}
		});
	}
	
	//bind_tel
	public void showBindTelDialog(){
		// Both buttons only dismiss, and neither reports to DialogClickListener.
		setText(getResources().getString(R.string.bind_telephone_tip), "暂不绑定", null, "去绑定");
		setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		// 暂不绑定
		left.setOnClickListener(null);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 去绑定
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	//登陆提示
	public void showLoginDialog(){
		setText(getResources().getString(R.string.dialog_login), "立即登录", "", "继续浏览");
		setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		left.setOnClickListener(null);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
		        dismiss();
			}
		});
		
		right.setOnClickListener(null);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	//show set network dialog
	public void showSetNetworkDialog(){
		// Right opens the system settings screen and left only dismisses; neither reports to
		// DialogClickListener.
		setText(getResources().getString(R.string.network_disconnection), "取消", "", "设置");
		setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		
		right.setOnClickListener(null);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
		        dismiss();
			}
		});
		
		left.setOnClickListener(null);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	//tip dialog
	public void showTip(){
		// Only the center button shows, still on the shared listener, so it reports BUTTON_CENTER.
		setText(tipText, null, getResources().getString(R.string.sure), null);
		setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
	}
	
	public void showAutoTip(){
		// No buttons; the dialog closes itself after SHOWTIME ms through HIDE_DIALOG.
		setText(tipText, null, null, null);
		setVisible(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		//1s后自动消失
		setDismiss();
	}
	
	public void showNoAuto(){
		// No buttons and no auto-dismiss.
		setText(tipCharSequence, null, null, null);
		setVisible(View.VISIBLE, View.GONE, View.GONE, View.GONE);
	}
	
	public void setText(String text_top,String text_left,String text_center,String text_right){
		top.setText(text_top);
		left.setText(text_left);
		center.setText(text_center);
		right.setText(text_right);
	}
	
	public void setText(CharSequence text_top,String text_left,String text_center,String text_right){
		top.setText(text_top);
		left.setText(text_left);
		center.setText(text_center);
		right.setText(text_right);
	}
	
	/**
	 * The divider beside the left button follows the left button's visibility.
	 */
	public void setVisible(int visible_top,int visible_left,int visible_center,int visible_right){
		top.setVisibility(visible_top);
		left.setVisibility(visible_left);
		center.setVisibility(visible_center);
		right.setVisibility(visible_right);
		dialog_normal_line.setVisibility(visible_left);
	}
	
	public void setDialogClickListener(DialogClickListener mlistener){
		this.listener = mlistener;
	}
	// 新加dialog点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// BUTTON_TOP is the fallback for any other id; dismiss runs before the callback, so
			// the listener acts on a dialog that is already closing.
			int currentButton = BUTTON_TOP;
			switch (v.getId()) {
			case R.id.dialog_content:
				currentButton = BUTTON_TOP;
				break;
			case R.id.dialog_left:
				currentButton = BUTTON_LEFT;
				break;
			case R.id.dialog_center:
				currentButton = BUTTON_CENTER;
				break;
			case R.id.dialog_right:
				currentButton = BUTTON_RIGHT;
				break;
			}
			dismiss();
			if (listener != null) {
				listener.onMessageDialogClick(currentButton);
			}

		}
	};
	
	// 几秒钟后dismiss
	public void setDismiss(){
		setDismiss(SHOWTIME);
	}
	
	public void setDismiss(long time){
		// Clearing the pending message first makes each call restart the countdown instead of
		// adding another.
		mHandler.removeMessages(HIDE_DIALOG);
		mHandler.sendEmptyMessageDelayed(HIDE_DIALOG, time);
	}
}
