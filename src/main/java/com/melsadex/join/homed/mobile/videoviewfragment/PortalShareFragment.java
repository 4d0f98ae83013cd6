/*
 * Lists share targets as a bucketed grid inside a parent dialog fragment. Each onResume rebuilds
 * the needs list and sets a new Mydapter. The adapter makes one circular icon cell per MyFee and
 * gives the cell that MyFee's id as its view id. A click matches that id against the need
 * constants. The family entry swaps in FamilyShareFragment, and every other entry builds
 * ShareParams, calls its sharing helper and then asks the parent to pop back or dismiss.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.MultiDirectionIcon_text;
import com.melsadex.join.homed.share.QQConstants;
import com.melsadex.join.homed.share.ShareParams;
import com.melsadex.join.homed.share.WBConstants;
import com.melsadex.join.homed.share.WXConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享界面
 *
 */
public class PortalShareFragment extends BaseFragment {

    /**
     * These values serve as view ids of the grid cells and are compared with getId in the click
     * handler, so they must stay distinct. The Integer values unbox for the == tests against int.
     */
    private static Integer needFamily = 0;
    private static Integer needWeibo = 1;
    private static Integer needQQ1 = 2;
    private static Integer needQQ2 = 3;
    private static Integer needWX1 = 4;
    private static Integer needWX2 = 5;
    private static Integer NeedWebQQ = 6;
    private Bitmap bitmap;
    ListView listview;
    String TAG = "PortalShareFragment";
    private String desc = "";
    private String imageUrl = "";
    private String videoid = "";
    private String videoname = "";
    private String posterdir = "";
    private ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * Rebuilt on every onResume from the current package checks.
     */
    private ArrayList<MyFee> needs = new ArrayList<MyFee>();
    int type = 2;//类型


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * @param text     内容
     * @param imageUrl 点播图片地址
     * @return
     */
    public static PortalShareFragment createDialog(String text, String imageUrl, String videoid, String videoname, String posterdir, int type) {
        PortalShareFragment dialog_fragment = new PortalShareFragment();
        Bundle bundle = new Bundle();
        // The argument keys differ from PortalShareDialog's ("desc" and "imageUrl" rather than
        // "des" and "url") and must match onCreateView below.
        bundle.putString("desc", text);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("videoid", videoid);
        bundle.putString("videoname", videoname);
        bundle.putString("posterdir", posterdir);
        bundle.putInt("type", type);
        dialog_fragment.setArguments(bundle);
        return dialog_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_portal_share, container, false);
        desc = getArguments().getString("desc");
        // A null or empty URL, id, name or poster dir becomes "". desc is stored as given and may
        // be null.
        imageUrl = TextUtils.isEmpty(getArguments().getString("imageUrl")) ? "" : getArguments().getString("imageUrl");
        videoid = TextUtils.isEmpty(getArguments().getString("videoid")) ? "" : getArguments().getString("videoid");
        videoname = TextUtils.isEmpty(getArguments().getString("videoname")) ? "" : getArguments().getString("videoname");
        posterdir = TextUtils.isEmpty(getArguments().getString("posterdir")) ? "" : getArguments().getString("posterdir");
        // Missing type reads as 0.
        type = getArguments().getInt("type");
        listview = (ListView) v.findViewById(R.id.gridview);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first because updateShareEnter only appends. Without this, each
        // resume would add a second copy of every entry.
        needs.clear();
        updateShareEnter();
        // A fresh adapter on each resume picks up the rebuilt list, which also reflects apps
        // installed or removed while paused.
        listview.setAdapter(new Mydapter(getActivity(), 3));
    }

    /**
     * Does nothing when there is no parent fragment. Otherwise the parent is cast to
     * PortalShareFullScreenDialog, and any other parent type throws ClassCastException.
     */
    private void hideFragment() {
        if (getParentFragment()!=null){
            ((PortalShareFullScreenDialog) getParentFragment()).popbackOrDismiss();
        }

    }

    private void updateShareEnter() {
        // Family is always the first entry. The arguments are id, label, icon glyph string and
        // background hex colour.
        needs.add(new MyFee(needFamily, "家", getResources().getString(R.string.icon_share_home), "#F28300"));

        // Outside targets are offered only in a debuggable build, in the order wx, QQ, weibo, and
        // each pair only when its package passes checkPackage. Example: a release build shows only
        // the family cell.
        if (Utils.isDebuggable()) {
            if (Utils.checkPackage(getActivity(), "com.tencent.mm")) {
                needs.add(new MyFee(needWX1, "朋友圈", getResources().getString(R.string.icon_share_WX_friends), "#3fb135"));
                needs.add(new MyFee(needWX2, "微信好友", getResources().getString(R.string.icon_share_WX), "#36a51c"));
            }
            if (Utils.checkPackage(getActivity(), "com.tencent.mobileqq")) {
                needs.add(new MyFee(needQQ1, "QQ", getResources().getString(R.string.icon_share_qq), "#329bdf"));
                needs.add(new MyFee(needQQ2, "QQ空间", getResources().getString(R.string.icon_share_qq_zone), "#eed03a"));
            }

            if (Utils.checkPackage(getActivity(), "com.sina.weibo")) {
                needs.add(new MyFee(needWeibo, "微博", getResources().getString(R.string.icon_share_sina), "#df3234"));
            }

        }


    }

    /**
     * One grid cell. id becomes the cell's view id, and color is a "#RRGGBB" string parsed in
     * setBg.
     */
    public class MyFee {
        public int id;
        public String icon;
        public String color;
        public String text;
        public boolean showDot = false;

        public MyFee(int id, String text, String icon, String color) {
            this.id = id;
            this.icon = icon;
            this.text = text;
            this.color = color;
        }
    }

    private class Mydapter extends BucketListAdapter<MyFee> {
        public Mydapter(Activity ctx, Integer bucketSize) {
            // Rows hold three cells; the superclass receives 3 whatever bucketSize is passed.
            super(ctx, 3);
            // With an empty list no items are added and the grid stays empty.
            if (needs != null && needs.size() > 0) {
                setItems(needs);
            }
        }

        @Override
        public void setItems(List<MyFee> items) {
            // Appends to the adapter's items rather than replacing them, then refreshes the list.
            addItems(items);
            notifyDataSetChanged();
        }

        @Override
        protected View getBucketElement(View convertView, final int position, final MyFee item, ViewGroup parent) {
            // A new cell is built on every call and convertView is not reused.
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(lp);
            ll.setPadding(0, (int) Config.dp2px(10f), 0, (int) Config.dp2px(5f));
            MultiDirectionIcon_text icon_text = (MultiDirectionIcon_text) (LayoutInflater.from(ll.getContext()).inflate(R.layout.layout_icon_text_view, ll, false));
            icon_text.setValues(item.icon, item.text);
            icon_text.setIconColor(Color.WHITE);
            icon_text.setTextCOlor(Color.WHITE);
            icon_text.setTextSize(14f);
            icon_text.setIconSize(20f);
            // The view id carries the target, so the single click handler can read it back through
            // getId.
            ll.setId(item.id);
            setBg((TextView) icon_text.findViewById(R.id.icon), item.color);
            ll.addView(icon_text);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {


                    int id = arg0.getId();
                    if (id == needQQ1) {//QQ
                        ShareParams params_qq = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_qq.poster = imageUrl;
                        QQConstants.getInstance(getActivity()).sharedToQQ(getActivity(), params_qq);
                        hideFragment();
                    } else if (id == needQQ2) {//QQ空间
                        ShareParams params_qq_zone = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_qq_zone.poster = imageUrl;

                        QQConstants.getInstance(getActivity()).shareToQzone(getActivity(), params_qq_zone);
                        hideFragment();
                    } else if (id == NeedWebQQ) {
                        ShareParams params_weibo_qq = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_weibo_qq.posterBitmap = bitmap;
                        QQConstants.getInstance(getActivity()).sharedToWeibo(getActivity(),
                                params_weibo_qq);
                        hideFragment();
                    } else if (id == needFamily) {//家
                        // Family does not close the dialog. It replaces the parent's
                        // my_frame_holder with FamilyShareFragment and adds to the back stack, so
                        // Back returns to this list. This needs a parent fragment.
                        getParentFragment().getChildFragmentManager().beginTransaction()
                                .replace(R.id.my_frame_holder, FamilyShareFragment.getInstance(type, videoid,
                                        imageUrl, videoname, posterdir, desc)).addToBackStack(null)
                                .commit();
                    } else if (id == needWX1) {//微信朋友圈
                        ShareParams params_qq_wx2 = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_qq_wx2.posterBitmap = bitmap;
                        // needWX1 passes true and needWX2 passes false, the reverse of the mapping
                        // in PortalShareDialog.
                        WXConstants.getInstance(getActivity()).sharedToWX(true, params_qq_wx2);
                        hideFragment();
                    } else if (id == needWX2) {//微信好友
                        ShareParams params_qq_wx1 = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_qq_wx1.posterBitmap = bitmap;
                        WXConstants.getInstance(getActivity()).sharedToWX(false, params_qq_wx1);
                        hideFragment();
                    } else if (id == needWeibo) {//微博
                        ShareParams params_weibo = new ShareParams(desc, videoid, videoname, posterdir, type);
                        params_weibo.posterBitmap = bitmap;
                        WBConstants.getInstance(getActivity()).sharedToWeiboAllInOne(getActivity(), params_weibo);
                        hideFragment();
                    }

                }
            });
            return ll;
        }

        /**
         * Gives the icon a 50 dp coloured circle.
         */
        public void setBg(TextView v, String bg_color) {
            v.setTextColor(Color.WHITE);
            v.setLayoutParams(new LinearLayout.LayoutParams((int) Config.dp2px(50f), (int) Config.dp2px(50f)));
            // mutate gives this cell its own drawable state, so recolouring it does not change
            // other views that use floading_btn_circle.
            GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.floading_btn_circle).mutate();

            // A zero stroke width removes any outline from the drawable.
            bg.setStroke(0, 0);
            // Color.parseColor throws IllegalArgumentException on a malformed colour string.
            bg.setColor(Color.parseColor(bg_color));
            bg.setSize((int) Config.dp2px(50f), (int) Config.dp2px(50f));
            v.setBackground(bg);
        }
    }
}
