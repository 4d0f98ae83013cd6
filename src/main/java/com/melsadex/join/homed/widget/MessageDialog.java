/*
 * Shows a message dialog with a content line and up to three buttons, configured through static
 * fields that getInstance sets before the dialog is shown. onCreateView inflates the layout, and
 * initUI reads the static type to set up the tip and auto-tip forms, hiding the button bar for
 * auto tips. Auto tips close themselves after SHOWTIME milliseconds through a Handler message. A
 * button click dismisses the dialog, then reports a BUTTON_ code to the registered listener. For
 * other types the caller fills the dialog with setText and setVisible, and this works only after
 * the view exists, because both methods use views found in initUI.
 */
package com.melsadex.join.homed.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.lib.R;

public class MessageDialog extends DialogFragment{
	/**
	 * Within this class only TYPE_TIP and TYPE_AUTOTIP change behaviour; initUI leaves every other
	 * type's content to the caller.
	 */
	public static final int TYPE_DEFAULT = 100;
	public static final int TYPE_NOINTERNRT = 101;
	public static final int TYPE_TOKENERROR = 103;
	public static final int TYPE_LOGIN = 104;
	public static final int TYPE_TIP = 105;
	public static final int TYPE_AUTOTIP = 106;
	public static final int TYPE_NOAUTO = 107;
	public static final int TYPE_SET_NETWORK = 108;
	public static final int TYPE_BIND_TEL = 109;
	
	/**
	 * These codes are reported to the listener and accepted by setCheck. TYPE_NOINTERNRT shares
	 * 101 and TYPE_TOKENERROR shares 103 with these codes, so a type value cannot stand in for a
	 * button code.
	 */
	public static final int BUTTON_TOP= 101;
	public static final int BUTTON_LEFT= 102;
	public static final int BUTTON_CENTER= 103;
	public static final int BUTTON_RIGHT= 104;
	
	
	private DialogClickListener listener;
	public static MessageDialog messageDialog;
	/**
	 * Static, so every instance shares it: getInstance writes it and initUI reads it only when a
	 * view is built, so the most recent getInstance call decides what any dialog built later
	 * shows.
	 */
	public static int diaologType = TYPE_DEFAULT;
	private TextView top;
	private Button left,center,right;
	private View bottom;
	/**
	 * getInstance(int) leaves this unchanged, so a tip text from an earlier two-argument call
	 * carries over.
	 */
	public static String tipText = "";
	
	public static final int HIDE_DIALOG = 1;
	public static final int SHOWTIME = 1000;
	private Handler mHandler ;
	
	public static MessageDialog getInstance(int type){
		messageDialog = new MessageDialog();
		diaologType = type;
		return messageDialog; 
	}
	
	public static MessageDialog getInstance(int type,String tip){
		messageDialog = new MessageDialog();
		diaologType = type;
		tipText = tip;
		return messageDialog; 
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        // Theme 0 keeps the default theme for the no-title style, and setStyle runs before
        // super.onCreate.
        int style = DialogFragment.STYLE_NO_TITLE;  
        int theme = 0;
        setStyle(style, theme); 
  
        super.onCreate(savedInstanceState);  
    }  
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
         View v = inflater.inflate(R.layout.dialog_message, container, false);  
         initUI(v);
         return v;  
	}
    
    private void initUI(View v){
    	top = (TextView)v.findViewById(R.id.dialog_content);
    	left = (Button)v.findViewById(R.id.dialog_left);
    	center = (Button)v.findViewById(R.id.dialog_center);
    	right = (Button)v.findViewById(R.id.dialog_right);
        
        left.setOnClickListener(clickListener);
        center.setOnClickListener(clickListener);
        right.setOnClickListener(clickListener);
        
        bottom = v.findViewById(R.id.dialog_bottom);
        if(diaologType == TYPE_AUTOTIP){
        	bottom.setVisibility(View.GONE);
        }else{
        	bottom.setVisibility(View.VISIBLE);
        }
        
        // The Handler exists only once initUI has run, so setDismiss before the view is created
        // throws NullPointerException.
        mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == HIDE_DIALOG){
					// The isVisible check skips dismissing a dialog that a button click has
					// already closed.
					if(isVisible()){
						dismiss();
					}
				}
				super.handleMessage(msg);
			}
        	
        };
		switch (diaologType) {
		case TYPE_TIP:
			showTip();
			break;
		case TYPE_AUTOTIP:
			showAutoTip();
			break;
		default:
			break;
		}

    }
    
    public void showTip(){
    	// Null texts leave the unused buttons empty, and the centre button gets a fixed label.
    	setText(tipText, null, "确定", null);
		setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }
    
    public void showAutoTip(){
    	setText(tipText, null, null, null);
		setVisible(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		setDismiss();
    }
    
    public void setText(String text_top,String text_left,String text_center,String text_right){
    	top.setText(text_top);
    	left.setText(text_left);
    	center.setText(text_center);
    	right.setText(text_right);
    }
    
    public void setVisible(int visible_top,int visible_left,int visible_center,int visible_right){
    	top.setVisibility(visible_top);
    	left.setVisibility(visible_left);
    	center.setVisibility(visible_center);
    	right.setVisibility(visible_right);
    }
    
    /**
     * Fills the chosen button with the current theme colour and white text; BUTTON_TOP and unknown
     * codes do nothing. getResources requires the fragment to be attached.
     */
    public void setCheck(int buttonid){
    	switch (buttonid) {
		case BUTTON_LEFT:
			left.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
			left.setTextColor(getResources().getColor(R.color.white));
			break;
    	case BUTTON_CENTER:
			center.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
			center.setTextColor(getResources().getColor(R.color.white));
    		break;
    	case BUTTON_RIGHT:
			right.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
			right.setTextColor(getResources().getColor(R.color.white));
    		break;
		default:
			break;
		}
    }
   
    
    public void setDialogClickListener(DialogClickListener mlistener) {  
    	listener = mlistener;
	}
    
	public void setDismiss(){
		setDismiss(SHOWTIME);
	}
	
	public void setDismiss(long time){
		// Clearing a pending hide first makes each call restart the countdown; e.g. setDismiss()
		// and then setDismiss(3000) closes 3000 ms after the second call.
		mHandler.removeMessages(HIDE_DIALOG);
		mHandler.sendEmptyMessageDelayed(HIDE_DIALOG, time);
	}
   
    
	@Override
	public void show(FragmentManager manager, String tag) {
		// Skips showing when the dialog is already visible, so the same fragment is not added
		// twice.
		if(isVisible()){
			return;
		}
		super.show(manager, tag);
	}  
	
	public boolean isshowing(){
		return isVisible();
	}

    
    View.OnClickListener clickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	int id = v.getId();
	    	 // BUTTON_TOP is the fallback when the clicked id matches none of the three buttons.
	    	 int _id = BUTTON_TOP;
	    	 if(id == R.id.dialog_content){
	    		 _id = BUTTON_TOP;
	    	 }else if(id == R.id.dialog_left){
	    		  _id = BUTTON_LEFT;
	    	 }else if(id == R.id.dialog_center){
	    		 _id = BUTTON_CENTER;
	    	 }else if(id == R.id.dialog_right){
	    		 _id = BUTTON_RIGHT;
	    	 }
	    	 // The dialog is dismissed before the listener is called, so the listener runs with
	    	 // the dialog already closing.
	    	 dismiss();
	    	 if(listener != null){
	    		 listener.onMessageDialogClick(_id);
	    	 }
        }  
    };  
    
}
