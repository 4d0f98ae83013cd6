/*
 * Shows the share list for the signed-in user, with a login prompt when no one is signed in.
 * onResume calls getData whenever the user is logged in, and pull-to-refresh calls it again after
 * a short delay. getData fills ShareAdapter with the response and switches between the list and an
 * empty view. Each row is a swipe layout with a delete button. Pressing delete sends a delete
 * request, collapses the row with a size animation and removes the item from the adapter once the
 * animation ends.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeTVFragment extends BaseToolBarFragment {
    public final String TAG = HomeTVFragment.class.getSimpleName();

    PtrClassicFrameLayout pullToRefresh;
    GifView loadView;
    ListView mListView;
    ShareAdapter mAdapter;
    LinearLayout noDataView;
    LinearLayout tip_login;
    TextView text_login;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_tv;
    }

    /**
     * Both the list and the empty view start hidden, so neither appears until getData's first
     * response chooses between them; the adapter starts empty and is later filled by setData.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setTitleText("回家看");
        setTitleRightText("给家人");

        pullToRefresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_fresh_view);
        loadView = (GifView) rootView.findViewById(R.id.loadingview);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        noDataView = (LinearLayout) rootView.findViewById(R.id.nodata);
        mAdapter = new ShareAdapter(getActivity(), new ArrayList<ShareListObject.ShareListItem>());
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        tip_login = (LinearLayout) rootView.findViewById(R.id.tip_login);
        text_login = (TextView) rootView.findViewById(R.id.textview_login);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyHomeActivity.class);
                intent.putExtra("type", 113);
                startActivity(intent);
            }
        });
        // Pulling is allowed only when the library's default check finds the content at its top.
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Waits 300 ms before requesting; refreshComplete is called when the response
                // arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 300);
            }
        });
        text_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent l = new Intent(getActivity(), LoginActivity.class);
                startActivity(l);
            }
        });
    }

    /**
     * Runs on every resume, so signing in through LoginActivity and coming back hides the tip and
     * loads the list; while logged in, the list is fetched again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLogin()) {
            tip_login.setVisibility(View.VISIBLE);
        } else {
            tip_login.setVisibility(View.GONE);
            loadView.setVisibility(View.VISIBLE);
            getData();
        }
    }

    /**
     * Shared by onResume and pull-to-refresh. refreshComplete runs on every response, including a
     * null body, so the pull header always returns; a null body changes no other view, while a
     * parse failure or an empty list switches to the empty view.
     */
    private void getData() {
        APIManager.getInstance().getShareList(1, 500, "0", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                pullToRefresh.refreshComplete();
                if (content != null) {
                    Gson gson = new Gson();
                    ShareListObject response = null;
                    try {
                        response = gson.fromJson(content, ShareListObject.class);
                    } catch (JsonParseException e) {
                        Log.w(TAG, "share list parse failed", e);
                    }
                    // A parse failure leaves response null, so malformed JSON ends in the empty
                    // view just as an empty list does.
                    if (response != null && response.getList() != null && response.getList().size() > 0) {
                        mAdapter.setData(response.getList());
                        pullToRefresh.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        loadView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                    } else {
                        System.out.println("获取分享数据失败");
                        loadView.setVisibility(View.GONE);
                        pullToRefresh.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Swipe adapter built on ArrayAdapter storage. setData replaces the whole contents instead of
     * appending, so after each refresh the list shows exactly the latest response.
     */
    public class ShareAdapter extends ArraySwipeAdapter<ShareListObject.ShareListItem> {

        public ShareAdapter(Context context, List<ShareListObject.ShareListItem> lists) {
            super(context, 0, lists);
        }

        public void setData(List<ShareListObject.ShareListItem> lists) {
            clear();
            addAll(lists);
            notifyDataSetChanged();
        }

        /**
         * Tells the swipe library which child of each row is the SwipeLayout it manages; it must
         * match the id looked up in getView.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Uses the view-holder pattern: a row is inflated and its children cached in a MyView tag
         * only when convertView is null, and every per-item field is then rebound for the current
         * position. Settings made only in the inflate branch (name color, hidden score, invisible
         * divider, source typeface) carry over on reuse because nothing else changes them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            boolean convertViewIsNull = convertView == null;
            MyView myView = null;
            if (convertView == null) {
                myView = new MyView();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share1, parent, false);
                myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                myView.share_name = (TextView) convertView.findViewById(R.id.share_name);
                myView.image = (RoundImageView) convertView.findViewById(R.id.sharer_icon);
                myView.share_time = (TextView) convertView.findViewById(R.id.share_time);
                myView.share_reason = (TextView) convertView.findViewById(R.id.share_reason);
                myView.poster = (ImageView) convertView.findViewById(R.id.poster);
                myView.program_name = (TextView) convertView.findViewById(R.id.name);
                myView.program_name.setTextColor(getResources().getColor(R.color.color_9));
                myView.program_score = (TextView) convertView.findViewById(R.id.score);
                myView.program_score.setVisibility(View.GONE);
                myView.program_desc = (TextView) convertView.findViewById(R.id.desc);
                myView.program_icon = (ImageView) convertView.findViewById(R.id.play_icon);
                myView.program_icon.setColorFilter(getResources().getColor(R.color.color_9));
                myView.program_count = (TextView) convertView.findViewById(R.id.play_times);
                myView.share_delete = (Button) convertView.findViewById(R.id.listview_sure_delete);
                myView.program_source=(TextView) convertView.findViewById(R.id.program_source);
                convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                Icon.applyTypeface(myView.program_source);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            // Swipe gestures are turned off each time a row is bound.
            myView.swipeLayout.setSwipeEnabled(false);
            ShareListObject.ShareListItem item = getItem(position);
            // The holder stores the bound item and position, so a delete press acts on the item
            // the row shows now, not the one it was created for.
            myView.data = item;
            myView.position = position;
            myView.share_name.setText(item.getSharer_name());
            myView.share_time.setText(TimeHelper.getDateTimeString_c(item.getShare_time()));
            myView.share_reason.setText(item.getReason());
            // A missing poster list or an empty URL clears the image, so a recycled row never
            // keeps the previous item's poster.
            if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
                SharedImageFetcher.getSharedFetcher(myView.poster.getContext())
                    .loadImage(item.getPoster_list().getPostUrl(), myView.poster);
            } else {
                myView.poster.setImageDrawable(null);
            }
            // A final copy lets the anonymous listener reach the holder; the listener is set again
            // on each bind but still forwards to the same holder, which reads the current data.
            final MyView view = myView;
            myView.share_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.onClick(v);
                }
            });
            myView.program_name.setText(item.getName());
            myView.program_count.setText(item.getShowTimes() + "次");
            if (!TextUtils.isEmpty(item.getDesc())) {
                myView.program_desc.setText(item.getDesc());
            } else {
                // Cleared explicitly for the same reason as the poster, since a recycled row would
                // otherwise keep the old description.
                myView.program_desc.setText("");
            }
            IconUtils.getInstance().applyIcon(myView.program_source,item.getProvider_id());
            
            // The item manager must initialize a newly inflated row but only update a recycled
            // one, so the null check is taken before convertView is reassigned.
            if (convertViewIsNull) {
                mItemManger.initialize(convertView, position);
            } else {
                mItemManger.updateConvertView(convertView, position);
            }
            return convertView;
        }
        /**
         * Row holder that also handles the delete button's clicks, using the data and position
         * last bound to it.
         */
        class MyView implements View.OnClickListener {
            int position;
            SwipeLayout swipeLayout;
            TextView share_name;
            RoundImageView image;
            TextView share_time;
            TextView share_reason;
            ImageView poster;
            TextView program_name;
            TextView program_score;
            TextView program_desc;
            ImageView program_icon;
            TextView program_count;
            Button share_delete;
            TextView program_source;
            ShareListObject.ShareListItem data;

            @Override
            public void onClick(View v) {
                // The delete request's response is only logged, and the row is removed locally
                // whatever the server returns.
                if (v.getId() == R.id.listview_sure_delete) {
                    APIManager.getInstance().shareDeleteById(data.getId(), data.getShare_id(),
                        new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String content) {
                                Log.d(TAG, "content=" + content);
                            }
                        });

                    // The item stays in the adapter while the row animates. On end, resumeSize is
                    // called on the animation first, and then the item is removed.
                    final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            anim.resumeSize();
                            // ArrayAdapter.remove drops the first element equal to data and
                            // notifies the list.
                            mAdapter.remove(data);
                        }
                    });
                    anim.setDuration(50);
                    // Closes this position's swipe state without animation before the collapse
                    // starts.
                    closeItem(position, false);
                    swipeLayout.startAnimation(anim);
                }
            }
        }
    }
}
