/*
 * An Application subclass that publishes itself as the static sApp in onCreate and serves as a
 * global holder. It copies screen metrics into Config, tracks the currently resumed activity
 * through lifecycle callbacks, and keeps the root of a category tree that its static lookup
 * methods search by label position, name, id or content type. The static helpers dereference sApp,
 * so they work only after onCreate has run. It also schedules alarm broadcasts for ordered
 * programs and tells whether the current process is the main one.
 */
package com.melsadex.join.homed.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.BaseImageFetchTask;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.receiver.UserResponseProxy;
import com.melsadex.join.homed.utils.ActivityStackUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application{

	public static String TAG = "MobileApplication";
	public static BaseApplication sApp;
	public int orientation = 0;
	static final String SV_ACTION = "com.melsadex.join.homed.mobile.stbCommunicate";
	static {
		BaseImageFetchTask.enableTransition = true;
	}
	@SuppressLint("NewApi")
	void fakeScreenSWDP(int sw) {
		Configuration conf = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sWidth = dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;
		float density = (float) sWidth / sw;
		float delta = dm.density / density;
		Log.d("FAKE", "sw=" + sw + ", sWidth = " + sWidth + ", density="
				+ density + ", delta=" + delta);
		if (delta > 1.12f || delta < 0.88f) {
			dm.density /= delta;
			dm.densityDpi /= delta;
			dm.scaledDensity /= delta;
			conf.densityDpi /= delta;
			conf.screenHeightDp *= delta;
			conf.screenWidthDp *= delta;
			conf.smallestScreenWidthDp *= delta;
			Log.d("FAKE", "swdp=" + conf.smallestScreenWidthDp + "dp, density="
					+ dm.density + ", dpi=" + conf.densityDpi);
			getResources().updateConfiguration(conf, dm);
		}
	}
	/**
	 * The connected callback does nothing; on disconnect the connection is unbound.
	 */
	ServiceConnection mConnect = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {	
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			BaseApplication.this.unbindService(mConnect);
			Log.d("service", "---  IStbService==null---");
		}
	};

	public void initParams() {
		Config.dm = this.getResources().getDisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sizes are read once from the default display at startup and are not updated on rotation
        // here.
        Config.screenWidth = manager.getDefaultDisplay().getWidth();
        Config.screenHeight = manager.getDefaultDisplay().getHeight();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		ActivityStackUtils.init(this);
    	Config.isTablet = Config.isTablet(this);
		Log.d(TAG, "---------isTablet:"+ Config.isTablet);
		// Set before initParams and before any activity starts, so the static helpers can be used
		// from activities.
		sApp = this;
		initParams();
		registerActivityLifecycleCallbacks(activityCallback);
		JSONApiHelper.setGlobalResponseProxy(new UserResponseProxy(this));
	}
	
	public static void appRestart(){
		// Clears the category tree before relaunching the app's launch activity.
		setTypeData(null);	
        Intent i = sApp.getPackageManager().getLaunchIntentForPackage(sApp.getPackageName());  
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        sApp.startActivity(i);   
	}
	Application.ActivityLifecycleCallbacks activityCallback =  new Application.ActivityLifecycleCallbacks()
	{

		@Override
		public void onActivityCreated(Activity activity,Bundle savedInstanceState)
		{
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			// Clears only when the paused activity is the one tracked, so a late pause of an older
			// activity cannot clear a newer resumed one.
			if (currentActivityRef != null && currentActivityRef.get() == activity)
			{
				currentActivityRef = null;
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			// A weak reference lets the tracked activity be garbage collected after it is
			// destroyed.
			currentActivityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,Bundle outState)
		{
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
		}
		
		
	};
	WeakReference<Activity>  currentActivityRef = null;
	
	/**
	 * Returns null between a pause and the next resume, or once the activity has been collected.
	 */
	public Activity getCurrentActivity(){
		if (currentActivityRef != null) { return currentActivityRef.get (); }
		return null;
	}
	
	public TypeListObject.TypeChildren root;
	
	public static void setTypeData(TypeListObject.TypeChildren data){
		sApp.root = data;
	}

	/**
	 * 通过自定义类型标签获取视频数据
	 * @param labelposition
	 * @return
	 */
	public static TypeListObject.TypeChildren getTypeChildrenByLabelPosition(int labelposition) {
		// Searches only direct children of the root and returns the first match.
		if(sApp.root!=null && sApp.root.getChildren()!=null){
			for(TypeListObject.TypeChildren children: sApp.root.getChildren() ){
				if(children.getLabelPosition() == labelposition){
					return children;
				}
			}
		}
		return null;
	}
	/**
	 * 通过名字获取Typestring
	 * @param name
	 * @return
	 */
	public static TypeListObject.TypeChildren getTypeChildren(String name){
		// Name match is exact, using equals, and only direct children are searched.
		if(sApp.root!=null){
			for(TypeListObject.TypeChildren children: sApp.root.getChildren() ){
				if(children.getName().equals(name)){
					return children;
				}
			}
		}
		return null;
	}
	/**
	 * 通过位置类型获取TypeId
	 * @param labelposition
	 * @return
	 */
	public static TypeListObject.TypeChildren getTypeChildren(int labelposition) {
		if(sApp.root!=null){
			for(TypeListObject.TypeChildren children: sApp.root.getChildren() ){
				if(children.getLabelPosition() == labelposition){
					return children;
				}
			}
		}
		return null;
	}
	
	public static TypeListObject.TypeChildren getTypeChildrenById(int id){
		if(sApp.root!=null){
			// Checks the root itself first, then its direct children only.
			if(sApp.root.getId()==id){
				return sApp.root;
			}
			for(TypeListObject.TypeChildren children: sApp.root.getChildren() ){
				if(children.getId() == id){
					return children;
				}
			}
		}
		return null;
	}
	public static TypeListObject.TypeChildren getTypeChildrenByContentType(long content_type) {
		// Children without a program_property are skipped.
		if (sApp.root != null && sApp.root.getChildren() != null && sApp.root.getChildren().size() > 0) {
			for (TypeListObject.TypeChildren childrenTemp : sApp.root.getChildren()) {
				if (childrenTemp.getProgram_property() != null && childrenTemp.getProgram_property().getContent_type() == content_type) {
					return childrenTemp;
				}
			}
		}
		return null;
	}
	/**
	 * Two passes: all direct children first, then their children, so a direct match wins over a
	 * deeper one with the same id; nothing below the second level is searched.
	 */
	public static TypeListObject.TypeChildren getSubTypeChildrenById(int id){
		if(sApp.root!=null && sApp.root.getChildren()!=null){
			for(TypeListObject.TypeChildren childrenTemp : sApp.root.getChildren()){
				if(childrenTemp.getId() == id){
					return childrenTemp;
				}
			}
			for(TypeListObject.TypeChildren childrenTemp : sApp.root.getChildren()){
				if(childrenTemp.getChildren() != null){
					for(TypeListObject.TypeChildren subChildrenTemp : childrenTemp.getChildren()){
						if(subChildrenTemp.getId() == id){
							return subChildrenTemp;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Depth-first search of the whole subtree, checking each node before its children and
	 * returning the first match.
	 */
	public static TypeListObject.TypeChildren getTypeChildrenById(TypeListObject.TypeChildren children, int id) {
		if (children != null) {
			if (children.getId() == id) {
				return children;
			} else {
				if (children.getChildren() != null && children.getChildren().size() > 0) {
					for (TypeListObject.TypeChildren temp : children.getChildren()) {
						TypeListObject.TypeChildren child = getTypeChildrenById(temp, id);
						if (child != null) return child;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Result starts with typeId; if the lookback category has a child named as below, its id and
	 * its children's ids follow. Example: typeId 7 and that child 20 with children 21, 22 gives
	 * [7, 20, 21, 22]; otherwise just [7].
	 */
	public static List<Integer> getTypeStringList(int typeId) {
		List<Integer> result = new ArrayList<Integer>();
		result.add(typeId);
		
		TypeListObject.TypeChildren lookback = BaseApplication.getTypeChildrenByLabelPosition(Config.LABEL_LOOKBACK);
		TypeListObject.TypeChildren channel = null;
		if(lookback != null) {
			for(TypeListObject.TypeChildren lookback_item : lookback.getChildren()) {
				if(lookback_item.getName().equals("频道")) {
					channel = lookback_item;
					break;
				}
			}
		}
		if(channel!=null && channel.getChildren()!=null) {
			result.add(channel.getId());
			for(TypeListObject.TypeChildren channelItem: channel.getChildren()) {
				result.add(channelItem.getId());
			}
		}
		return result;
	}
	/**
	 * Start time and now are treated as seconds and scaled by 1000 for the millisecond RTC clock;
	 * the alarm fires 30 s before start. Example: start 10000, now 9000 gives delta 1000, which
	 * must exceed preOrderTime, and the alarm is set at 9970000 ms. Because the request code is
	 * always 0 with FLAG_UPDATE_CURRENT, each call reuses one PendingIntent, so a new order
	 * replaces the earlier alarm and its extras.
	 */
	public void setAlarm(OrderListObject.OrderInfo item) {
		long now = TimeHelper.getUTCtime();
		long dalta = (item.getStart_time()-now);
		if(dalta<=Config.preOrderTime)
			return;	
		Intent intent = new Intent("android.newalarm.demo.action");
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderinfo", item);
		intent.putExtra("data",bundle);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);	
		am.set(AlarmManager.RTC_WAKEUP, (item.getStart_time()-30L)*1000L, sender); 
		
		Log.i(TAG, "setAlarm");
	}
    /**
     * 判断是否为主进程
     *
     * @return
     */
    public static boolean isMainProcess() {
        // Compares the running process name with the package name, which is the main process's
        // name by default.
        return sApp.getPackageName().equals(getCurrentProcessName(sApp));
    }

    /**
     * 获取进程名称
     *
     * @param context
     * @return
     */
    private static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return null;
        // Returns the name of the entry whose pid matches this process, or null if none matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
