/*
 * Shows toasts through one shared static Toast, so repeated calls update and re-show the same
 * toast instead of stacking new ones. The first call creates it from the application context with
 * the given text and duration. Later calls only change its text, and the gravity variants also
 * move it. toastShowView and showCenterToast build separate toasts with custom layouts, which
 * cancelToast cannot reach.
 */
package com.melsadex.join.homed.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.lib.R;

public class ToastUtils {
    /**
     * Created lazily by whichever overload runs first and reused by every shared-toast call. Its
     * duration is fixed at creation except in the gravity-and-duration variant.
     */
    private static Toast toast;

    public static void toastShow(Context context, String text) {
        // Using the application context keeps the static toast from holding an activity.
        context = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * When the toast already exists, the duration argument is not applied, and the earlier
     * duration remains.
     */
    public static void toastShow(Context context, String text, int duration) {
        context = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void toastShow(int gravity, Context context, String text) {
        context = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        // Gravity persists on the shared toast, so later calls without a gravity still show it at
        // this position.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void toastShow(int gravity, Context context, String text, int duration) {
        context = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    @SuppressLint("InflateParams")
    public static void toastShowView(int gravity, Context context, String text, int duration) {
        context = context.getApplicationContext();
        Toast toast = Toast.makeText(context, text, duration);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.toast, null, false);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
        toast.setView(convertView);
        textView.setText(text);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    public static void cancelToast(){
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Uses the given context directly rather than the application context, and always centres the
     * toast with a long duration.
     */
    public static void showCenterToast(Context mContext, String msg) {
        Toast centerToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        View view = View.inflate(mContext, R.layout.layout_homed_toast, null);
        TextView textView = ((TextView) view.findViewById(R.id.toast_text));
        textView.setText(msg);
        centerToast.setView(view);
        centerToast.setDuration(Toast.LENGTH_LONG);
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }


    /**
     * Takes its context from BaseApplication.sApp, so callers need none. On reuse, the existing
     * duration is kept.
     */
    public static void showToastShort(String msg) {
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.sApp, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }


}
