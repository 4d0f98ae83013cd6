/*
 * Shows one program as a large poster card. createView inflates the card hidden, and initView
 * fills it only once an item is present, either from the three-argument constructor or from
 * setData. Each fill binds the badges, poster, name, caption and description again, choosing by
 * the item's type and by mCurrentType's content label. Set mCurrentType before createView or
 * setData so that getShowDes picks the right caption. setData must come after createView, because
 * initView writes into the inflated card.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ImageLoader;

public class ProgramBigPosterView implements View.OnClickListener {
    private static String TAG = ProgramBigPosterView.class.getSimpleName();
    private Context mContext;
    private int contentType;
    private ViewGroup root;
    private View mView;
    private RatioImageView imageView;
    private TextView source;
    private TextView posttext;
    private TextView vip_text;
    private TextView name;
    private TextView title;
    private ImageView playback_corner;
    private TextView icon;
    private ImageView subject;//only for subject type
    private ProgressBar progressBar;
    private ProgramListObject.ProgramListItem programListItem;
    private ProgramViewListener listener;
    private TypeListObject.TypeChildren mCurrentType;

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
    }

    public TypeListObject.TypeChildren getmCurrentType() {
        return mCurrentType;
    }

    public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public ProgramBigPosterView(Context context,ViewGroup root, ProgramListObject.ProgramListItem programListItem) {
        this.mContext = context;
        this.programListItem = programListItem;
        this.root = root;
    }
    public ProgramBigPosterView(Context context,ViewGroup root) {
        this.mContext = context;
        this.root = root;
    }
    /**
     * The card starts GONE with its image hidden. With no item yet, initView returns at once, and
     * the card stays hidden until setData supplies one.
     */
    public View createView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_recommend_big, root, false);
        mView.findViewById(R.id.img).setVisibility(View.GONE);
        mView.setVisibility(View.GONE);
        initView();
        return mView;
    }

    /**
     * Replaces the item on show; a null item leaves the card's content and visibility as they
     * were.
     */
    public void setData(ProgramListObject.ProgramListItem programListItem) {
        this.programListItem = programListItem;
        initView();
    }

    /**
     * Looks up the child views again on every call, because setData reuses the same inflated card
     * for each new item.
     */
    private void initView() {
        if (programListItem == null) {
            return;
        }
        mView.setVisibility(View.VISIBLE);
        imageView = (RatioImageView) mView.findViewById(R.id.img);
        imageView.setVisibility(View.VISIBLE);
         source = (TextView) mView.findViewById(R.id.program_source);
         vip_text = (TextView) mView.findViewById(R.id.vip_text);
         playback_corner = (ImageView) mView.findViewById(R.id.playback_corner);
        // Unpurchased items show the VIP label. For type 1, the label's bottom margin is also set
        // to Config.dp2px(2), and the cast requires the label to carry FrameLayout.LayoutParams.
        if (programListItem.getIs_purchased() == 0) {
            if (programListItem.getType() == 1){
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vip_text.getLayoutParams();
                layoutParams.bottomMargin = (int) Config.dp2px(2);
                vip_text.setLayoutParams(layoutParams);
            }
            vip_text.setVisibility(View.VISIBLE);
            playback_corner.setVisibility(View.GONE);
        } else {
            vip_text.setVisibility(View.GONE);
            // Purchased items show the playback corner only when isAddLookbackCorner is set or the
            // type is 4.
            if (programListItem.isAddLookbackCorner() || programListItem.getType() == 4) {
                playback_corner.setVisibility(View.VISIBLE);
            } else {
                playback_corner.setVisibility(View.GONE);
            }
        }

        // Poster fallback order is TOP_POSTER_SIZE, then "500x280", then the default URL. Type 1
        // uses real-time posters without the cache, and other types use cached posters. Without a
        // poster list nothing is loaded.
        if (programListItem.getPoster_list() != null && programListItem.getType() == 1) {
            String postUrl;
            if (programListItem.getPoster_list().containsRealTimePostUrlBySize(Config.TOP_POSTER_SIZE)){
                postUrl = programListItem.getPoster_list().getRealtimePostUrlBySize(Config.TOP_POSTER_SIZE);
            } else {
                if (!programListItem.getPoster_list().containsRealTimePostUrlBySize(Config.TOP_POSTER_SIZE) && programListItem.getPoster_list().containsRealTimePostUrlBySize("500x280") ){
                    postUrl = programListItem.getPoster_list().getRealtimePostUrlBySize("500x280");
                } else {
                    postUrl = programListItem.getPoster_list().getRealtimePostUrl();
                }
            }
            ImageLoader.loadImageNoCache(mContext, postUrl, imageView);
        } else if (programListItem.getPoster_list() != null) {
            String postUrl;
            if (programListItem.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE)){
                postUrl = programListItem.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE);
            } else {
                if (!programListItem.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE) && programListItem.getPoster_list().containsPostUrlBySize("500x280") ){
                    postUrl = programListItem.getPoster_list().getPostUrlBySize("500x280");
                } else {
                    postUrl = programListItem.getPoster_list().getPostUrl();
                }
            }
            ImageLoader.loadImage(mContext, postUrl, imageView);

        }

         posttext = (TextView) mView.findViewById(R.id.textview_poster);
         name = (TextView) mView.findViewById(R.id.name);
         title = (TextView) mView.findViewById(R.id.title);
         icon = (TextView) mView.findViewById(R.id.icon);
        // The caption is filled here for every type and again below for types 2, 4 and 5 with the
        // same text; a later check hides it when it is empty.
        posttext.setText(getShowDes(programListItem));
        posttext.setVisibility(View.VISIBLE);
        subject = (ImageView) mView.findViewById(R.id.subject_flag);
        progressBar = (ProgressBar) mView.findViewById(R.id.progress);
        // The play icon and the progress bar start hidden for every item.
        icon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Icon.applyTypeface(icon);
        icon.setTextColor(mContext.getResources().getColor(Config.currentThemeColorId));
        source.setVisibility(View.VISIBLE);
        // The source badge is filled from the item's source, but only type 1 keeps it, because
        // other types hide it just below.
        IconUtils.getInstance().applyIcon(source, programListItem.getSource());

        name.setText(programListItem.getName());
        name.setVisibility(View.VISIBLE);
        if (programListItem.getType() == 2 || programListItem.getType() == 4 || programListItem.getType() == 5) {
            posttext.setText(getShowDes(programListItem));
            posttext.setVisibility(View.VISIBLE);
        }
        if (programListItem.getType() != 1) {
            //剧集，电影等则显示简介
            icon.setVisibility(View.GONE);//icon是用来显示播放icon，直播或回看时显示
            source.setVisibility(View.GONE);//电视台标志，直播或回看时显示
            title.setVisibility(View.VISIBLE);
            // An empty or null description falls back to the fixed placeholder 暂无节目描述.
            if (TextUtils.isEmpty(programListItem.getDesc())) {
                title.setText("暂无节目描述");
            } else {
                title.setText(programListItem.getDesc());
            }
        }

        // Type 21 hides the caption and shows the subject flag instead.
        if (programListItem.getType() == 21) {
            //专辑
            posttext.setVisibility(View.GONE);
            subject.setVisibility(View.VISIBLE);
        } else {
            subject.setVisibility(View.GONE);
        }

        // Hides a caption that is visible but empty, for example when mCurrentType matches none of
        // getShowDes's labels and it returns "".
        if (posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())){
            posttext.setVisibility(View.GONE);
        }

        // The tag holds the item, but onClick reports the programListItem field, which is the same
        // object until the next setData.
        mView.setTag(programListItem);
        mView.setOnClickListener(this);
    }

    //获取节目的描述，各个类别各自的描述
    public String getShowDes(ProgramListObject.ProgramListItem currentElement) {
        // Chooses the caption by the content label of mCurrentType through
        // CommonHelper.equalContentType, testing the labels in order. It returns "" for type 21
        // and when no label matches.
        if (currentElement.getType() == 21) {
            //专辑
            return "";
        }
        // For VOD, the score is divided by ten as a float, so 85 becomes "8.5".
        if (CommonHelper.equalContentType(mCurrentType,Config.LABEL_VOD)) {
            //电影
            return currentElement.getScore()/10.0f + "";
        } else if (CommonHelper.equalContentType(mCurrentType,Config.LABEL_SERIES)) {
            //剧集
            if (currentElement.getCurrent_idx() == null){
                // A null current_idx gives an empty caption in this category and in the two
                // categories checked after it.
                return "";
            }
            // When current_idx equals series_total as text (for example "30" with 30),
            // total_series is used; otherwise update_to_latest is used. Both are formatted with
            // getShowCurrent_idx.
            if (currentElement.getCurrent_idx().equals("" + currentElement.getSeries_total())) {
                    return String.format(mContext.getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
            } else {
                    return String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
            }
        } else if (CommonHelper.equalContentType(mCurrentType,Config.LABEL_JIAOYU) || CommonHelper.equalContentType(mCurrentType,Config.LABEL_ZONGYI)) {
            //教育 ，综艺
            if (currentElement.getCurrent_idx() == null){
                return "";
            }
            // An index shorter than eight characters reads as 更新至第 plus getShowCurrent_idx. A
            // longer one goes through CommonHelper.formatEvent_idx with 期 appended.
            if (currentElement.getCurrent_idx().length() < 8) {
                return "更新至第" + currentElement.getShowCurrent_idx();
            }
            return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
        } else if (CommonHelper.equalContentType(mCurrentType,Config.LABEL_MUSIC)) {
            //音乐，只显示时长
            if (currentElement.getDuration() < 60 * 60) {
                // Durations under 3600 seconds use TimeHelper.getTimeFromSecond and longer ones
                // use getHourFromSecond; the sports branch below makes the same split.
                return TimeHelper.getTimeFromSecond(currentElement.getDuration());
            } else {
                return TimeHelper.getHourFromSecond(currentElement.getDuration());
            }
        } else if (CommonHelper.equalContentType(mCurrentType,Config.LABEL_SPORT)) {
            //显示类型，已更新信息
            if (currentElement.getCurrent_idx() == null){
                return "";
            }
            // Type 4 always shows the update text. Type 2 shows it only when series_total is above
            // one and current_idx is not empty; for example, series_total 1 falls through to the
            // duration.
            if (currentElement.getType() == 4) {
                return "更新至第" + currentElement.getShowCurrent_idx();
            } else if (currentElement.getType() == 2 && (currentElement.getSeries_total() > 1 && !TextUtils.isEmpty(currentElement.getCurrent_idx()))) {
                return "更新至第" + currentElement.getShowCurrent_idx();
            } else {
                //展示时长
                if (currentElement.getDuration() < 60 * 60) {
                    return TimeHelper.getTimeFromSecond(currentElement.getDuration());
                } else {
                    return TimeHelper.getHourFromSecond(currentElement.getDuration());
                }
            }
        }
        return "";

    }


    /**
     * Text before the first dot gets text_style_1, and the dot with the rest gets text_style_2;
     * text without a dot is unchanged.
     */
    private void formatScoreString(TextView tv) {
        String s = tv.getText().toString();
        //show the "." with different textAppearance
        int index = s.indexOf('.');
        if (index == -1) {
            return;
        }
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), index, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns how much of the first entry in the program info list has elapsed, as a whole
     * percent, or 0 when that list is null or empty. Start and end are numeric strings read with
     * Long.parseLong, which throws NumberFormatException on other text. For example, start 1000,
     * end 1600 and current UTC time 1300 give 100*300/600 = 50.
     */
    private int getProgress(RecommendData.RecommendInfo item){
        if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0){
            return 0;
        } else {
            long programTime = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(item.getPfInfoList().get(0).getStart_time());
            return (int) (100*(TimeHelper.getUTCtime() - Long.parseLong(item.getPfInfoList().get(0).getStart_time()))/(programTime));
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the current programListItem field rather than the view tag, together with
        // mCurrentType as read at click time.
        if (listener != null) {
            listener.onItemClickListener(mCurrentType, programListItem);
        }
    }
}
