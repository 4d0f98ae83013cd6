/*
 * Builds dialogs from the shared layout resources: a bottom wheel picker, a loading dialog, a
 * one-button message box and a two-button choice box. The picker and the choice box are shown at
 * once, while the loading and message dialogs are only built and returned, so the caller must show
 * them. The message and choice boxes attach to the activity from
 * BaseApplication.sApp.getCurrentActivity(). When there is none, they fall back to the application
 * context with a toast-type window. Button callbacks run after the dialog is dismissed or
 * cancelled.
 */
package com.melsadex.join.homed.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.widget.dialog.DialogOnClickListener;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.widget.WheelView;

import java.util.List;

public class DialogUtils {

    public static void showMultiChooseDialog(Context context, String tips, final List<String> items, int selection,
                                             final OnOkClickListener okOnClickListener) {
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        // show() comes before the window content is replaced, because AlertDialog installs its own
        // layout when first shown and would otherwise overwrite the custom one.
        builder.show();
        final Window window = builder.getWindow();
        window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        // This gives a full-width, content-height sheet anchored to the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
        final TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);

        ok.setTextColor(context.getResources().getColor(Config.currentThemeColorId));
        // The cancel view carries the tips text; no click handler is attached to it here.
        cancel.setText(tips);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        wheelView.setItems(items);
        // selection is the index pre-selected in the wheel.
        wheelView.setSeletion(selection);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                if (okOnClickListener != null) {
                    // The wheel's selected index is read after the dialog is cancelled and passed
                    // straight to the listener.
                    okOnClickListener.onOkClick(wheelView.getSeletedIndex());
                }
            }
        });
    }

    public static interface OnOkClickListener {
        void onOkClick(int index);
    }

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The root is inflated without a parent, and then only its dialog_view child becomes the
        // dialog content, sized to wrap its contents.
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setCancelable(true);// 可以用"返回键"取消
        // Touching outside the dialog also dismisses it.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;

    }

    /**
     * 确认信息框
     */
    public static Dialog getConfirmDlg(String title, String content, final OnOkClickListener listener) {
        final Dialog dlg;
        //如果当前应用没有界面在显示，就弹到最顶层，否则弹出来的将在下个界面显示
        if (BaseApplication.sApp.getCurrentActivity() == null) {
            dlg = new Dialog(BaseApplication.sApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // The TYPE_TOAST window type lets a dialog built on the application context show
            // without an activity window.
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            dlg = new Dialog(BaseApplication.sApp.getCurrentActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        }
        dlg.setContentView(R.layout.interaction_message_dialog);
        // Cancelling, for example with the back key, reports the same index 0 as the OK button, so
        // the listener cannot tell the two apart.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onOkClick(0);
                }
            }
        });
        TextView title_tv = (TextView) dlg.findViewById(R.id.message_title);
        TextView content_tv = (TextView) dlg.findViewById(R.id.message_content);
        TextView ok = (TextView) dlg.findViewById(R.id.ok);
        // Long content scrolls inside the text view instead of making the dialog taller.
        content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        title_tv.setText(title);
        content_tv.setText(content);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onOkClick(0);
                }
            }
        });
        return dlg;
    }

    /**
     * 得到选择（错误）框
     */
    public static Dialog createSelectDialog(String title, String content, final DialogOnClickListener dialogOnClickListener) {
        final AlertDialog dlg;
        //如果当前应用没有界面在显示，就弹到最顶层，否则弹出来的将在下个界面显示
        if (BaseApplication.sApp.getCurrentActivity() == null) {
            dlg = new AlertDialog.Builder(BaseApplication.sApp).create();
            dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            dlg = new AlertDialog.Builder(BaseApplication.sApp.getCurrentActivity()).create();
        }


        dlg.show();
        final Window window = dlg.getWindow();
        // If the window is unavailable the caller gets null instead of a dialog, so callers must
        // check the result.
        if (window == null) {
            return null;
        }
        window.setContentView(R.layout.dialog_select_two);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView title_tv = (TextView) dlg.findViewById(R.id.title);
        TextView content_tv = (TextView) dlg.findViewById(R.id.dialog_content);
        TextView ok = (TextView) dlg.findViewById(R.id.button_ok);
        TextView cancel = (TextView) dlg.findViewById(R.id.button_cancel);
        // The cancel button maps to clickLeftButton and OK maps to clickRightButton; each
        // dismisses the dialog first and passes it to the callback.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (dialogOnClickListener != null) {
                    dialogOnClickListener.clickLeftButton(v, dlg);
                }
            }
        });
        content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        title_tv.setText(title);
        content_tv.setText(content);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (dialogOnClickListener != null) {
                    dialogOnClickListener.clickRightButton(v, dlg);
                }
            }
        });
        return dlg;
    }
}
