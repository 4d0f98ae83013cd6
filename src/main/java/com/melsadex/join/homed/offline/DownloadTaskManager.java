/*
 * Manages the app's offline downloads. Each task is a DownloadTask held in memory, mirrored as a
 * row in DownloadDB, and fed to a ThinDownloadManager queue that runs up to three transfers.
 * taskMap holds every known task by content id, while runningMap holds only tasks currently
 * queued, keyed by the id the downloader returned; the downloader's callbacks come back to this
 * class as listener and are resolved through runningMap. dbMutex guards both maps and most
 * database writes. init must run once before getInstance, and a connectivity receiver cancels or
 * re-queues work as the network crosses the allowed type.
 */
package com.melsadex.join.homed.offline;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.utils.NotificationUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTaskManager implements DownloadStatusListener {

	public static final int MediaType_Movie=2;	
	public static final int MediaType_Back=4;

	final static String TAG = DownloadTaskManager.class.getSimpleName();
	final static int MAX_RUNNING_TASK = 3;
	/**
	 * Set only by init; getInstance returns null until init has run.
	 */
	private static DownloadTaskManager sManager;
	Gson gson = new Gson();
	DownloadDB mDb;
	
	//任务运行时如果状态发生改变,取消所有任务
	int currentNetworkType = 0;
	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_2G = 1;
	public static final int NETWORK_TYPE_3G = 2;
	public static final int NETWORK_TYPE_4G = 3;
	/**
	 * The types are ordered so a larger value is a better network, and WiFi at 100 passes any
	 * mobile threshold.
	 */
	public static final int NETWORK_TYPE_WIFI = 100;
	static final String ALLOWED_NETWORK_TYPE="allowed_network_type";
	public static final String PREFERECE_DOWNLOAD_RATE = "download_rate";
	/**
	 * Minimum network type allowed for downloading, persisted in preferences; WiFi-only by
	 * default.
	 */
	int allowedNetworkType = NETWORK_TYPE_WIFI;
	
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_ERROR=-1;
	
	public static void init(Context ctx) {
		sManager = new DownloadTaskManager(ctx.getApplicationContext());
	}
	
	public static DownloadTaskManager getInstance() {
		return sManager;
	}
	
	final Object dbMutex = new Object();
	SharedPreferences mSp;

	/**
	 * Every known task by content id; insertion order is kept, so getAllTasks lists tasks in the
	 * order they were loaded or added.
	 */
	private Map<Long, DownloadTask> taskMap = new LinkedHashMap<Long, DownloadTask>();	
	/**
	 * Only tasks currently handed to the downloader, keyed by the download id it returned;
	 * callbacks for ids not in this map are ignored.
	 */
	private Map<Integer, DownloadTask> runningMap = new LinkedHashMap<Integer, DownloadTask>();

	//网络变为不可下载时取消运行中的任务，变为可下载时恢复任务
	BroadcastReceiver netStateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				int newType = getNetworkType(context);
				// Only a change that crosses the allowed threshold acts. With WiFi allowed, moving
				// from WiFi to 4G cancels running work and moving back re-queues it, while 2G to
				// 3G does nothing.
				if (newType != currentNetworkType) {
					if (isNetworkOkToDownload(currentNetworkType) && !isNetworkOkToDownload(newType)) {
						cancelAllRunningTasks();
					} else if (!isNetworkOkToDownload(currentNetworkType) && isNetworkOkToDownload(newType)) {
						resumeDownloadTasks();
					}
					currentNetworkType = newType;
				}
			}
		}
	};

	ThinDownloadManager downloader;
	
	File saveFolder;
	Context appCtx;	
	/**
	 * The network type and the downloader must be ready before loadSavedTasks, because it may
	 * queue pending tasks through startDownload; the receiver is registered last, on the
	 * application context.
	 */
	private DownloadTaskManager(Context ctx) {
		mDb = new DownloadDB(ctx);//数据库
		mSp = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		allowedNetworkType = mSp.getInt(ALLOWED_NETWORK_TYPE, NETWORK_TYPE_WIFI);
		appCtx = ctx.getApplicationContext();		
		currentNetworkType = getNetworkType(appCtx);		
		downloader = new ThinDownloadManager(ctx, MAX_RUNNING_TASK);
		saveFolder = ctx.getExternalFilesDir(null);		
		loadSavedTasks();
		appCtx.registerReceiver(netStateReciever,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}	
	
	/**获取内部SD卡剩余大小*/
	public static long getInnerSDFreeSize()
	{
		File path = Environment.getExternalStorageDirectory();
	     StatFs sf = new StatFs(path.getPath());
	     long blockSize = sf.getBlockSize();
	     long freeBlocks = sf.getAvailableBlocks();
	     // Free blocks times block size gives bytes, and two divisions by 1024 give whole
	     // megabytes; for example, 262144 blocks of 4096 bytes yield 1024.
	     return (freeBlocks * blockSize) / 1024 /1024; //单位MB
	}
	
	/**判断是否有外部SD卡存在*/
	public static boolean isExtrnalSdCardExist(){
		 boolean ext = false;
		// The secondary storage path comes from this environment variable; without it, no external
		// card is reported.
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		if (secondaryStorage == null) {
			return false;
		}
		File extrnalSD = new File(secondaryStorage);
		// listFiles returns null when the path is not a readable directory, so a non-null result
		// counts as a card being present.
		if(extrnalSD.listFiles()!=null){
			ext = true;
		}
		return ext;
	}
	
	/**获取外部SD卡剩余大小*/
	public static long getExtrnalSdCardSize(){
		 String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		 if (secondaryStorage == null) {
			 return 0;
		 }
		 File extrnalSD = new File(secondaryStorage);
		 // Returns free space in whole megabytes, or 0 when no secondary storage path is set.
		 return extrnalSD.getFreeSpace()/1024 /1024;
	}
	/**
	 * 恢复等待中或出错的任务
	 */
	protected void resumeDownloadTasks() {
		synchronized (dbMutex) {
			for (DownloadTask task : taskMap.values()) {
				// Paused tasks are skipped, so a task the user paused stays paused across network
				// changes; a downloadId of 0 means the task is not already queued.
				if ((task.status == STATUS_PENDING || task.status == STATUS_ERROR) && task.downloadId == 0) {
					DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
					request.setDestinationURI(Uri.fromFile(new File(task.file)));
					request.setDownloadListener(this);
					task.downloadId = downloader.add(request);
					runningMap.put(task.downloadId, task);
				}
			}
		}
	}
	/**
	 * 取消所有正在运行的任务
	 */
	protected void cancelAllRunningTasks() {
		synchronized (dbMutex) {
			for (DownloadTask task : runningMap.values()) {
				Log.d(TAG, "cancel task contentId = "+task.contentId+", downloadId = "+task.downloadId);
				downloader.cancel(task.downloadId);
				// A DOWNLOADING task goes back to PENDING, so resumeDownloadTasks or resumeTask
				// can re-queue the task later.
				if (task.status == STATUS_DOWNLOADING)
					task.status = STATUS_PENDING;
				// Clearing the ids and runningMap means late callbacks for these cancelled
				// downloads find no task and change nothing.
				task.downloadId = 0;
			}
			runningMap.clear();
		}
	}
	
	public int getAllowedNetworkType() {
		return allowedNetworkType;
	}

	public void setAllowedNetworkType(int allowedNetworkType) {
		this.allowedNetworkType = allowedNetworkType;
		mSp.edit().putInt(ALLOWED_NETWORK_TYPE, allowedNetworkType).commit();
	}
	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkOkToDownload(int type) {	
		// With WiFi allowed, only 100 passes; with 2G allowed, any mobile or WiFi type passes; no
		// network always fails.
		return type != NETWORK_TYPE_NONE && type >= allowedNetworkType;
		//如果设置的网络类型（wifi和移动网络）和获取到的存在正确的网络类型,返回true
		//如果是手机状态，或是无网络状态，返回false,不下载
	}

	public static int getNetworkType(Context appCtx) {
		ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return 0;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// Ethernet counts as WiFi, so wired connections follow the WiFi rule.
			if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
				return NETWORK_TYPE_WIFI;
			else {
				//判断手机网络类型
				TelephonyManager tm = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					// Any mobile network not listed below, including unknown ones, is treated as
					// 2G.
					int retType = NETWORK_TYPE_2G;
					switch (tm.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						retType = NETWORK_TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						retType = NETWORK_TYPE_4G;
						break;
						default:
					}
					return retType;
				}
			}
		}
		// Reached when there is no active network or no telephony service.
		return NETWORK_TYPE_NONE;
	}

	//重新开启应用时，加载保存的任务
	private void loadSavedTasks() {
		//从数据库读取下载的内容和状态
		synchronized (dbMutex) {			
			try {			
				SQLiteDatabase db = mDb.getReadableDatabase();		
				//获取数据库表字段名
				String[] cols={DownloadDB.CONTENT_ID,DownloadDB.CONTENT_JSON,DownloadDB.FILE,
												DownloadDB.FILE_SIZE,DownloadDB.STATUS,
												DownloadDB.TYPE,DownloadDB.URL,DownloadDB.PLAY_TIME};
	            // The column order here must match the index-based getters below; changing one
	            // needs changing the other.
	            Cursor cursor=db.query(DownloadDB.TABLE_NAME, cols, null, null, null, null, null);
				if( cursor.moveToFirst() ){
					do{										
						// content_id is stored as text but read back as a long.
						long contentId=cursor.getLong(0);						
						String contentJson=cursor.getString(1);
						String file=cursor.getString(2);
						long fileSize=cursor.getLong(3);
						int status=cursor.getInt(4);
						int type=cursor.getInt(5);
						String url=cursor.getString(6);
						int play_time=cursor.getInt(7);							
						 // Pending or errored rows are rebuilt through startDownload, which resets
						 // them to pending and queues them if the network allows; other rows are
						 // restored as they were.
						 if(status==STATUS_PENDING||status==STATUS_ERROR){
							startDownload(contentId, type, url, new File(file), fileSize, contentJson);
						}else{							
							DownloadTask task = new DownloadTask();
							task.contentId=contentId;
							task.contentJson=contentJson;
							task.file=file;
							task.fileSize=fileSize;
							task.status=status;
							task.type=type;
							task.url=url;
							task.play_time=play_time;
							if(fileSize>0){
								// Progress is taken from the partial file on disk; for example,
								// 500 bytes of a 2000-byte file gives 25.
								task.downloadedSize=new File(file).length();
								task.progress=(int) (task.downloadedSize*100/task.fileSize);
							}
							taskMap.put(task.contentId, task);
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	public DownloadTask getTaskBy(long contentId) {
		return taskMap.get(contentId);
	}
	
	public Collection<DownloadTask> getAllTasks() {
		return taskMap.values();
	}
	
	public void deleteTasks(Collection<DownloadTask> tasks) {
		synchronized (dbMutex) {		
			try {
				SQLiteDatabase db = mDb.getWritableDatabase();						
				// The row deletions share one transaction and commit together only if the loop
				// finishes; map removal, cancelling and file deletion act at once for each task.
				db.beginTransaction();
				try{					
					for (DownloadTask task:tasks) {
						String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
						taskMap.remove(task.contentId);
						if (task.downloadId > 0)
							downloader.cancel(task.downloadId);
						new File(task.file).delete();
						db.delete(DownloadDB.TABLE_NAME, where, null);		
					}
					db.setTransactionSuccessful();
				}catch (SQLiteException e1) {
					e1.printStackTrace();
				}finally{
					db.endTransaction();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}				
	}
	
	public int deleteTask(DownloadTask task) {
		synchronized (dbMutex) {
			try {
				SQLiteDatabase db = mDb.getWritableDatabase();
				String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
				taskMap.remove(task.contentId);
				if (task.downloadId > 0)
					downloader.cancel(task.downloadId);
				new File(task.file).delete();
				// Returns the number of rows deleted, or 0 when no row matched or a database error
				// occurred.
				return db.delete(DownloadDB.TABLE_NAME, where, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
				return 0;
			} 
		}
	}
	
	public void pauseTask(DownloadTask task) {
		synchronized (dbMutex) {
			// Only a queued task can be paused; a task still waiting for the network (downloadId
			// 0) keeps its status.
			if (task.downloadId > 0) {
				downloader.cancel(task.downloadId);
				runningMap.remove(task.downloadId);
				task.downloadId = 0;
				task.status = STATUS_PAUSED;
				String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put(DownloadDB.STATUS, task.status);
				db.update(DownloadDB.TABLE_NAME, values, where, null);
			}
		}
	}
	
	public void resumeTask(DownloadTask task) {
		synchronized (dbMutex) {
			// Unlike resumeDownloadTasks, this also accepts paused tasks. The task is queued
			// without a network check, and its status is saved as pending.
			if ((task.status == STATUS_PAUSED || task.status == STATUS_PENDING||task.status==STATUS_ERROR)&&task.downloadId==0) {
				DownloadRequest request = new DownloadRequest(Uri.parse(task.url));
				request.setDestinationURI(Uri.fromFile(new File(task.file)));
				request.setDownloadListener(this);
				task.downloadId = downloader.add(request);
				task.status = STATUS_PENDING;
				runningMap.put(task.downloadId, task);

				String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put(DownloadDB.STATUS, task.status);
				db.update(DownloadDB.TABLE_NAME, values, where, null);
			}
		}
	}
	
	public boolean download(long contentId,int type, String url, Object object) {
		synchronized (dbMutex) {
			try {
				// A content id already known in memory is refused; a duplicate row would also
				// throw on the unique column, which the catch below turns into false.
				if(taskMap.containsKey(contentId)) return false;	
				SQLiteDatabase db = mDb.getWritableDatabase();			
				// The file is named from content id and type inside the app's external files
				// folder; for example, content 12345 of type 2 gives 12345_2.
				File file = new File(saveFolder, contentId+"_"+type);
				ContentValues values=new ContentValues();
				values.put(DownloadDB.CONTENT_ID, ""+contentId);
				values.put(DownloadDB.FILE, file.getAbsolutePath());
				values.put(DownloadDB.TYPE, type);
				values.put(DownloadDB.URL, url);
				values.put(DownloadDB.STATUS, STATUS_PENDING);
				String contentJson=gson.toJson(object);
				values.put(DownloadDB.CONTENT_JSON, contentJson);
				values.put(DownloadDB.PLAY_TIME, 0);
				// The row is written before the task is created, so a failing insert leaves no
				// task in memory.
				long id = db.insertOrThrow(DownloadDB.TABLE_NAME, null, values);
				if(id==-1){ 
					return false;
				}else{
					// A new download starts with size 0; onProgress later stores the real size.
					startDownload(contentId,type, url, file, 0, contentJson);	
					//统计下载数量
					dbHelper.getInstance(appCtx).insertUpdate(dbHelper.UpdateType.UpdateDownload, "null",
							"null", TimeHelper.getUTCtime()+"", 1);
					return true;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
    
	/**
	 * Creates a pending task and registers it in taskMap. It is handed to the downloader only when
	 * the current network is allowed; otherwise downloadId stays 0, so resumeDownloadTasks can
	 * queue it when the network improves. Both callers hold dbMutex.
	 */
	private void startDownload(long contentId,int type, String url, File file, long fileSize, String contentJson) {
		DownloadTask task = new DownloadTask();
		task.contentId=contentId;
		task.contentJson=contentJson;
		task.status=STATUS_PENDING;
		task.type=type;
		task.url=url;
		task.file=file.getAbsolutePath();
		if(fileSize>0){
			task.fileSize=fileSize;
			task.downloadedSize=file.length();
			// The percent is computed in long arithmetic before the cast; for example, 750 of 3000
			// bytes gives 25.
			task.progress=(int) (task.downloadedSize*100/task.fileSize);
		}
		

		taskMap.put(task.contentId, task);
		if (isNetworkOkToDownload(currentNetworkType)) {
			DownloadRequest request = new DownloadRequest(Uri.parse(url));
			request.setDestinationURI(Uri.fromFile(file));
			request.setDownloadListener(this);
			task.downloadId = downloader.add(request);
			runningMap.put(task.downloadId, task);
		}
	}	

	@Override
	public void onDownloadComplete(int id) {
		Log.d(TAG, "onDownloadComplete id = " + id);
		// Ids not in runningMap, such as downloads cancelled earlier, are ignored.
		DownloadTask task = runningMap.get(id);
		if (task != null) {
			synchronized (dbMutex) {
				task.status = STATUS_FINISHED;
				task.downloadId = 0;
				String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put(DownloadDB.STATUS, task.status);
				db.update(DownloadDB.TABLE_NAME, values, where, null);
				runningMap.remove(id);
			}
			// The notification is shown after leaving the lock and looks the task up again by
			// content id.
			NotificationUtils.showDownloadFinishedNotification(appCtx, getInstance().getTaskBy(task.contentId));
		}
	}
	/**保存下载的视频播放次数
	 * @param task 下载任务
	 */
	public void updatePlayTimes(DownloadTask task){
		String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
		SQLiteDatabase db = mDb.getWritableDatabase();
		// content_id is a text column, so the id is compared as a quoted string; this update runs
		// without dbMutex.
		db.execSQL("UPDATE records SET play_time=" + task.play_time+" WHERE content_id = '"+task.contentId+"'");
		Log.d("abcdef", "成功" + task.play_time);
	}

	@Override
	public void onDownloadFailed(int id, int errorCode, String errorMessage) {
		Log.d(TAG, "onDownloadFailed downloadid = "+id+", errorCode = "+errorCode+", errorMessage = "+errorMessage);		
		DownloadTask task = runningMap.get(id);
		if (task != null) {
			synchronized (dbMutex) {
				//下载被取消
				if(errorCode==1008) {
					runningMap.remove(id);
					return;
				}
				// Other failures mark the task as errored in memory and in the database, then pass
				// it to LocalDownloadManager.resumeDownload.
				task.status = STATUS_ERROR;
				task.downloadId = 0;
				String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
				SQLiteDatabase db = mDb.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put(DownloadDB.STATUS, task.status);
				db.update(DownloadDB.TABLE_NAME, values, where, null);
				runningMap.remove(id);	
				LocalDownloadManager.getInstance().resumeDownload(task);
			}
		}
	}

	@Override
	public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
		DownloadTask task = runningMap.get(id);
		if (task != null) {
			// True only on the first callback that reports a size for a task whose size was
			// unknown, so the size is written to the database once; after a restart,
			// loadSavedTasks uses it to show progress.
			boolean needUpdateDB = task.fileSize==0&&totalBytes!=0;
			// The downloading status is kept in memory only; the stored row stays pending, so an
			// interrupted download is retried on the next start.
			task.status = STATUS_DOWNLOADING;
			task.fileSize = totalBytes;
			task.progress = progress;
			task.downloadedSize = downloadedBytes;
			if (needUpdateDB) {
				//第一次
				Log.d(TAG, "start downloading download id = "+id+", totalBytes="+totalBytes+", url="+task.url);
				synchronized (dbMutex) {
					String where = DownloadDB.CONTENT_ID+"=" + task.contentId;
					SQLiteDatabase db = mDb.getWritableDatabase();
					ContentValues vals = new ContentValues();
					vals.put(DownloadDB.FILE_SIZE, task.fileSize);
					db.update(DownloadDB.TABLE_NAME, vals, where, null);
				}
			}
		}
	}
}
