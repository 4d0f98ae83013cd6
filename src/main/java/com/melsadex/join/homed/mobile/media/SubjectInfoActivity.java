/*
 * Shows one subject (a curated collection of programs) whose id arrives in the launching intent.
 * It first fetches the subject details, which set the title, the favorite state, the colors and
 * the grid column count. Only after that succeeds does it fetch up to 100 items into a bucketed
 * grid adapter. The adapter reads the activity's bucketSize and bg_color fields, so those must be
 * set before getSubjectList runs. Tapping a grid cell hands the item to ProgramTypeDispatch, and
 * the title icons toggle the favorite or open a share dialog.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.BucketListAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.ResUtils;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.ToastShow;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through the ARouter path; callers put the subject id under PARAM_SUBJECT_ID as a string
 * of digits, otherwise only the no-data view appears.
 */
@Route(path = "/activity/subject")
public class SubjectInfoActivity extends BaseToolBarActivity {

    public static final String PARAM_SUBJECT_ID = "id";
    public final String TAG = SubjectInfoActivity.class.getSimpleName();

    private HFreeListView mListView;
    private SubjectInfo subject;

    private View titleView;
    private ImageView big_poster;
    private ImageView favorite;
    private ImageView share;

    /**
     * Six hex digits with no '#' or alpha, so alpha prefixes like "FF" can be glued in front;
     * replaced by the subject's background when that is exactly six characters long.
     */
    private String bg_color = "2e2e2e";
    private String default_color = "2e2e2e";

    private View listView;
    private View shadeView;
    private View shade1View;

    private ToastShow mToastShow;
    private String subject_id = "";
    private TextView noDataView;
    /**
     * 0 means not favorited and any other value means favorited; it is toggled locally after each
     * successful favorite request.
     */
    private int is_favorite = 0;
    /**
     * Column count handed to the adapter: 2 for landscape posters, raised to 3 when the subject's
     * content type is in the vertical list.
     */
    private int bucketSize = 2;

    @Override
    protected int getLayout() {
        return R.layout.activity_subectinfo;
    }

    /**
     * Subject content types whose items use portrait posters; filled in getIntentData and compared
     * as strings against subject.contenttype.
     */
    public List<String> vertical = new ArrayList<>();

    @Override
    protected void getIntentData() {
        super.getIntentData();

        // May be null when the extra is missing; getSubject_info treats null like empty and shows
        // the no-data view.
        subject_id = getIntent().getStringExtra(PARAM_SUBJECT_ID);

        vertical.add("1101");
        vertical.add("1100");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        shadeView = findViewById(R.id.shade);
        shade1View = findViewById(R.id.shade1);
        titleView = findViewById(R.id.newtitle1);
        titleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        listView = findViewById(R.id.listView);
        setTitleText("专题");
        favorite = (ImageView) findViewById(R.id.title_right_icon);
        favorite.setVisibility(View.VISIBLE);
        // The favorite icon stays hidden until the subject loads, so it cannot be tapped before
        // is_favorite holds the server value.
        favorite.setVisibility(View.INVISIBLE);
        favorite.setOnClickListener(listener);
        share = (ImageView) findViewById(R.id.title_share_icon);
        share.setVisibility(View.GONE);
        share.setOnClickListener(listener);
        noDataView = (TextView) findViewById(R.id.nodata);
        // Tapping the no-data view retries the whole load, so a failed request can be repeated
        // without leaving the screen.
        noDataView.setOnClickListener(listener);

        big_poster = (ImageView) findViewById(R.id.big_poster);
        mListView = (HFreeListView) findViewById(R.id.HFreeListView);
        mToastShow = new ToastShow(this);

        // Starts the load chain: subject details first, then the item list from inside its
        // callback.
        getSubject_info();
    }

    /**
     * One listener serves the favorite icon, the share icon and the no-data retry view, and
     * dispatches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_icon:
                    addToMyFavorite();
                    break;
                case R.id.title_share_icon:
                    shareSubject();
                    break;
                case R.id.nodata:
                    getSubject_info();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * Rejects empty or non-numeric ids before any network call; a response that is null or carries
     * a nonzero ret also ends at the no-data view.
     */
    private void getSubject_info() {
        if (TextUtils.isEmpty(subject_id) || !TextUtils.isDigitsOnly(subject_id)) {
            showNoData();
            return;
        }
        APIManager.getInstance().getSubjectInfo(subject_id, SubjectInfo.class, new ServiceHelper.ResponseHandlerT<SubjectInfo>() {

            @Override
            public void onResponse(boolean success, SubjectInfo result) {
                subject = result;
                if(subject == null) {
                    showNoData();
                    return;
                }
                // A ret of 0 marks success; only then is the UI filled and the list request sent.
                if (subject.getRet() == 0) {
                    if (noDataView.getVisibility() != View.GONE) {
                        noDataView.setVisibility(View.GONE);
                    }
                    setTitleText(subject.name);
                    is_favorite = subject.is_favorite;
                    updateFavorite();
                    favorite.setVisibility(View.VISIBLE);

                    // For example, a subject with contenttype "1100" switches the grid to 3
                    // portrait columns before the adapter is built.
                    if (vertical.contains(subject.contenttype)) {
                        bucketSize = 3;
                    }

                    System.out.println(" poster:  " + (subject.poster_list != null ? subject.poster_list.getPostUrl() : null));

                    if (subject.poster_list != null && !TextUtils.isEmpty(subject.poster_list.getPostUrlBySize("bg640x360"))) {
                        ImageLoader.loadImage(SubjectInfoActivity.this, subject.poster_list.getPostUrlBySize("bg640x360"), big_poster);
                    }

                    // Any value that is not six characters falls back to the default; a
                    // six-character value that is not hex still gets through and throws in
                    // parseColor below.
                    if (!TextUtils.isEmpty(subject.background) && subject.background.length() == 6) {
                        bg_color = subject.background;
                    } else {
                        bg_color = default_color;
                    }

                    try {
                        // With "2e2e2e" this builds opaque #FF2e2e2e, faint #2F2e2e2e and
                        // transparent #002e2e2e, fading bottom to top over the poster.
                        int[] colors = {Color.parseColor("#FF" + bg_color), Color.parseColor("#2F" + bg_color), Color.parseColor("#00" + bg_color)};
                        GradientDrawable gradientDrawable = ResUtils.getGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

                        shadeView.setBackground(gradientDrawable);
                        listView.setBackgroundColor(Color.parseColor("#" + bg_color));
                    } catch (Exception e) {
                        // 背景色无法解析时改用默认色
                        bg_color = default_color;
                        // Color.parseColor throws IllegalArgumentException on bad hex, so this
                        // branch redraws both shade layers as radial gradients from the known-good
                        // default color.
                        int[] colors = {Color.parseColor("#FF" + bg_color), Color.parseColor("#6F" + bg_color), Color.parseColor("#00" + bg_color)};
                        int[] colors1 = {Color.parseColor("#5F" + bg_color), Color.parseColor("#2F" + bg_color), Color.parseColor("#00" + bg_color)};
                        GradientDrawable gradientDrawable = ResUtils.getGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gradientDrawable.setLevel(6);
                        shadeView.setBackground(gradientDrawable);
                        GradientDrawable gradientDrawable1 = ResUtils.getGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors1);
                        gradientDrawable1.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        gradientDrawable1.setLevel(6);
                        shade1View.setBackground(gradientDrawable1);
                        listView.setBackgroundColor(Color.parseColor("#" + bg_color));

                    }

                    // Runs only after bg_color and bucketSize are final, because the adapter reads
                    // both while binding rows.
                    getSubjectList();
                } else {
                    showNoData();
                }
            }
        });
    }

    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Plain like icon tinted white when not favorited; selected icon tinted with the current theme
     * color otherwise.
     */
    private void updateFavorite() {
        if (is_favorite == 0) {
            favorite.setImageResource(R.drawable.ic_channel_like_normal);
            favorite.setColorFilter(Color.parseColor("#FFFFFF"));
        } else {
            favorite.setImageResource(R.drawable.ic_channel_like_selected);
            favorite.setColorFilter(ContextCompat.getColor(mContext, Config.currentThemeColorId));
        }
    }

    private void getSubjectList() {
        if (TextUtils.isEmpty(subject_id) || !TextUtils.isDigitsOnly(subject_id)) {
            return;
        }
        // Requests page 1 with 100 items; more items than that are not fetched.
        APIManager.getInstance().getSubjectList(subject_id, 1, 100,
                SubjectListObject.class, new ServiceHelper.ResponseHandlerT<SubjectListObject>() {

                    @Override
                    public void onResponse(boolean success, SubjectListObject result) {
                        if (result == null) {
                            return;
                        }
                        List<SubjectListObject.SubjectItem> list = result.list;

                        // 去掉 type 为 3 的节目
                        List<SubjectListObject.SubjectItem> deletes = new ArrayList<>();
                        // Items of type 3 are dropped in place from the response list before it is
                        // given to a new adapter, which replaces any earlier one on each reload.
                        if (list != null && list.size() >= 0) {
                            for (SubjectListObject.SubjectItem item : list) {
                                if (item.type == 3) {
                                    deletes.add(item);
                                }
                            }
                            list.removeAll(deletes);

                            MyAdapter mAdapter = new MyAdapter(SubjectInfoActivity.this, bucketSize);
                            mAdapter.setItems(list);
                            mListView.setAdapter(mAdapter);

                        }


                    }
                }
        );
    }

    /**
     * Fails fast with a toast when offline, so no request is made and the icon state is left
     * untouched.
     */
    private void addToMyFavorite() {
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            mToastShow.toastShow("网络未连接，收藏失败");
            return;
        }
        // Disabled until the response arrives, so repeated taps cannot send a second toggle while
        // one is pending; every path of the callback re-enables it.
        favorite.setEnabled(false);
        String id = subject_id;
        // The first argument carries the current state, so the same call adds or removes the
        // favorite.
        APIManager.getInstance().setFavorite(is_favorite != 0, id, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int ret = jsonObject.getInt("ret");
                        // Only ret 0 flips is_favorite and redraws the icon; a nonzero ret or
                        // unparsable JSON leaves the state as it was and shows an error toast.
                        if (ret == 0) {
                            if (is_favorite == 0) {
                                is_favorite = 1;
                            } else {
                                is_favorite = 0;
                            }
                            updateFavorite();
                            favorite.setEnabled(true);
                        } else {
                            favorite.setEnabled(true);
                            mToastShow.toastShow("后台返回出错，收藏失败");
                        }
                    } catch (JSONException e) {
                        favorite.setEnabled(true);
                        mToastShow.toastShow("后台返回出错，收藏失败");
                    }
                } else {
                    favorite.setEnabled(true);
                    mToastShow.toastShow("服务器访问出错，收藏失败");
                }
            }

        });
    }


    PortalShareDialog shareDialog;

    /**
     * Does nothing until the subject details have loaded; the dialog gets the description, the
     * default poster, a 640x338 poster, the id and the name.
     */
    private void shareSubject() {
        if (subject != null) {
            shareDialog = PortalShareDialog.createDialog(subject.desc, subject.poster_list.getPostUrl(), subject_id, subject.name, subject.poster_list.getPostUrlBySize("640x338"), 21);
            shareDialog.show(getSupportFragmentManager(), "PortalShareDialog");
        }
    }

    /**
     * Builds each grid cell and also acts as the click listener for every cell, finding the tapped
     * item through the view's tag.
     */
    class MyAdapter extends BucketListAdapter<SubjectListObject.SubjectItem> implements View.OnClickListener {

        public MyAdapter(Activity ctx, Integer bucketSize) {
            super(ctx, bucketSize);
        }

        @Override
        protected View getBucketElement(
                View convertView,
                int position,
                SubjectListObject.SubjectItem currentElement,
                ViewGroup parent) {
            // Recycled views keep old state, so every visibility, text and color below is set on
            // both branches each time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
            }
            convertView.setBackgroundColor(Color.parseColor("#" + bg_color));
            convertView.setPadding((int) Config.dp2px(5.0f), (int) Config.dp2px(5.0f), (int) Config.dp2px(5.0f), (int) Config.dp2px(5.0f));

            RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
            TextView source = (TextView) convertView.findViewById(R.id.program_source);

            TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);
            View playbackCorner = convertView.findViewById(R.id.playback_corner);

            // Landscape cells use the 246x138 poster at ratio 0.56, close to 138/246; portrait
            // cells use the configured vertical size at ratio 1.33.
            if (bucketSize == 2) {
                imageView.setRatio((float) 0.56);
                if (currentElement.poster_list.getPostUrlBySize("246x138") != null) {
                    ImageLoader.loadImage(SubjectInfoActivity.this, currentElement.poster_list.getPostUrlBySize("246x138"), imageView);
                }

            } else {
                imageView.setRatio((float) 1.33);
                if (currentElement.poster_list.getPostUrlBySize(Config.VERTICAL_POSTER_SIZE) != null) {
                    ImageLoader.loadImage(SubjectInfoActivity.this, currentElement.poster_list.getPostUrlBySize(Config.VERTICAL_POSTER_SIZE), imageView);
                }
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            imageView.setBackgroundColor(Color.parseColor("#" + bg_color));
            TextView posttext = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setTextColor(ContextCompat.getColor(SubjectInfoActivity.this.mContext, R.color.white));
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setColorFilter(ContextCompat.getColor(SubjectInfoActivity.this.mContext, Config.currentThemeColorId));
            source.setVisibility(View.GONE);
            source.setTextColor(Color.parseColor("#999999"));
            name.setText(currentElement.name);
            posttext.setText(getShowDes(currentElement));
            // Score formatting is applied to type 2 items with at most one episode or no current
            // index, the case where getShowDes may return a decimal score.
            if (currentElement.type == 2 && (currentElement.series_total <= 1 || TextUtils.isEmpty(currentElement.current_idx))) {

                formatScoreString(posttext);
            }
            posttext.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);

            // Play count shown as a shortened number followed by the "次" suffix.
            title.setText(Utils.getDigitalDesc(currentElement.times) + "次");


            // is_purchased 0 shows the VIP label; otherwise the playback corner appears for
            // provider "playback" or type 4 items.
            if (currentElement.is_purchased == 0) {
                vip_text.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vip_text.setVisibility(View.GONE);
                if ((currentElement.provider_id != null && currentElement.provider_id.equals("playback"))
                        || (currentElement.type == 4)) {//时移回看
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }

            // The tag is what onClick reads back to learn which item was tapped.
            convertView.setTag(currentElement);

            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {

            SubjectListObject.SubjectItem data = (SubjectListObject.SubjectItem) v.getTag();
            if (data == null) {
                return;
            }

            String topLabel = "";
            TypeListObject.TypeChildren typeChildren = null;
            // Only positive content types are looked up; topLabel stays empty when no type
            // matches.
            if (data.content_type != 0 && data.content_type > 0)
                typeChildren = MobileApplication.getTypeChildrenByContentType(data.content_type);
            if (typeChildren != null) {
                topLabel = "" + typeChildren.getId();
            }

            // The subject id is passed on as a long action parameter, or 0 when it is not numeric.
            long labelParam = 0;
            if (!TextUtils.isEmpty(subject_id) && TextUtils.isDigitsOnly(subject_id)) {
                labelParam = Long.parseLong(subject_id);
            }

            ProgramTypeDispatch.Builder builder = new ProgramTypeDispatch.Builder(SubjectInfoActivity.this, data.type, data.id).setActionParam(labelParam).setLabelParam(topLabel).setSeriesId(data.series_id);
            // The tip callback only reacts to login tips, by showing the login dialog; other tips
            // are ignored.
            ProgramTypeDispatch dispatch = builder.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {

                @Override
                public void showTip(int type, final boolean isLoginTip) {

                    if (isLoginTip) {
                        showLoginDialog();
                    }
                }
            }).build();

            dispatch.start();
        }

    }

    /**
     * Picks the caption under a poster: empty for type 21, a score for matching VOD items, a
     * duration for single items, and an episode or issue label for series.
     */
    public String getShowDes(SubjectListObject.SubjectItem currentElement) {

        if (currentElement.type == 21) {
            return "";
        }

        if (currentElement.series_total == 1 && currentElement.type == 2 &&
                MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD) != null && currentElement.content_type == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getProgram_property().getContent_type()) {
            // Score is stored times ten, so a score of 85 shows as "8.5".
            return "" + (currentElement.score / 10.0f);
        }
        // Single items, or items without a current index, get a duration: under 3600 seconds uses
        // the minute format, one hour or more the hour format.
        if (currentElement.series_total <= 1 || TextUtils.isEmpty(currentElement.current_idx)) {
            if (MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD) != null
                    && MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_SERIES) != null) {
                if (currentElement.content_type == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getProgram_property().getContent_type()
                        && currentElement.content_type == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_SERIES).getProgram_property().getContent_type()) {
                    return "" + (currentElement.score / 10.0f);
                }
            }
            if (currentElement.duration < 60 * 60){
                return TimeHelper.getTimeFromSecond(currentElement.duration);
            }
            else{
                return TimeHelper.getHourFromSecond(currentElement.duration);
            }

        }
        LogUtils.i(TAG, "currentElement.getShowEvent_idx():" + currentElement.getShowEvent_idx());
        // When the current index equals the total the series is complete and the total-series
        // string is used; otherwise the updated-to string.
        if (currentElement.current_idx.equals("" + currentElement.series_total)) {

            // An event index of eight or more characters is treated as a date and shown as a short
            // date followed by "期".
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8) {
                return formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
            }
            return String.format(getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
        } else {
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8) {
                return formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
            }
            return String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
        }
    }

    /**
     * Splits at the first dot so the whole part and the decimal part get different text styles;
     * "8.5" becomes "8" in text_style_1 and ".5" in text_style_2, and text without a dot is left
     * as it is.
     */
    private void formatScoreString(TextView tv) {
        String text = tv.getText().toString();
        int dotIndex = text.indexOf('.');
        if (dotIndex == -1) return;

        SpannableString ss = new SpannableString(text);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style_1), 0, dotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_style_2), dotIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Longer strings are parsed as yyyy-MM-dd and exactly eight characters as yyyyMMdd; the
     * initial df value is always replaced.
     */
    private String formatEvent_idx(String old_event_idx) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (old_event_idx.length() > 8) {
            df = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            df = new SimpleDateFormat("yyyyMMdd");
        }
        DateFormat mdf = new SimpleDateFormat("MM-dd");
        // Fallback result: if parsing fails, today's MM-dd is returned rather than the input.
        String new_event_idx = mdf.format(new Date());
        try {
            Date date1 = new Date();
            Date date2 = df.parse(old_event_idx);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            // A date in the current year is shortened to MM-dd; a date in another year is returned
            // unchanged, so the year stays visible.
            boolean sameYear = calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
            if (sameYear) {
                new_event_idx = mdf.format(date2);
            } else {
                new_event_idx = old_event_idx;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "formatEvent_idx exception" + e.getMessage());
        }
        return new_event_idx;
    }
}
