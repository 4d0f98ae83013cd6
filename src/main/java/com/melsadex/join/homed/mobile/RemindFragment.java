/*
 * A prompt fragment whose text and buttons are chosen by a type code, such as login required,
 * non-WiFi playback, purchase, network failure, playback error, or restricted channel.
 * createFragment stores the type in the arguments, and onCreateView reads it back, inflates the
 * layout and lets initView bind the views and render them. Both buttons report the current type to
 * the listener set through setRemindClickListener, so one listener can serve every prompt kind.
 * setType changes the prompt in place once the views exist.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RemindFragment extends BaseFragment implements View.OnTouchListener {

    public interface RemindClickListener {
        void onSureButtonClick(int type);
        void onCancelButtonClick(int type);
    }

    public static final int REMIND_LOGIN = 1;
    public static final int REMIND_NOWIFI = 2;
    public static final int REMIND_BUY = 3;
    public static final int REMIND_NONET = 4;
    public static final int REMING_ERROR = 5;
    public static final int REMIND_BUY_AD = 6;
    public static final int REMIND_BUY_TSTV = 7;
    public static final int REMIND_LIMIT_TIME = 8;

    public static String TAG = RemindFragment.class.getSimpleName();
    private RemindClickListener mListener;
    /**
     * The default is replaced by the arguments value in onCreateView.
     */
    private int type = REMIND_LOGIN;

    private TextView top, bottom, remind1, remind2;

    public static RemindFragment createFragment(int remindType) {
        RemindFragment mFragment = new RemindFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", remindType);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Expects arguments from createFragment; an instance built another way has no "type" entry
        // to read.
        type = getArguments().getInt("type");
        View root = inflater.inflate(R.layout.fragment_remind, container, false);
        initView(root);
        root.setOnTouchListener(this);
        return root;
    }

    // Consumes all touches so they do not reach views underneath
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void initView(View v) {
        top = (TextView)v.findViewById(R.id.remind_toptext);
        bottom = (TextView)v.findViewById(R.id.remind_bottomtext);
        remind1 = (TextView)v.findViewById(R.id.remind_button);
        remind2 = (TextView)v.findViewById(R.id.remind_button2);
        // updateText writes to all four views, so it must run after they are looked up.
        updateText();
        remind1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, button taps do nothing.
                if (mListener != null) {
                    mListener.onSureButtonClick(type);
                }
            }
        });
        remind2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancelButtonClick(type);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Re-renders at once, so it is usable only after onCreateView has bound the views. A value set
     * earlier is replaced by the arguments when the view is created.
     */
    public void setType(int type) {
        this.type = type;
        updateText();
    }
    
    public void setRemindClickListener(RemindClickListener listener) {
        mListener = listener;
    }

    /**
     * Each case sets only some views and never resets the others. After a purchase type, for
     * example, the red button styling and the visible second button stay in place if the type
     * later changes to login. An unknown type leaves every view as it was. INVISIBLE keeps the
     * bottom text's space, while REMIND_BUY uses GONE to collapse it.
     */
    void updateText() {
        switch (type) {
        case REMIND_LOGIN:
            top.setText("本片登录才能观看，立即登录即可观看本视频");
            remind1.setText("立即登录");
            bottom.setVisibility(View.INVISIBLE);
            break;
        case REMIND_NOWIFI:
            top.setText("尊敬的用户你正在使用非WIFI网络，\n播放将产生流量费用");
            remind1.setText("继续播放");
            bottom.setVisibility(View.INVISIBLE);
            break;
        case REMIND_BUY:
            top.setText("本片为付费视频，订阅后可继续观看");
            remind1.setText("订购");
            remind1.setTextColor(getResources().getColor(R.color.white));
            remind1.setBackgroundColor(getResources().getColor(R.color.red));
            bottom.setVisibility(View.GONE);
            break;
        case REMIND_NONET:
            top.setText("网络不太给力，请稍后重试");
            remind1.setText("刷新重试");
            bottom.setVisibility(View.INVISIBLE);
            break;
        case REMING_ERROR:
            top.setText("播放异常，请刷新重试");
            remind1.setText("刷新重试");
            bottom.setVisibility(View.INVISIBLE);
            break;
        case REMIND_BUY_AD:
            top.setText("请问是否购买免除广告套餐");
            remind1.setText("订购");
            remind1.setTextColor(getResources().getColor(R.color.white));
            remind1.setBackgroundColor(getResources().getColor(R.color.red));
            // The cancel button is made visible only for the two package-purchase prompts.
            remind2.setVisibility(View.VISIBLE);
            remind2.setText("取消");
            remind2.setTextColor(getResources().getColor(R.color.white));
            remind2.setBackgroundColor(getResources().getColor(R.color.red));
            break;
        case REMIND_BUY_TSTV:
            top.setText("请问是否购买时移套餐");
            remind1.setText("订购");
            remind1.setTextColor(getResources().getColor(R.color.white));
            remind1.setBackgroundColor(getResources().getColor(R.color.red));
            bottom.setVisibility(View.VISIBLE);
            bottom.setText("如你已是会员，请立即登录同步会员特权");
            remind2.setVisibility(View.VISIBLE);
            remind2.setText("取消");
            remind2.setTextColor(getResources().getColor(R.color.white));
            remind2.setBackgroundColor(getResources().getColor(R.color.red));
            break;
        case REMIND_LIMIT_TIME:
            top.setText("由于版权问题，频道暂时限播");
            remind1.setText("刷新重试");
            bottom.setVisibility(View.INVISIBLE);
            break;
        }
    }
}
