/*
 * Splash screen that decides where the app starts. onCreate starts auto-login, whose result code
 * may fetch an ad list, log in as a tourist, or hand over to LoginActivity. On the first launch of
 * each app version it shows swipeable welcome pages; otherwise it waits three seconds and lets the
 * Handler take over. The Handler then either plays the fetched ads in a ViewFlipper with a
 * one-second countdown or moves on at once; when it leaves, jumpToPlay first gets the chance to
 * open content named by a VIEW intent, and loginOrEnter otherwise opens MainActivity or
 * LoginActivity. The ad fields img_list, imgs, intervalList and the seconds counters are filled by
 * the ad response and read by the Handler ticks, so ads only play if that response arrives before
 * the first COUNTING message.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.Tourist;
import com.melsadex.join.homed.Tourist_V2;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.utils.AutoLoginHandler;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.update.UpdateHelper;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.List;

public class SplashActivity extends Activity {
	
	private static final String TAG = "SplashActivity";
	ViewFlipper flipper;
	CirclePageIndicator indicator;
	ViewPager pager;
	SharedPreferences sp;
	
	
	/**
	 * Drawables for the four first-run welcome pages; PAdapter's page count is this array's
	 * length.
	 */
	int[] welcome_imgs = new int[]{R.drawable.app_start1,R.drawable.app_start2,R.drawable.app_start3,R.drawable.app_start4};
	/**
	 * One ImageView per ad, indexed like img_list; built in addImageView and added to the flipper
	 * by addImage.
	 */
	ImageView[] imgs ;

	/**
	 * Handler message codes: COUNTING fires once after the initial wait, and FADE_OUT is the
	 * one-second ad tick.
	 */
	private static final int COUNTING = 1;
	private static final int FADE_OUT = 2;
	/**
	 * Seconds to wait before the first COUNTING message (3 × 1000 ms).
	 */
	private static final int INTERVAL = 3;
	private List<AdListResp.AdItem> img_list;
	/**
	 * total_seconds sums every ad's show_time; current_seconds counts ticks already handled, so
	 * the label shows their difference.
	 */
	private int total_seconds = 0, current_seconds = 0;
	/**
	 * Index into img_list of the ad the flipper currently shows.
	 */
	private int currentIndex = 0;
	 /**
	  * Cumulative end second of each ad; for show_time values "3" and "5" it holds {3, 8}.
	  */
	 private int[] intervalList ;

	View nomal_view;
	View welcome_view;
	Handler mHandler;

	ImageView imageview;
	TextView time;
	/**
	 * Preference key prefix; the version name is appended so the welcome pages appear once per
	 * installed version.
	 */
	private final String ISFRIST = "is_frist_";
    private final String SP_WELCOME_YIXINF	= "sp_welcome_yixing";
    
    /**
     * Set once an ad has been clicked, or in the jumpAd branch; it stops the last ad tick from
     * navigating a second time.
     */
    boolean args =  false;

    /**
     * True when the ad request returned at least one item; controls whether the countdown label is
     * shown.
     */
    boolean getAD = false;
    
    boolean jumpAd = false;
    
    /**
     * Set when auto-login has already sent the user to LoginActivity, so loginOrEnter does not
     * open it again.
     */
    boolean hasToLogin = false;

	/**
	 * Builds the UI, starts auto-login, then picks either the first-run welcome pages or the timed
	 * splash. autoLogin runs before the first-run check, so its result can arrive while either
	 * screen is showing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashview);

		nomal_view = findViewById(R.id.nomal_view);
		welcome_view = findViewById(R.id.welcome_view);
		imageview = (ImageView) findViewById(R.id.default_img);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		time = (TextView) findViewById(R.id.time);
		pager = (ViewPager) findViewById(R.id.splash_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.splashe_indicator);
		
		Config.initSetPreferences(MobileApplication.sApp);
		UpdateHelper.initConfig(MobileApplication.sApp, Config.UPDATE_URL);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// COUNTING arrives once, three seconds after onCreate on a repeat launch; by then
				// the ad response may or may not have filled img_list.
				if (msg.what == COUNTING) {
					
					if (jumpAd) {
						args = true;
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("jumpAd", false);
						editor.commit(); 
						Log.d(TAG, "----line 121");
						loginOrEnter();
						
					}else if (img_list != null && img_list.size() > 0) {
						// Ads are ready: move them into the flipper, reveal it over the default
						// image and start ticking immediately with FADE_OUT.
						removeMessages(COUNTING);
						addImage();
						if (getAD) {
							time.setVisibility(View.VISIBLE);
						}
						flipper.setVisibility(View.VISIBLE);
						imageview.setVisibility(View.GONE);
						sendEmptyMessage(FADE_OUT);
					} else {
						// No ads: a VIEW intent may open content itself, possibly after a network
						// reply; otherwise proceed to main or login.
						if (jumpToPlay(getIntent())) {
							Log.i(TAG, "----return SplashActivity");
							return;
						}
						Log.d(TAG, "----line 155");
						loginOrEnter();
					}

				} else {
					
					// Every message other than COUNTING is treated as a FADE_OUT tick, run once
					// per second while ads play.
					if (getAD == false) {
						time.setVisibility(View.GONE);
					}
					
					// Shows the seconds left in the whole ad sequence, e.g. 8 − 0 = 8 on the first
					// tick when the ads last 3 and 5 seconds.
					time.setText((total_seconds - current_seconds) + " 跳过广告>>");
					// Retries loading any ad image that still has no drawable, on every tick.
					checkImage();
					// When the elapsed count reaches the current ad's cumulative end, either the
					// next ad starts or, after the last ad, the splash ends. With intervalList {3,
					// 8}, tick 3 flips to ad 1 and tick 8 leaves.
					if (current_seconds == intervalList[currentIndex]) { //切换广告动画
						if (currentIndex < img_list.size() - 1) {
							currentIndex++;
							flipper.showNext();
							// Each newly shown ad gets its own click listener; the tag is the ad's
							// position in img_list, set by addImageView.
							if (flipper.getCurrentView().getTag() != null) {
								flipper.getCurrentView().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int position = (Integer) v.getTag();
										int link_type = img_list.get(position).link_type;
										if (link_type <= 0) {
											return;
										}
										final String url = img_list.get(position).url;
										adIntent(link_type, url);
										args = true;
										finish();
									}
								});
							}
							// Keep ticking after the flip so the next ad's end can be reached.
							mHandler.sendEmptyMessageDelayed(FADE_OUT, 1000);
						}else {
							// An ad click already started its target and finished the activity, so
							// no further navigation happens here.
							if (args) {
								return;
							}
							if (jumpToPlay(getIntent())) {
								return;
							}
							Log.d(TAG, "----line 208");
							loginOrEnter();
						}
					}else {
						mHandler.sendEmptyMessageDelayed(FADE_OUT, 1000);
					}
					// Incremented after the comparison, so the first tick compares 0 and the label
					// counts down from total_seconds.
					current_seconds++;
				}
			}

		};

		Log.i(TAG, "check for Tourist login");
		autoLogin();
		
		// Fallback key suffix used when the package info lookup fails.
		String versionName = "SP_WELCOME";
		try {
			versionName = MobileApplication.sApp.getPackageManager().getPackageInfo(MobileApplication.sApp.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SharedPreferences sp = getSharedPreferences(SP_WELCOME_YIXINF, 0);
		// Defaults to true, so a version with no stored flag counts as a first launch.
		boolean	sp_isFrist = sp.getBoolean(ISFRIST+ versionName, true);
		// First launch of this version: show the welcome pager after 500 ms instead of the timed
		// splash. COUNTING is never queued on this path, so leaving depends on the last page's
		// text or on an auto-login redirect.
		if (sp_isFrist) {
			pager.setAdapter(new PAdapter());
			indicator.setViewPager(pager);
            nomal_view.postDelayed(new Runnable() {
				public void run() {
					nomal_view.setVisibility(View.GONE);
					welcome_view.setVisibility(View.VISIBLE);
				}
			}, 500);
            
            // Clear the flag right away so the next launch of this version goes to the timed
            // splash.
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(ISFRIST + versionName, false);
            edit.commit();
		} else {
			// Repeat launch: wait three seconds for auto-login and the ad request before the
			// Handler decides what to show.
			mHandler.sendEmptyMessageDelayed(COUNTING, INTERVAL * 1000);
			// The countdown label doubles as a skip button. It cancels both pending messages so no
			// tick navigates afterwards, then honours a VIEW intent or opens MainActivity directly
			// without checking Config.islogin.
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.removeMessages(FADE_OUT);
					mHandler.removeMessages(COUNTING);
					if (jumpToPlay(getIntent())) {
						return;
					}

					Intent intent2main = new Intent(SplashActivity.this,MainActivity.class);
					intent2main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent2main);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					finish();
				}
			});
		}
	}
	
	/**
	 * Leaves the splash: MainActivity when Config.islogin is zero or more, otherwise LoginActivity
	 * flagged with autoLoginFailed unless auto-login already opened it. finish() runs in every
	 * case, and the new-task and clear-task flags make the target the root of a fresh task.
	 */
	private void loginOrEnter() {
		if (Config.islogin >= 0) {
			Intent intent2main = new Intent(SplashActivity.this,MainActivity.class);
			intent2main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2main);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}else {
			if (!hasToLogin) {
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.putExtra("autoLoginFailed", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		}
		finish();
	}
	
	/**
	 * Puts every ad view into the flipper in img_list order, reloading any whose image has not
	 * arrived; child i must stay imgs[i] because checkImage relies on that. Only the first shown
	 * view gets a click listener here; later ones get theirs when a tick flips to them.
	 */
	protected void addImage() {
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i].getDrawable() != null) {
			     flipper.addView((View)imgs[i]);
			}else {
				SharedImageFetcher
				.getSharedFetcher(SplashActivity.this)
				.loadImage(img_list.get(i).ad_url,imgs[i]);
				flipper.addView((View)imgs[i]);
			}
		}
		flipper.getCurrentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the ad index; a link_type of zero or less means the ad is not
				// clickable.
				int position = (Integer) v.getTag();
				int link_type = img_list.get(position).link_type;
				if (link_type <= 0) {
					return;
				}
				final String url = img_list.get(position).url;
				adIntent(link_type, url);
				// Marks the click so the final tick does not navigate again after finish().
				args = true;
				finish();
			}
		});
	}

	/**
	 * Assumes flipper child i corresponds to index i of img_list and imgs, as addImage arranges.
	 */
	protected void checkImage() {
		int count = flipper.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView img =  (ImageView) flipper.getChildAt(i);
			if (img.getDrawable() == null) {
				SharedImageFetcher
				.getSharedFetcher(SplashActivity.this)
				.loadImage(img_list.get(i).ad_url,imgs[i]);
			}
		}
	}
	
	/**
	 * Requests the ad list for ad slot "3011"; a null or empty result leaves getAD false and the
	 * Handler skips ads.
	 */
	private void getAdByAdslotid() {
		APIManager.getInstance().getAdListByAdslotid(
				"3011", 
				null,
				AdListResp.class, 
				new ServiceHelper.ResponseHandlerT<AdListResp>() {
					
					@Override
					public void onResponse(boolean success, AdListResp result) {
						if (null != result && null != result.list && result.list.size() > 0) {
							getAD = true;
							img_list = result.list;
							// Arrays are sized to the list so addImageView can fill index i for
							// each ad.
							imgs = new ImageView[img_list.size()];
							intervalList = new int[img_list.size()];
							for (int i = 0; i < img_list.size(); i++) {
								addImageView(i);
							}
						}else {
							getAD = false;
						}
					}
				});
	}

	/**
	 * Creates a full-size, stretched ImageView for ad i, starts its image load, and tags it with i
	 * for the click listeners. Its show_time is added to the running total; a non-numeric value
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private void addImageView(int i) {
		ImageView img = new ImageView(this);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		SharedImageFetcher
		.getSharedFetcher(SplashActivity.this)
		.loadImage(img_list.get(i).ad_url,img);
		img.setTag(Integer.valueOf(i));
		imgs[i] = img;
		total_seconds+= Integer.parseInt(img_list.get(i).show_time);
		intervalList[i] = total_seconds;
	}


	/**
	 * Runs the stored-credential login and reacts to its result code, posting the launch action
	 * for every code before branching. Code 3 fetches ads; codes 2 and 1 cancel COUNTING, set
	 * hasToLogin and open LoginActivity, with code 2 passing the credentials for validation; code
	 * 4 logs in as a tourist and only then fetches ads and the program type list.
	 */
	public void autoLogin() {
		Log.i(TAG, "new version SplashActivity 2017.03.28");
		AutoLoginHandler autoLoginHandler = new AutoLoginHandler(new AutoLoginHandler.AutoLoginIntercepter() {
			
			@Override
			public void loginCodeReturn(int code, final String username, final String pwd) {
				Log.d(TAG, "---code  username:"+code+"  "+username);
				
				UserActionPoster.getInstance(SplashActivity.this).postLaunchAction();
				
				if (code == 3) {
					getAdByAdslotid();
				} else if (code == 2) {
					Log.d(TAG, "need validate");
					// Message 1 is COUNTING; removing it keeps the Handler from navigating after
					// this redirect.
					mHandler.removeMessages(1);
					hasToLogin = true;
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra("auto_validate", true);
					intent.putExtra("username", username);
					intent.putExtra("pwd", pwd);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					finish();
				} else if (code == 1) {
					Log.d(TAG, "need jump");
					mHandler.removeMessages(1);
					hasToLogin = true;
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra("autoLoginFailed", true);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					finish();
				} else if (code == 4) {  
					// The ad and type requests run only after the tourist login completes; on
					// failure neither is requested.
					Tourist_V2.getInstance(SplashActivity.this).login(new Tourist.TouristLoginListener() {
						
						@Override
						public void onFailure() {
							Log.d(TAG, "Tourist_V2 onFailure");
							UserActionPoster.getInstance(SplashActivity.this).postLaunchAction();
						}
						
						@Override
						public void complete() {
							Log.d(TAG, "Tourist_V2 complete");
							getAdByAdslotid();
							UserActionPoster.getInstance(SplashActivity.this).postLaunchAction();
							getTypeData();
						}
					});
					
				}
			}
		});
		autoLoginHandler.login();
	}
	
	/**
	 * Fetches the program type list without caching, with label 0 and the current access token,
	 * and stores the first top-level type as the application's type root. A null response or an
	 * empty list leaves the stored root unchanged.
	 */
	private void getTypeData() {
		// 获取节目类型列表
				String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
				RequestParams params = new RequestParams();
				params.put("label", "0" );
				params.put("accesstoken", Config.access_token);
				JSONApiHelper.callJSONAPI(SplashActivity.this,
						JSONApiHelper.CallbackType.NoCache, 
						url, params,
						new JSONApiHelper.StringResponseListener() {		
					@Override
					public void onResponse(String content) {
						System.err.println("--------------programtype content:"+content);
						if(content!=null){
							Gson gson = new GsonBuilder().create();
							TypeListObject mTypeListObject = gson.fromJson(content, TypeListObject.class);
							if(mTypeListObject!=null && mTypeListObject.getType_list()!=null && mTypeListObject.getType_list().size()>0){
								TypeListObject.TypeChildren root = mTypeListObject.getType_list().get(0);
								MobileApplication.setTypeData(root);
							}
						}
					}
				});
				
	}

	/**
	 * 跳转到指定地址
	 * 
	 * @return 是否跳转
	 */
	private boolean jumpToPlay(Intent intent) {
		// Handles a VIEW intent whose data URI carries id and type query parameters. A true result
		// means this method has taken over navigation, so callers must not enter or finish
		// themselves. For types 2/98 and 4/99 it returns true at once and the network reply later
		// opens the player or falls back to loginOrEnter; types 1, 21 and 8 open their screen and
		// finish right away; any other type, a missing id or a non-VIEW action returns false.
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
			return false;
		}		
		final Uri uri = intent.getData();
		if (uri != null) {
			Log.d(TAG, "url:"+uri.toString());
			final String id = uri.getQueryParameter("id");
			final String itype = uri.getQueryParameter("type");
			Log.d(TAG, "itype: " + itype + "   id:" + id );
			// 1、直播 2、点播 4、节目回看 8、新闻 21、专题 98 vod 99 event
			if (TextUtils.isEmpty(id)) {
				return false;
			}	
			if ("2".equals(itype) || "98".equals(itype)) {
				APIManager.getInstance().getVideoInfo(id, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							VideoDetail mVideo = gson.fromJson(content, VideoDetail.class);
							// ret 0 opens the episode by vodid along with its series; ret 7022
							// uses the id as the series id instead.
							if(mVideo.getRet() == 0){
								Intent i = new Intent(SplashActivity.this, VideoView_Movie.class);
								i.putExtra("vodid", id);
								i.putExtra("series_id", mVideo.getSeries_id());
								i.putExtra("type", 98);
								i.putExtra("action_param", 24);
								i.putExtra("offtime",1);
								i.putExtra("home",false);
								startActivity(i);
							} else if (mVideo.getRet() == 7022) {
								Intent i = new Intent(SplashActivity.this, VideoView_Movie.class);
								i.putExtra("type", 98);
								i.putExtra("series_id", id);
								i.putExtra("action_param", 24);
								i.putExtra("offtime",1);
								i.putExtra("home",false);
								startActivity(i);
							} else {
								loginOrEnter();
								return;
							}
							// Reached after a player was opened for a ret of 0 or 7022.
							finish();
						} else {
							loginOrEnter();
						}
					}
				});
			} else if ("4".equals(itype) || "99".equals(itype)) {
				APIManager.getInstance().getEventInfo(id, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							EventDetail mEvent = gson.fromJson(content, EventDetail.class);
							if(mEvent.getRet() == 0){
								Intent i = new Intent(SplashActivity.this, VideoView_Movie.class);
								i.putExtra("series_id", mEvent.getSeries_id());
								i.putExtra("type", 3);
								// Passed as a long, unlike the int action_param in other branches,
								// so the receiver must read it with the matching getter.
								i.putExtra("action_param", 13L);
								i.putExtra("home",false);
								startActivity(i);
								finish();
							} else {
								loginOrEnter();
							}
						} else {
							loginOrEnter();
						}
					}
				});
			} else if ("1".equals(itype)) {
				Intent i = new Intent(this, VideoView_TV.class);
				i.putExtra("channelid", id);
				i.putExtra("type", 1);
				i.putExtra("action_param", 24);
				i.putExtra("home",false);
				startActivity(i);
				finish();
			} else if ("21".equals(itype)) {
				final Intent i = new Intent(this, SubjectInfoActivity.class);
				i.putExtra("id", id);
				i.putExtra("home",false);
				startActivity(i);
				finish();
			} else if ("8".equals(itype)) {
				final Intent i = new Intent(this, ReadNewsActivity.class);
				i.putExtra("news_id", id);
				i.putExtra("home",false);
				startActivity(i);
				finish();
			} else {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 广告位，点击后跳转到指定界面
	 * @param link_type
	 * @param url
	 */
	private void adIntent(int link_type, String url) {
		// Opens the target of a clicked ad by link_type: 5 a live channel, 4 a series, 3 a video
		// whose id also serves as series id, 2 a full-screen image, 1 a web page when the URL is
		// non-empty. Any other value starts nothing.
		if (link_type == 5) {
			Intent i = new Intent(this, VideoView_TV.class);
			i.putExtra("channelid", url);
			i.putExtra("type", 1);
			i.putExtra("home", false);
			startActivity(i);
		}else if (link_type == 4) {
			Intent intent = new Intent(this, VideoView_Movie.class);
			intent.putExtra("series_id",url);
			intent.putExtra("type", 98);
			intent.putExtra("action_param", 10L);
			intent.putExtra("home", false);
			startActivity(intent);
		}else if (link_type == 3) {
			Intent intent = new Intent(this, VideoView_Movie.class);
			intent.putExtra("vodid",url);
			intent.putExtra("series_id",url);
			intent.putExtra("type", 98);
			intent.putExtra("action_param", 10L);
			intent.putExtra("home", false);
			startActivity(intent);
		}else if (link_type == 2) {
			Intent intent = new Intent(this, ImageScaleActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("home", false);
			startActivity(intent);
		}else if (link_type == 1) {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Intent intent = new Intent(this, AdWebViewActivity.class);
			intent.putExtra("ad_url", url);
			intent.putExtra("home", false);
			startActivity(intent);
		}
	}
	
	 /**
	  * Pager for the first-run welcome pages, one inflated page per entry of welcome_imgs.
	  */
	 class PAdapter extends PagerAdapter {
		     @Override
		     public int getCount() {
		        return welcome_imgs == null?0:welcome_imgs.length;
		     }

		     @Override
		     public boolean isViewFromObject(View arg0, Object arg1) {
		        // instantiateItem returns the page view itself as the key object, so identity
		        // comparison is enough.
		        return arg0 == arg1;
		     }
		     
		     @Override
		     public void destroyItem(ViewGroup container, int position, Object object) {
		    	 container.removeView((View)object);
		     }
		     @Override
		     public Object instantiateItem(ViewGroup container, int position) {
		    	  View view =LayoutInflater.from(SplashActivity.this).inflate(R.layout.list_item_splash, container, false);
		    	  ImageView img = (ImageView) view.findViewById(R.id.splash_img);
		    	  TextView textView = (TextView) view.findViewById(R.id.splash_text);
		    	  img.setImageResource(welcome_imgs[position]);
		    	  // Only the last page shows the text that opens MainActivity and finishes the
		    	  // splash.
		    	  if (position == this.getCount()-1) {
		    		  textView.setVisibility(View.VISIBLE);
		    		  textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent2main = new Intent(SplashActivity.this, MainActivity.class);
							intent2main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent2main);
							finish();
						}
					});
		    	  }
		    	  container.addView(view, 0);
		    	  return view;
		    }

		     
	}
	 
}
