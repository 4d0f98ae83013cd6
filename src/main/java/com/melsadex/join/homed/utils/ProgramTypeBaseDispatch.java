/*
 * Maps a program type code to a playback or detail screen. A Builder gathers the type, the id and
 * optional parameters, and build() constructs the dispatch. Its constructor copies those fields
 * and resolves the route at once through initIntent, which may store an ARouter postcard, start an
 * activity directly, report a needed login through the tip callback, show a toast, or leave the
 * postcard null. Nothing is routed until start() or setFlagsAndJump() is called, and both only log
 * when no postcard exists. EventInfoListener and VideoInfoListener in this package read the copied
 * fields and replace the postcard.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import java.util.List;

/**
 * 点击跳转播放统一方法
 */
public class ProgramTypeBaseDispatch {
    /**
     * Shared log tag; VideoInfoListener also logs under it.
     */
    static final String TAG = ProgramTypeBaseDispatch.class.getSimpleName();
    /**
     * Holds the context of the Builder being built only while the route is resolved, and is then
     * cleared. It is used for type 13 and for the unknown-type toast.
     */
    private static Context mContext;
    private final boolean newVersion = true;
    List<AlbumDetail.MusicInfo_Album> musicList;
    /**
     * Set by initIntent or replaced by a listener. It stays null for types 5, 7, 13 and 22, for
     * unknown types, and when a login check fails.
     */
    Postcard postcard;
    private Builder mBuilder;
    private Intent mIntent;
    private int mType;
    String mProgramId;
    String mLabelParam;
    long mActionParam;
    private String mSeriesId;
    private MusicPlayObject.MusicPlayItem mMusicPlayItem;
    /**
     * Held as an int here but sent to the players as a long extra.
     */
    int mOffTime;
    private String mAnchorId;
    private int mRoomStatus;
    private OnTipCallBack mTipCallBack;

    public ProgramTypeBaseDispatch(Builder builder) {
        this.mBuilder = builder;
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
        Log.d(TAG, "Type:" + mType + " ProgramId:" + mProgramId + " SeriesId:" + mSeriesId + " ActionParam:"
                + mActionParam + " LabelParam:" + mLabelParam);
        // The static context must be assigned before initIntent because type 13 and the
        // unknown-type toast read it there. Clearing it right after keeps the static field from
        // holding the builder's context past construction.
        mContext = builder.context;
        initIntent();
        mContext = null;
    }

    /**
     * Chooses the route from mType. For example, type 98 falls through with 2, 4 and 99 to the
     * version-2 VOD player, and EXTRA_PROGRAM_TYPE still carries 98, so the player can tell which
     * code it was opened with.
     */
    private void initIntent() {
        switch (mType) {
            case 1:// 频道
                postcard = ARouter.getInstance().build("/activity/channel/v2/player").withInt("EXTRA_PLAY_MODE", 1)
                        .withString("EXTRA_CHANNEL_ID", mProgramId)
                        .withString("EXTRA_LABEL_PARAM", mLabelParam)
                        .withLong("EXTRA_ACTION_PARAM", mActionParam);
                break;
            case 2:
            case 98:
            case 4:
            case 99:// 点播播放器
                postcard = ARouter.getInstance().build("/activity/vod/v2/player").withInt(
                        "EXTRA_PROGRAM_TYPE", mType).withString("EXTRA_PROGRAM_ID", mProgramId)
                        .withString("EXTRA_SERIES_ID", mSeriesId).withLong("EXTRA_OFF_TIME", mOffTime)
                        .withString("EXTRA_LABEL_PARAM", mLabelParam).withLong("EXTRA_ACTION_PARAM", mActionParam);
                break;
            case 5:
                // Types 5, 9 and 22 need a login. When Config.islogin is not positive, the
                // callback, if set, gets the type and true, and no postcard is built.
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
            case 7:
                break;
            case 8:
                postcard = ARouter.getInstance().build("/activity/news/detail").withString("news_id", mProgramId);
                break;
            case 9:
                if (!isLogin()) {
                    if (mTipCallBack != null) {
                        mTipCallBack.showTip(9, true);
                    }
                    return;
                }
                postcard = ARouter.getInstance().build("/activity/monitor/player").withString
                        ("channelid", mProgramId);
                break;
            case 13:
                try {
                    // Loads the star detail screen by class name and starts it with a plain Intent
                    // instead of a route. This type therefore opens during construction, before
                    // start() is called. A missing class is only logged, and nothing opens.
                    Class clazz = Class.forName("cn.ipanel.business.common.encyclopedia.StarDetailActivity");
                    mIntent = new Intent(mContext, clazz);
                    mIntent.putExtra("EXTRA_STAR_ID", mProgramId);
                    mContext.startActivity(mIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.d("error", e.toString());
                }
                break;
            case 21:
                postcard = ARouter.getInstance().build("/activity/subject").withString("id", mProgramId);
                break;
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
                break;
            // Any other type shows a short centred toast through the shared ToastUtils toast and
            // leaves postcard null.
            default:
                showUnknownTypeTip();
                Log.d(TAG, "this program's type is " + mType + ",application can not handle");
                break;
        }
    }

    /**
     * Navigates with the current postcard, which a listener may have replaced after construction.
     */
    public void start() {
        if (postcard == null) {
            Log.w(TAG, "postcard is null");
            return;
        }
        postcard.navigation();
    }

    /**
     * The flags stay set on the postcard, so a later start() navigates with them too.
     */
    public void setFlagsAndJump(int flag) {
        if (postcard != null) {
            postcard.withFlags(flag);
            postcard.navigation();
        } else {
            Log.w(TAG, "postcard is null");
        }
    }


    /**
     * Any positive Config.islogin counts as logged in; zero or negative does not.
     */
    private boolean isLogin() {
        return Config.islogin > 0;
    }

    /**
     * 未知类型提示
     */
    private void showUnknownTypeTip() {
        ToastUtils.toastShow(Gravity.CENTER, mContext, "正在开发中，请在后续版本中体验", Toast.LENGTH_SHORT);
    }

    /**
     * Shorthand for the Builder constructor; call build() on the result to resolve the route.
     */
    public static Builder create(@NonNull Context context, int programType, @NonNull String programId) {
        return new Builder(context, programType, programId);
    }

    /**
     * The constructor fixes the required type and id, which have private setters. It defaults the
     * off time and room status to 0 and leaves the music item and anchor unset.
     */
    public static class Builder {
        private Context context;
        private int type;
        private String programId;
        private long actionParam;
        private String labelParam;
        private String seriesId;
        private MusicPlayObject.MusicPlayItem musicPlayItem;
        private int offTime;
        private String anchorId;
        private int roomStatus;
        private OnTipCallBack tipCallBack;

        public Builder(@NonNull Context context, int programType, @NonNull String programId) {
            this.context = context;
            this.type = programType;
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

        /**
         * Without a callback, a failed login check for types 5, 9 and 22 shows nothing.
         */
        public Builder setOnTipCallBack(OnTipCallBack tipCallBack) {
            this.tipCallBack = tipCallBack;
            return this;
        }

        /**
         * The route is resolved inside the constructor, so building may already open a screen
         * (type 13) or show a toast (unknown type).
         */
        public ProgramTypeBaseDispatch build() {
            return new ProgramTypeBaseDispatch(this);
        }
    }

    /**
     * Called with the program type and true when that type needs a login the user lacks; every
     * call in the dispatch passes true.
     */
    public interface OnTipCallBack {
        void showTip(int programType, boolean isNeedLogin);
    }
}
