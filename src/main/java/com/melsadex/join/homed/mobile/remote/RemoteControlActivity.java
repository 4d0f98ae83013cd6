/*
 * Remote-control screen that shows one of three control fragments in a frame, with a search bar
 * above it that takes either typed text in a bottom popup or speech captured while the user holds
 * a touch. The mode field picks the control fragment, and the fragments call back through
 * ChangeModeListener to cycle modes or to leave a result page. Both an Enter in the popup and each
 * recognized speech result go through showSearchResult, which hides the search bar and puts a
 * result fragment, built from the text and the current mode, in the frame. onTouchEvent drives the
 * recognizer through a three-state flag, and onKeyDown turns volume keys into key messages sent
 * through SendMessage.
 */
package com.melsadex.join.homed.mobile.remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.JsonParser;
import com.melsadex.join.homed.utils.VibratorUtil;
import com.melsadex.join.homed.widget.ToastShow;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlActivity extends BaseActivity {
    public final String TAG = RemoteControlActivity.class.getSimpleName();

	/**
	 * Index of the control fragment that showFragment builds: 0 key, 1 digit, 2 gesture.
	 */
	private int mode = 0;
	/**
	 * When true, the hold-to-talk text view replaces the editable search box. Both the inline icon
	 * and the popup's icon flip it.
	 */
	private boolean isSpeech = false;
	private PopupWindow popupWindow;
	private View mView;
	private View voiceView;
	private View searchView;
	private EditText search_edit;
	private TextView search_text;
    FrameLayout fragment_holder;
    ToastShow mToast;

	private ImageView voice_icon;
	private TextView voice_text;

	private String voicecontent;
	
	private enum VoiceType {
		search, switchchannel, key
	};
	VoiceType voiceType = VoiceType.search;

    /**
     * Recognized pieces keyed by the "sn" field of each result. The LinkedHashMap keeps insertion
     * order, so printResult rebuilds the phrase in arrival order. It is cleared at each new press.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    private SpeechRecognizer mIat;

    ChangeModeListener mListener = new ChangeModeListener() {
        @Override
        public void onModeChange() {
            // Cycles 0→1→2→0. Mode 2 fails the mode<2 test and resets to 0, as does any value
            // outside 0..2.
            if (mode < 2 && mode >= 0) mode++;
            else mode = 0;
            showFragment(mode);
        }

        @Override
        public void onBack() {
            // Restores the search bar that showSearchResult hid, then replaces the result fragment
            // with the current mode's control fragment.
            searchView.setVisibility(View.VISIBLE);
            showFragment(mode);
        }
    };

	public interface ChangeModeListener {
		void onModeChange();

        void onBack();
	}

	private ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The speech utility has to exist before initView calls createRecognizer, so it is set up
		// before the layout and views.
		SpeechUtility.createUtility(RemoteControlActivity.this, "appid=" + "YOUR_IFLYTEK_APPID");
		setContentView(R.layout.activity_remotecontrol);
		initView();
        mToast = new ToastShow(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// cancel ends any running listening session before destroy releases the recognizer.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        // A hidden search bar means a result fragment is showing, so Back returns to the control
        // fragment instead of finishing the activity.
        if (searchView.getVisibility() == View.GONE) {
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
            showFragment(mode);
            return;
        }
        super.onBackPressed();
    }

	/**
	 * Order matters: updateView needs search_edit and search_text bound, the recognizer is created
	 * before setParams configures it, and fragment_holder must be bound before showFragment sets
	 * its background.
	 */
	private void initView() {
		icon = (ImageView) findViewById(R.id.seach_icon);
		search_text = (TextView) findViewById(R.id.search_text);
		search_edit = (EditText) findViewById(R.id.search_edit);
		mView = findViewById(R.id.remotecontrolView);
		voiceView = findViewById(R.id.voiceinfo);
        searchView = findViewById(R.id.search_view);

		voice_icon = (ImageView) findViewById(R.id.voice_icon);
		voice_text = (TextView) findViewById(R.id.voice_text);

        updateView();
        initPopupWindow();
        mIat = SpeechRecognizer.createRecognizer(RemoteControlActivity.this, null);
        setParams();
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                isSpeech = !isSpeech;
                if (isSpeech) icon.setImageResource(R.drawable.ic_remote_control_key);
                else icon.setImageResource(R.drawable.ic_remote_control_speek);
                updateView();
			}
		});
		
		// The inline box only opens the popup, where the actual typing happens.
		search_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

        fragment_holder = (FrameLayout) findViewById(R.id.fragment_holder);
		showFragment(mode);
	}

	private void updateView() {
		if (isSpeech) {
			search_edit.setVisibility(View.GONE);
			search_text.setVisibility(View.VISIBLE);
		} else {
			search_edit.setVisibility(View.VISIBLE);
			search_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard, restores the search bar and dark background, then swaps in a new
	 * fragment for the type wired to mListener. A type outside 0..2 changes only visibility and
	 * background and keeps the current fragment. commitAllowingStateLoss lets the swap go through
	 * even after state has been saved.
	 */
	public  void showFragment(int type) {
		InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInput.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
        searchView.setVisibility(View.VISIBLE);
        fragment_holder.setBackgroundColor(Color.parseColor("#1E2126"));
		switch (type) {
		case 0:
            KeyControlFragment kfragment = new KeyControlFragment();
            kfragment.setListener(mListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, kfragment).commitAllowingStateLoss();
			break;
		case 1:
            DigitControlFragment fragment = new DigitControlFragment();
            fragment.setListener(mListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commitAllowingStateLoss();
			break;
		case 2:
            GestureControlFragment gfragment = new GestureControlFragment();
            gfragment.setListener(mListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, gfragment).commitAllowingStateLoss();
			break;
		}
	}

	/**
	 * Resets the overlay to the microphone look, which is needed because a slide-up cancel turns
	 * the icon and text red.
	 */
	private void showVoiceView() {
		voiceView.setVisibility(View.VISIBLE);
		voice_icon.setImageResource(R.drawable.ic_remote_control_huatong);
		voice_text.setText("0");
		voice_icon.setColorFilter(getResources().getColor(R.color.color_c));
		voice_text.setTextColor(Color.WHITE);
	}

    /**
     * Built once from initView. The popup's EditText submits on Enter, and a touch on the main
     * view copies its text back to the inline box.
     */
    public void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.remotecontrol_search, null);

        TextView search_icon = (TextView) view.findViewById(R.id.icon);
        Icon.applyTypeface(search_icon);
        TextView view1 = (TextView) view.findViewById(R.id.text);
        final EditText editText = (EditText) view.findViewById(R.id.edit);
        editText.setFocusable(true);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpeech = !isSpeech;
                icon.setImageResource(R.drawable.ic_remote_control_key);
                updateView();
                popupWindow.dismiss();
            }
        });
        // The popup is focusable so its EditText can take keyboard input. ADJUST_RESIZE shrinks
        // the window for the keyboard so the bottom-anchored popup stays visible above it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter submits, so the matching key-up does not search twice.
                // Empty text is ignored, and returning false leaves the event to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {  // 如果是按下动作 并且是 回车键
                    if (TextUtils.isEmpty(editText.getText().toString())) return false;
                    showSearchResult(editText.getText().toString());
                    // Cleared after submitting so the next popup starts empty.
                    editText.setText("");
                }
                return false;
            }
        });
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the main view while the popup shows keeps any unfinished text in the
                // inline box, with the cursor at its end, then closes the popup. Returning false
                // lets the touch still reach the view.
                if (popupWindow.isShowing()) {
                    String s = editText.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        search_edit.setText(s);
                        search_edit.setSelection(s.length());
                    }
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

	private void showPopupWindow() {
        // mView only provides the window for placement: bottom, centered, zero offset.
        popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
	
	@SuppressLint("ResourceAsColor")
    private void showSearchResult(String content) {
		if(TextUtils.isEmpty(content)) return;
        if(popupWindow.isShowing()) popupWindow.dismiss();
        searchView.setVisibility(View.GONE);
        fragment_holder.setBackgroundColor(getResources().getColor(R.color.white));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, RemoteResultFragment_2.create(content, mode)).commitAllowingStateLoss();
		searchView.setVisibility(View.GONE);
	}

	private void setParams() {
		// Clearing with null drops earlier settings before the dictation domain, Mandarin Chinese
		// and asr_ptt "0" are applied.
		mIat.setParameter("params", null);// 清空参数
		mIat.setParameter("domain", "iat");// 设置听写引擎
		mIat.setParameter("language", "zh_cn");// 设置中文
		mIat.setParameter("accent", "mandarin ");// 设置语言区域
		mIat.setParameter("asr_ptt", "0");// 设置标点符号
	}

	/**
	 * Transitions: a press from 1 or 3 goes to 2, a release from 2 or 3 goes to 1, and a move
	 * above the text view from 2 goes to 3.
	 */
	private int flag = 1;// 1代表未按下,2代表按住说话,3代表滑动到上部
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] location = new int[2];
		search_text.getLocationInWindow(location);
		int text_y = location[1];
		int text_x = location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN && (flag == 1 || flag == 3)) {
			if (event.getY() > text_y && event.getX() > text_x) {
				search_text.setText("松开搜索");
				flag = 2;
				voice_text.setText(null);
                mIatResults.clear();
                // A nonzero return means listening did not start. It is only printed, and the
                // overlay is shown anyway.
                ret = mIat.startListening(mRecognizerListener);
				if (ret != 0) System.out.println("听写失败,错误码：" + ret);
				else System.out.println("请开始说话");
				// Runs on every press, and its outcome arrives in mPermissionListener.
				checkPermission();
				showVoiceView();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && (flag == 2 || flag == 3)) {
			search_text.setText("按住说话");
			flag = 1;
            // Stopping lets the recognizer deliver its result to onResult. In the slid-up case the
            // move branch has already cancelled the session.
            mIat.stopListening();
			voiceView.setVisibility(View.GONE);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2 && event.getY() < text_y) {
            // Cancelling discards the captured audio so no result is searched, and the overlay
            // turns red to show that releasing will cancel.
            mIat.cancel();
			voice_icon.setImageResource(R.drawable.ic_remote_control_voice_cancel);
			voice_icon.setColorFilter(Color.parseColor("#B55151"));
			voice_text.setText("松开手指，取消发送");
			voice_text.setTextColor(Color.parseColor("#B55151"));
			search_text.setText("按住说话");
			flag = 3;
		}
		return super.onTouchEvent(event);
	}
	
	int ret = 0;
	private void checkPermission() {
        AndPermission.with(this).requestCode(101).permission(Manifest.permission.RECORD_AUDIO).callback(mPermissionListener).start();
	}

    PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 101) {
                // Even on the grant callback, the permission is checked again, and the tip appears
                // if recording is still not allowed.
                if(!AndPermission.hasPermission(RemoteControlActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    showAutoTip("没有录音权限，请在设置中开启");
                }
            }
        }
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            showAutoTip("没有录音权限，请在设置中开启");
        }
    };

    /**
     * Volume updates go to the overlay text, every result goes to printResult, and errors are
     * shown only when recording is allowed, because a missing permission already gets its own tip.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            voice_text.setText("当前音量： "+volume);
            Log.d(TAG,"返回音频数据："+ bytes.length);
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {

            Log.d(TAG, "islast: " + isLast);
            Log.d(TAG, recognizerResult.getResultString());

            printResult(recognizerResult);
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d(TAG, speechError.getPlainDescription(true));
            if(AndPermission.hasPermission(RemoteControlActivity.this, Manifest.permission.RECORD_AUDIO)){
                Log.i(TAG, "有录音的权限");
                showAutoTip(speechError.getPlainDescription(true));
            }else{
                Log.i(TAG, "没有录音的权限");
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


	/**
	 * optString gives "" when "sn" is absent, and a repeated sn overwrites its earlier piece.
	 * Every result triggers a search with the text so far: pieces "A" then "B" search "A", then
	 * "AB".
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		if (TextUtils.isEmpty(text)) {
			System.out.println("text is null");
			return;
		}
		
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		System.out.println("voice:　" + resultBuffer.toString());

		if (TextUtils.isEmpty(resultBuffer.toString())) {
			System.out.println("对不起，未识别到您的语音，请重试！");
		} else {
			showSearchResult(resultBuffer.toString());
		}
	}

    public void showAutoTip(String content) {
        // Shown through the fragment manager under the tag "autotipDialog".
        MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_AUTOTIP, content);
        dialog.show(getSupportFragmentManager(), "autotipDialog");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by returning true, so the system volume does not change. Each
        // press vibrates and sends the key value through SendMessage, and other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int KeyValue = 0;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) KeyValue = 0x254;
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) KeyValue = 0x253;
            if(KeyValue != 0){
                VibratorUtil vi = new VibratorUtil(this);
                vi.start();
                SendMessage.getInstance(this).sendKeyMessage(10103L, KeyValue);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
