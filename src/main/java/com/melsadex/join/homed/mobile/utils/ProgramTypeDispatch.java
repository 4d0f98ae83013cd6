/*
 * Turns a program type and id into navigation. The nested Builder gathers the parameters, and
 * constructing a ProgramTypeDispatch runs initIntent. initIntent picks a target screen by type and
 * stores it in mIntent, or acts at once for some types (live TV, the reflective live-room call,
 * the unknown-type toast). Callers then use start, setFlagsAndJump or getIntent to launch or read
 * that intent. The context sits in a static field set by each Builder and is also read by the
 * event and video listeners in this package. Some types need a login and report refusal through
 * OnTipCallBack.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProgramTypeDispatch {
    /**
     * Log tag, also used by VideoInfoListener.
     */
    static final String TAG = ProgramTypeDispatch.class.getSimpleName();

    /**
     * Shared by all instances; every new Builder overwrites it, so dispatches and listeners launch
     * from the most recently supplied context.
     */
    static Context mContext;
    private Builder mBuilder;

    String mProgramId;
    private int mType;
    long mActionParam;
    String mLabelParam;
    private String mSeriesId;
    private MusicPlayObject.MusicPlayItem mMusicPlayItem;
    int mOffTime;
    private String mAnchorId;
    private int mRoomStatus;

    /**
     * Built once during construction; it stays null when a guard stops early or the type acts
     * without an intent.
     */
    private Intent mIntent;

    private OnTipCallBack mTipCallBack;

    /**
     * Copies every builder value into fields before initIntent runs, because initIntent reads only
     * the fields; the tip callback is read directly from the builder's field.
     */
    public ProgramTypeDispatch(Builder builder) {
        mBuilder = builder;

        mType = mBuilder.getType();
        mProgramId = mBuilder.getProgramId();
        mActionParam = mBuilder.getActionParam();
        mLabelParam = mBuilder.getLabelParam();
        mSeriesId = mBuilder.getSeriesId();
        mMusicPlayItem = mBuilder.getMusicPlayItem();
        mOffTime = mBuilder.getOffTime();
        mAnchorId = mBuilder.getAnchorId();
        mRoomStatus = mBuilder.getRoomStatus();
        mTipCallBack = builder.tipCallBack;

        Log.d(TAG, "Type:" + mType + " ProgramId:" + mProgramId + " SeriesId:" + mSeriesId + " ActionParam:" + mActionParam + " LabelParam:" + mLabelParam);

        initIntent();
    }

    private final boolean newVersion = true;

    /**
     * Chooses the action by mType and may start activities or show toasts itself, so merely
     * constructing a dispatch can have visible effects.
     */
    private void initIntent() {
        switch (mType) {
            case 2:
            case 98:
                mIntent = VodPlayerActivity
                        .newIntent(mContext, mType, mProgramId, mSeriesId, mOffTime, mLabelParam, mActionParam);
                break;
            // Types 4 and 99 build the same player intent as types 2 and 98.
            case 4:
            case 99:
                mIntent = VodPlayerActivity
                        .newIntent(mContext, mType, mProgramId, mSeriesId, mOffTime, mLabelParam, mActionParam);
                if (newVersion) {
                    return;
                }
                break;
            // Type 5 needs a login and a music item; a missing login is reported to the callback
            // with the type and true, and a missing item is logged.
            case 5:
                if (!isLogin()) {
                    if (mTipCallBack != null) {
                        mTipCallBack.showTip(5, true);
                    }
                    return;
                }
                if (mMusicPlayItem == null) {
                    Log.w(TAG, "MusicPlayItem is null");
                    return;
                }
                break;
            // Records the news id in ProgramActivity's static selection fields and clears
            // selectedID before building the reader intent.
            case 8:
                ProgramActivity.selectedID = "";
                ProgramActivity.selectedNewsID = mProgramId;
                mIntent = new Intent(mContext, ReadNewsActivity.class);
                mIntent.putExtra("news_id", mProgramId);
                break;
            // Camera monitoring requires a login; the program id goes in as channelid.
            case 9:
                if (!isLogin()) {
                    if (mTipCallBack != null) {
                        mTipCallBack.showTip(9, true);
                    }
                    return;
                }
                mIntent = new Intent(mContext, MonitorPlayActivity.class);
                mIntent.putExtra("channelid", mProgramId);
                break;
            // Live TV is started immediately through PlayTvHelper and mIntent stays null, so a
            // later start() only logs.
            case 1:
                PlayTvHelper.playLiveTV(mContext, mProgramId, mLabelParam, mActionParam);
                break;
            case 7:
                break;
            // The star detail screen is looked up by class name, and its static newIntent(Context,
            // String) is invoked with a null receiver. The result is kept only if it is an Intent;
            // any reflection error is printed and mIntent stays null.
            case 13:
                try {
                    Class StarDetailActivityCls = Class.forName("cn.ipanel.business.common.encyclopedia.StarDetailActivity");
                    Method newIntentMethod = StarDetailActivityCls.getMethod("newIntent", Context.class, String.class);
                    Object obj = newIntentMethod.invoke(null , mContext, mProgramId);
                    if (obj instanceof Intent) {
                        mIntent = (Intent) obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                mIntent = new Intent(mContext, SubjectInfoActivity.class);
                mIntent.putExtra("id", mProgramId);
                break;
            // Live rooms need a login and a non-empty anchor id; if either is missing the method
            // ends without an intent.
            case 22:

                if (!isLogin()) {
                    if (mTipCallBack != null) {
                        mTipCallBack.showTip(22, true);
                    }
                    return;
                }
                if (TextUtils.isEmpty(mAnchorId)) {
                    return;
                }
                // the live module is optional, so it is reached by reflection
                try {
                    Class boActivityDispatchCls = Class.forName("com.melsadex.join.mobile.live.BoActivityDispatch");
                    Constructor[] constructors = boActivityDispatchCls.getDeclaredConstructors();
                    // After marking all declared constructors accessible, the loop takes the first
                    // one and calls it with no arguments. It then invokes lookBoProgramPage on the
                    // new object with the context, program id, anchor id and room status.
                    AccessibleObject.setAccessible(constructors, true);
                    for(Constructor con:constructors){
                        if(con.isAccessible()) {
                            Object boActivityDispatchObj = con.newInstance();
                            Method lookBoProgramPageMethod = boActivityDispatchCls.getMethod("lookBoProgramPage" , Context.class, String.class, String.class, int.class);
                            lookBoProgramPageMethod.invoke(boActivityDispatchObj , mContext, mProgramId, mAnchorId, mRoomStatus);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Any type not listed above gets a centered short toast and a debug log.
            default:
                showUnknownTypeTip();
                Log.d(TAG, "this program's type is " + mType + ",application can not handle");
                break;
        }
    }

    /**
     * Launches the prepared intent from the static context; with no intent it logs a warning and
     * does nothing.
     */
    public void start() {
        if (mIntent == null) {
            Log.w(TAG, "intent is null");
            return;
        }
        mContext.startActivity(mIntent);
    }

    /**
     * setFlags replaces all flags already on the intent, rather than adding to them, before
     * launching.
     */
    public void setFlagsAndJump(int flags){
        if (mIntent == null) {
            Log.w(TAG, "intent is null");
            return;
        }
        mIntent.setFlags(flags);
        mContext.startActivity(mIntent);
    }

    /**
     * May return null, so callers must check the result before using it.
     */
    public Intent getIntent(){
        if (mIntent == null)
            Log.w(TAG, "intent is null");
        return mIntent;
    }

    /**
     * Logged in means Config.islogin is positive; zero or negative counts as logged out.
     */
    private boolean isLogin(){
        return Config.islogin > 0;
    }
    private void showUnknownTypeTip() {
        ToastUtils.toastShow(Gravity.CENTER, mContext, "正在开发中，请在后续版本中体验", Toast.LENGTH_SHORT);
    }

    /**
     * Shortcut for new Builder; as a side effect it also stores the context in the static field.
     */
    public static Builder create(@NonNull Context context,
                                 int type,
                                 @NonNull String programId) {
        return new Builder(context, type, programId);
    }

    /**
     * Requests album details and converts each track to a MusicPlayItem. It keeps the raw track
     * list in musicList and opens the music player class, found by name, on the first track's id.
     */
    private void getAlbumInfo(String albumId) {
        APIManager.getInstance().getAlbumInfo(albumId, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String result) {
                // A null reply, or one whose JSON yields no album or no music_list, stops without
                // launching anything.
                if (result == null) {
                    return;
                }
                Log.d(TAG, result);
                Gson gson = new GsonBuilder().create();
                AlbumDetail albums = gson.fromJson(result, AlbumDetail.class);
                if (albums == null || albums.music_list == null)
                    return;
                musicList = albums.music_list;
                List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<>();
                for (AlbumDetail.MusicInfo_Album item : musicList) {
                    MusicPlayObject.MusicPlayItem itemTemp = new MusicPlayObject.MusicPlayItem(item);
                    musicLists.add(itemTemp);
                }
                // The player class is loaded by name. An empty track list makes get(0) throw
                // inside this try, so it is caught and logged the same way as a missing class.
                try {
                    Class musicPlayerCls = Class.forName("com.melsadex.mobile.music.ui.MusicPlayerActivity");
                    Intent intent = new Intent(mContext, musicPlayerCls);
                    intent.putExtra("musicid", musicList.get(0).getMusic_id());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("HomedApplication", "class not found , may need to compile MobileMusic library");
                }

            }
        });
    }

    /**
     * Collects dispatch parameters. Type and program id are fixed by the constructor, since their
     * setters are private, and unset fields default to 0 or null.
     */
    public static class Builder {

        private int type;
        private String programId;
        private long actionParam;
        private String labelParam;
        private String seriesId;
        private int offTime;
        private MusicPlayObject.MusicPlayItem musicPlayItem;
        private String anchorId;
        private int roomStatus;
        private OnTipCallBack tipCallBack;


        public Builder(@NonNull Context context,
                       int type,
                       @NonNull String programId) {
            // Writes the outer class's static context, which every dispatch shares.
            mContext = context;

            this.type = type;
            this.programId = programId;
            this.offTime = 0;
            this.musicPlayItem = null;
            this.anchorId = null;
            this.roomStatus = 0;
        }

        public int getType() {
            return type;
        }

        private Builder setType(int type) {
            this.type = type;
            return this;
        }

        public String getProgramId() {
            return programId;
        }

        private Builder setProgramId(String programId) {
            this.programId = programId;
            return this;
        }

        public long getActionParam() {
            return actionParam;
        }

        public Builder setActionParam(long actionParam) {
            this.actionParam = actionParam;
            return this;
        }

        public String getLabelParam() {
            return labelParam;
        }

        public Builder setLabelParam(String labelParam) {
            this.labelParam = labelParam;
            return this;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public Builder setSeriesId(String seriesId) {
            this.seriesId = seriesId;
            return this;
        }

        public MusicPlayObject.MusicPlayItem getMusicPlayItem() {
            return musicPlayItem;
        }

        public Builder setMusicPlayItem(@NonNull MusicPlayObject.MusicPlayItem musicPlayItem) {
            this.musicPlayItem = musicPlayItem;
            return this;
        }

        public int getOffTime() {
            return offTime;
        }

        public Builder setOffTime(int offTime) {
            this.offTime = offTime;
            return this;
        }

        public String getAnchorId() {
            return anchorId;
        }

        public Builder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public int getRoomStatus() {
            return roomStatus;
        }

        public Builder setRoomStatus(int roomStatus) {
            this.roomStatus = roomStatus;
            return this;
        }

        public Builder setOnTipCallBack(OnTipCallBack callBack) {
            this.tipCallBack = callBack;
            return this;
        }

        /**
         * Each call creates a new dispatch, so initIntent and any side effects it has run again.
         */
        public ProgramTypeDispatch build() {
            return new ProgramTypeDispatch(this);
        }
    }

    /**
     * Receives the type refused for lack of a login; the second argument is true on each call
     * here.
     */
    public interface OnTipCallBack {
        void showTip(int type, boolean isLoginTip);
    }

    /**
     * Filled by getAlbumInfo's callback with the album's tracks.
     */
    List<AlbumDetail.MusicInfo_Album> musicList;
}
