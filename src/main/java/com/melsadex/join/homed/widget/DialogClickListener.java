package com.melsadex.join.homed.widget;

/**
 * Told which button closed a MessageDialog; id is the dialog's button id.
 */
public interface DialogClickListener {
	void onMessageDialogClick(int id);
}
