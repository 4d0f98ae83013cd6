/*
 * Checks a server for a newer app build, shows a forced or optional update dialog, downloads the
 * APK through the system DownloadManager and opens the installer once the download has finished.
 * checkUpdate fetches JSON from UPDATE_HOST + "android_version", picks the entry for the given
 * store and compares its version codes with the installed package, then routes to
 * showMustUpdateDialog or showSelectUpdateDialog. Both dialogs call downloadApk, which enqueues a
 * request and stores its id under "download_id" in the "AppUpdate" preferences. checkUpdate and
 * downloadCompleteReceiver read that id and pass it to checkDownloadStatus, which calls install on
 * success; install then resets the id to -1. initConfig has to run first so UPDATE_HOST is set
 * before any request URL is built, and the static updateDialogAlreadyShow flag keeps a second
 * dialog from opening while one is up.
 */
package com.melsadex.join.homed.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.UpdateInfo;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.lib.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UpdateHelper {
    public static final String TAG = "UpdateHelper";
    public static final String PROP_VER_CODE = "app.version.code";
    public static final String PROP_VER_MAJOR = "app.version.major";
    public static final String PROP_VER_MINOR = "app.version.minor";
    public static final String PROP_DOWNLOAD_ID = "download_id";
    /**
     * File name that only the deprecated DownloadApk appends to UPDATE_HOST; downloadApk always
     * saves its file as "update.apk" instead.
     */
    public static String DOWNLOAD_APP_FILE = "HomedMobile.apk";
    /**
     * Base prefix for every request URL. Relative names such as "android_version" are appended by
     * plain concatenation, so the value must already end with whatever separator the server path
     * needs.
     */
    public static String UPDATE_HOST = "";
    /**
     * Computed once, when the class is initialized, from whatever UPDATE_HOST holds at that
     * moment; a later initConfig call does not change it.
     */
    public static String URL_META = UPDATE_HOST + "version.properties";
    /**
     * The value -1 leaves the layout's own colors; any other value tints the "find" text and the
     * "line" view in both dialogs.
     */
    public static int ThemeColor = -1;
    /**
     * Shared by both dialogs: set to true right after show(), and cleared by the dismiss
     * listeners, the button handlers and initConfig.
     */
    private static boolean updateDialogAlreadyShow = false;

    /**
     * Preference file and keys for the optional-update reminder: the version code the user last
     * cancelled, and whether to offer that version again.
     */
    private static final String SP_KEY_APP_INFO = "homed_app_info";
    private static final String APP_VERSION_CODE = "version_code";
    private static final String APP_VERSION_REMIND = "remind";

    /**
     * onResult reports whether an update is available; showUpdate is called with the chosen store
     * entry, and only right after onResult(true).
     */
    public interface UpdateResultListenner {
        void onResult(boolean isUpdate);
        void showUpdate(UpdateInfo.storeVersion targetStoreVersion);
    }

    /**
     * Besides setting the host, clears the dialog flag so a dialog can be shown again after
     * reinitialization; ctx is not used.
     */
    public static void initConfig(Context ctx, String updateUrl) {
        UPDATE_HOST = updateUrl;
        updateDialogAlreadyShow = false;
    }

    /**
     * Before any network call, looks for a finished earlier download. If one is found and its
     * installer starts, the method returns without querying the server or notifying the listener.
     */
    public static void checkUpdate(Context ctx, boolean showNotify, String storeName, UpdateResultListenner listener) {
        {
            SharedPreferences sp = ctx.getSharedPreferences("AppUpdate", 0);
            // The default of -1 matches no DownloadManager row, so with nothing recorded
            // checkDownloadStatus returns false.
            long downloadId = sp.getLong(PROP_DOWNLOAD_ID, -1);
            if (checkDownloadStatus(ctx, downloadId)) {
                return;
            }
        }

        // Registers the completion receiver so a download started later from one of the dialogs is
        // installed when it finishes.
        registerDownloadReceiver(ctx);

        String url = UPDATE_HOST + "android_version";
        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {

            // Each early exit below reports onResult(false): an empty body, a missing minimum
            // version, an empty store list, no entry for storeName, or an unknown package.
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    return;
                }

                Gson gson = new GsonBuilder().create();
                // Gson fills UpdateInfo from the JSON body; fields absent from the JSON stay null,
                // which the checks below catch.
                UpdateInfo response = gson.fromJson(content, UpdateInfo.class);
                UpdateInfo.minVersion min = response.getMin_version();
                List<String> update_content = response.getUpdate_content();

                if (min == null) {
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    return;
                }
                List<UpdateInfo.storeVersion> storeList = response.getApp_store();
                if (storeList == null || storeList.size() <= 0) {
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    return;
                }
                UpdateInfo.storeVersion targetStoreVersion = null;

                // No break, so if several entries carry the same store name, the last one in the
                // list is kept.
                for (UpdateInfo.storeVersion sv : storeList) {
                    if (sv.getStore_name().equals(storeName)) {
                        targetStoreVersion = sv;
                    }
                }

                if (targetStoreVersion == null) {
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    return;
                }

                try {
                    PackageInfo curAppVersionInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    // Forced path example: installed 10, minimum 12, store 15 gives a forced
                    // dialog and onResult(true); with store 11, that build would still be below
                    // the minimum of 12, so false is reported and nothing is shown.
                    if (min.getVersion_code() > curAppVersionInfo.versionCode) {
                        Log.d(TAG, "支持的最低版本号大于当前App版本号，需要强制更新");
                        if (targetStoreVersion.getVersion_code() < min.getVersion_code()) {
                            if (null != listener) {
                                listener.onResult(false);
                            }
                            return;
                        }
                        // showNotify gates only the dialog; the listener is notified either way.
                        if (showNotify) {
                            showUpdateDialog(true, ctx, targetStoreVersion, update_content);
                        }
                        if (null != listener) {
                            listener.onResult(true);
                            listener.showUpdate(targetStoreVersion);
                        }
                    } else {
                        //最新版本号大于当前应用版本号，提示更新
                        if (targetStoreVersion.getVersion_code() > curAppVersionInfo.versionCode) {
                            // Optional path example: installed 10, minimum 8, store 12 gives an
                            // optional dialog; a store code of 10 or lower falls to the "no new
                            // version" branch.
                            Log.d(TAG, "最新版本号大于当前App版本号");
                            if (showNotify) {
                                showUpdateDialog(false, ctx, targetStoreVersion, update_content);
                            }
                            if (null != listener) {
                                listener.onResult(true);
                                listener.showUpdate(targetStoreVersion);
                            }
                        } else {
                            Log.d(TAG, "没有发现新版本");
                            if (null != listener) {
                                listener.onResult(false);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * must selects the forced dialog; otherwise the optional dialog applies its own reminder rules
     * and may show nothing.
     */
    private static void showUpdateDialog(boolean must, Context ctx, UpdateInfo.storeVersion targetStoreVersion, List<String> content) {
        Log.d(TAG, "---showUpdateDialog");
        if (must) showMustUpdateDialog(ctx, targetStoreVersion, content);
        else showSelectUpdateDialog(ctx, targetStoreVersion, content);
    }

    /**
     * Forced dialog: it has no reminder row, and its only exits are starting the download or
     * leaving the app.
     */
    private static void showMustUpdateDialog(Context ctx, UpdateInfo.storeVersion targetStoreVersion, List<String> update_content) {
        Log.d(TAG, "updateDialogAlreadyShow:" + updateDialogAlreadyShow);
        if (updateDialogAlreadyShow) {
            Log.d(TAG, "showMustUpdateDialog 更新提示窗已经弹出，不用重复弹出");
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        //禁止点击返回和空白区域取消dialog
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showMustUpdateDialog onDismiss");
                updateDialogAlreadyShow = false;
            }
        });
        // The flag is set only after show(); the dismiss listener clears it whichever way the
        // dialog closes.
        dialog.show();
        updateDialogAlreadyShow = true;

        Window window = dialog.getWindow();

        // The layout setup below needs the window; if there is none, the method returns after
        // show() without filling in any views.
        if (window == null) {
            Log.e(TAG, "showMustUpdateDialog getWindow is empty");
            return;
        }

        // Uses the same dialog_update_1 layout as the optional dialog, which is why the reminder
        // row has to be hidden here.
        window.setContentView(R.layout.dialog_update_1);
        // 设置窗口的位置及大小
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView updateversion = (TextView) window.findViewById(R.id.updateversion);
        TextView updatecontenttitle = (TextView) window.findViewById(R.id.updatecontenttitle);
        TextView updatecontent = (TextView) window.findViewById(R.id.updatecontent);
        TextView update_ok = (TextView) window.findViewById(R.id.update_ok);
        TextView update_cancel = (TextView) window.findViewById(R.id.update_cancel);
        TextView find = (TextView) window.findViewById(R.id.find);
        View line = window.findViewById(R.id.line);
        // Any exception while tinting is printed, and the dialog still opens.
        if (UpdateHelper.ThemeColor != -1) {
            try {
                find.setTextColor(UpdateHelper.ThemeColor);
                line.setBackgroundColor(UpdateHelper.ThemeColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LinearLayout not_remind_latout = (LinearLayout) window.findViewById(R.id.not_remind_latout);


        updatecontent.setMovementMethod(ScrollingMovementMethod.getInstance());

        String title = ctx.getResources().getString(R.string.version_title);
        // version_title is a format string that receives the app name and "major.minor"; for
        // example, major 2 and minor 5 give "2.5".
        title = String.format(title, getApplicationName(ctx), targetStoreVersion.getMajor_version() + "." + targetStoreVersion.getMinor_version());
        updateversion.setText(title);
        //显示更新文案
        if (null == update_content) {
            update_content = new ArrayList<String>();
        }

        // Numbers each line and joins the lines with newlines; ["Fix login", "Faster"] becomes
        // "1、Fix login;\n2、Faster;". The first item gets no leading newline.
        if (update_content.size() != 0) {
            String updateContentStr = "";
            for (int i = 0; i < update_content.size(); i++) {
                if (i == 0) {
                    updateContentStr = updateContentStr + (i + 1) + "、" + update_content.get(i) + ";";
                } else {
                    updateContentStr = updateContentStr + "\n" + (i + 1) + "、" + update_content.get(i) + ";";
                }
            }
            updatecontent.setText(updateContentStr);
        } else {
            // With no update notes, both the heading and the body are hidden, so only the title
            // and buttons remain.
            updatecontenttitle.setVisibility(View.GONE);
            updatecontent.setVisibility(View.GONE);
        }
        //强制升级时，设置取消按钮为退出应用
        update_cancel.setText(R.string.exit_app);
        //强制升级为用户不能选择不再提醒,影藏相关View
        not_remind_latout.setVisibility(View.GONE);

        update_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the download before dismissing; the flag is cleared here as well as in
                // the dismiss listener.
                downloadApk(ctx, targetStoreVersion.getUrl());

                dialog.dismiss();

                updateDialogAlreadyShow = false;
            }
        });
        //设置取消按钮事件
        update_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateDialogAlreadyShow = false;
                dialog.dismiss();
                // Terminates the whole process right after dismissing, so nothing after this
                // handler runs.
                System.exit(0);
            }
        });

    }

    /**
     * Optional dialog: whether it opens depends on the version the user last cancelled and on
     * their "don't remind" choice.
     */
    private static void showSelectUpdateDialog(Context ctx, UpdateInfo.storeVersion targetStoreVersion, List<String> update_content) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_KEY_APP_INFO, 0);
        SharedPreferences.Editor editor = sp.edit();
        long sp_version_code = 0;
        boolean remind = true;
        try {
            // The default is the installed versionCode, so when nothing is stored the comparison
            // is against the current build. If the lookup throws, the values stay 0 and true, and
            // any positive target code opens the dialog.
            sp_version_code = sp.getLong(APP_VERSION_CODE, ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
            remind = sp.getBoolean(APP_VERSION_REMIND, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        // Three cases. Stored code equal to the target with remind false means skip; a stored code
        // below the target, or equal with remind true, means show; a stored code above the target
        // means nothing happens. For example, after declining 15 with the box checked, an offer of
        // 15 is skipped but an offer of 16 shows, because 15 < 16.
        if (sp_version_code == targetStoreVersion.getVersion_code() && !remind) {
            Log.d(TAG, "已记录版本" + sp_version_code + "不再提示更新");
            return;
        } else if (sp_version_code < targetStoreVersion.getVersion_code() || (sp_version_code == targetStoreVersion.getVersion_code() && remind)) {
            if (updateDialogAlreadyShow) {
                Log.d(TAG, "showSelectUpdateDialog 更新提示窗已经弹出，不用重复弹出");
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            // Setting only this leaves the dialog cancelable with the back key, which dismisses it
            // without writing any reminder preference.
            dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "showSelectUpdateDialog onDismiss");
                    updateDialogAlreadyShow = false;
                }
            });
            dialog.show();
            updateDialogAlreadyShow = true;

            Window window = dialog.getWindow();

            if (window == null) {
                Log.e(TAG, "showSelectUpdateDialog getWindow is empty");
                return;
            }

            window.setContentView(R.layout.dialog_update_1);
            // 设置窗口的位置及大小
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView updateversion = (TextView) window.findViewById(R.id.updateversion);
            TextView updatecontenttitle = (TextView) window.findViewById(R.id.updatecontenttitle);
            TextView updatecontent = (TextView) window.findViewById(R.id.updatecontent);
            TextView find = (TextView) window.findViewById(R.id.find);
            View line = window.findViewById(R.id.line);
            if (UpdateHelper.ThemeColor != -1) {
                try {
                    find.setTextColor(UpdateHelper.ThemeColor);
                    line.setBackgroundColor(UpdateHelper.ThemeColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final CheckBox checkbox_not_remind = (CheckBox) window.findViewById(R.id.not_remind);
            TextView update_ok = (TextView) window.findViewById(R.id.update_ok);
            TextView update_cancel = (TextView) window.findViewById(R.id.update_cancel);
            final LinearLayout not_remind_latout = (LinearLayout) window.findViewById(R.id.not_remind_latout);
            // The row's tag mirrors the checkbox state: each tap on the row flips between "0"
            // (unchecked) and "1" (checked).
            not_remind_latout.setTag("0");
            not_remind_latout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(v.getTag())) {
                        checkbox_not_remind.setChecked(true);
                        v.setTag("1");
                    } else {
                        checkbox_not_remind.setChecked(false);
                        v.setTag("0");
                    }
                }
            });

            // Lets a long list of update notes scroll inside its TextView instead of stretching
            // the dialog.
            updatecontent.setMovementMethod(ScrollingMovementMethod.getInstance());

            String title = ctx.getResources().getString(R.string.version_title);
            title = String.format(title, getApplicationName(ctx), targetStoreVersion.getMajor_version() + "." + targetStoreVersion.getMinor_version());
            updateversion.setText(title);
            //显示更新文案
            if (null == update_content) {
                update_content = new ArrayList<String>();
            }

            if (update_content.size() != 0) {
                String updateContentStr = "";
                for (int i = 0; i < update_content.size(); i++) {
                    if (i == 0) {
                        updateContentStr = updateContentStr + (i + 1) + "、" + update_content.get(i) + ";";
                    } else {
                        updateContentStr = updateContentStr + "\n" + (i + 1) + "、" + update_content.get(i) + ";";
                    }
                }
                updatecontent.setText(updateContentStr);
            } else {
                updatecontenttitle.setVisibility(View.GONE);
                updatecontent.setVisibility(View.GONE);
            }

            // 更新
            update_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Accepting writes no reminder preference, so the stored version and remind
                    // state stay as they were.
                    updateDialogAlreadyShow = false;
                    downloadApk(ctx, targetStoreVersion.getUrl());
                    dialog.dismiss();
                }
            });
            //设置取消按钮事件
            update_cancel.setOnClickListener(new View.OnClickListener() {
                // Both branches store the target version code and commit synchronously; only a
                // checked box stores remind=false, which silences this exact version until a
                // higher code arrives.
                public void onClick(View v) {
                    updateDialogAlreadyShow = false;
                    //点击取消时记录本版本，勾选了不再提示时不再提醒该版本
                    if (checkbox_not_remind.isChecked()) {
                        editor.putLong(APP_VERSION_CODE, targetStoreVersion.getVersion_code());
                        editor.putBoolean(APP_VERSION_REMIND, false);
                        editor.commit();
                    } else {
                        editor.putLong(APP_VERSION_CODE, targetStoreVersion.getVersion_code());
                        editor.putBoolean(APP_VERSION_REMIND, true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            //沒有发现新版本
            Log.d(TAG, "版本更新其他情况");
        }
    }

    //获取应用名称
    private static String getApplicationName(Context ctx) {
        // Reads the label from the package manager and uses the built-in escaped constant when the
        // label is empty.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ctx.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);

        if (TextUtils.isEmpty(applicationName)) {
            applicationName = "\u5bb6\u5cea\u667a\u80fd";
        }

        return applicationName;
    }


    /**
     * Older check based on a properties file: it compares only app.version.code with the installed
     * versionCode and reports the result without showing any dialog. For example, "12" against an
     * installed 10 reports true. A missing or non-numeric value makes Integer.valueOf throw, which
     * reports false.
     */
    public static void checkForUpdate(Context ctx, boolean showNotify, UpdateResultListenner listenner) {
        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, UPDATE_HOST + "version.properties", null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    Properties prop = new Properties();
                    prop.load(new ByteArrayInputStream(content.getBytes()));
                    String ver = prop.getProperty(PROP_VER_CODE);

                    PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    if (Integer.valueOf(ver) > info.versionCode) {
                        if (listenner != null) {
                            listenner.onResult(true);
                        }
                    } else {
                        if (listenner != null) {
                            listenner.onResult(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listenner != null) {
                        listenner.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Deletes every file whose name ends in ".apk", in any letter case, directly inside the app's
     * external files directory; subdirectories are not visited.
     */
    public static void deleteApks(Context ctx) {
        File folder = ctx.getExternalFilesDir(null);
        Log.d(TAG, "folder:" + folder);
        if (folder != null && folder.isDirectory()) {
            File[] fList = folder.listFiles();
            if (fList != null)
                for (File f : fList) {
                    System.out.println("f.name:" + f.getName());
                    try {
                        if (f.getName().toLowerCase().endsWith(".apk")) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Deletes old APKs, registers the receiver, installs a finished download if one is recorded,
     * and otherwise downloads UPDATE_HOST + DOWNLOAD_APP_FILE and shows a toast.
     */
    @Deprecated
    public static void DownloadApk(Context ctx) {
        deleteApks(ctx);


        registerDownloadReceiver(ctx);

        {
            SharedPreferences sp = ctx.getSharedPreferences("AppUpdate", 0);
            long downloadId = sp.getLong(PROP_DOWNLOAD_ID, -1);
            boolean ret = checkDownloadStatus(ctx, downloadId);
            if (ret) {
                return;
            }
        }

        String apkUrl = UPDATE_HOST + DOWNLOAD_APP_FILE;
        downloadApk(ctx, apkUrl);

        Toast.makeText(ctx, "已经开始下载...", Toast.LENGTH_SHORT).show();
    }


    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered on ctx.
     */
    public static void unregisterDownloadReceiver(Context ctx) {
        ctx.unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Listens for every system download completion; the receiver filters them by the stored id.
     */
    public static void registerDownloadReceiver(Context ctx) {
        //广播监听下载完成
        String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);
        ctx.registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
    }

    /**
     * Acts only when the completed id equals the one saved by downloadApk; completions of other
     * apps' downloads are ignored.
     */
    private static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "UpdateHelper,downloadCompleteReceiver start");

            SharedPreferences sp = context.getSharedPreferences("AppUpdate", 0);
            long downloadId = sp.getLong(PROP_DOWNLOAD_ID, -1);

            // The default is 0 when the extra is absent, which differs from the -1 used when no id
            // is stored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId != id) {
                return;
            }

            downloadId = sp.getLong(PROP_DOWNLOAD_ID, -1);

            checkDownloadStatus(context, downloadId);
        }
    };

    /**
     * Queries the DownloadManager row for downloadId and returns true only if its status is
     * STATUS_SUCCESSFUL and install did not throw. Pending, running, failed or missing rows return
     * false. The cursor is closed in finally whatever happens.
     */
    private static boolean checkDownloadStatus(Context ctx, long downloadId) {
        Log.d(TAG, "checkDownloadStatus,start");

        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try {
            c = dm.query(query);
        } catch (Exception e) {
            Log.i(TAG, "query exception:" + e.getMessage());
            return false;
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);

                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String url = c.getString(uriIndex);

                        try {
                            install(ctx, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an install failure, the completion receiver is unregistered
                            // before false is returned.
                            ctx.unregisterReceiver(downloadCompleteReceiver);
                            return false;
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Below Android N, the downloaded URI is passed as is. From N on, it is resolved to a file
     * path and wrapped by FileProvider under the authority packageName + ".updatefileprovider",
     * which must be declared in the manifest. The read/write grants let the installer open that
     * URI.
     */
    private static void install(Context ctx, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            i.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
        } else {
            Uri apkUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".updatefileprovider",
                    new File(getRealFilePath(ctx, Uri.parse(url))));
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // NEW_TASK is required because ctx may be an application or receiver context rather than
        // an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);

        SharedPreferences sp = ctx.getSharedPreferences("AppUpdate", 0);
        // Clearing the id to -1 keeps the next checkUpdate from starting the installer again for
        // the same file.
        sp.edit().putLong(PROP_DOWNLOAD_ID, -1).commit();
    }

    /**
     * A URI with no scheme or a file scheme yields its path; a content URI is resolved through its
     * DATA column; any other scheme, or an empty query, yields null.
     */
    private static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * A null URL is ignored. If the system download provider is disabled, a toast is shown and its
     * app settings page opens. Otherwise a new download is enqueued only when the recorded id has
     * no row or its row failed; pending, running, paused or successful rows just show the "already
     * queued" toast.
     */
    public static void downloadApk(Context context, String downloadUrl) {
        if (downloadUrl == null) {
            return;
        }
        //防止系统的下载器被禁用，判断状态弹出应用设置界面提示用户设置
        if (!isDownloadManagerAvailable(context)) {
            Log.d(TAG, "设备不支持下载或系统的下载器被禁用");
            Toast.makeText(context, "您的设备不支持下载或系统的下载器被禁用", Toast.LENGTH_LONG).show();
            final String packageName = "com.android.providers.downloads";
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
            return;
        }

        try {
            SharedPreferences sp = context.getSharedPreferences("AppUpdate", 0);
            //下载服务
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();
            // With no recorded id the filter is -1, which matches no row, so moveToFirst fails and
            // a fresh request is enqueued.
            query.setFilterById(sp.getLong(PROP_DOWNLOAD_ID, -1));
            Cursor c = downloadManager.query(query);
            if (null != c) try {
                if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) { //apk没有下载或下载失败
                    //下载的url
                    String url = downloadUrl;
                    Request request = new Request(Uri.parse(url));
                    /** 设置用于下载时的网络类型 */
                    request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(true);
                    request.setTitle(getApplicationName(context) + "正在更新...");
                    request.setVisibleInDownloadsUi(false);

                    //设置下载后文件存放的位置
                    request.setDestinationInExternalFilesDir(context, null, "update.apk");

                    //将下载请求放入队列
                    long downloadId = downloadManager.enqueue(request);
                    // Committed synchronously so that checkUpdate and the completion receiver see
                    // the new id.
                    sp.edit().putLong(PROP_DOWNLOAD_ID, downloadId).commit();

                    //非WiFi网络时提示
                    if (NetWorkUtils.getNetWorkType(context) != 4) {
                        Toast.makeText(context, "安装包将在Wifi联网的情况自动下载", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "安装包已加入下载队列，请勿重复下载", Toast.LENGTH_LONG).show();
                }
            } finally {
                c.close();
            }

        } catch (Exception e) {
            // Any exception, from the query or from enqueue, ends here, and the user is told to
            // update from an app store.
            Log.d(TAG, "update download happen exception:" + e.getMessage());
            Toast.makeText(context, "下载更新应用失败，请您去应用市场升级更新", Toast.LENGTH_LONG).show();
        }
    }

    //判断系统下载器是否被禁用
    private static boolean isDownloadManagerAvailable(Context context) {
        // Returns false for the user-disabled, disabled and disabled-until-used states, on any
        // exception, and on SDK levels below 9; the default and enabled states return true.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                int state = context.getPackageManager()
                        .getApplicationEnabledSetting("com.android.providers.downloads");
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    return false;
                }
                state = context.getPackageManager()
                        .getApplicationEnabledSetting("com.android.providers.downloads");
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    return false;
                }
                state = context.getPackageManager()
                        .getApplicationEnabledSetting("com.android.providers.downloads");
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getMessage());
            return false;
        }
        return false;
    }
}
