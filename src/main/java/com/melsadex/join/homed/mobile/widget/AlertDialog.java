/*
 * Shows a two-button alert as a support DialogFragment. The message and button texts come from an
 * AlertObj, and clicks are reported to an AlertListener. When animated close is off, a click goes
 * straight to the listener. When it is on, a handler flashes the button in the theme colour,
 * clears it after 500 ms and reports the click at 600 ms. With a listener set, the dialog never
 * dismisses itself and closing is up to the listener.
 */
package com.melsadex.join.homed.mobile.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;

public class AlertDialog extends DialogFragment {

    /**
     * Both stay null when the system builds the dialog instead of create.
     */
    AlertObj alertText;
    AlertListener callbackListener;
    TextView alert_text, bottom_left, bottom_right;
    boolean isAnimateClose = false;

    /**
     * The text and listener are kept in fields, not in fragment arguments, so a dialog that the
     * system recreates has neither.
     */
    public static AlertDialog create(AlertObj alertText, AlertListener callbackListener) {
        AlertDialog dialog = new AlertDialog();
        dialog.alertText = alertText;
        dialog.callbackListener = callbackListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setting the style here, before the dialog is built, removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alert_dialog, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {

        // alter_text is the id of the message view in layout_alert_dialog.
        alert_text = (TextView) v.findViewById(R.id.alter_text);

        bottom_left = (TextView) v.findViewById(R.id.bottom_left);
        bottom_right = (TextView) v.findViewById(R.id.bottom_right);
        // The texts are gone when the system recreates the dialog, which then keeps the layout's.
        if (alertText != null) {
            alert_text.setText(alertText.alert_text);
            bottom_left.setText(alertText.left_text);
            // right_left holds the right button's text, which the constructor takes as right_text.
            bottom_right.setText(alertText.right_left);
        }

        bottom_left.setOnClickListener(listener);
        bottom_right.setOnClickListener(listener);


    }

    private static final int COLOR_SHOW = 1;
    private static final int COLOR_HIDE = 2;
    private static final int LEFT_CLICK = 3;
    private static final int RIGHT_CLICK = 4;

    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs the dialog.
     * COLOR_SHOW and COLOR_HIDE carry the button to recolour in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COLOR_SHOW:
                    if (msg.obj != null && msg.obj instanceof TextView) {
                        TextView showView = (TextView) msg.obj;
                        // Config.currentThemeColorId is read when the message runs, so the flash
                        // uses the theme colour at that moment.
                        showView.setBackgroundColor(showView.getResources().getColor(Config.currentThemeColorId));
                    }
                    break;

                case COLOR_HIDE:
                    if (msg.obj != null && msg.obj instanceof TextView) {
                        TextView hideView = (TextView) msg.obj;
                        hideView.setBackgroundColor(hideView.getResources().getColor(R.color.transparent));
                    }
                    break;
                case LEFT_CLICK:
                    // A dialog that the system recreated has no listener, so its buttons only
                    // close it, here and in the click path.
                    if (callbackListener == null) {
                        dismiss();
                    } else {
                        callbackListener.onBottomLeftClick();
                    }
                    break;
                case RIGHT_CLICK:
                    if (callbackListener == null) {
                        dismiss();
                    } else {
                        callbackListener.onBottomRightClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bottom_left:

                    // Timeline for an animated click: colour at once, transparent at 500 ms,
                    // listener call at 600 ms. Each tap queues its own sequence, so repeated taps
                    // give repeated listener calls.
                    if (isAnimateClose) {
                        Message msg1 = Message.obtain();
                        msg1.what = COLOR_SHOW;
                        msg1.obj = bottom_left;
                        handler.sendMessage(msg1);

                        Message msg2 = Message.obtain();
                        msg2.what = COLOR_HIDE;
                        msg2.obj = bottom_left;
                        handler.sendMessageDelayed(msg2, 500);
                        handler.sendEmptyMessageDelayed(LEFT_CLICK, 600);
                    } else if (callbackListener == null) {
                        dismiss();
                    } else {
                        callbackListener.onBottomLeftClick();
                    }

                    break;
                case R.id.bottom_right:

                    if (isAnimateClose) {
                        Message msg1 = Message.obtain();
                        msg1.what = COLOR_SHOW;
                        msg1.obj = bottom_right;
                        handler.sendMessage(msg1);

                        Message msg2 = Message.obtain();
                        msg2.what = COLOR_HIDE;
                        msg2.obj = bottom_right;
                        handler.sendMessageDelayed(msg2, 500);

                        handler.sendEmptyMessageDelayed(RIGHT_CLICK, 600);
                    } else if (callbackListener == null) {
                        dismiss();
                    } else {
                        callbackListener.onBottomRightClick();
                    }

                    break;
            }
        }
    };


    /**
     * 所有文字内容
     */
    public static class AlertObj {

        public String left_text, right_left;
        public String alert_text;

        public AlertObj() {
        }

        public AlertObj(String alert_text, String left_text, String right_text) {
            this.alert_text = alert_text;
            this.left_text = left_text;
            this.right_left = right_text;
        }
    }


    /**
     * Called once per button click: directly from the click for plain clicks, and from the handler
     * for animated ones.
     */
    public interface AlertListener {
        public void onBottomLeftClick();

        public void onBottomRightClick();

    }

    public boolean isAnimateClose() {
        return isAnimateClose;
    }

    /**
     * 按钮点击时是否伴随着点击动画消除
     */
    public void setAnimateClose(boolean isAnimate) {
        // Read at click time, so a change affects only later clicks.
        this.isAnimateClose = isAnimate;
    }

    /**
     * 设置字体颜色
     *
     * @param left  左边
     * @param right 右边
     */
    public void setTextColor(int left, int right) {
        // Does nothing until onCreateView has found the buttons. initView does not reapply the
        // colours, so a rebuilt view shows the layout's colours.
        if (bottom_left != null && bottom_right != null) {
            bottom_left.setTextColor(left);
            bottom_right.setTextColor(right);
        }
    }
}
