package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.AuthorityInfo;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity{
	public static String TAG = VideoView_TV.class.getSimpleName();
	String channel_id;
	String eventid;
	/**
	 * The value also selects the play state in updateUserActionParams and the video type given to
	 * the controller.
	 */
	int type = 1 ; // 1 for tv, 4 for tstv, 5 for backtv
	int playmode= 0 ; // 0 for http 1 for hls
	 
	String playUrl;
	
	String playtoken;

	SharedPreferences preferences;
	VideoSurface mVideoSurface;
	
	View controllerTopView;
	TextView pushScreenButton;
	
	TextView adFullScreen;
	TextView adBack;
	
	ImageView ad_close;
	ImageView ad_angle;
	AdImageSwitcher ad_pause_switcher;
	
	TextView fullScrrenButtonOfPortalScreen;
	TextView fullScrrenButton;
	TextView rateButton;
	
    TextView favoriteButton;
    ImageView favorite;
    TextView favoritetext;
    private Boolean isFavorite= false;
    private Boolean isChangeChannel = false;

    SeekPreviewHandler mSeekPreviewHandler;


	MediaController mMediaController;

	TextView mName;  // 频道名称 or 事件名称
	
    private View channelInfo;
    private View remindView;
    private ImageView playback_corner;
    private int orientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ;
    private  Boolean akeyshift= false;
    private boolean dataError;
    
    private EventListObject.EventListItem eventItem = null;
    private ChannelDetail mChannelDetail= null;   //直播的channeldetaail
    private EventDetail mEventDetail= null;       //回看的eventdetail
    
	String tstv_url;
	String tsstarttime;
	String tsendtime;
    /**
     * Parsed with Long.valueOf in playTSTV, so it must stay a numeric string in the same unit as
     * event start times.
     */
    String seektime = "0";
    
    private MarkInfo markInfo;
    LimitInfo.Limit_list ts_limit_list;
    
    String playRate = "normal";
    private ProgramAdapter programAdapter;

    
    private enum STATE {
    	movie,ad_before, ad_middle, ad_after;
    }
    STATE playState = STATE.movie;
    
	void refreshFavorite(){
		if(isFavorite){
			favorite.setImageResource(R.drawable.ic_channel_like_selected);
			favorite.setColorFilter(getResources().getColor(Config.currentThemeColorId));
			favoritetext.setTextColor(getResources().getColor(Config.currentThemeColorId));
			
			favoriteButton.setText(R.string.icon_love);
			favoriteButton.setTextColor(getResources().getColor(Config.currentThemeColorId));
		}else{
			favorite.setImageResource(R.drawable.ic_channel_like_normal);
			favorite.setColorFilter(getResources().getColor(R.color.color_6));
			favoritetext.setTextColor(getResources().getColor(R.color.gray_textcolor));
			
			favoriteButton.setText(R.string.icon_love2);
			favoriteButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void buyTSChannel(){
		MessageDialog dialog = MessageDialog.getInstance(100);
		dialog.show(getSupportFragmentManager(), "buy ts");
		// show() only queues the transaction, so running pending transactions attaches the dialog
		// before setText and setVisible are called on it.
		getSupportFragmentManager().executePendingTransactions();
		dialog.setText("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
	}

	void showPortraitPlayer(){
		
    	// While the user is dragging the seek bar or the screen is locked, the player stays as it
    	// is.
    	if(mMediaController.isDraging()){
    		return;
    	} 
    	if(mMediaController.isLocking()){
    		return;
    	}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	orientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	mMediaController.setOrientation(MediaController.PORTRAIT);
    	
    	
    	channelInfo.setVisibility(View.VISIBLE);
    	View videoWrap = findViewById(R.id.video_wrap);
    	android.view.ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
    	lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
    	videoWrap.setLayoutParams(lp);
    	
    	adFullScreen.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));
    	
    	// Hide then show redisplays the controller after its orientation was switched. During ads
    	// the controller stays hidden and the ad back button goes away.
    	if(playState== STATE.movie){
    		mMediaController.hide();
    		mMediaController.show();
    	}else{
    		mMediaController.hide();
    		adBack.setVisibility(View.GONE);
    	}
    	
    	// getFragments may return null in the support library. Every visible dialog is dismissed
    	// so none stays over the smaller player.
    	if( getSupportFragmentManager().getFragments()  != null){
    		int size = getSupportFragmentManager().getFragments().size();
    		System.out.println("DialogFragmentsize:"+size);
    		for(int i = 0; i < size; i++){
            	Fragment fragment = (Fragment)getSupportFragmentManager().getFragments().get(i);
            	if (fragment != null && fragment instanceof DialogFragment) {
            		DialogFragment f = (DialogFragment) fragment;
            		if(f != null){
            			if(f.isVisible()){
            				f.dismiss();
            				System.out.println("count:"+i+ "   tag:"+f.getTag());
            			}	
            		}
            	}
            }
    	}
    	
    	fullScrrenButtonOfPortalScreen.setVisibility(View.VISIBLE);
    	fullScrrenButton.setVisibility(View.GONE);
    	controllerTopView.setVisibility(View.GONE);
    	rateButton.setVisibility(View.GONE);
    	pushScreenButton.setVisibility(View.GONE);
    	
    	// The program list is reloaded only if the channel changed while in fullscreen. The flag
    	// is cleared either way.
    	if(programAdapter != null&& isChangeChannel){
    		getPFData();
    	}
    	isChangeChannel= false;
    	
    	if(ad_pause_switcher.getVisibility() == View.VISIBLE){
    		ad_pause_switcher.setVisibility(View.GONE);
    		ad_close.setVisibility(View.GONE);
    		ad_angle.setVisibility(View.GONE);
    	}
	}
	
	void showFullscreenPlayer(int orientationType){
		// After a data error the player never leaves portrait.
		if(dataError){
			return;
		}
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(orientationType);
    	orientation= orientationType;
    	mMediaController.setOrientation(MediaController.LANDSCAPE);
    	
    	channelInfo.setVisibility(View.GONE);
    	View videoWrap = findViewById(R.id.video_wrap);
    	android.view.ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
    	lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    	videoWrap.setLayoutParams(lp);
    	
    	
    	android.view.ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
    	params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    	mVideoSurface.setLayoutParams(params);
    	
    	adFullScreen.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));
    	
    	if(playState== STATE.movie){
    		mMediaController.hide();
    		mMediaController.show();
    		if(remindView.getVisibility() == View.VISIBLE){
    			// While the remind view is shown, the controller is kept up with the longer show
    			// call.
    			mMediaController.show(36000);
    		}
    		
    	}else{
    		mMediaController.hide();
    		adBack.setVisibility(View.VISIBLE);
    	}
    	fullScrrenButtonOfPortalScreen.setVisibility(View.GONE);
    	fullScrrenButton.setVisibility(View.VISIBLE);
    	controllerTopView.setVisibility(View.VISIBLE);
    	rateButton.setVisibility(View.VISIBLE);
    	pushScreenButton.setVisibility(View.VISIBLE);
    	
	}
	
   public void post(String vodid,String targetid, int _type){
	   
	   System.out.println("in post-----------");
       String posturl = Config.SERVER_SLAVE+"feemanager/ordermanager/buy";
       JSONObject para = new JSONObject();
       AsyncHttpClient mClient = new AsyncHttpClient();
       HttpEntity entity = null;
       try {
           para.put("accesstoken", Config.access_token);
           para.put("targetid", targetid);
           para.put("programid", vodid);
           para.put("targettype", _type);
           para.put("deviceid", Config.deviceid);
           entity = new StringEntity(para.toString(), "UTF-8");
           System.out.println("para: targetid="+targetid+" programid="+vodid+" targettype="+_type);
       } catch (JSONException e1) {
           e1.printStackTrace();
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       // If building the body fails, the request is still sent, with a null entity.
       mClient.post(VideoView_TV.this, posturl,entity, "text/html",new AsyncHttpResponseHandler()  {
           @Override
           public void onSuccess(String content) {
           	try {
           		Log.d(TAG, content);
					JSONObject buyinfo = new JSONObject(content);
					
					int ret = buyinfo.getInt("ret");
					// These codes mean the user was logged out. The response is dropped with no
					// message.
					if(ret == 9021 || ret == 9022){//退出登录
						System.out.println("退出登录：  "+TAG +"   post");
						return;
					}
					// Success clears try-watch for every type, but only type 5 restarts playback,
					// using the first returned url.
					if(ret == 0){
						String playtoken = buyinfo.getString("play_token");
						mMediaController.setTryWatch(false, 0);
						if(type == 5){
							playBackTV((String)buyinfo.getJSONArray("url").get(0), playtoken);
						}
					}else{
						Toast.makeText(VideoView_TV.this, "购买失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
               super.onSuccess(content);
           }
       });
   }
	
    void playTV(){
    	playUrl = mChannelDetail.getUrlByScheme("http");
		// Without an http url the method returns silently, with no message and no change to the
		// current playback.
		if(TextUtils.isEmpty(playUrl)) {
			return;
		}
		
    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	builder.appendQueryParameter("playtype", "live");
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("programid", channel_id);
    	builder.appendQueryParameter("playtoken", playtoken);
    	// "normal" and "org" send no rate parameter, so the server default applies.
    	if(!playRate.equals("normal")&&!playRate.equals("org")){
    	builder.appendQueryParameter("rate", playRate);
    	}
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	
    	mMediaController.setVideoType(1);
    	mSeekPreviewHandler.setChannelDetail(mChannelDetail);
    	
    	
    	// the query holds the access and play tokens, so it is left out of the log
    	Log.i(TAG, "playUrl:"+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	if (mVideoSurface != null) {
			// The old stream is stopped before the new URI is set, even if the login check below
			// then shows the reminder instead of playing.
			mVideoSurface.stopPlayback();
		}
    	mName.setText(mChannelDetail.getChnl_name());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		showRemindFragment(1);
    	}else{
    		checkNetWork(playUrl,playmode);
        	}
    }
    
    void playTSTV(){
    	playUrl = tstv_url;
    	if(TextUtils.isEmpty(playUrl)){
    		showTip("频道暂不支持时移播放！");
    		return;
    	}
    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	if(!akeyshift){
    		// A start time of "0" is passed as is. Any other value must parse as a long and is
    		// formatted as a date time.
    		if(tsstarttime.equals("0")){
    			builder.appendQueryParameter("starttime", tsstarttime );
        	builder.appendQueryParameter("endtime", tsendtime );
    		}else{
    			builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(Long.parseLong(tsstarttime)));
    	    	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(Long.parseLong(tsendtime)));
    		}
	    	
    	}else{
    		// Without a time-shift limit list, the whole event window is requested.
    		if(ts_limit_list==null){
	    		builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));	
    		}else{
    			long end_time = Long.valueOf(ts_limit_list.getEnd_time());
    			// An event starting at or after the time-shift limit end plays its whole window.
    			// Otherwise the start moves forward by seektime, e.g. start 1000 and seektime 300
    			// give 1300.
    			if(eventItem.getStart_time()>=end_time){
    				builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
    	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
    			}else{
    				//时移
    				long l = Long.valueOf(ts_limit_list.getEnd_time())+60*60;
    				
    				builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(
    						eventItem.getStart_time() + Long.valueOf(seektime)));
    	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
    			}
    		}
    	}
    	
    	builder.appendQueryParameter("playtype", "timeshift");
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("playtoken", playtoken);
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("programid", channel_id);
    	// Unlike playTV and playBackTV, "org" is still sent as a rate here; only "normal" is left
    	// out.
    	if(!playRate.equals("normal")){
        	builder.appendQueryParameter("rate", playRate);
        }
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	// the query holds the access and play tokens, so it is left out of the log
    	Log.i(TAG, "TSTV,playurl: "+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	
    	mMediaController.setVideoType(4);
    	mSeekPreviewHandler.setChannelDetail(mChannelDetail);
    	
    	
    	if (mVideoSurface != null) {
			mVideoSurface.stopPlayback();
		}
    	mName.setText(mChannelDetail.getChnl_name());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		showRemindFragment(1);
    	}else{
    		checkNetWork(playUrl,playmode);
        	}
    }
    
    void playBackTV(String url, String playtoken){
    	playUrl = url;
    	long startTime = mEventDetail.getStart_time();
    	long endTime = mEventDetail.getEnd_time();

    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	builder.appendQueryParameter("playtype", "lookback");
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(startTime));
    	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("programid", eventid);
    	builder.appendQueryParameter("playtoken", playtoken);
    	if(!playRate.equals("normal")&&!playRate.equals("org")){
    	builder.appendQueryParameter("rate", playRate);
    	}
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	
    	// the query holds the access and play tokens, so it is left out of the log
    	System.out.println("BACKTV,playurl: "+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		showRemindFragment(1);
    	}else{
    		// Playback starts before the mark info and event detail are passed to the controller
    		// and the seek preview.
    		checkNetWork(playUrl,playmode);
        	}
    	
    	// markInfo must be non-null here. Marks are set only when the list has entries, with the
    	// event length as duration, e.g. start 1000 and end 4600 give 3600.
    	if(markInfo.getMark_list() != null && markInfo.getMark_list().size()>0){
    		mMediaController.setMarkInfo(markInfo, mEventDetail.getEnd_time()-mEventDetail.getStart_time(), mEventDetail.getStart_time());
    		mMediaController.setStartTime(mEventDetail.getStart_time());
    		mSeekPreviewHandler.setMarkInfo(markInfo);
    	}
    	
    	mSeekPreviewHandler.setEventDetail(mEventDetail);
    	
    	mName.setText(mEventDetail.getEvent_name());
    	
    }
    
    private void checkNetWork(String playurl,int playmode){
    	if(type==5){
    	playback_corner.setVisibility(View.VISIBLE);
    	}else{
    	playback_corner.setVisibility(View.GONE);
    	}
    	int mtype = NetWorkUtils.getNetWorkType(this);
    	Log.i(TAG, "getNetWorkType:  "+mtype);
			// 0 means no network and nothing plays. 1 to 3 go through the non-wifi reminder check.
			// 4 plays without asking. Other values do nothing.
			switch(mtype){
			case 0:
				Toast.makeText(this,"当前网络不可用！",Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 2:
			case 3:
				SharedPreferences preferences = getSharedPreferences(Config.SP_KEY_SET, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				int remindtimes = preferences.getInt("nonwifiremind", 1);
				Boolean isRemind = preferences.getBoolean("isRemind", false);
				//先判断是否是第一次运行，然后判断是否打开了非wifi网络播放提示
				if(remindtimes == 1|| (remindtimes==0 && !isRemind)){
					if(remindtimes==0){
						editor.putBoolean("isRemind", true).commit();
					}
					showRemindFragment(2);
				}else{
					if(playmode== 0){
                		// The second argument is 3 for the http play mode and 4 for hls, matching
                		// playmode.
                		mVideoSurface.setVideoURI(Uri.parse(playurl), 3);
                	}else{
                		mVideoSurface.setVideoURI(Uri.parse(playurl), 4);
                	}
					updateUserActionParams();
				}
				break;
			case 4:
				if(playmode== 0){
            		mVideoSurface.setVideoURI(Uri.parse(playurl), 3);
            	}else{
            		mVideoSurface.setVideoURI(Uri.parse(playurl), 4);
            	}
            	updateUserActionParams();
				break;
			default:
				break;
			}
    }
    
	private void updateUserActionParams(){
		// Any type other than 1 or 4 is recorded as backplay. There, event_id and start_time are
		// written only when eventItem is set; otherwise the previous values stay.
		if(type==1){
			// playstate: No_play = 0 , play = 1 , shift = 2 , backplay = 3
    		UserActionParam.playstate = 1;
    		UserActionParam.id = channel_id;
    		UserActionParam.event_id = eventid;
    	}else if(type==4){
    		UserActionParam.playstate = 2;
    		UserActionParam.id = channel_id;
    		UserActionParam.event_id = eventid;
    	}else{
    		UserActionParam.playstate = 3;
    		UserActionParam.id = channel_id;
    		if(eventItem!= null){
    			UserActionParam.event_id = eventid;
    			UserActionParam.start_time = eventItem.getStart_time()+"";
    		}
    	}
	}
	
    private void play_authority(final String type){
    	APIManager.getInstance().getMediaAuthInfo(channel_id, type, (playmode==0)?"http":"hls",
    			new JSONApiHelper.StringResponseListener() {
    		
    		@Override
    		public void onResponse(String content) {
    			if(content != null){
    				Log.i(TAG, "get_authority_info: "+content);
    				Gson gson = new Gson();
    				AuthorityInfo info = gson.fromJson(content, AuthorityInfo.class);
    				// A null response is handled, but content that parses to null would throw
    				// here.
    				if(info.getRet() == 0){
    					//开始验证获取的sn
    					Authority_verify(type, info);
    				}else{
    					Toast.makeText(VideoView_TV.this, "获取随机编码失败", Toast.LENGTH_SHORT).show();
    				}
    			}else{
    				Toast.makeText(VideoView_TV.this, "获取随机编码失败", Toast.LENGTH_SHORT).show();
    			}
    		}
		});
    }
    
    private void Authority_verify(String type, AuthorityInfo info){
    	APIManager.getInstance().getMediaAuthVerify(channel_id, type, (playmode==0)?"http":"hls", 
    			OperationUtils.getMD5("AUTH_SALT_PLACEHOLDER"+info.getAuth_random_sn()), 
    			new JSONApiHelper.StringResponseListener() {
    				
		@Override
		public void onResponse(String content) {
			if(content != null){
				Log.i(TAG, "authority_verify: "+content);
				try {
					JSONObject info = new JSONObject(content);
					int ret = info.getInt("ret");
					// Success is only logged. Failure shows a toast and does not stop playback.
					if(ret==0){
						System.out.println("鉴权验证成功！");
					}else{
						Toast.makeText(VideoView_TV.this, "鉴权验证失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
				Toast.makeText(VideoView_TV.this, "鉴权验证失败", Toast.LENGTH_SHORT).show();
			}
		}
	});
    }

    @Override
    public void onBackPressed() {
			// Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts as fullscreen here. Any
			// other orientation given to showFullscreenPlayer takes the portrait branch.
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				// When locked, back does nothing in fullscreen.
				if(!mMediaController.mLocking){
					showPortraitPlayer();
				}
			}else{
				// The extra defaults to true. When it is false, MainActivity is opened in a
				// cleared task before this activity finishes.
				if(!getIntent().getBooleanExtra("home", true)){
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				super.onBackPressed();
			}
    }
}
