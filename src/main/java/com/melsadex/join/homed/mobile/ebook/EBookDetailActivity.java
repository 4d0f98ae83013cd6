/*
 * Shows one ebook's details and opens a reader for it. launchIntent passes the book id as an
 * extra, and getIntentData reads it and calls getBookDetail. getBookDetail requests the detail
 * JSON, parses it with Gson into the detail field, then calls showContent to fill the title,
 * cover, author line, description, publisher, add time and categories. The read button depends on
 * that same field: it chooses the PDF viewer or ReadActivity from the parsed book, and does
 * nothing until a response has arrived.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.widget.RatioImageView;

import com.google.gson.Gson;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.ebook.bean.EBookDetail;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.mobile.application.MobileApplication;

public class EBookDetailActivity extends BaseToolBarActivity {
    private final String TAG = EBookDetailActivity.class.getSimpleName();
    private static final String PARAM_ID = "extra_id";
    @BindView(R.id.title_back_image)
    ImageView titleBackImage;
    @BindView(R.id.spite_line)
    View spiteLine;
    @BindView(R.id.newtitle1)
    FrameLayout newtitle1;
    @BindView(R.id.image)
    RatioImageView image;
    @BindView(R.id.author)
    TextView author;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.pub)
    TextView pub;
    @BindView(R.id.addtime)
    TextView addtime;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.read)
    TextView read;

    /**
     * Stores the id under PARAM_ID, the key getIntentData reads back; a null or empty id later
     * makes getBookDetail skip the request.
     */
    public static void launchIntent(Context context, String id) {
        Intent intent = new Intent(context, EBookDetailActivity.class);
        intent.putExtra(PARAM_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.ebook_activity_detail;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // The id must be set before getBookDetail runs, because that method builds the request URL
        // from it.
        id = getIntent().getStringExtra(PARAM_ID);
        getBookDetail();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        spiteLine.setVisibility(View.GONE);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detail stays null until the detail response is parsed, so taps before then are
                // ignored.
                if (detail == null)
                    return;
                // isPdf picks the viewer; both viewers get the same content file path and title.
                if (detail.isPdf()) {
                    EBookPdfActivity.launchIntent(EBookDetailActivity.this, detail.getContentModel().getFilePath(), detail.getTitle());
                } else {
                    ReadActivity.launchIntent(EBookDetailActivity.this, detail.getContentModel().getFilePath(), detail.getTitle());
                }
            }
        });


    }

    private EBookDetail detail;
    private String id;

    private void getBookDetail() {
        if (TextUtils.isEmpty(id))
            return;
        // For id 42 this gives BASE_URL followed by book/getBookDetail?id=42.
        String url = EBookConstant.BASE_URL + "book/getBookDetail?id=" + id;
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null response leaves detail and the views unchanged.
                if (null != response) {
                    LogUtils.i(TAG, "" + response);
                    Gson gson = new Gson();
                    detail = gson.fromJson(response, EBookDetail.class);
                    showContent();
                }
            }
        });
    }

    private void showContent() {
        if (detail == null)
            return;
        setTitleText(detail.getTitle());
        if (!TextUtils.isEmpty(detail.getCoverImageUrl())) {
            ImageLoader.loadImage(detail.getCoverImageUrl(), image);
        }
        // Builds two HTML lines: the author label in dark gray, then the browse count in smaller,
        // lighter text; Html.fromHtml renders the font and small tags.
        String authorstr = "<font color='#333333'>作者：" + detail.getAuthor() + "<br></font>" + "<font color='#555555'><small>" + detail.getBrowseCount() + "人阅读</small></font>";
        author.setText(Html.fromHtml(authorstr));
        // An empty or null description shows a fixed placeholder instead.
        if (TextUtils.isEmpty(detail.getDesc())) {
            desc.setText("暂无简介");
        } else {
            desc.setText(detail.getDesc());
        }
        pub.setText(detail.getPubOrg());
        addtime.setText(detail.getAddTime());
        type.setText(detail.getCategoryNames());
    }
}
