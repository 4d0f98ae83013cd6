/*
 * Shows a voice-input overlay with a row of 13 level bars and runs an iFlytek SpeechRecognizer for
 * Mandarin dictation. Result segments are merged into one string, which is handed to the
 * SpeakEndListener when speech ends, after which the view hides itself. A connectivity receiver
 * swaps the level bars for a no-network label and icon while the device is offline. The receiver
 * is registered during construction and again on attach when it was unregistered, and it is
 * unregistered on detach. awakeToSpeak works only after the first global layout has set isInit.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphicVoiceInterface extends LinearLayout {
	String TAG = getClass().getSimpleName();
	/**
	 * Static, so shared by all instances: each construction overwrites both colors from its own
	 * attributes, and the last one built wins.
	 */
	private static int UNSELECT_COLOR = Color.parseColor("#FFFFFF");
	private static int SELECT_COLOR = Color.parseColor("#000000");
	
	public interface SpeakEndListener{
		public void onSpeakEnd(String voice_string);
	}
	/*
	 * 语音识别对象
	 */
	private SpeechRecognizer speechRecognizer;
	/*
	 * 语音识别
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onEndOfSpeech() {

			System.out.println("---------- 结束说话");
			// Delivers the merged text, then empties it so the next session does not start with
			// old words.
			speakEnd.onSpeakEnd(speaking_text);
			speaking_text="";
			setVisibility(GONE);
			speechRecognizer.stopListening();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			resolutionResult(results);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Scales the engine volume to a bar count capped at 13, e.g. 30 lights 10 bars and 45
			// gives 15, which is capped to 13.
			volume = Math.min(volume / 3, 13);
			setVoice(volume);
		}

		@Override
		public void onError(SpeechError error) {

			Log.i(TAG, "语音错误error:" + error.getErrorCode());
			// This code switches to the no-network display but leaves the overlay visible, while
			// any other error hides the whole view.
			if(error.getErrorCode() == 10114){//"无法连接到网络，请检查网络设置！"
				mDigitalLayout.setVisibility(GONE);
				no_net.setVisibility(VISIBLE);
				icon_voice.setText(getResources().getString(R.string.icon_no_network));
			}else{
				setVisibility(GONE);
				System.out.println(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};
	
	SpeakEndListener speakEnd;	// 回调函数
	
	/* 当前的activity的context */
	private Context context;
	TextView icon_voice;
	TextView no_net;
	
	/* 此view的最外部控件 */
	LinearLayout mLayout;

	/* 语音的动态图 */
	LinearLayout mDigitalLayout;
	private ViewTreeObserver mViewTreeObserver;
	private BroadcastReceiver mNetReceiver;
	private boolean mNetReceiverRegistered = false;

	/**
	 * Keyed by the segment's "sn" value, so a repeated sn replaces its text; insertion order keeps
	 * the concatenation in arrival order.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	/**
	 * Holds startListening's return code; awakeToSpeak treats 0 as success.
	 */
	int ret = 0;// 函数调用返回值
	AlertDialog alertDialog;
	/**
	 * Bar width and gap values; initParams clamps both into MIN..MAX, i.e. 3 to 7, before they
	 * pass through Config.dp2px.
	 */
	private int DEFAULT_SIZE = 5;
	private int MIN_SIZE = 3;
	private int MAX_SIZE = 7;
	private int DEFAULT_LEAVE_BEHIND = 5;
	private int MIN_LEAVE_BEHIND = 3;
	private int MAX_LEAVE_BEHIND = 7;
	
	/**
	 * Accumulated text of the current session, rebuilt on each result and cleared after it is
	 * delivered.
	 */
	String speaking_text = "";	// 说话的最终结果
	/* 是否初始化完成 */
	private boolean isInit = false;

	/* 控件的宽度 */
	private int mWidth = 0;
	/* 控件的高度 */
	private int mHeight = 0;

	public GraphicVoiceInterface(Context context) {
		super(context);
		this.context = context;
		init(context, null);
	}

	public GraphicVoiceInterface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		initParams(context, attrs);
		initView();

		// 讯飞
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");// 自己APPID

		// 1.创建SpeechRecognizer对象，第二个参数：本地识别时传InitListener
		speechRecognizer = SpeechRecognizer.createRecognizer(context, null);
		// 2.设置听写参数
		speechRecognizer.setParameter("params", null);
		// 设置领域
		speechRecognizer.setParameter("domain", "iat");
		// 设置语言
		speechRecognizer.setParameter("language", "zh_cn");
		 //设置语言区域
		speechRecognizer.setParameter("accent","mandarin ");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		// 注：该参数暂时只对在线听写有效
		speechRecognizer.setParameter("asr_ptt", "0");

		// The first global layout sets isInit, which awakeToSpeak checks before it starts
		// listening.
		mViewTreeObserver = getViewTreeObserver();
		mViewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!isInit) {
							isInit = true;
						}

					}

				});

		// 注册网络变化监听
		IntentFilter ift = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here directly; mNetReceiverRegistered stops onAttachedToWindow from
		// registering it a second time.
		context.registerReceiver(mNetReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("GraphicVioceInterface",
						"onReceive action=" + intent.getAction());
				// A network type of 0 is treated as offline. The null checks cover broadcasts that
				// arrive before initView has found the views.
				if (NetWorkUtils.getNetWorkType(context) == 0) {
					// 无网络
					if(icon_voice!=null&&no_net!=null&&mDigitalLayout!=null){
						icon_voice.setText(getResources().getString(R.string.icon_no_network));
						no_net.setVisibility(VISIBLE);
						mDigitalLayout.setVisibility(GONE);
					}
				} else {
					// 有网络
					if(icon_voice!=null&&no_net!=null&&mDigitalLayout!=null){
						icon_voice.setText(getResources().getString(R.string.icon_voice));
						no_net.setVisibility(GONE);
						mDigitalLayout.setVisibility(VISIBLE);
					}
				}
			}
		} , ift);
		mNetReceiverRegistered = true;
	}
	
	/**
	 * 初始化view的布局文件
	 */
	public void initView() {
		setBackgroundResource(R.color.transparent);
		
		// 初始化动态语音
		mLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.layout_graphic_voice, null);
		icon_voice = (TextView)mLayout.findViewById(R.id.icon_voice);
		Icon.applyTypeface(icon_voice);
		no_net = (TextView)mLayout.findViewById(R.id.no_netword);
		// Starts hidden, so the level bars show until a connectivity change or an error reports no
		// network.
		no_net.setVisibility(GONE);
		mDigitalLayout =  (LinearLayout)mLayout.findViewById(R.id.voice_dynamic_interface);
		initVoiceView(mDigitalLayout);

		// 获取宽度 及高度
		post(new Runnable() {
			public void run() {
				mWidth = mLayout.getWidth();
				mHeight = mLayout.getHeight();

				// The inflated layout is only added to this view when the posted runnable runs,
				// after the constructor returns.
				addView(mLayout);
			}

		});

	}
	/**
	 * 初始化属性值
	 * @param context
	 * @param attrs
	 */
	private void initParams(Context context, AttributeSet attrs) {
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DefaultGraphicValue);
		SELECT_COLOR = a.getColor(R.styleable.DefaultGraphicValue_select_color, SELECT_COLOR);
		UNSELECT_COLOR = a.getColor(R.styleable.DefaultGraphicValue_unselect_color, UNSELECT_COLOR);
		// The dimension is truncated to int and then clamped below, so 10 becomes 7 and 1 becomes
		// 3.
		DEFAULT_SIZE = (int)a.getDimension(R.styleable.DefaultGraphicValue_size, DEFAULT_SIZE);
		DEFAULT_LEAVE_BEHIND = (int)a.getDimension(R.styleable.DefaultGraphicValue_leave_behind, DEFAULT_LEAVE_BEHIND);
		a.recycle();
		
		if(DEFAULT_SIZE < MIN_SIZE){
			DEFAULT_SIZE = MIN_SIZE;
		}
		if(DEFAULT_SIZE > MAX_SIZE){
			DEFAULT_SIZE = MAX_SIZE;
		}
		if(DEFAULT_LEAVE_BEHIND < MIN_LEAVE_BEHIND){
			DEFAULT_LEAVE_BEHIND = MIN_LEAVE_BEHIND;
		}
		if(DEFAULT_LEAVE_BEHIND > MAX_LEAVE_BEHIND){
			DEFAULT_LEAVE_BEHIND = MAX_LEAVE_BEHIND;
		}
		
		System.err.println("--------------color:" + UNSELECT_COLOR);
		System.err.println("--------------color:" + SELECT_COLOR);
		System.err.println("--------------color:" + DEFAULT_SIZE);
		System.err.println("--------------color:" + DEFAULT_LEAVE_BEHIND);
	}
	
	/**
	 * 初始化语音，设置view的id
	 * @param parent
	 */
	private void initVoiceView(LinearLayout parent){

		// Builds 13 bars with ids 1 to 13, the ids that setVoice looks up by index.
		for (int i = 0; i <= 12; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int)Config.dp2px(DEFAULT_SIZE), LayoutParams.MATCH_PARENT);
			View view = new View(parent.getContext());
			view.setBackgroundColor(UNSELECT_COLOR);
			view.setId(i + 1);
			view.setPadding(0, 0, 0, 0);
			// Only bars after the first get a left margin, so the gaps fall between bars only.
			if (i > 0) {
				params.leftMargin = (int)Config.dp2px(DEFAULT_LEAVE_BEHIND);
			}
			parent.addView(view, params);
		}
	}

	/**
	 * 对外接口 当被操作者对话唤醒执行语音识别 完成后回调
	 * 
	 * @param speakEndListener
	 *            一个回调接口声明，具体实现由使用者实现
	 */
	public void awakeToSpeak(SpeakEndListener speakEndListener) {
		System.err.println("---------------" + isInit + "  "
				+ (mLayout == null) + "  " + (mDigitalLayout == null));
		// Does nothing, and never calls the listener, until the layout exists and the first layout
		// pass has happened.
		if (isInit && mLayout != null && mDigitalLayout != null) {
			setVisibility(VISIBLE);
			speakEnd = null;
			speakEnd = speakEndListener;
			// Drops segments left over from the previous session before new results arrive.
			mIatResults.clear();
			ret = speechRecognizer.startListening(mRecognizerListener);
			if (ret != 0) {
				System.out.println("---------- 听写失败,错误码：" + ret);
			} else {
				System.out.println("--------- 请开始说话");
			}
		}
	}
	/**
	 * 停止语音识别
	 */
	public void stopSpeak(){
		if(speechRecognizer != null){
			speechRecognizer.stopListening();
			// Hides the overlay without calling the SpeakEndListener from this method.
			setVisibility(GONE);
		}
	}

	/**
	 * Colors bars 1..j with SELECT_COLOR and the rest with UNSELECT_COLOR, e.g. j=4 selects bars
	 * 1–4 and clears 5–13; j of 0 or less clears all 13.
	 */
	public void setVoice(int j) {
		if (j > 0) {

			for (int i = 1; i <= j; i++) {
				LinearLayout v = mDigitalLayout;
				v.findViewById(i).setBackgroundColor(SELECT_COLOR);
			}
			if (j < 13) {
				for (int i = j + 1; i <= 13; i++) {
					LinearLayout v = mDigitalLayout;
					v.findViewById(i).setBackgroundColor(UNSELECT_COLOR);
				}
			}
		} else {
			for (int i = 1; i <= 13; i++) {
				LinearLayout v = mDigitalLayout;
				v.findViewById(i).setBackgroundColor(UNSELECT_COLOR);
			}

		}
	}
	/**
	 *  获得当前语音控件是否可见
	 * @return
	 */
	public boolean isAlive(){
		// Only VISIBLE counts, so INVISIBLE and GONE both report false.
		return getVisibility() == View.VISIBLE ;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only after onDetachedFromWindow has unregistered the receiver and cleared
		// the flag.
		if (!mNetReceiverRegistered && mNetReceiver != null) {
			context.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mNetReceiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mNetReceiverRegistered) {
			context.unregisterReceiver(mNetReceiver);
			// Cleared so that a later reattach registers the receiver again.
			mNetReceiverRegistered = false;
		}
	}

	/**
	 * 结果获取
	 */
	public void resolutionResult(RecognizerResult results) {

		// An empty parsed segment returns early, leaving mIatResults and speaking_text unchanged.
		String text = JsonParser.parseIatResult(results.getResultString());
		if(TextUtils.isEmpty(text)){
			System.out.println("------- text is null");
			return;
		}
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// optString yields an empty string when "sn" is absent; if the JSON fails to parse, sn
			// stays null and that null key is stored.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 合并听写结果
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// Rebuilds the whole text from every stored segment, so a replaced segment is reflected in
		// full.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		System.out.println("---------- voice:\u3000" + resultBuffer.toString());
		
		speaking_text = resultBuffer.toString();
		
		if(speaking_text==null||speaking_text.length()==0){
			System.out.println("对不起，未识别到您的语音，请重试！");
		}
	}
}
