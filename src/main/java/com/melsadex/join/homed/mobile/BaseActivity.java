/*
 * Base activity that applies the app theme on creation and watches the system close-dialogs
 * broadcast to spot Home key presses. The receiver sets is_home when the broadcast reason is the
 * Home key; onPause posts a standby action while the flag is set, and onResume posts a launch
 * action and clears it. The receiver is registered in onCreate and unregistered in onDestroy, so
 * subclasses must call both super methods. The class also offers dialog helpers and a login check
 * that reads Config.islogin.
 */
package com.melsadex.join.homed.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.mobile.utils.AppThemeHelper;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

public class BaseActivity extends FragmentActivity
{

	/**
	 * Set only by the receiver on a Home key press and cleared in onResume, so one launch action
	 * is posted per Home press.
	 */
	private boolean is_home = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppThemeHelper.setTheme(this);

		// Registering here pairs with the unregister in onDestroy; skipping either super call
		// leaks the receiver or unregisters one that was never added.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		if (is_home){
			UserActionPoster.getInstance(this).postLaunchAction();
			is_home = false;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
        if (is_home) {
        	UserActionPoster.getInstance(this).postStandbyAction();
        }
        super.onPause();
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Only the plain Home reason sets the flag; the long-press recent-apps reason
				// changes nothing.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (!is_home)
						is_home = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 长按Home键
				}
			}
		};
	};

    public boolean isNeedRequestedOrientation(){
    	return true;
    }

    public void showSetNetwork(){
    	MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_SET_NETWORK);
		dialog.show(getSupportFragmentManager(), "MessageDialog");
    }

    protected void showLoginDialog(){
    	MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_LOGIN);
		dialog.show(getSupportFragmentManager(), "LoginDialog");
    }
    
    public void showTip(String tip){

		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, tip);
		dialog.show(getSupportFragmentManager(), "tipDialog");
    	
    }
    
    /**
     * True only when Config.islogin is positive; zero or a negative value counts as logged out.
     */
    protected boolean isLogin()
	{
		if (Config.islogin <= 0){
			return false;
		}
		return true;
	}

}
