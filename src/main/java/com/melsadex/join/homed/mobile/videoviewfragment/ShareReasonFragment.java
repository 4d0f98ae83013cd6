/*
 * A dialog that lets the user share a video with a short written reason. createDialog packs the
 * video details into the fragment arguments, and onCreateView copies them back into fields before
 * initUI builds the views and wires the buttons. Pressing share runs a network check, fills in a
 * default reason if the box is empty, and filters the text before sending it through APIManager.
 * The server reply is reported in a toast and the dialog then closes. Cancel and the back key both
 * dismiss the dialog without sending anything.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareReasonFragment extends DialogFragment{
	ImageView poster;
	TextView name,description;
	TextView cancel,share;
	EditText reason;
	String TAG = "ShareReasonFragment";
	/**
	 * These defaults hold only until onCreateView overwrites every field from the arguments
	 * bundle.
	 */
	String videoid = "";
	String videoname = "";
	String posterDir = "";
	String imageUrl = "";
	String desc = "";
	int type = 2;
	String user_ids = "0";
	/**
	 * Values travel through the argument bundle rather than fields, so they survive fragment
	 * recreation; onCreateView reads them back by the same keys.
	 */
	public static ShareReasonFragment createDialog(String videoname,String videoid,
			String imageUrl,String posterDir,String desc,int type,String user_ids){
		ShareReasonFragment f = new ShareReasonFragment();
		Bundle bundle = new Bundle();
		bundle.putString("videoname", videoname);
    	bundle.putString("imageUrl", imageUrl);
    	bundle.putString("videoid", videoid);
    	bundle.putString("videoname", videoname);
    	bundle.putString("posterdir", posterDir);
    	bundle.putString("desc", desc);
    	bundle.putInt("type", type);
    	bundle.putString("user_ids",user_ids);
    	f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires that arguments were set, normally by createDialog; a fragment built any other
		// way has null arguments and these reads throw.
		videoid = getArguments().getString("videoid");
		videoname = getArguments().getString("videoname");
		posterDir = getArguments().getString("posterdir");
		imageUrl = getArguments().getString("imageUrl");
		desc = getArguments().getString("desc");
		type = getArguments().getInt("type");
		user_ids = getArguments().getString("user_ids");
		// The transparent window background lets the rounded white drawable from initUI show its
		// corners; the title feature is removed before the view is inflated and attached.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.fragment_share_reason, container,false);
		// Not cancelable, so outside taps do nothing and the back key is routed to the key
		// listener set in initUI.
		setCancelable(false);
		initUI(v);
		return v;
	}
	private void initUI(View v){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// The 15dp radius is converted to pixels, because GradientDrawable takes its corner radius
		// in pixels.
		drawable.setCornerRadius(Config.dp2px(15));
		drawable.setStroke(0,0);
		v.setBackground(drawable);
		poster = (ImageView) v.findViewById(R.id.poster);
		name = (TextView) v.findViewById(R.id.name);
		description = (TextView) v.findViewById(R.id.description);
		reason = (EditText) v.findViewById(R.id.reason);
		cancel = (TextView) v.findViewById(R.id.cancel);
		share = (TextView) v.findViewById(R.id.share);
		// The poster is loaded only when a URL was passed; otherwise the image view keeps whatever
		// the layout gives it.
		if( ! TextUtils.isEmpty(imageUrl))
			ImageLoader.loadImage(getActivity(), imageUrl, poster);
		
		// Styles the reason input with a 1dp light grey border, 5dp corners and a white fill.
		GradientDrawable grad = (GradientDrawable)getResources().getDrawable(R.drawable.bg_black_line_rect);
		grad.setStroke((int)Config.dp2px(1), Color.parseColor("#e0e0e0"));
		grad.setColor(Color.parseColor("#fafafa"));
		grad.setCornerRadius(Config.dp2px(5));
		grad.setColor(Color.WHITE);
		reason.setBackgroundDrawable(grad);
		name.setText(videoname);
		if( ! TextUtils.isEmpty(desc))
			description.setText(desc);
		cancel.setOnClickListener(listener);
		share.setOnClickListener(listener);
		
		// The back key is consumed here and dismisses the dialog, since setCancelable(false) stops
		// it from cancelling on its own.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg2.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                	dismiss();
                	return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
	}
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share:
				share(user_ids);
				break;
			case R.id.cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Gets its result through a chain of early returns: network, video id, reason text, filtered
	 * text. Only input that passes every check reaches the request.
	 */
	private void share(String id){
		if(!Utils.checkInternet()){
			ToastUtils.toastShow(Gravity.CENTER|Gravity.CENTER_HORIZONTAL, getActivity(), getResources().getString(R.string.network_disconnection));
			return;
		}
		
		// With no video id there is nothing to share, so the dialog closes without a message.
		if(TextUtils.isEmpty(videoid)){
			dismiss();
			return;
		}
			
		String strReason;
		strReason = reason.getText().toString();
		// An empty box is replaced by a default phrase, so the user can share without typing.
		if(TextUtils.isEmpty(strReason)){
			strReason = "这个节目很赞！";
		}
		// Whitespace-only input such as "   " matches ^\s+$ and is rejected with a toast.
		if(TextUtils.isEmpty(strReason)||Pattern.matches("^\\s+$", strReason)){
			ToastUtils.toastShow(Gravity.CENTER, getActivity(), "您还未输入内容哦");
			return;
		}
		// The unfiltered text is kept so onSuccess can tell whether commentFilter changed
		// anything.
		final String strReason1 = strReason;
		
		// If filtering leaves nothing, for example input made only of removed characters, the user
		// is told the content is unsupported.
		final String strReason2 = Utils.commentFilter(strReason);	
		if(TextUtils.isEmpty(strReason2)){
			ToastUtils.toastShow(Gravity.CENTER, getActivity(), "暂不支持您输入的内容");
			return;
		}
			
		APIManager.getInstance().share(id,videoid,type+"",strReason2,getActivity(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				
				try {
					Log.d(TAG, content);
					JSONObject buyinfo = new JSONObject(content);
					// A ret of 0 means success. A difference between the original and filtered
					// text picks the message saying characters were removed.
					if(buyinfo.getInt("ret")==0){
						if(strReason1.equals(strReason2))
							Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
						else
							ToastUtils.toastShow(Gravity.CENTER, getActivity(), "分享成功，已为您过滤特殊字符或表情");
					}else{
						ToastUtils.toastShow(Gravity.CENTER, getActivity(), "分享失败！"+buyinfo.getString("ret_msg"));
					}
					
					// The dialog closes after any reply that parses. A JSONException skips this
					// line and leaves the dialog open.
					dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}
			
		});
	}
	
}
