/*
 * Shows one news item, chosen by id, as a single scrolling list. getNewsData fetches the article
 * and builds a MergeAdapter in display order: title row, an optional poster, the formatted body, a
 * recommendation section, a praise bar and a paged comment list. A loading footer and an ad view
 * are attached to the list as footers. getRecommend and getCommentList fill their empty adapters
 * asynchronously after the list is set. The article's praise state lives in mNewsInfo and each
 * comment's in its CommentChild, and the click handlers read this state before choosing which
 * request to send. The refresh controls rerun the whole build, and onResume/onPause report
 * entering and leaving this news id.
 */
package com.melsadex.join.homed.mobile.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.DataViewInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.NewsInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻
 */
@Route(path = "/activity/news/detail")
public class ReadNewsActivity extends BaseToolBarActivity {
    public static String TAG = ReadNewsActivity.class.getSimpleName();
    /**
     * Intent extra key read by getIntentData; a missing or empty value sends getNewsData straight
     * to the no-data state without any request.
     */
    public static final String PARAM_NEWS_ID = "news_id";
    /**
     * Poster size used in three places: to count the posters, to load the shown image and to fill
     * the browse popup. If the news has no image of this size, no poster row is added.
     */
    private static final String NEWS_POSTER_SIZE = "500x280";
    /**
     * Starts empty but becomes null when the intent lacks the extra; TextUtils.isEmpty in
     * getNewsData treats both cases the same.
     */
    private String news_id = "";
    HFreeListView mListView;//HFreeListView
    MergeAdapter mergeAdapter;//适配器
    /* 评论 */
    private CommentAdapter commentAdapter;
    /**
     * List footer recreated on every successful load; its text switches between the loading text
     * and the no-more text as comment pages arrive.
     */
    TextView footerView;
    View newsAdView;
    /**
     * Latest parsed comment page, overwritten by every getCommentList response; its total drives
     * the title count and the input hint.
     */
    CommentListObject response;
    /**
     * Index of the next comment page to request. It is reset to 1 on refresh and advanced only
     * when a page actually returns comments, so a request that comes back empty asks for the same
     * page again next time.
     */
    int curPage = 1;
    RecommendAdapter recommendAdapter;
    /**
     * Article praise-bar widgets, bound in showPraise and updated in place by the setPraise
     * callbacks.
     */
    ImageView up_icon, down_icon;
    TextView up_text, down_text;
    private View inputView;//写评论
    PageStateLayout page_state;//整个页面的状态
    /**
     * Set only when the detail request returns ret 0 with a non-null info; addNewsheader,
     * addPoster, addNewsContent, showPraise and setPraise all dereference it, so they may run only
     * after that point.
     */
    private NewsInfoObject.NewsInfo mNewsInfo;//新闻信息实体类
    TextView reflash;

    @Override
    protected int getLayout() {
        return R.layout.activity_readnews;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        //获取传递过来的参数
        news_id = getIntent().getStringExtra(PARAM_NEWS_ID);
    }

    /**
     * Views are looked up before showWriteComments and getNewsData run, because both use
     * inputView, page_state and mListView.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Placeholder count shown until the first comment page arrives and getCommentList replaces
        // it with the server total.
        setTitleRightText("0跟帖");
        mListView = (HFreeListView) findViewById(R.id.listView);
        reflash = (TextView) findViewById(R.id.reflash);
        inputView = findViewById(R.id.popview_comment);
        page_state = (PageStateLayout) findViewById(R.id.page_state);
        showWriteComments();//写评论
        getNewsData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The title-right count opens ChangeInfoActivity with type 12 and a Bundle, under "data",
        // that holds the news id as "id".
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadNewsActivity.this, ChangeInfoActivity.class);
                intent.putExtra("type", 12);
                Bundle data = new Bundle();
                data.putString("id", news_id);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
        // Both the refresh text and the page-state refresh action rebuild the whole page through
        // getNewsData, which discards the previous adapter and footers.
        reflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewsData();
            }
        });
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                getNewsData();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports leaving this news id each time the screen pauses; the response is only logged.
        APIManager.getInstance().setProgramExit(news_id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                LogUtils.d(TAG, "setProgramExit:" + content);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports entering this news id on every resume, pairing with the exit call in onPause so
        // that each visible period is bracketed.
        APIManager.getInstance().setProgramEnter(news_id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                LogUtils.d(TAG, "setProgramEnter:" + content);
            }
        });
    }

    /**
     * 获取新闻详情
     */
    void getNewsData() {
        // Loading is shown first; on every failure path showNodata replaces it, and on success
        // hide() removes it.
        page_state.showLoadingView();
        if (TextUtils.isEmpty(news_id)) {
            showNodata();
            return;
        }
        APIManager.getInstance().getNewsInfo(news_id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // The listener receives null when the request fails, which leads to the no-data
                // state.
                if (content != null) {
                    // The list and input bar are made visible before parsing, so a non-zero ret or
                    // a null info hides them again through showNodata.
                    page_state.hide();
                    mListView.setVisibility(View.VISIBLE);
                    inputView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    NewsInfoObject response = gson.fromJson(content, NewsInfoObject.class);
                    // ret 0 marks success; any other code falls through to showNodata.
                    if (response.getRet() == 0) {
                        mNewsInfo = response.getInfo();
                        if (mNewsInfo != null) {
                            // A fresh MergeAdapter is built on each load. Sections appear in the
                            // order they are added: title, poster, body, recommendation header and
                            // adapter, head view, praise bar, comments.
                            mergeAdapter = new MergeAdapter();
                            addNewsheader(mergeAdapter);
                            addPoster(mergeAdapter);
                            addNewsContent(mergeAdapter);
                            addHeader("相关推荐", mergeAdapter);
                            //推荐
                            mergeAdapter.addAdapter(recommendAdapter = new RecommendAdapter(ReadNewsActivity.this, new ArrayList<RecommendData.RecommendInfo>()));
                            // Asynchronous; the recommendation rows appear once the response
                            // arrives, after the adapter is already on screen.
                            getRecommend(news_id);
                            View headView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.hfreelistviewhead,
                                    null);
                            mergeAdapter.addView(headView);
                            View praiseView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.view_praise,
                                    mListView, false);
                            praiseView.setBackgroundColor(Color.WHITE);
                            // Binds the praise bar to mNewsInfo's counts and record before the
                            // view is added to the adapter.
                            showPraise(praiseView);
                            mergeAdapter.addView(praiseView);
                            // Stored in the field before getCommentList(true) below, since that
                            // callback and the handler both go through commentAdapter.
                            mergeAdapter.addAdapter(commentAdapter = new CommentAdapter(ReadNewsActivity.this, new ArrayList<CommentChild>()));
                            mListView.setAdapter(mergeAdapter);
                            // Footers from an earlier load are removed first, so repeated
                            // refreshes do not stack several loading footers and ad views.
                            if (footerView != null) {
                                mListView.removeFooterView(footerView);
                            }
                            if (newsAdView != null) {
                                mListView.removeFooterView(newsAdView);
                            }
                            // A 35 dp centred text row below the adapter content that reports
                            // comment loading status.
                            footerView = new TextView(mListView.getContext());
                            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Config.dp2px(35)));
                            footerView.setGravity(Gravity.CENTER);
                            footerView.setText("评论加载中...");
                            mListView.addFooterView(footerView);
                            //新闻广告位
                            newsAdView = addAdView(mergeAdapter, news_id);
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    // Loads the next page when scrolling stops within two rows of
                                    // the end. getCount includes the footers, so with a count of
                                    // 25 a last visible position of 23 triggers it, because 23 + 2
                                    // >= 25.
                                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                                            mListView.getLastVisiblePosition() + 2 >= mListView.getCount()) {
                                        footerView.setText("评论加载中...");
                                        getCommentList(false);
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                     int totalItemCount) {
                                }
                            });
                            // The first page is requested as a refresh, which resets curPage to 1
                            // and replaces the adapter contents.
                            getCommentList(true);
                        } else {
                            showNodata();
                        }
                        // Records the view in the local table under the current user id with a
                        // timestamp in seconds. This runs whenever ret is 0, even when info is
                        // null, and RecommendAdapter reads the same table to dim news already
                        // read.
                        dbHelper.getInstance(ReadNewsActivity.this).insertDataView(dbHelper.DataType.DataNews, "" + Config.user_id,
                                news_id, "" + System.currentTimeMillis() / 1000);
                    } else {
                        showNodata();
                    }
                } else {
                    showNodata();
                }
            }
        });
    }

    /**
     * 到广告位获得广告
     */
    private View addAdView(MergeAdapter adapter, String label) {
        View adView = LayoutInflater.from(this).inflate(R.layout.news_ad_view_recomond, mListView, false);
        final View adLinear = adView.findViewById(R.id.ad_linear);
        RatioImageView view = (RatioImageView) adView.findViewById(R.id.ad_img);
        final AdImageSwitcher ad_switcher = (AdImageSwitcher) adView.findViewById(R.id.ad_switcher);
        final ImageView angle = (ImageView) adView.findViewById(R.id.angle);
        getAdImageByAdslotid(adLinear, ad_switcher, label, angle);
        mListView.addFooterView(adView);
        return adView;
    }

    /**
     * 通过广告位获取广告图片
     */
    private void getAdImageByAdslotid(final View adLinear, final AdImageSwitcher img_switcher, String label,
                                      final ImageView angle) {
        // Requests the ads for the fixed slot id and the current news id; the response is parsed
        // into AdListResp.
        APIManager.getInstance().getAdListByAdslotid("3061", news_id, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                // A failed request, a parse failure, an empty list and a first entry without
                // ad_url all hide the container, the switcher and the corner image. Only a usable
                // first ad shows the ad.
                if (!success) {
                    LogUtils.w(TAG, "request failed");
                    adLinear.setVisibility(View.GONE);
                    img_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                if (result == null) {
                    LogUtils.w(TAG, "parse error");
                    adLinear.setVisibility(View.GONE);
                    img_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                    return;
                }
                // Only the first entry's URL is checked, then the whole list is handed to the
                // switcher. The corner image stays hidden in every branch.
                if (result.list != null && result.list.size() > 0
                        && !TextUtils.isEmpty(result.list.get(0).ad_url)) {
                    adLinear.setVisibility(View.VISIBLE);//若广告存在，则线性布局显示
                    img_switcher.setVisibility(View.VISIBLE);
                    angle.setVisibility(View.GONE);
                    img_switcher.setImageUrls(result.list, 2);
                } else {
                    adLinear.setVisibility(View.GONE);
                    img_switcher.setVisibility(View.GONE);
                    angle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Title row: the title, then the source and release time separated by a run of spaces.
     */
    void addNewsheader(MergeAdapter mergeAdapter) {
        final View head = LayoutInflater.from(this).inflate(R.layout.news_title, mListView, false);
        TextView title = (TextView) head.findViewById(R.id.news_title);
        TextView time = (TextView) head.findViewById(R.id.news_time);
        title.setText(mNewsInfo.getTitle());
        time.setText(mNewsInfo.getSource() + "         " + mNewsInfo.getRelease_time());
        mergeAdapter.addView(head);
    }

    /**
     * 添加海报
     */
    private void addPoster(MergeAdapter mergeAdapter) {
        // Without any news images, or without one of the poster size, the method returns and no
        // poster row is added.
        if (mNewsInfo.news_img_list == null || mNewsInfo.news_img_list.size() == 0) {
            return;
        }
        // Counts the posters of the poster size; this count is shown as "共N张图".
        int size = mNewsInfo.getNewsPosterListBySize(NEWS_POSTER_SIZE).size();
        if (size == 0) {
            LogUtils.w(TAG, "not found poster size（500*280）");
            return;
        }
        final View view = LayoutInflater.from(this).inflate(R.layout.news_image, mListView, false);
        final ImageView imageview = (ImageView) view.findViewById(R.id.news_img);
        // Loads the poster-size image into the row through the shared image fetcher.
        SharedImageFetcher.getSharedFetcher(this).loadImage(mNewsInfo.getNewsImgBySize(NEWS_POSTER_SIZE), imageview);
        TextView news_count = (TextView) view.findViewById(R.id.news_count);
        news_count.setText("共" + size + "张图");
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the poster opens the browse popup with the full poster list for the
                // size, anchored at the bottom of the root view.
                ImageBrowsePopupWindow window = new ImageBrowsePopupWindow(ReadNewsActivity.this, mNewsInfo
                        .getNewsPosterListBySize(NEWS_POSTER_SIZE), 0, 0);
                window.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            }
        });
        mergeAdapter.addView(view);
    }

    /**
     * 添加新闻的标题和内容
     */
    void addNewsContent(MergeAdapter mergeAdapter) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.news_content, mListView, false);
        TextView content = (TextView) contentView.findViewById(R.id.news_content);

        // Removes any full-width double-space indents already in the text, turns CRLF into LF and
        // splits the text into paragraphs, so each paragraph gets one indent later.
        String[] temp = mNewsInfo.getContent().toString().replace("　　", "").replaceAll("\r\n", "\n").split("\n");

        StringBuilder sb = new StringBuilder("<br />");//实现段落缩进
        for (int i = 0; i < temp.length; i++) {
            if (!TextUtils.isEmpty(temp[i])) {
                if (i == 0) {
                    sb.append("　　");
                    sb.append(temp[i]);
                } else {
                    sb.append("<br /><br />");
                    sb.append("　　");
                    sb.append(temp[i]);
                }
            } else {
                continue;
            }
        }
        System.out.println("trim();" + sb.toString());
        // Html.fromHtml turns the breaks into line breaks and also interprets any markup already
        // in the news text.
        content.setText(Html.fromHtml(sb.toString()));
        mergeAdapter.addView(contentView);
    }

    /**
     * Section header whose "more" link, top spacer and more icon are all hidden; it is added to
     * the adapter and also returned.
     */
    private View addHeader(String name, MergeAdapter adapter) {
        View hView = LayoutInflater.from(this).inflate(R.layout.normal_list_view_section_header, mListView, false);
        TextView textview = (TextView) hView.findViewById(R.id.name);
        textview.setText(name);
        hView.findViewById(R.id.more).setVisibility(View.GONE);
        hView.findViewById(R.id.top_space).setVisibility(View.GONE);
        hView.findViewById(R.id.icon_more).setVisibility(View.GONE);
        adapter.addView(hView);
        return hView;
    }

    /**
     * 赞
     */
    void showPraise(View view) {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        setPraise(news_id, 1);
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        setPraise(news_id, 0);
                        break;
                    default:
                        break;
                }
            }
        };
        up_icon = (ImageView) view.findViewById(R.id.up_icon);
        up_text = (TextView) view.findViewById(R.id.up_text);
        down_icon = (ImageView) view.findViewById(R.id.down_icon);
        down_text = (TextView) view.findViewById(R.id.down_text);
        up_icon.setOnClickListener(listener);
        up_text.setOnClickListener(listener);
        down_icon.setOnClickListener(listener);
        down_text.setOnClickListener(listener);

        // A negative islogin is treated as logged out, so all four praise targets stop being
        // clickable. Any other value makes them clickable again.
        if (Config.islogin < 0) {
            up_icon.setClickable(false);
            up_text.setClickable(false);
            down_icon.setClickable(false);
            down_text.setClickable(false);
        } else {
            up_icon.setClickable(true);
            up_text.setClickable(true);
            down_icon.setClickable(true);
            down_text.setClickable(true);
        }

        up_text.setText(mNewsInfo.getShowPraise_num());// 显示赞数
        down_text.setText(mNewsInfo.getShowDegrade_num());

        // The record holds 1 when the user has praised, 0 when the user has degraded, and anything
        // else (-1 after a cancel) for neither. Only the matching icon gets the theme colour.
        int isPraised = mNewsInfo.getMy_praise_record();// 是否已经赞过或踩过

        if (isPraised == 1)//是否已经赞过
            up_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
        else if (isPraised == 0)  //是否已经踩过
            down_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
    }

    /**
     * 赞或踩
     *
     * @param id    程序id。
     * @param score 0：踩，1：赞
     */
    private void setPraise(final String id, final int score) {
        // Works on a local copy, so the -2 marker used below never reaches mNewsInfo.
        int isPraised = mNewsInfo.getMy_praise_record();

        // A praised article cannot be degraded. For example, record 1 with score 0 shows a toast
        // and sends nothing.
        if (isPraised == 1 && score != 1) {//已经赞过则不能再踩
            Toast.makeText(this, "已经点赞", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pressing praise again on a praised article becomes a cancel, marked -2.
        if (isPraised == 1 && score == 1)//已经赞过就可以取消点赞。
            isPraised = -2;

        // Same rule for a degraded article: praise is refused, and degrade again becomes a cancel.
        if (isPraised == 0 && score != 0) {//已经踩过则不能再赞
            Toast.makeText(this, "已经点踩", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPraised == 0 && score == 0)
            isPraised = -2;//判断是取消踩,还是取消赞

        // Only a record of -1 sends a new vote; a record other than -1, 0 or 1 sends no request.
        if (isPraised == -1) {//未赞过未踩过进行赞或者踩
            String url = Config.SERVER_SLAVE + "score/praise";
            RequestParams para = new RequestParams();
            para.put("accesstoken", Config.access_token);
            para.put("id", id);
            para.put("praise", "" + score);
            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, para, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (content != null) {
                        LogUtils.d(TAG+"content", content);
                        try {
                            JSONObject info = new JSONObject(content);
                            int ret = info.getInt("ret");
                            // ret 9021 or 9022 ends the callback without touching the UI or the
                            // record.
                            if (ret == 9021 || ret == 9022) {// 退出登录
                                System.out.println("退出登录：    setPraise");
                                return;
                            }
                            // On success the chosen side's icon takes the theme colour, its count
                            // comes from the response, and the record becomes the score, which
                            // blocks the opposite vote next time.
                            if (ret == 0) {
                                if (score == 1) {// 赞
                                    up_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                                    up_text.setText(info.getInt("praise_num") + "");// 显示赞数
                                } else if (score == 0) {// 踩
                                    down_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                                    down_text.setText(info.getInt("degrade_num") + "");// 显示踩数
                                }
                                mNewsInfo.setMy_praise_record(score);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (isPraised == -2) {//取消已经赞或踩的操作
            // The cancel request carries flag "0". Here score equals the stored record, so the
            // branch below resets the side that was highlighted.
            String url = Config.SERVER_SLAVE + "score/cancel_praise";
            RequestParams para = new RequestParams();
            para.put("accesstoken", Config.access_token);
            para.put("id", id);
            para.put("flag", "0");
            JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, para, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (content != null) {
                        LogUtils.d(TAG+"content", content);
                        try {
                            JSONObject info = new JSONObject(content);
                            int ret = info.getInt("ret");
                            if (ret == 9021 || ret == 9022) {// 退出登录
                                System.out.println("退出登录：    setPraise");
                                return;
                            }
                            // On success the cancelled side's icon turns black, its count is
                            // refreshed, and the record returns to -1 so a new vote is allowed.
                            if (ret == 0) {
                                if (score == 1) {// 赞
                                    up_icon.setColorFilter(getResources().getColor(R.color.black));
                                    up_text.setText(info.getInt("praise_num") + "");// 显示赞数
                                } else if (score == 0) {// 踩
                                    down_icon.setColorFilter(getResources().getColor(R.color.black));
                                    down_text.setText(info.getInt("degrade_num") + "");// 显示踩数
                                }
                                mNewsInfo.setMy_praise_record(-1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * 加载评论
     */
    private void getCommentList(final boolean isRefresh) {
        if (isRefresh) {
            curPage = 1;
        }
        // The page index comes from curPage, so a refresh must reset it before the URL is built.
        String url = Config.SERVER_SLAVE + "score/get_history_comment?accesstoken=" + Config.access_token + "&id=" + news_id
                + "&deleteflag=2&pageidx=" + curPage + "&pagenum=10" + "&asc=0";//本程序有关的评论列表。

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    System.out.println("getComments," + content);
                    Gson gson = new GsonBuilder().create();
                    List<CommentChild> firstCommentList = new ArrayList<CommentChild>();
                    List<CommentChild> secondCommentList = new ArrayList<CommentChild>();

                    // Stored in the field; getTotal below gives the total count for the whole news
                    // item, not just this page.
                    response = gson.fromJson(content, CommentListObject.class);

                    // A page with no comments only switches the footer to the no-more text; the
                    // list and curPage stay as they are.
                    if (response.getComment_list() != null && response.getComment_list().size() > 0) {
                        for (CommentListObject.CommentListItem item : response.getComment_list()) {
                            CommentChild child = new CommentChild();
                            child.setCommentInfo(item);
                            //quote_comment :评论回复关联，适用2级回复关联，回复的评论ID号，如果为空则为评论，否则为回复评论
                            if (TextUtils.isEmpty(item.getQuote_comment())) {// 第一级评论
                                firstCommentList.add(child);
                                child.setParent(null);
                            } else if (item.getQuote_comment().split("\\|").length == 1) {// 第二级评论
                                secondCommentList.add(child);
                            }
                        }

                        // Each reply is attached to the first top-level comment on this page, in
                        // list order, whose id as text the quote_comment matches. A reply
                        // whose parent is not on the same page is attached to nothing and is not
                        // shown.
                        for (CommentChild secondChild : secondCommentList) {
                            for (CommentChild firstChild : firstCommentList) {
                                // A reply's quote is compared with the comment id converted to
                                // text, so "123" attaches to the top-level comment whose id is
                                // 123.
                                if (secondChild.getCommentInfo().getQuote_comment().split("\\|")[0].equals("" + firstChild.getCommentInfo().getComment_id())) {
                                    // The children list is created lazily, so a top-level comment
                                    // without replies keeps a null list, which the adapter treats
                                    // as having no replies.
                                    if (firstChild.getChildren() == null) {
                                        firstChild.setChildren(new ArrayList<CommentChild>());
                                    }
                                    firstChild.getChildren().add(secondChild);
                                    break;
                                }
                            }
                        }

                        // Appends to the list when loading more and replaces it on a refresh.
                        commentAdapter.setList(firstCommentList, isRefresh);
                        // Advanced only after a non-empty page, so the next scroll-triggered load
                        // asks for the following page.
                        curPage++;

                        ((TextView) findViewById(R.id.input_comment)).setText(
                                "发表第" + (response.getTotal() + 1) + "条评论");
                        // The title count uses the server total, which replaces the initial "0跟帖"
                        // placeholder.
                        setTitleRightText(response.getTotal() + "跟帖");//总评论数
                    } else {
                        footerView.setText("没有更多评论了");//不存在评论列表
                    }
                }
            }
        });
    }

    /**
     * 相关推荐显示
     */
    void getRecommend(String id) {
        String url = Config.SERVER_SLAVE + "recommend/get_recommend_by_id";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("id", id);
        params.put("num", "3");
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        params.put("option", "1");

        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData response = gson.fromJson(content, RecommendData.class);
                    // With no recommendation list the adapter stays empty, and only the section
                    // header is shown.
                    if (response.getRecommendList() == null)
                        return;
                    // Only the first group of the response is shown.
                    recommendAdapter.setList(response.getListByIndex(0));
                }
            }
        });
    }

    /**
     * 评论成功监听
     */
    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onSuccess() {
            getCommentList(true);
        }
    };

    /**
     * 写评论
     */
    void showWriteComments() {
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentPopupWindow window = new CommentPopupWindow(ReadNewsActivity.this, news_id, null, null, commentListener);
                window.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * 相关推荐列表
     */

    class RecommendAdapter extends ArrayAdapter<RecommendData.RecommendInfo> {
        public RecommendAdapter(Context context, List<RecommendData.RecommendInfo> objects) {
            super(context, 0, objects);
        }

        /**
         * Replaces all rows with the given list and redraws.
         */
        public void setList(List<RecommendData.RecommendInfo> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView and keep their child views in a MyView tag, so every field
            // must be set again on every bind.
            final RecommendData.RecommendInfo currentElement = getItem(position);
            MyView myView;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news1, parent, false);
                myView = new MyView();
                myView.poster = (ImageView) convertView.findViewById(R.id.img);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.source = (TextView) convertView.findViewById(R.id.source);
                myView.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
                myView.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
                myView.playback_corner = convertView.findViewById(R.id.playback_corner);
                myView.vip_text = convertView.findViewById(R.id.vip_text);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            // An unpurchased item shows the VIP label and never the playback corner. A purchased
            // item shows the corner for type 4 or when isAddLookbackCorner is set.
            if (currentElement.getIs_purchased() == 0) {// 未购买时显示VIP标识
                myView.vip_text.setVisibility(View.VISIBLE);
                myView.playback_corner.setVisibility(View.GONE);
            } else {
                myView.vip_text.setVisibility(View.GONE);
                if (currentElement.getType() == 4 || currentElement.isAddLookbackCorner()) {
                    myView.playback_corner.setVisibility(View.VISIBLE);// 是否启用回看
                } else {
                    myView.playback_corner.setVisibility(View.GONE);
                }
            }
            if (currentElement.getPoster_list().getPostUrl() != null) {
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(
                        currentElement.getPoster_list().getPostUrl(), myView.poster);
            }
            myView.name.setText(currentElement.getName());
            myView.source.setText(currentElement.getSource() + "    " + Utils.getShowTime(currentElement.getRelease_time()));
            myView.comment_count.setText(currentElement.getComment_num() + "评论");
            // Items already in the local read table get color_8 and unread ones color_1;
            // getNewsData adds the current news to this table on each successful load.
            DataViewInfo info = dbHelper.getInstance(ReadNewsActivity.this).getDataViewByName(dbHelper.DataType.DataNews, "" + Config.user_id,
                    currentElement.getId());// 判断本地数据表中是否有已经读过的新闻
            if (info == null) {
                myView.name.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                myView.name.setTextColor(getResources().getColor(R.color.color_8));
            }

            // Type 21 shows the subject flag (commented as 专题).
            if (currentElement.getType() == 21) { // 专题
                myView.subject.setVisibility(View.VISIBLE);
            } else {
                myView.subject.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the id of the first label's top label when one exists; otherwise an
                    // empty label is passed on.
                    String topLabel = "";
                    if (null != currentElement.getLabel_list() && currentElement.getLabel_list().size() > 0) {
                        if (null != ((LabelListItem) currentElement.getLabel_list().get(0)).getToplabel()) {
                            topLabel = ((LabelListItem) currentElement.getLabel_list().get(0)).getToplabel().getId();
                        }
                    }
                    //对不同的程序类、点播、频道详情作统一的跳转处理
                    new ProgramTypeDispatch.Builder(ReadNewsActivity.this, currentElement.getType(), currentElement.getId())
                            .setActionParam(10L)
                            .setLabelParam(topLabel)
                            .setSeriesId(currentElement.getSeries_id())
                            .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                                @Override
                                public void showTip(int type, boolean isLoginTip) {
                                    if (isLoginTip)
                                        showLoginDialog();
                                }
                            }).build().start();
                }
            });
            return convertView;
        }

        class MyView {
            ImageView poster;
            TextView name, source, comment_count;
            TextView play_icon;
            ImageView subject;
            View playback_corner, vip_text;
        }
    }

    /**
     * 评论列表
     */
    class CommentAdapter extends ArrayAdapter<CommentChild> {
        /**
         * Rows are top-level comments; each row shows its own replies inline below it.
         */
        public CommentAdapter(Context context, List<CommentChild> objects) {
            super(context, 0, objects);
        }

        /**
         * Appends for a next page and clears first on a refresh, matching how getCommentList
         * passes isRefresh.
         */
        public void setList(List<CommentChild> objects, boolean isRefresh) {
            if (isRefresh) {
                clear();
            }
            addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyView myView;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
                myView = new MyView();
                myView.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                myView.comment_read_img = (RoundImageView) convertView.findViewById(R.id.comment_read_img);// 用户头像
                myView.comment_read_content = (TextView) convertView.findViewById(R.id.comment_read_content);// 评论内容
                myView.comment_read_label = (TextView) convertView.findViewById(R.id.comment_read_label);
                myView.comment_date = (TextView) convertView.findViewById(R.id.comment_date);// 评论时间
                myView.replyicon = (ImageView) convertView.findViewById(R.id.reply_icon);
                myView.commentView = (LinearLayout) convertView.findViewById(R.id.commentView);
                myView.linear_content = (LinearLayout) convertView.findViewById(R.id.linear_content);
                myView.btn_show = (TextView) convertView.findViewById(R.id.btn_show);
                myView.linear.setBackgroundColor(Color.WHITE);
                myView.icon_praise = (ImageView) convertView.findViewById(R.id.up_icon);
                myView.icon_criticise = (ImageView) convertView.findViewById(R.id.down_icon);
                myView.count_praise = (TextView) convertView.findViewById(R.id.up_text);// 赞数
                myView.count_criticise = (TextView) convertView.findViewById(R.id.down_text);// 踩数
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }

            final CommentChild currentItem = getItem(position);
            // The holder keeps the bound item, because its own click handler acts on whatever
            // comment the row shows at the time of the click.
            myView.item = currentItem;
            myView.count_praise.setText("" + currentItem.getCommentInfo().getPraise_num());
            myView.count_criticise.setText("" + currentItem.getCommentInfo().getDegrade_num());
            // Maps the comment's own record to icon colours: -1 leaves both grey, 0 highlights
            // degrade and 1 highlights praise.
            switch (currentItem.getCommentInfo().getMy_praise_record()) {
                case -1:
                    myView.setColor(false, false);
                    break;
                case 0:
                    myView.setColor(false, true);
                    break;
                case 1:
                    myView.setColor(true, false);
                    break;
            }
            myView.comment_read_content.setText(currentItem.getCommentInfo().getComment());
            // A nick starting with "guest_" is shown as 游客; an empty nick leaves the label with
            // its previous text.
            if (!TextUtils.isEmpty(currentItem.getCommentInfo().getNick_name()))
                myView.comment_read_label.setText(currentItem.getCommentInfo().getNick_name().startsWith("guest_") ? "游客" : currentItem.getCommentInfo()
                        .getNick_name());

            myView.comment_date.setText(TimeHelper.getRelativeTimeString(currentItem.getCommentInfo().getTime()));
            if (!TextUtils.isEmpty(currentItem.getCommentInfo().geticon()))
                SharedImageFetcher.getSharedFetcher(myView.comment_read_img.getContext()).loadImage(currentItem.getCommentInfo().geticon(),
                        myView.comment_read_img);

            // Without replies the reply area and its button are hidden.
            if (currentItem.getChildren() == null || currentItem.getChildren().size() < 1) {
                myView.commentView.setVisibility(View.GONE);
                myView.btn_show.setVisibility(View.GONE);
            } else {
                myView.btn_show.setVisibility(View.VISIBLE);
                myView.commentView.setVisibility(View.VISIBLE);
                // isAnnualLoadingFinished means the full reply list has been fetched and the row
                // is expanded: it shows all childComments with "点击收起". Otherwise it shows only the
                // first reply from the page with "查看全部回复".
                if (currentItem.isAnnualLoadingFinished) {
                    showReplyData(myView, currentItem, true);
                    myView.btn_show.setText("点击收起");
                } else {
                    showReplyData(myView, currentItem, false);
                    myView.btn_show.setText("查看全部回复");
                }
            }

            final MyView holder = myView;
            myView.btn_show.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing only clears the flag and posts message 1, so the handler rebinds
                    // the rows with one reply again.
                    if (currentItem.isAnnualLoadingFinished) {
                        currentItem.isAnnualLoadingFinished = false;
                        handler.sendEmptyMessage(1);
                    } else {
                        // Expanding fetches every reply to this comment from the server instead of
                        // using the page-level children.
                        APIManager.getInstance().getCommentChldrenList(ReadNewsActivity.this, news_id,
                                currentItem.getCommentInfo().getComment_id(), new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        System.err.println("-----------content:" + content);
                                        if (content != null) {
                                            Gson gson = new GsonBuilder().create();
                                            CommentListObject response = gson.fromJson(content, CommentListObject.class);
                                            ArrayList<CommentListObject.CommentListItem> list = (ArrayList<CommentListObject.CommentListItem>) response.getComment_list();

                                            if (list != null && list.size() > 0) {
                                                currentItem.isAnnualLoadingFinished = true;
                                                // Reverses the server order before storing the list
                                                // as childComments, and sets the flag so that
                                                // getView takes the expanded branch; the redraw is
                                                // posted after 200 ms.
                                                Collections.reverse(list);
                                                currentItem.childComments = list;
                                                handler.sendEmptyMessageDelayed(1, 200);
                                            } else {
                                                // An empty reply list with the network up shows
                                                // "没有更多了!" and marks the row finished. With the
                                                // network down, only the disconnect toast is shown.
                                                if (NetWorkUtils.isNetworkAvailable(ReadNewsActivity.this)) {
                                                    ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this, "没有更多了!");
                                                    currentItem.isAnnualLoadingFinished = true;
                                                } else {
                                                    ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this,
                                                            getResources().getString(R.string.network_disconnection));
                                                }
                                            }
                                        }

                                        super.onSuccess(statusCode, content);
                                    }

                                    @Override
                                    public void onFailure(Throwable e, String content) {
                                        // A failed request shows a service error when the network
                                        // is up and a disconnect message otherwise; the row state
                                        // is not changed.
                                        if (NetWorkUtils.isNetworkAvailable(ReadNewsActivity.this)) {
                                            ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this,
                                                    getResources().getString(R.string.service_exception));
                                        } else {
                                            ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this,
                                                    getResources().getString(R.string.network_disconnection));
                                        }
                                        super.onFailure(e, content);
                                    }
                                });

                        // The button is hidden as soon as the request starts and comes back only
                        // when getView binds this row again.
                        holder.btn_show.setVisibility(View.GONE);
                    }
                }
            });

            // Tapping the comment body opens the reply popup addressed to this comment's id and
            // nick; a successful post reloads the first page.
            OnClickListener mlistener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPopupWindow window = new CommentPopupWindow(ReadNewsActivity.this, news_id, "" + currentItem.getCommentInfo()
                            .getComment_id(), currentItem.getCommentInfo().getNick_name(), commentListener);
                    window.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                }
            };
            myView.linear_content.setOnClickListener(mlistener);

            // The holder itself handles praise and degrade for the row, through both the icon and
            // the count of each side.
            myView.icon_criticise.setOnClickListener(myView);
            myView.count_praise.setOnClickListener(myView);// 赞评论
            myView.icon_praise.setOnClickListener(myView);
            myView.count_criticise.setOnClickListener(myView);// 踩评论
            return convertView;
        }

        // 显示回复
        private void showReplyData(final MyView myView, CommentChild currentItem, boolean isExpand) {
            if (currentItem.getChildren() == null || currentItem.getChildren().size() <= 0) {
                myView.commentView.setVisibility(View.GONE);
                myView.linear.setPadding(0, 0, 0, 0);
            } else {
                // Replies add 10 dp of bottom padding to the row; without replies the padding is
                // reset to zero, because rows are recycled.
                myView.linear.setPadding(0, 0, 0, (int) Config.dp2px(10));
                // Old reply views are removed first, because a recycled row may still hold another
                // comment's replies.
                myView.commentView.removeAllViews();
                myView.commentView.setVisibility(View.VISIBLE);
                if (isExpand) {
                    for (CommentListObject.CommentListItem item : currentItem.childComments) {
                        // singleComment is passed as !isExpand, so expanded replies get "A回复B"
                        // names from getName.
                        addChildView(myView.commentView, item, !isExpand, currentItem);
                    }
                } else {
                    if (currentItem.getChildren() != null && currentItem.getChildren().size() > 0) {
                        addChildView(myView.commentView, ((CommentChild) currentItem.getChildren().get(0)).getCommentInfo(), !isExpand, currentItem);
                    }
                }
            }
        }

        private void addChildView(LinearLayout view, CommentListObject.CommentListItem child, boolean singleComment, CommentChild commentChild) {
            if (child == null)
                return;
            addViews(view, child, singleComment, commentChild);
        }

        /**
         * Inflates one reply row with the author, relative time and text, and adds it to the given
         * container.
         */
        void addViews(LinearLayout view, final CommentListObject.CommentListItem item, boolean singleComment, CommentChild commentChild) {
            View childView = LayoutInflater.from(ReadNewsActivity.this).inflate(R.layout.replycommentview, view, false);
            final TextView icon = (TextView) childView.findViewById(R.id.reply_icon);
            Icon.applyTypeface(icon);
            TextView userFrom = (TextView) childView.findViewById(R.id.reply_text1);// 用户名或游客
            TextView time = (TextView) childView.findViewById(R.id.reply_text4);
            if (!TextUtils.isEmpty(item.getNick_name())) {
                userFrom.setText(item.getNick_name().startsWith("guest_") ? "游客" : item.getNick_name());// 游客
                // Only expanded replies are renamed through getName; collapsed ones keep the plain
                // nick or 游客.
                if (!singleComment) {
                    userFrom.setText(getName(userFrom.getText().toString(), item.getQuote_comment(), commentChild));
                }
            }
            time.setText(TimeHelper.getRelativeTimeString(item.getTime()));// 显示时间
            TextView content = (TextView) childView.findViewById(R.id.reply_content);
            content.setText(item.getComment());// 显示内容
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentPopupWindow window = new CommentPopupWindow(ReadNewsActivity.this, news_id, "" + item.getComment_id(),
                            item.getNick_name(), commentListener);
                    window.showAtLocation((View) findViewById(R.id.readNewsViews), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                }
            };
            // The reply icon and the reply-on-tap action are enabled when the quote is empty, when
            // a collapsed reply's quote has one part, or when an expanded reply has a null quote.
            // For example, a collapsed reply quoting "123" is tappable, while an expanded reply
            // quoting "123" is not.
            if ((singleComment && item.getQuote_comment().split("\\|").length == 1) || (!singleComment && item.getQuote_comment() == null)
                    || item.getQuote_comment().equals("")) {
                childView.findViewById(R.id.linear_content).setOnClickListener(listener);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            view.addView(childView);
        }

        /**
         * Builds the coloured display name of a reply. With no quote, it returns just the name in
         * the theme colour.
         */
        private CharSequence getName(String name, String quote_id, CommentChild currentItem) {
            if (TextUtils.isEmpty(quote_id)) {
                return Html.fromHtml("<font color='" + getResources().getColor(Config.currentThemeColorId) + "'>" + name + "</font>");
            }
            // Searches only the fetched childComments for a comment whose id equals the whole
            // quote string. For example, quote "55" matching a reply by guest_7 gives "name回复游客";
            // quote "55|12" matches only an id of "55|12".
            for (CommentListObject.CommentListItem item : currentItem.childComments) {
                if (item.getComment_id().equals(quote_id)) {
                    return Html.fromHtml("<font color='" + getResources().getColor(Config.currentThemeColorId) + "'>" + name
                            + "</font><font color='#000000'>回复</font>" + "<font color='" + getResources().getColor(Config.currentThemeColorId) + "'>"
                            + (item.getNick_name().startsWith("guest_") ? "游客" : item.getNick_name()) + "</font>");
                }
            }
            // No matching reply in the fetched list gives the plain name in the theme colour.
            return Html.fromHtml("<font color='" + getResources().getColor(Config.currentThemeColorId) + "'>" + name + "</font>");
        }

        /**
         * Row holder that doubles as the praise and degrade listener for the comment currently
         * bound to it.
         */
        class MyView implements OnClickListener {
            RoundImageView comment_read_img;
            TextView comment_read_content, comment_read_label, comment_date;
            ImageView icon_praise, icon_criticise, replyicon;
            TextView count_praise, count_criticise;
            CommentChild item;
            LinearLayout commentView, linear, linear_content;
            TextView btn_show;

            // 设置颜色
            public void setColor(boolean isPraise, boolean isCriticise) {
                if (isPraise) {
                    icon_praise.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                } else {
                    icon_praise.setColorFilter(Color.parseColor("#929292"));
                }
                if (isCriticise) {
                    icon_criticise.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                } else {
                    icon_criticise.setColorFilter(Color.parseColor("#929292"));
                }
                // 赞踩的颜色
                count_praise.setTextColor(Color.parseColor("#929292"));
                count_criticise.setTextColor(Color.parseColor("#929292"));
            }

            // 取消赞或踩   评论赞和踩
            private void cancelPraiseOrCriticise(final MyView holder) {
                APIManager.getInstance().scoreCancelPraise(item.getCommentInfo().getComment_id(), news_id, 1,
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                if (content != null) {
                                    LogUtils.d(TAG + "content", content);
                                    try {
                                        JSONObject info = new JSONObject(content);
                                        int ret = info.getInt("ret");
                                        if (ret == 9021 || ret == 9022) {// 退出登录
                                            System.out.println("退出登录：    setPraise");
                                            return;
                                        }
                                        // On success both counts come from the response, both
                                        // icons reset to #595959, and the record returns to -1 so
                                        // a new vote is allowed.
                                        if (ret == 0) {
                                            holder.count_praise.setText("" + info.getInt("praise_num"));
                                            holder.icon_praise.setColorFilter(Color.parseColor("#595959"));
                                            holder.icon_criticise.setColorFilter(Color.parseColor("#595959"));
                                            holder.count_criticise.setText("" + info.getInt("degrade_num"));
                                            holder.item.getCommentInfo().setMy_praise_record(-1);// 将赞数或踩数取消后，点赞颜色变为默认以及数量变为初始化
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }

            /**
             * 点赞和点踩
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        if (item.getCommentInfo().getMy_praise_record() == -1) {
                            // The target is captured before the request, because the holder may be
                            // rebound to another comment before the response arrives.
                            final CommentChild target = item;
                            APIManager.getInstance().scorePraise2(item.getCommentInfo().getComment_id(), news_id, 1, 1,
                                    new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                LogUtils.d(TAG + "content", content);
                                                try {
                                                    JSONObject info = new JSONObject(content);
                                                    int ret = info.getInt("ret");
                                                    // The record is always stored on the captured
                                                    // comment, but counts and colour change only if this
                                                    // holder still shows that comment.
                                                    if (ret == 0) {
                                                        target.getCommentInfo().setMy_praise_record(1);
                                                        if (item == target) {
                                                            count_praise.setText("" + info.getInt("praise_num"));
                                                            count_criticise.setText("" + info.getInt("degrade_num"));
                                                            icon_praise.setColorFilter(Color.parseColor("#BB1211"));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else if (item.getCommentInfo().getMy_praise_record() == 1) {
                            cancelPraiseOrCriticise(this);
                        } else if (item.getCommentInfo().getMy_praise_record() == 0) {
                            ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this, "已经点踩");
                        }
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        if (item.getCommentInfo().getMy_praise_record() == -1) {
                            // Sends a degrade, with 0 in place of the praise flag; on success both
                            // counts are refreshed, the down icon turns #BB1211 and the record
                            // becomes 0.
                            APIManager.getInstance().scorePraise2(item.getCommentInfo().getComment_id(), news_id, 0, 1,
                                    new JSONApiHelper.StringResponseListener() {
                                        @Override
                                        public void onResponse(String content) {
                                            if (content != null) {
                                                LogUtils.d(TAG + "content", content);
                                                try {
                                                    JSONObject info = new JSONObject(content);
                                                    int ret = info.getInt("ret");
                                                    if (ret == 0) {
                                                        count_praise.setText("" + info.getInt("praise_num"));
                                                        count_criticise.setText("" + info.getInt("degrade_num"));
                                                        icon_criticise.setColorFilter(Color.parseColor("#BB1211"));
                                                        item.getCommentInfo().setMy_praise_record(0);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        } else if (item.getCommentInfo().getMy_praise_record() == 0) {
                            cancelPraiseOrCriticise(this);
                        } else if (item.getCommentInfo().getMy_praise_record() == 1) {
                            ToastUtils.toastShow(Gravity.CENTER, ReadNewsActivity.this, "已经点赞");
                        }
                        break;
                }
            }
        }
    }

    /**
     * 推荐
     */
    private void addRecommened() {
    }

    /**
     * Message 1 redraws the comment adapter and the merge adapter that contains it; the reply
     * expand and collapse handlers post it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the no-data image and message in the page-state layout and hides the list and the
     * comment input bar.
     */
    void showNodata() {
        page_state.setResources(R.drawable.image_no_data, "暂无获取到相关内容", true).show();
        mListView.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }
}
