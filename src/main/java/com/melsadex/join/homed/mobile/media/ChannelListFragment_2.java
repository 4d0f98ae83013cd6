/*
 * Hosts the channel tabs. It builds a fixed first tab with id 0 plus one tab per child of the
 * channel category tree held by MobileApplication, and shows each in a ChannelViewPagerFragment
 * under a sliding tab strip. When the tree is missing, it hides the tabs and shows a
 * PageStateLayout describing the network or server failure; its refresh action re-reads the tree
 * and rebuilds. A Handler message re-posts itself every two minutes while the fragment is resumed.
 * Child pages report problems through one shared listener, which toasts only the first showMessage
 * call.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.tablayout.SlidingTabLayout;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment_2 extends BaseFragment {

	public static String TAG = ChannelListFragment_2.class.getSimpleName();
	public static String[] COLORS = { "#e886fa", "#dd67bf", "#b69ce7",
			"#bf8cf5", "#82bbfe", "#609de8", "#43bac8", "#2ab0c9", "#9492ff",
			"#7673fd", "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357",
			"#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858" };
	private SlidingTabLayout indicator;
	private View channel_indicator_line;
	private ViewPager pager;
	private TypePagerAdapter pagerAdapter = null;
	private TypeListObject.TypeChildren mTypeTreeItem = null;
	private List<String> typeNames = null;
	private List<Integer> typeIds = null;
	/**
	 * 2 * 60 * 1000 = 120000 ms, the delay between timer messages.
	 */
	private static final int INTENAL = 2 * 60 * 1000;
	private PageStateLayout page_state;
	/**
	 * One-shot flags cleared by networkListener, so reports from child pages after the first are
	 * ignored.
	 */
	private boolean isFirstNoticeNetworkDisconnection = true;
	private boolean isFirstNoticeNetworkDisable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.frag_channellist_2,
				container, false);
		if (MobileApplication.isZhaoTongVersion()) {
			contentView.findViewById(R.id.tools_bar).setVisibility(View.GONE);
		}
		indicator = (SlidingTabLayout) contentView
				.findViewById(R.id.tab_layout);
		pager = (ViewPager) contentView.findViewById(R.id.channel_pager);
		mTypeTreeItem = MobileApplication
				.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);

		page_state = ((PageStateLayout) contentView.findViewById(R.id.page_state));
		// Refresh re-reads the type tree first, since it may have been filled in after the view
		// was created. If the tree is still null, initChannelType shows the error state again
		// right after setNoDataHide.
		page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				mTypeTreeItem = MobileApplication
						.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
				setNoDataHide();
				initChannelType();
			}
		});
		channel_indicator_line = contentView
				.findViewById(R.id.channel_indicator_line);
		channel_indicator_line.setBackgroundColor(getActivity()
				.getResources().getColor(Config.currentThemeColorId));
		initChannelType();
		return contentView;
	}

	private void setNoDataShow() {
		indicator.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		int resId;
		// The error kind is chosen in order. Network type 0 means no connection. Otherwise, if
		// Utils.checkInternet() is true, the server is blamed. Otherwise the network is reported
		// as unusable.
		if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
			resId = R.drawable.image_network_not_connection;
			page_state.setResources(resId,
							getResources().getString(R.string.network_disconnection),true)
					.show();
		} else if (Utils.checkInternet()) {
			Log.d(TAG, "cannot connect Server");
			resId = R.drawable.image_service_exception;
			page_state
					.setResources(resId,
							getResources().getString(R.string.service_exception),true)
					.show();
		} else {
			resId = R.drawable.image_network_disable;
			page_state.setResources(resId,
							getResources().getString(R.string.network_disable),true).show();
		}
	}

	private void setNoDataHide() {
		indicator.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		page_state.setVisibility(View.GONE);
	}

	public void initChannelType() {
		if (null == mTypeTreeItem) {
			setNoDataShow();
			return;
		}
		// The lists are rebuilt on each call so a refresh does not append to the earlier tabs;
		// index i of typeNames and index i of typeIds describe the same tab.
		typeNames = new ArrayList<String>();
		typeIds = new ArrayList<Integer>();
		typeNames.add("喜爱");
		typeIds.add(0);
		if (mTypeTreeItem != null && mTypeTreeItem.getChildren().size() > 0) {
			for (TypeListObject.TypeChildren item : mTypeTreeItem.getChildren()) {
				typeNames.add(item.getName());
				typeIds.add(item.getId());
			}
		}
		// With only the fixed tab and at most one category, the tab strip shrinks to its content
		// width instead of stretching.
		if(typeIds.size()<=2){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			indicator.setLayoutParams(layoutParams);
		}
		// Always true here, because the fixed tab was just added.
		if (typeIds.size() > 0) {
			pagerAdapter = new TypePagerAdapter(getChildFragmentManager(),
					typeNames, typeIds);
			pager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
			indicator.setViewPager(pager);

			// When a category exists, the pager opens on the first one (index 1) rather than on
			// the fixed tab.
			if (typeIds.size() >= 2) {
				pager.setCurrentItem(1);
			}
		}
		// Message 0 removes any other pending message 0 before re-posting itself, so the extra
		// post from onResume merges into one two-minute cycle.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					pager.getCurrentItem();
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

	private Handler mHandler;

	@Override
	public void onPause() {
		super.onPause();
		if (mHandler != null) {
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

	/**
	 * FragmentStatePagerAdapter calls getItem only when a page must be created. Each new
	 * ChannelViewPagerFragment receives the category id for its tab and the shared
	 * networkListener.
	 */
	class TypePagerAdapter extends FragmentStatePagerAdapter {

		List<String> typeTitles = new ArrayList<String>();
		List<Integer> typeIds = new ArrayList<Integer>();

		public TypePagerAdapter(FragmentManager fm, List<String> typeTitles,
				List<Integer> typeIds) {
			super(fm);
			this.typeTitles = typeTitles;
			this.typeIds = typeIds;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeTitles.get(position);
		}

		@Override
		public int getCount() {
			return typeTitles.size();
		}

		@Override
		public Fragment getItem(int position) {
			ChannelViewPagerFragment fragment = ChannelViewPagerFragment
					.createFragment(typeIds.get(position));
			fragment.setListener(networkListener);
			return fragment;
		}
	}

	NetworkListener networkListener = new NetworkListener() {

		@Override
		public void setNetwork() {
			// Only clears the disconnection flag; nothing is shown to the user.
			if (isFirstNoticeNetworkDisconnection) {
				isFirstNoticeNetworkDisconnection = false;
			}
		}

		@Override
		public void showMessage(String msg) {
			// Toasts the first message only; later ones are dropped for the life of this fragment
			// instance.
			if (isFirstNoticeNetworkDisable) {
				showToast(msg);
				isFirstNoticeNetworkDisable = false;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	interface NetworkListener {
		void setNetwork();

		void showMessage(String msg);
	}

	private void showToast(String msg){
		ToastUtils.toastShowView(Gravity.CENTER, getActivity(), msg,Toast.LENGTH_LONG);
	}
}
