package com.melsadex.join.homed.mobile.vodplayer;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.util.ScreenSizeUtils;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicRecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendProgramAdapter;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.ArrayList;
import java.util.List;

/**
 * Program detail player screen. Its ListView stacks the detail, recommendation and comment
 * sections through one MergeAdapter, each section behind its own header.
 */
@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {
    EventDetail mEventDetail;
    VideoDetail mVideoDetail;
    VideoSurface mVideoView;
    ListView mListView;
    MergeAdapter mergeAdapter;

    SeriesInfoListObject mSeriesInfoListObject;
    CommentAdapter commentAdapter;
    RecommendProgramAdapter recommendAdapter;
    MusicRecommendAdapter musicRecommendAdapter;
    private String mProgramId;
    private String label;
    private long action_param = -1;

    TextView commentCountText;

    private boolean isPushScreenState = false;
    private CommentListObject commentResponse = null;
    /**
     * After a reply is posted, the whole comment list is fetched again rather than patched in
     * place.
     */
    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onSuccess() {
            getCommentList(mProgramId);
        }
    };

    private void addDetailView() {
        View photoHeader = addHeader("剧情和剧照", "", R.drawable.ic_common_down, true, null);
        final ImageView more = (ImageView) photoHeader.findViewById(R.id.more);

        // Look-back mode reads the event detail and other modes read the video detail. If the one
        // in use is missing, only the header is added, and tapping it does nothing.
        if (!TextUtils.isEmpty(mProgramId) && (isLookBack() ? mEventDetail != null : mVideoDetail != null)) {
            View detailView = LayoutInflater.from(this).inflate(R.layout.block_details_info,
                    mListView, false);
            final TextView textview = (TextView) detailView.findViewById(R.id.video_content);
            TextView drop_icon = (TextView) detailView.findViewById(R.id.drop_icon);
            drop_icon.setVisibility(View.GONE);

            String text;
            if (isLookBack()) {
                // Removes doubled ideographic spaces, which are used as paragraph indents.
                text = mEventDetail.getDesc().trim().replace("\u3000\u3000", "");
            } else {
                text = mVideoDetail.getDesc().trim().replace("\u3000\u3000", "");
            }
            // The tag holds the fold state: "1" means collapsed to one line and "2" means
            // expanded. The header click toggles between the two.
            textview.setTag("1");
            if (TextUtils.isEmpty(text)) {
                textview.setText("剧情： 暂无");
            } else {
                textview.setText("剧情： " + text);
            }
            textview.setMaxLines(1);
            photoHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textview.getTag() != null && "1".equals(textview.getTag().toString())) {
                        textview.setMaxLines(Integer.MAX_VALUE);
                        more.setImageResource(R.drawable.ic_common_up);
                        textview.setTag("2");
                    } else {
                        textview.setMaxLines(1);
                        more.setImageResource(R.drawable.ic_common_down);
                        textview.setTag("1");
                    }
                }
            });

            ViewPager posterViewPager = (ViewPager) detailView.findViewById(R.id.pager);
            PosterAdapter posterAdapter = new PosterAdapter(getPosterData(8));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) posterViewPager.getLayoutParams();
            final int min = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenWidth(), ScreenSizeUtils
                    .reBuildInstance(this).getScreenHeight());
            // Pager height is 0.252 of the shorter screen side; for example, 1080×1920 gives 1080
            // × 0.4 × 0.63 = 272 px.
            lp.height = (int) (min * 0.4 * 0.63);

            posterViewPager.setLayoutParams(lp);
            posterAdapter.setOnItemClickListener(new PosterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, List<String> post_urls) {
                    Intent intent = new Intent(VodPlayerActivity.this, MyHomeActivity.class);
                    intent.putExtra("type", 107);
                    Bundle bundle = new Bundle();
                    // The full viewer gets getPosterData(60) rather than the clicked urls, and
                    // opens as type 107 of MyHomeActivity.
                    bundle.putStringArrayList("urls", (ArrayList<String>) getPosterData(60));
                    intent.putExtra("datas", bundle);
                    startActivity(intent);
                }
            });
            posterViewPager.setAdapter(posterAdapter);
            mergeAdapter.addView(detailView);
        }
    }

    private void addRecommendProgramView() {
        // Content type 1103 gets the two-column music grid with "更多". Every other type gets the
        // plain recommendation list.
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.content_type == 1103) {
            //音乐推荐
            addHeader("热推", "更多", 0, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "更多" opens the program page only when the music label has children;
                    // otherwise the tap is ignored.
                    if (MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MUSIC) != null) {
                        Intent i = new Intent(VodPlayerActivity.this, ProgramActivity.class);
                        i.putExtra("type", 2);
                        i.putExtra("label",
                                MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MUSIC).getId());
                        startActivity(i);
                    }
                }
            });

            musicRecommendAdapter = new MusicRecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
            ExpandGridView musicRecommendGridView = new ExpandGridView(this);
            // The grid is a row inside the ListView, so it needs AbsListView layout params.
            musicRecommendGridView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            musicRecommendGridView.setHorizontalSpacing((int) Config.dp2px(10));
            musicRecommendGridView.setVerticalSpacing((int) Config.dp2px(5));
            // A transparent selector hides the grid's press highlight.
            musicRecommendGridView.setSelector(new ColorDrawable(0));
            musicRecommendGridView.setAdapter(musicRecommendAdapter);
            musicRecommendGridView.setNumColumns(2);
            musicRecommendGridView.setPadding((int) Config.dp2px(10), 0, (int) Config.dp2px(10), (int) Config.dp2px(5));
            musicRecommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View view, int position) {
                    RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) adapter.getItem(position);
                    recommendItemClick(data);
                }
            });
            mergeAdapter.addView(musicRecommendGridView);
            // Data arrives later; the adapters start empty and are filled by the response.
            getRecommend(mProgramId, musicRecommendAdapter, true);
        } else {
            addHeader("推荐", "", 0, false, null);
            recommendAdapter = new RecommendProgramAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
            recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View view, int position) {
                    RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) adapter.getItem(position);
                    recommendItemClick(data);
                }
            });
            mergeAdapter.addAdapter(recommendAdapter);
            getRecommend(mProgramId, recommendAdapter, false);
        }
    }

    private void recommendItemClick(RecommendData.RecommendInfo data) {
        // Recommendation type 21 opens the subject page and closes this player. Any other type is
        // played here by swapping the program in place.
        setExit();
        postUserAction(19, null, 7);
        if (data.getType() == 21) {
            Intent intent = new Intent(this, SubjectInfoActivity.class);
            intent.putExtra("id", data.getId());
            startActivity(intent);
            finish();
        } else {
            if (data.getLabel_list() != null && data.getLabel_list().size() > 0 && data.getLabel_list().get(0).getToplabel() != null) {
                // Label comes from the first label's top label id, or is empty when there is none.
                label = "" + data.getLabel_list().get(0).getToplabel().getId();
            } else {
                label = "";
            }
            // Playback is paused before the program data is replaced.
            mVideoView.pause();
            resetProgramData(data.getId(), data.getSeries_id(), data.getType());
            // Marks the switch as coming from a recommendation (9), and the same code is reported
            // in the action below.
            action_param = 9L;
            if (isPushScreenState) {
                processPushScreen(0L);
            }
            // Reported only when the reset left a non-empty program id.
            if (!TextUtils.isEmpty(mProgramId)) {
                postUserAction(1, "9", 0);
            }
        }
    }


    private void getRecommend(String id, final ArrayAdapter adapter, final boolean isMusic) {
        APIManager.getInstance().
                getRecommendById(id, isMusic ? 6 : 3, "1", new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            RecommendData response = gson.fromJson(content, RecommendData.class);
                            // A reply without a recommend list adds nothing and skips the report.
                            if (response.getRecommendList() == null) {
                                return;
                            }
                            if (adapter != null) {
                                // Only the first recommend list is shown; any further lists are
                                // ignored.
                                adapter.addAll(response.getListByIndex(0));
                            }
                            postUserAction(29, isMusic ? "6" : "3", 0);
                        }
                    }
                });
    }

    private void addCommentView() {
        addHeader("评论", "", 0, false, null);
        commentAdapter = new CommentAdapter(this, mProgramId, new ArrayList<CommentChild>()) {
            @Override
            public void notifyDataSetChanged() {
                // Also notifies the merge adapter so the shared ListView picks up changes from
                // this section.
                super.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }

            @Override
            public void showCommentPopupWindow(CommentListObject.CommentListItem item) {
                CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId,
                        "" + item.getComment_id(), item.getNick_name(), commentListener);
                window.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        };
        commentAdapter.setOnCommentItemClickListener(new CommentAdapter.OnCommentItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, CommentAdapter.ViewHolder holder, int position) {
                CommentChild currentItem = (CommentChild) adapter.getItem(position);
                int record = currentItem.getCommentInfo().getMy_praise_record();
                switch (view.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        // Record values: -1 none, 1 liked, 0 disliked. A like is refused while the
                        // comment is disliked. A second like sends -2 to cancel.
                        if (record == 0) {
                            Toast.makeText(VodPlayerActivity.this, "已点踩", Toast.LENGTH_SHORT).show();
                        } else {
                            //-1表示未操作，1表示已点赞，0表示已点踩
                            int isPraise = -1;
                            if (record == 1) {
                                isPraise = -2;
                            }
                            setPraise(currentItem.getCommentInfo().getComment_id(), 1, 1, isPraise, holder.up_icon, holder.up_text,
                                    holder.down_icon, holder.down_text);
                            //isPraise == -1代表点赞，点赞数加1，-2代表取消点赞，点赞数减1
                            if (isPraise == -1) {
                                // The local record and count are changed here directly rather than
                                // reloaded from the server.
                                currentItem.getCommentInfo().setMy_praise_record(1);
                                currentItem.getCommentInfo().setPraise_num(currentItem.getCommentInfo().getPraise_num() + 1);
                            } else {
                                currentItem.getCommentInfo().setMy_praise_record(-1);
                                currentItem.getCommentInfo().setPraise_num(currentItem.getCommentInfo().getPraise_num() - 1);
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        // Mirror of the like branch. A dislike is refused while the comment is
                        // liked, and a second dislike cancels it.
                        if (record == 1) {
                            Toast.makeText(VodPlayerActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
                        } else {
                            //-1表示未操作，1表示已点赞，0表示已点踩
                            int isPraise = -1;
                            if (record == 0) {
                                isPraise = -2;
                            }
                            setPraise(currentItem.getCommentInfo().getComment_id(), 0, 1, isPraise, holder.up_icon, holder.up_text,
                                    holder.down_icon, holder.down_text);
                            //isPraise == -1代表点踩，点踩数加1，-2代表取消点踩，点踩数减1
                            if (isPraise == -1) {
                                currentItem.getCommentInfo().setMy_praise_record(0);
                                currentItem.getCommentInfo().setDegrade_num(currentItem.getCommentInfo().getDegrade_num() + 1);
                            } else {
                                currentItem.getCommentInfo().setMy_praise_record(-1);
                                currentItem.getCommentInfo().setDegrade_num(currentItem.getCommentInfo().getDegrade_num() - 1);
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.linear:
                        CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId,
                                "" + currentItem.getCommentInfo().getComment_id(), currentItem.getCommentInfo().getNick_name(), commentListener);
                        window.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    default:
                        break;
                }

            }
        });
        mergeAdapter.addAdapter(commentAdapter);
        getCommentList(mProgramId);
    }

    private void getCommentList(String id) {
        APIManager.getInstance().
                getHistoryComment(id, 1, 500, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            List<CommentChild> firstCommentList = new ArrayList<>();
                            List<CommentChild> secondCommentList = new ArrayList<>();
                            List<CommentChild> threeCommentList = new ArrayList<>();
                            commentResponse = gson.fromJson(content, CommentListObject.class);
                            if (commentResponse.getComment_list() != null) {
                                // The comment list is rebuilt only when the reply has a
                                // comment_list; otherwise the count, hint and list keep their
                                // earlier values.
                                if (commentResponse.getTotal() > 999) {
                                    // Totals above 999 are capped for display; for example, a
                                    // total of 1200 shows "999+评论".
                                    commentCountText.setText("999+评论");
                                } else {
                                    commentCountText.setText(commentResponse.getTotal() + "评论");
                                }
                                for (CommentListObject.CommentListItem item : commentResponse.getComment_list()) {
                                    CommentChild child = new CommentChild();
                                    child.setCommentInfo(item);
                                    if (TextUtils.isEmpty(item.getQuote_comment())) {
                                        firstCommentList.add(child);
                                        child.setParent(null);
                                    } else {
                                        // The number of '|'-separated parts in quote_comment sets
                                        // the depth: one part means a reply to a top-level
                                        // comment, two parts a reply to a reply. Items with three
                                        // or more parts land in no list and are never shown.
                                        if (item.getQuote_comment().split("\\|").length == 1) {
                                            secondCommentList.add(child);
                                        } else if (item.getQuote_comment().split("\\|").length == 2) {
                                            threeCommentList.add(child);
                                        }
                                    }
                                }
                                // Third-level items are matched to second-level ones by prefix of
                                // the quote string against the parent's comment id, and the first
                                // match wins. An item whose parent is not found is left out,
                                // because only top-level items reach the adapter.
                                for (CommentChild item : threeCommentList) {
                                    for (CommentChild secondChild : secondCommentList) {
                                        if (item.getCommentInfo().getQuote_comment().startsWith(
                                                "" + secondChild.getCommentInfo().getComment_id())) {
                                            if (secondChild.getChildren() == null) {
                                                secondChild.setChildren(new ArrayList<CommentChild>());
                                            }
                                            secondChild.getChildren().add(item);
                                            item.setParent(secondChild);
                                            break;
                                        }
                                    }
                                }
                                for (CommentChild item : secondCommentList) {
                                    for (CommentChild firstChild : firstCommentList) {
                                        if (item.getCommentInfo().getQuote_comment().startsWith(
                                                "" + firstChild.getCommentInfo().getComment_id())) {
                                            if (firstChild.getChildren() == null) {
                                                firstChild.setChildren(new ArrayList<CommentChild>());
                                            }
                                            firstChild.getChildren().add(item);
                                            item.setParent(firstChild);
                                            break;
                                        }
                                    }
                                }
                                commentAdapter.setList(firstCommentList);
                                TextView input_comment = (TextView) findViewById(R.id.input_comment);
                                // The hint names the next comment number; for example, a total of
                                // 41 gives "发表第42条评论".
                                input_comment.setText("发表第"+(commentResponse.getTotal()+1)+"条评论");
                            }
                        }
                    }
                });

    }

}
