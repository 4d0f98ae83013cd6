package com.melsadex.join.homed.widget;

import android.content.Context;

import com.melsadex.join.homed.utils.ToastUtils;

/**
 * Shows short messages for one screen through the app's shared toast.
 */
public class ToastShow {
	private Context context;

	public ToastShow(Context context) {
		this.context = context;
	}

	public void toastShow(String text) {
		ToastUtils.toastShow(context, text);
	}
}
