/*
 * Builds and fills one large poster tile for a recommendation list. createView inflates the layout
 * hidden, and initView (run from createView when data is already present, or later from setData)
 * looks up the child views, picks badges, poster URL and texts from the item's type and purchase
 * flag, then wires the tile's click to the listener. getShowDes chooses the caption from the
 * category held in mCurrentType, and getProgress gives the live programme's progress percentage.
 * mView is shared state, so createView must run before setData.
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
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ImageLoader;

public class RecommendBigPosterView implements View.OnClickListener{

    private static String TAG = RecommendBigPosterView.class.getSimpleName();

    private View 				mView;
    private Context 			mContext;

    private RatioImageView 		imageView;
    private TextView 			source;
    private TextView 			vip_text;
    private ImageView 			subject;
    private ImageView 			playback_corner;
    private TextView 			posttext;

    private TextView 			name;
    private TextView 			title;
    private TextView 			icon;
    private ProgressBar 		progressBar;
    /**
     * Read at click time, so it may be set before or after the view is built; when null, clicks do
     * nothing.
     */
    private RecommendViewListener listener;
    private RecommendData.RecommendInfo recommendInfo;
    /**
     * Category of the list this tile sits in; getShowDes reads it while initView runs, so set it
     * before createView or setData for the caption to match the category.
     */
    private TypeListObject.TypeChildren mCurrentType;

    /**
     * Parent used only to supply layout params on inflation; the view is not attached to it here.
     */
    private ViewGroup root;

    public void setListener(RecommendViewListener mClickLister) {
        this.listener = mClickLister;
    }

    public TypeListObject.TypeChildren getmCurrentType() {
        return mCurrentType;
    }

    public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public RecommendData.RecommendInfo getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommendInfo(RecommendData.RecommendInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public RecommendBigPosterView(Context context, ViewGroup root, RecommendData.RecommendInfo recommendInfo) {
        this.mContext = context;
        this.recommendInfo = recommendInfo;
        this.root = root;
    }

    public RecommendBigPosterView(Context context, ViewGroup root) {
        this.mContext = context;
        this.root = root;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Call once before setData, since initView dereferences mView; the returned view stays GONE
     * until data is bound.
     */
    public View createView() {
        // attachToRoot is false, so the caller must add the returned view to its parent.
        mView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_recommend_big, root, false);
        mView.findViewById(R.id.img).setVisibility(View.GONE);

        mView.setVisibility(View.GONE);
        if (recommendInfo != null) {
            initView();
        }
        return mView;
    }

    /**
     * A null argument is ignored and leaves the previous content and visibility untouched.
     */
    public void setData(RecommendData.RecommendInfo recommendInfo) {
        if (recommendInfo != null) {
            this.recommendInfo = recommendInfo;
            initView();
        }
    }


    /**
     * Looks up every child view again on each call, so repeated setData calls rebind the same
     * inflated layout.
     */
    private void initView() {
        mView.setVisibility(View.VISIBLE);
        imageView = (RatioImageView) mView.findViewById(R.id.img);
        imageView.setVisibility(View.VISIBLE);
        source = (TextView) mView.findViewById(R.id.program_source);
        vip_text = (TextView) mView.findViewById(R.id.vip_text);
        playback_corner = (ImageView)mView.findViewById(R.id.playback_corner);

        // Unpurchased items show the VIP text and never the playback corner; purchased ones hide
        // VIP and show the corner for type 4 or when the item asks for it.
        if (recommendInfo.getIs_purchased() == 0) {//0 表示未购买
            if (recommendInfo.getType() == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vip_text.getLayoutParams();
                // The 2dp margin is applied only for type 1 and is not reset on a later bind of
                // another type.
                params.bottomMargin = (int) Config.dp2px(2);//电视频道文字相对于VIP的底部间距有所降低
                vip_text.setLayoutParams(params);
            }
            vip_text.setVisibility(View.VISIBLE);
            playback_corner.setVisibility(View.GONE);
        } else {//1表示已购买
            vip_text.setVisibility(View.GONE);
            if (recommendInfo.getType() == 4 || recommendInfo.isAddLookbackCorner()) {
                playback_corner.setVisibility(View.VISIBLE);
            } else {
                playback_corner.setVisibility(View.GONE);
            }
        }

        // Both branches try the size in Config.TOP_POSTER_SIZE first, then "500x280", then the
        // item's default URL; type 1 uses the realtime poster set, others the regular one.
        if (recommendInfo.getType() == 1) {
            //直播现在节目海报
            String currentUrl = null;
            if (recommendInfo.getPoster_list().containsRealTimePostUrlBySize(Config.TOP_POSTER_SIZE)) {//先找大图
                currentUrl = recommendInfo.getPoster_list().getRealtimePostUrlBySize(Config.TOP_POSTER_SIZE);
            } else if (!recommendInfo.getPoster_list().containsRealTimePostUrlBySize(Config.TOP_POSTER_SIZE) && recommendInfo.getPoster_list().containsRealTimePostUrlBySize("500x280")) {
                currentUrl = recommendInfo.getPoster_list().getRealtimePostUrlBySize("500x280");
            } else {
                currentUrl = recommendInfo.getPoster_list().getRealtimePostUrl();
            }
            // Live posters go through the loader's no-cache path, on-demand posters through the
            // ordinary loadImage.
            ImageLoader.loadImageNoCache(mContext,currentUrl,imageView);
        } else {
            //点播海报
            String posterUrl = null;
            if (recommendInfo.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE)) {//先找大图
                posterUrl = recommendInfo.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE);
            } else if (!recommendInfo.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE) && recommendInfo.getPoster_list().containsPostUrlBySize("500x280")) {
                posterUrl = recommendInfo.getPoster_list().getPostUrlBySize("500x280");
            } else {
                posterUrl = recommendInfo.getPoster_list().getPostUrl();
            }
            ImageLoader.loadImage(mContext,posterUrl,imageView);
        }

        posttext = (TextView) mView.findViewById(R.id.textview_poster);
        name = (TextView) mView.findViewById(R.id.name);
        title = (TextView) mView.findViewById(R.id.title);
        icon = (TextView) mView.findViewById(R.id.icon);

        posttext.setText(getShowDes(recommendInfo));
        posttext.setVisibility(View.VISIBLE);

        subject = (ImageView) mView.findViewById(R.id.subject_flag);
        progressBar = (ProgressBar) mView.findViewById(R.id.progress);

        // Icon and progress bar start hidden here; only the type 1 branch below turns the progress
        // bar back on.
        icon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Icon.applyTypeface(icon);
        icon.setTextColor(mContext.getResources().getColor(Config.currentThemeColorId));

        source.setVisibility(View.VISIBLE);//源图标
        IconUtils.getInstance().applyIcon(source, recommendInfo.getSource());
        name.setText(recommendInfo.getName());//节目名称
        name.setVisibility(View.VISIBLE);

        if (recommendInfo.getType() == 2
                || recommendInfo.getType() == 4
                || recommendInfo.getType() == 5) {
            posttext.setText(getShowDes(recommendInfo));
            posttext.setVisibility(View.VISIBLE);
        }

        // For type 1 the title is the first programme in getPfInfoList, or a placeholder when the
        // list is null or empty.
        if (recommendInfo.getType() == 1) {
            source.setVisibility(View.GONE);//源图标
            progressBar.setVisibility(View.VISIBLE);//节目进度条
            progressBar.setProgress(getProgress(recommendInfo));//节目进度条
            name.setText(recommendInfo.getName());//频道名
            name.setVisibility(View.VISIBLE);
            posttext.setVisibility(View.INVISIBLE);//现在节目下面的描述
            title.setVisibility(View.VISIBLE);//现在节目

            if(recommendInfo.getPfInfoList() != null && recommendInfo.getPfInfoList().size() > 0){
                title.setText(recommendInfo.getPfInfoList().get(0).getName());
            }  else{
                title.setText("无节目信息");
            }
        } else {//点播节目
            // Types 8 and 9 keep their caption space but hide it; the title always shows the
            // description or a placeholder when it is empty.
            if(recommendInfo.getType() == 9
                    || recommendInfo.getType() == 8){
                posttext.setVisibility(View.INVISIBLE);
            }
            icon.setVisibility(View.GONE);//形状图标
            source.setVisibility(View.GONE);//源图标
            title.setVisibility(View.VISIBLE);//节目描述

            if (TextUtils.isEmpty(recommendInfo.getDesc())) {
                title.setText("暂无节目描述");
            } else {
                title.setText(recommendInfo.getDesc());
            }
        }

        // Type 21 hides the caption and shows the subject flag; getShowDes also returns an empty
        // caption for this type.
        if (recommendInfo.getType() == 21) {
            posttext.setVisibility(View.GONE);
            subject.setVisibility(View.VISIBLE);//专题标志
        } else {
            subject.setVisibility(View.GONE);
        }

        // Runs after all type branches so that a caption left visible but empty, e.g. series with
        // no current index, collapses instead of leaving a gap.
        if (posttext.getVisibility() == View.VISIBLE && TextUtils.isEmpty(posttext.getText().toString())) {
            posttext.setVisibility(View.GONE);
        }

        mView.setTag(recommendInfo);
        // The item and category are read when the click happens, so later setData or
        // setmCurrentType calls are reflected.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClickListener(mCurrentType, recommendInfo);
            }
        });
    }

    /**
     * Returns the caption by category, checked in order: movie, series, education or variety,
     * music, sport, news; any other category or a type 21 item yields an empty string.
     */
    public String getShowDes(RecommendData.RecommendInfo currentElement) {
        if (currentElement.getType() == 21) {
            return "";
        }
        if (CommonHelper.equalId(mCurrentType, Config.LABEL_VOD)) {//电影 展示评分
            // Score is divided by ten, e.g. 85 gives "8.5".
            return currentElement.getScore() / 10.0f+"";
        } else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SERIES)) {//电视剧 展示全集数或更新集数
            if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                return "";
            }
            // Compares the index string with the total as text, e.g. "40" with 40 matches and uses
            // the total-episodes string; "12" with 40 uses the updated-to string.
            if (currentElement.getCurrent_idx().equals("" + currentElement.getSeries_total())) {
                return String.format(mContext.getResources().getString(R.string.total_series),
                        currentElement.getShowCurrent_idx());
            }
            return String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
        } else if (CommonHelper.equalId(mCurrentType, Config.LABEL_JIAOYU)
                || CommonHelper.equalId(mCurrentType, Config.LABEL_ZONGYI)) {
            //教育、综艺 展示更新至第X集或某日期期数
            if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                return "";
            }
            // Index length decides the form: "15" (length 2) gives an episode number, an
            // eight-character value is passed to formatEvent_idx as a dated issue.
            if (currentElement.getCurrent_idx().length() < 8) {//小于8代表是第几集
                return "更新至第" + currentElement.getShowCurrent_idx();
            } else {//否则代表是某日期
                return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
            }
        } else if (CommonHelper.equalId(mCurrentType, Config.LABEL_MUSIC)) {//音乐 展示时长
            // Durations under 3600 seconds use getTimeFromSecond, from 3600 up getHourFromSecond,
            // e.g. 3599 and 3600 take different formatters.
            if (currentElement.getDuration() < 3600)
                return TimeHelper.getTimeFromSecond(currentElement.getDuration());
            else
                return TimeHelper.getHourFromSecond(currentElement.getDuration());
        } else if (CommonHelper.equalId(mCurrentType, Config.LABEL_SPORT)) {//体育
            if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                return "";
            }
            if (currentElement.getType() == 4) {
                if (currentElement.getCurrent_idx().length() < 8) {//小于8代表是第几集
                    return "更新至第" + currentElement.getShowCurrent_idx();
                } else {//否则代表是某日期
                    return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
                }
            } else if (currentElement.getType() == 2) {
                // Type 2 with more than one episode shows an episode or dated issue; a single
                // episode falls back to the duration.
                if (currentElement.getSeries_total() > 1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())) {

                    if (currentElement.getCurrent_idx().length() == 8) {//等于8代表是某日期
                        return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
                    } else {//否则代表是第几集
                        return "更新至第" + currentElement.getShowCurrent_idx();
                    }

                } else {//单集直接显示时长
                    if (currentElement.getDuration() < 3600)
                        return TimeHelper.getTimeFromSecond(currentElement.getDuration());
                    else
                        return TimeHelper.getHourFromSecond(currentElement.getDuration());
                }
            } else {//默认显示时长
                if (currentElement.getDuration() < 3600)
                    return TimeHelper.getTimeFromSecond(currentElement.getDuration());
                else
                    return TimeHelper.getHourFromSecond(currentElement.getDuration());
            }
        } else if (CommonHelper.equalId(mCurrentType, Config.LABEL_NEWS)) {//新闻 展示日期期数或第X集
            if (TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                return "";
            }
            // Unlike education and variety, news treats only an index of exactly eight characters
            // as a date; lengths 7 or 9 give an episode number.
            if (currentElement.getCurrent_idx().length() == 8) {//等于8代表是某日期
                return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
            } else {//否则代表是第几集
                return "更新至第" + currentElement.getShowCurrent_idx();
            }
        } else {
            return "";
        }
    }

    /**
     * Splits a score such as "8.5" at the dot: "8" gets text_style_1 and ".5" text_style_2; text
     * without a dot is left unchanged.
     */
    private void formatScoreString(TextView tv) {
        String text = tv.getText().toString();
        int i = text.indexOf('.');
        if (i == -1)
            return;

        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(styledText, TextView.BufferType.SPANNABLE);
    }

    //计算进度
    private int getProgress(RecommendData.RecommendInfo item) {
        // Uses only the first programme in the list; an empty or missing list gives 0.
        if(item.getPfInfoList() == null || item.getPfInfoList().size() == 0) {
            return 0;
        }
        // Times are parsed as numbers, so a non-numeric start or end throws NumberFormatException.
        long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) -
                Long.parseLong(item.getPfInfoList().get(0).getStart_time());
        // E.g. start 1000, end 4600, now 2800: total 3600, 100*1800/3600 gives 50; a time before
        // start gives a negative value and after end a value above 100, and a zero-length
        // programme returns 0 instead of dividing by zero.
        return total == 0 ? 0 : (int)(100 * (TimeHelper.getUTCtime() -
                Long.parseLong(item.getPfInfoList().get(0).getStart_time())) / total);
    }
}
