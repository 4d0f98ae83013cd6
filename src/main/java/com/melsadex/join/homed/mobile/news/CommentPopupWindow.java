/*
 * Shows a bottom popup with a text field for commenting on a video, or for replying to an existing
 * comment when a comment id is given, and posts the text to the server. The constructor builds the
 * view and wires both the send button and the Enter key to writeComments. writeComments checks the
 * network and the text, filters it with Utils.commentFilter, and posts JSON to the score/comment
 * endpoint. The typed draft lives in the static input_text, so it survives closing and reopening
 * the popup until a successful post clears it. On success the CommentListener is called and the
 * popup dismisses itself.
 */
package com.melsadex.join.homed.mobile.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow{

	private FragmentActivity mContext;
	private EditText input;
	private String video_id;
	private String comment_id;
	private TextView sendBtn;
	private Handler mHandler;
	/**
	 * Draft text shared by every instance: the text watcher writes it, the constructor restores
	 * it, and a successful post clears it.
	 */
	private static String input_text;
	private String text;
	
	private Handler handler;
	private static final int CALLBACK_TEXT = 1;
	
	private CommentListener mListener;

	
	/**
	 * Called when the server answers a post with ret 0, before the result toast and the dismiss.
	 */
	public interface CommentListener {
		public void onSuccess();
	}  
	
	/**
	 * A non-empty commment_id makes the post a reply, and comment_author is then read for the
	 * hint, so it must be non-null in that case. listener may be null, but then a successful post
	 * neither shows a result toast nor dismisses the popup.
	 */
	@SuppressLint("InflateParams")
	public CommentPopupWindow(final FragmentActivity context, final String video_id ,final String commment_id,String comment_author,final CommentListener listener) {
		super(context);
		mContext = context;
		this.video_id = video_id;
		this.comment_id = commment_id;
		this.mListener = listener;
		
		LayoutInflater inflate = (LayoutInflater) context
    	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.popwindow_write_comment, null);
		input = (EditText) view.findViewById(R.id.input);
		// Only replies get a hint, and an author name starting with "guest_" is shown as a guest
		// rather than by name.
		if(!TextUtils.isEmpty(commment_id)){
			if(comment_author.startsWith("guest_"))//默认对游客只显示为“回复 游客”
				input.setHint("回复 游客：");
			else
				input.setHint("回复 "+comment_author+"：");
		}
		sendBtn = 	(TextView) view.findViewById(R.id.send);
		// The send button starts in the line color, and the text watcher below switches it to the
		// theme color while the field holds text.
		GradientDrawable gd=new GradientDrawable();
		gd.setCornerRadius(10);
		gd.setColor(context.getResources().getColor(R.color.app_line_color));
		sendBtn.setBackgroundDrawable(gd);
		
			sendBtn.setOnClickListener(new OnClickListener() {
			@Override										
			public void onClick(View v) {
				text  = input.getText().toString();
				//评论提交
				writeComments(video_id, text, comment_id);
			}
		});

		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable so the EditText inside the popup can receive keyboard input.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		
		// Resize mode lets the popup sit above the soft keyboard instead of under it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		input.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only key-down is handled, so one Enter press posts once rather than also on
				// key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						// A negative Config.islogin shows the login-required tip dialog instead of
						// posting.
						if(Config.islogin>=0) {
							text = input.getText().toString();
							writeComments(video_id, text, comment_id);
						}
						else {
							MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, "登录才能评论，请先登录!");
							dialog.show(context.getSupportFragmentManager(), "tipDialog");
						}
						break;
					default:
						break;
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still receives
				// it.
				return false;
			}
		});
		
		// Restores a draft left by an earlier popup, puts the cursor at its end, and colors the
		// send button as active.
		if (!TextUtils.isEmpty(input_text)) {
			input.setText(input_text);
			input.setSelection(input_text.length());
			gd.setColor(context.getResources().getColor(Config.currentThemeColorId));
			sendBtn.setBackgroundDrawable(gd);
		}
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A new rounded drawable is built on each change: theme color when the field has
				// text, line color when it is empty.
				if(s.length() > 0){
					GradientDrawable gd=new GradientDrawable();
					gd.setCornerRadius(10);
					gd.setColor(context.getResources().getColor(Config.currentThemeColorId));
					sendBtn.setBackgroundDrawable(gd);
				}else{
					GradientDrawable gd=new GradientDrawable();
					gd.setCornerRadius(10);
					gd.setColor(context.getResources().getColor(R.color.app_line_color));
					sendBtn.setBackgroundDrawable(gd);
				}
				String str = "评论不能超过<font color='#FF0000'>150</font>字";
				Html.fromHtml(str);
				// The limit is 150 characters, counted after trimming, while the cut keeps the
				// first 150 characters of the untrimmed text. For example, 160 characters become
				// 150 and a toast is shown. The setText call re-enters this watcher, where the
				// trimmed length is then at most 150, so the recursion stops.
				if(s.toString().trim().length() > 150){
					input.setText(input.getText().toString().subSequence(0, 150));
					showToast("评论超过150字");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Both callbacks store the text, and the afterTextChanged value is the one left
				// once an edit completes.
				input_text = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				input_text = s.toString();
			}
		});
		mHandler = new Handler();
		// Posted 200 ms later instead of run inline because the popup is not yet shown while the
		// constructor runs. toggleSoftInput flips the keyboard's current shown or hidden state.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}
	
	
	/**评论提交**/
	void writeComments(String video_id,final String comment ,String comment_id){
		
		// Checks run in this order, and each failure shows a toast and returns without posting: no
		// network, text empty or whitespace only, or nothing left after Utils.commentFilter.
		if(!NetWorkUtils.isNetworkAvailable(mContext))
		{
			showToast("网络未连接，发表失败");
			return;
		}
		// Pattern.matches needs the whole text to be whitespace, so "   " is rejected but " a "
		// passes.
		if(TextUtils.isEmpty(comment)  || Pattern.matches("^\\s+$", comment))
		{
			showToast("您还未输入内容哦");
			return;
		}
		// comment2 is the text actually posted, and after success its length is compared with the
		// original to tell whether the filter removed anything.
		final String comment2=Utils.commentFilter(comment);
		
		if(TextUtils.isEmpty(comment2)){
			
			ToastUtils.toastShow(Gravity.CENTER, mContext, "您的评论含有不支持内容，请重新输入");
			return;
		}
		
		// The JSON body carries the access token, video id, filtered comment and a fixed
		// commentsource of "3", plus the parent comment id only for replies.
		String posturl = Config.SERVER_SLAVE+ "score/comment";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("id", video_id);
			para.put("comment", comment2);
			para.put("commentsource", "3");
			if(!TextUtils.isEmpty(comment_id))//二级评论
				para.put("commentid", comment_id);
			entity = new StringEntity(para.toString() ,"UTF-8");
			System.err.println("score/comment  para:"+video_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 mClient.post(mContext, posturl, entity , "text/html", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					try {
						Log.d("CommentPopupWindow",content);
						JSONObject info = new JSONObject(content);
						// Any ret other than 0, or a body that fails to parse, shows the failure
						// toast and leaves the popup open with its draft.
						int ret=info.getInt("ret");
						if(ret == 0){
							if (mListener != null) {
								mListener.onSuccess();
								//待审核
								if(info.getInt("is_review") == 1)
									showToast("评论成功，等待审核");
								else
								{
									// is_review 1 takes precedence and shows the awaiting-review
									// toast. Otherwise, "hello" passed through unchanged keeps
									// length 5 and gets the plain success toast, while a shortened
									// comment gets the toast saying unsupported content was
									// removed.
									if(comment.length() == comment2.length())
										showToast("发表成功");
									else
										showToast("评论审核中，已为您过滤不支持内容");
								}
								
								// Clearing the shared draft before dismissing keeps the next popup
								// empty.
								input_text = "";
								CommentPopupWindow.this.dismiss();
							}
						}else
							showToast("后台返回出错，发表失败");
					} catch (JSONException e) {
						showToast("后台返回出错，发表失败");
					}
				}else 
					showToast("服务器访问出错，发表失败");
				super.onSuccess(content);
			}

			 
		});
	}
	
	 /**
	  * Centered toast used for every message in this class except the filter rejection, which goes
	  * through ToastUtils.
	  */
	 private void showToast(String s) {
			Toast toast = Toast.makeText(mContext,s, 2000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}
	 
	private boolean compileExChar(String text){
		
		String limitEx = "[`~@#$%^&*()+=|{}':;'\\[\\]<>/~@#￥%……&*（）——+|{}【】‘；”“’]";
        Pattern pattern = Pattern.compile(limitEx);  
        Matcher m = pattern.matcher(text);  
		if (m.find()) {  
		    return true;	
		}  
		return false ;
	}
	
	/** 
     * 检测是否有emoji字符  
     */  
    public static boolean containsEmoji(String source) {  
        // Returns true at the first char outside isEmojiCharacter's ranges, and returns false for
        // an empty string.
        int len = source.length();  
        for (int i = 0; i < len; i++) {  
            char codePoint = source.charAt(i);  
            if (!isEmojiCharacter(codePoint)) {  
                //如果不能匹配,则该字符是Emoji表情  
            	return true;  
            }  
        }  
        return false;  
    }  

   /**
    * True for NUL, tab, newline, carriage return and chars in 0x20–0xD7FF or 0xE000–0xFFFD.
    * Surrogate halves (0xD800–0xDFFF), which encode characters above U+FFFF such as most emoji,
    * fall outside these ranges, as do 0xFFFE and 0xFFFF.
    */
   private static boolean isEmojiCharacter(char codePoint) {  
     return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)  
       					|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))  
       					|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))  
       					|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
   }
	

}
