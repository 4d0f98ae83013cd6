/*
 * Builds the channel type tabs from the type tree stored in MobileApplication for
 * Config.LABEL_CHANNEL, with one LookbackViewPagerFragment page per child type and the tab strip
 * bound to the pager. If the tree is missing, the tabs and pager are hidden and page_state
 * explains the network condition. Its refresh callback reads the tree again and rebuilds the
 * pages. A handler ticks every two minutes while the fragment is resumed.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelLookBackListFragment extends BaseFragment {
    public static String TAG = ChannelLookBackListFragment.class.getSimpleName();
    /**
     * 2 * 60 * 1000 = 120000 ms between handler ticks.
     */
    private static final int INTENAL = 2 * 60 * 1000;
    private ViewPager pager;
    private SlidingTabLayout indicator;
    private PageStateLayout page_state;
    private Handler mHandler;
    private View channel_indicator_line;
    private List<String> typeNames = null;
    private List<Integer> typeIds = null;
    private TypePagerAdapter pagerAdapter = null;
    private TypeListObject.TypeChildren mTypeTreeItem = null;

    public static String[] COLORS = {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe", "#609de8",
            "#43bac8", "#2ab0c9", "#9492ff", "#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005",
            "#f1a357", "#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_channellist_2, container, false);
        root.findViewById(R.id.tools_bar).setVisibility(View.GONE);
        indicator = (SlidingTabLayout) root.findViewById(R.id.tab_layout);
        pager = (ViewPager) root.findViewById(R.id.channel_pager);
        // Can be null when the type tree is unavailable; initChannelType then shows page_state
        // instead of the tabs.
        mTypeTreeItem = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
        page_state = (PageStateLayout) root.findViewById(R.id.page_state);
        // Retry reads the tree again, because it may be available now, and restores the tabs
        // before rebuilding them.
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                mTypeTreeItem = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
                setNoDataHide();
                initChannelType();
            }
        });
        channel_indicator_line = root.findViewById(R.id.channel_indicator_line);
        // The line under the tabs takes the current theme color.
        channel_indicator_line.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));
        initChannelType();
        return root;
    }

    private void setNoDataShow() {
        indicator.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        // Network type 0 shows a disconnected message. Otherwise Utils.checkInternet() returning
        // true shows a service error, and false shows a disabled-network message.
        if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
            page_state
                    .setResources(R.drawable.image_network_not_connection,
                            getResources().getString(R.string.network_disconnection),
                            true)
                    .show();
        } else if (Utils.checkInternet()) {
            Log.d(TAG, "cannot connect Server");
            page_state
                    .setResources(R.drawable.image_service_exception,
                            getResources().getString(R.string.service_exception),
                            true)
                    .show();
        } else {
            page_state
                    .setResources(R.drawable.image_network_disable,
                            getResources().getString(R.string.network_disable),
                            true)
                    .show();
        }
    }

    private void setNoDataHide() {
        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        page_state.setVisibility(View.GONE);
    }

    /**
     * 功能: 初始化频道分类
     */
    public void initChannelType() {

        // Without a tree, nothing is built and no handler is started.
        if (mTypeTreeItem == null) {
            setNoDataShow();
            return;
        }
        // Titles and ids are filled in the same loop, so an index into one list matches the same
        // type in the other.
        typeNames = new ArrayList<String>();
        typeIds = new ArrayList<Integer>();
        if (mTypeTreeItem != null && mTypeTreeItem.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren children : mTypeTreeItem.getChildren()) {
                typeNames.add(children.getName());
                typeIds.add(children.getId());
            }
        }

        // With two or fewer types, the tab strip wraps its content instead of using its layout
        // width.
        if (typeIds.size() <= 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            indicator.setLayoutParams(layoutParams);
        }

        if (typeIds.size() > 0) {
            // Child fragment manager, so the pages are owned by this fragment. Each call builds a
            // new adapter, replacing the pages from an earlier call.
            pagerAdapter = new TypePagerAdapter(getChildFragmentManager(), typeNames, typeIds);
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            indicator.setViewPager(pager);

            // With at least two types, the second tab (index 1) is selected first; with one type
            // the pager stays on index 0.
            if (typeIds.size() >= 2) {
                pager.setCurrentItem(1);
            }

        }
        // A new handler is made on every call; each tick clears pending ticks before scheduling
        // the next one, so one tick stays pending.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 0) {
                    int index = pager.getCurrentItem();
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, INTENAL);
                }
                super.handleMessage(msg);
            }
        };
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, INTENAL);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Stops the ticks while paused; onResume schedules them again.
            mHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, INTENAL);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * FragmentStatePagerAdapter saves the state of pages that go off screen and frees them. The
     * lists are the ones built in initChannelType, passed in without copying.
     */
    class TypePagerAdapter extends FragmentStatePagerAdapter {

        List<String> typeTitles = new ArrayList<String>();
        List<Integer> typeIds = new ArrayList<Integer>();

        public TypePagerAdapter(FragmentManager fm,
                                List<String> typeTitles, List<Integer> typeIds) {
            super(fm);
            this.typeTitles = typeTitles;
            this.typeIds = typeIds;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes typeTitles and typeIds in parallel, and both lists have the same
            // length.
            return typeTitles.get(position);
        }

        @Override
        public int getCount() {
            return typeTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new page fragment is created for the type id at this position whenever the adapter
            // needs one.
            LookbackViewPagerFragment fragment = LookbackViewPagerFragment
                    .createFragment(typeIds.get(position));
            return fragment;
        }
    }
}
