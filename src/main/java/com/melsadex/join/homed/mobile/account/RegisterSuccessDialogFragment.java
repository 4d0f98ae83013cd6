/*
 * A plain dialog fragment that only shows the registration success layout.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

/**
 * "Registered" notice shown after a successful sign-up; the register screen closes it itself.
 */
public class RegisterSuccessDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before the dialog is built. STYLE_NO_TITLE drops the title bar,
		// and theme 0 keeps the default dialog theme.
		setStyle(STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the dialog adds the view as its content.
		return inflater.inflate(R.layout.dialog_register_success, container, false);
	}
}
