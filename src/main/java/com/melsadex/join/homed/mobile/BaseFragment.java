/*
 * Base fragment offering dialog helpers that show MessageDialog variants through the fragment
 * manager, plus the same Config.islogin check as BaseActivity.
 */
package com.melsadex.join.homed.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

public class BaseFragment extends Fragment{

	public void showNoInternetDialog(){
    	MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_NOINTERNRT);
		dialog.show(getFragmentManager(), "MessageDialog");
    }
    
    /**
     * Adds the dialog in a transaction committed with commitAllowingStateLoss, so it can still be
     * shown after the host has saved its state, where a plain show() commit would throw.
     */
    public void showTokenErrorDialog(){

		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TOKENERROR);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, "dialog");
		ft.commitAllowingStateLoss();
    	
    }
    
    public void showTip(String tip){

		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, tip);
		dialog.show(getFragmentManager(), "MessageDialog");
    	
    }

    public void showLoginDialog(){

    	MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_LOGIN);
		dialog.show(getFragmentManager(), "MessageDialog");

    }

    protected boolean isLogin(){
		if (Config.islogin <= 0){
			return false;
		}
		return true;
	}
}
