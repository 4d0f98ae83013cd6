/*
 * Builds the home screen's tab bar and pager from the program-type tree held in
 * MobileApplication.sApp.root. onCreateView binds the views, then initData turns the tree's direct
 * children into parallel lists of tab names and type ids, behind a fixed first entry with id 0.
 * When no tree is held, onResume and the error page's refresh action fetch one through
 * getTypeData, which stores the first returned root globally and locally and then runs initData
 * again. Clicking any tab but the first opens another activity, chosen by comparing that tab's
 * type id with the channel and lookback label types. Failures are shown on a PageStateLayout whose
 * variant depends on the failure kind and the current connectivity.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HomeRecommendFragmentNew extends BaseFragment {
	private static final String TAG = HomeRecommendFragmentNew.class
			.getSimpleName();

	/**
	 * Type tree the tabs are built from; read from the application when the view is created and
	 * replaced after a successful getTypeData.
	 */
	private TypeListObject.TypeChildren mTypeChildren;

	TextView type_sort;

	UnderLinePageIndicator mIndicator;
	GifView mLoadingView;

	/**
	 * Parallel lists indexed by tab position: typeNames[i] is the title and typeIds[i] the type
	 * id, and index 0 is the fixed first tab with id 0.
	 */
	List<String> typeNames;
	List<Integer> typeIds;
	List<RecommendData.RecommendInfo> recommendDataList;

	ViewPager mHomePager;

	private Context mContext;

	private LinearLayout tab_layout;
	private PageStateLayout page_state;

	View wrap_content_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home_recommend_new,
				container, false);
		// Null when the application holds no tree yet; initData then returns early and onResume
		// starts the fetch.
		mTypeChildren = MobileApplication.sApp.root;
		// Recreated on each view creation, since initData only appends to these lists.
		typeNames = new ArrayList<String>();
		typeIds = new ArrayList<Integer>();
		mContext = getActivity();
		// initUI must run before initData, because initData uses mHomePager and mIndicator, which
		// initUI looks up.
		initUI(v);
		initData();
		return v;
	}

	private void initData() {
		// With no tree or no children, no adapter or tab listener is set, and the pager stays
		// empty until getTypeData supplies a tree.
		if (mTypeChildren == null || mTypeChildren.getChildren() == null) {
			return;
		}

		typeNames.add("推荐");
		typeIds.add(0);
		for (TypeListObject.TypeChildren children : mTypeChildren
				.getChildren()) {
			typeNames.add(children.getName());
			typeIds.add(children.getId());
		}
		// Always true once the fixed entry is added; for example, a root with 3 children gives 4
		// names and 4 ids.
		if (typeIds.size() > 0) {
			mHomePager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
			mIndicator.setOnPageChangeListener(mPageChangeListener);
			mIndicator.setViewPager(mHomePager);

			// Tab clicks open a new screen rather than switching pages; index 0, the fixed tab, is
			// ignored here.
			mIndicator.setOnTabClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UnderLinePageIndicator.TabView tabView = (UnderLinePageIndicator.TabView) v;
					if (tabView.getIndex() == 0) {
						return;
					}

					// The tab's type id is compared with the type registered for the channel
					// label, and a null lookup skips the check; a match opens ChannelTypeActivity
					// with type 0.
					if (MobileApplication
							.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL) != null
							&& typeIds.get(tabView.getIndex()) == MobileApplication
									.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL)
									.getId()) {
						Intent intent = new Intent(
								HomeRecommendFragmentNew.this.getActivity(),
								ChannelTypeActivity.class);
						intent.putExtra("type", 0);
						HomeRecommendFragmentNew.this.startActivity(intent);
						return;
					}

					// Same check against the lookback label; a match opens ChannelTypeActivity
					// with the islookback flag set instead.
					if (MobileApplication
							.getTypeChildrenByLabelPosition(Config.LABEL_LOOKBACK) != null
							&& typeIds.get(tabView.getIndex()) == MobileApplication
									.getTypeChildrenByLabelPosition(Config.LABEL_LOOKBACK)
									.getId()) {
						Intent intent = new Intent(
								HomeRecommendFragmentNew.this.getActivity(),
								ChannelTypeActivity.class);
						intent.putExtra("islookback", true);
						HomeRecommendFragmentNew.this.startActivity(intent);
						return;
					}

					// Any other type opens ProgramActivity and passes the tab's type id as the
					// label extra.
					Intent intent = new Intent(
							HomeRecommendFragmentNew.this.getActivity(),
							ProgramActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", typeIds.get(tabView.getIndex()));
					HomeRecommendFragmentNew.this.startActivity(intent);
				}
			});
		}

	}

	private void setSearchHintText() {
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setSearchHintText();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == 2) {
				setSearchHintText();
			}
		}
	};


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Fetches only when the application holds no type tree, so resuming with a tree already
		// loaded sends no request.
		if (MobileApplication.sApp.root == null) {
			getTypeData();
		}
	}

	/**
	 * Looks up the views and wires the sort button and the error page's refresh action; tab_layout
	 * starts hidden, and nothing in this class makes it visible again.
	 */
	private void initUI(View v) {
		mIndicator = (UnderLinePageIndicator) v.findViewById(R.id.home_indicator);
		type_sort = (TextView) v.findViewById(R.id.all_type);

		Icon.applyTypeface(type_sort);

		type_sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sort = new Intent(
						HomeRecommendFragmentNew.this.getActivity(),
						TypeSortActivity.class);
				HomeRecommendFragmentNew.this.startActivity(sort);
			}
		});

		mHomePager = (ViewPager) v.findViewById(R.id.home_pager);
		mLoadingView = (GifView) v.findViewById(R.id.loadingview);

		tab_layout = (LinearLayout) v.findViewById(R.id.tab_layout);
		tab_layout.setVisibility(View.GONE);

		page_state = (PageStateLayout) v.findViewById(R.id.page_state);
		// Refreshing hides the error page and shows the pager before refetching; getTypeData
		// itself then shows the loading view.
		page_state.setRefreshListener(new PageStateLayout.RefreshListener() {

			@Override
			public void onRefresh() {
				hideNetwordDisable();
				getTypeData();
			}
		});

		wrap_content_layout = v.findViewById(R.id.wrap_content_layout);

		getRecommendData();
	}

	private void getRecommendData() {
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

	/**
	 * Feeds mHomePager and caches each created fragment under its position as a string key, so
	 * getItem returns the same instance for the same position. getCount reports one page, so only
	 * position 0, a RecommendPageFragment, is paged.
	 */
	class TypePagerAdapter extends FragmentStatePagerAdapter {
		Map<String, BaseFragment> fragmentMap;

		FragmentManager fm;

		public TypePagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			fragmentMap = new ArrayMap<String, BaseFragment>();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return typeNames.get(position);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (!fragmentMap.containsKey("" + position)) {
				if (position == 0) {
					fragment = new RecommendPageFragment();
				} else {
					fragment = new BaseFragment();
				}
				fragmentMap.put("" + position, fragment);
			} else {
				fragment = fragmentMap.get("" + position);
			}
			return fragment;
		}

		/**
		 * Each page is shown in its own transaction. destroyItem mirrors this by hiding the cached
		 * fragment and skipping the superclass, so the fragment stays attached.
		 */
		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			fm.beginTransaction().show(fragment).commit();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fm.beginTransaction().hide(fragmentMap.get("" + position)).commit();
		}
	}

	/**
	 * Failure kinds for showNetwordDisable; only TYPE_SERVER_RETURN_FALSE gets its own page, and
	 * any other value falls through to the connectivity checks.
	 */
	private static final int TYPE_SERVER_RETURN_FALSE = 0;
	private static final int TYPE_SERVER_EXCEPTION = 1;
	private static final int TYPE_NO_DATA = 2;

	/**
	 * Each flag lets its toast appear once per fragment instance, while the error page itself
	 * shows every time. The disable flag is shared by the service-exception and network-disable
	 * cases.
	 */
	private boolean isFirstNoticeNetworkDisconnection = true;
	private boolean isFirstNoticeNetworkDisable = true;

	private void getTypeData() {
		page_state.showLoadingView();
		APIManager.getInstance().getProgramTypeList("0",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// The response can arrive after the fragment has left its activity; it is
						// dropped then, because the code below needs getActivity and resources.
						if (getActivity() == null) {
							return;
						}
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeTree = gson.fromJson(content,
									TypeListObject.class);
							// Success needs ret "0" and a non-empty type_list, and only the first
							// list entry is used as the root.
							if (typeTree != null && "0".equals(typeTree.getRet())) {
								if (typeTree != null
										&& typeTree.getType_list() != null
										&& typeTree.getType_list().size() > 0) {
									TypeListObject.TypeChildren root = typeTree
											.getType_list().get(0);
									// Stored globally first, so later onResume calls skip the
									// fetch, then locally, so initData builds the tabs from it.
									MobileApplication.setTypeData(root);
									mTypeChildren = root;
									page_state.loadingComplete();
									initData();
									hideNetwordDisable();
								} else {
									page_state.loadingComplete();
									showNetwordDisable(TYPE_NO_DATA);
								}
							} else {
								page_state.loadingComplete();
								showNetwordDisable(TYPE_SERVER_RETURN_FALSE);
							}
						} else {
							// A null body is handled the same way as an empty type list.
							page_state.loadingComplete();
							showNetwordDisable(TYPE_NO_DATA);
						}
					}
				});
	}

	private boolean ChargeChange() {
		if (MobileApplication.sApp.root != null
				&& MobileApplication.sApp.root.getChildren() != null
				&& MobileApplication.sApp.root.getChildren().size() > 0) {
			TypeListObject.TypeChildren type = MobileApplication.sApp.root;
			return mTypeChildren != null && type.getId() != mTypeChildren.getId();
		} else {
			getTypeData();
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void showNetwordDisable(int type) {
		tab_layout.setVisibility(View.GONE);
		mHomePager.setVisibility(View.GONE);
		page_state.loadingComplete();
		if (type == TYPE_SERVER_RETURN_FALSE) {
			page_state.setResources(R.drawable.image_server_return_false,
					getResources().getString(R.string.server_retrun_false),
					true).show();
		} else if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
			page_state.setResources(R.drawable.image_network_not_connection,
					getResources().getString(R.string.network_disconnection),
					true).show();
			if (isFirstNoticeNetworkDisconnection) {
				ToastUtils.toastShow(
						Gravity.CENTER,
						getActivity(),
						getResources().getString(
								R.string.network_disconnection));
				isFirstNoticeNetworkDisconnection = false;
			}

		} else if (Utils.checkInternet() == true) {
			Log.d(TAG, "connect baidu.com success,but unable connect homed server");
			page_state.setResources(R.drawable.image_service_exception,
					getResources().getString(R.string.service_exception), true)
					.show();
			if (isFirstNoticeNetworkDisable) {
				ToastUtils.toastShow(
						Gravity.CENTER,
						getActivity(),
						getResources().getString(R.string.service_exception));
				isFirstNoticeNetworkDisable = false;
			}
		} else {
			page_state.setResources(R.drawable.image_network_disable,
					getResources().getString(R.string.network_disable), true)
					.show();
			if (isFirstNoticeNetworkDisable) {
				ToastUtils.toastShow(
						Gravity.CENTER,
						getActivity(),
						getResources().getString(R.string.network_disable));
				isFirstNoticeNetworkDisable = false;
			}
		}
	}


	/**
	 * Reverses showNetwordDisable for the pager only; tab_layout stays hidden.
	 */
	private void hideNetwordDisable() {
		mHomePager.setVisibility(View.VISIBLE);
		page_state.setVisibility(View.GONE);
	}
}
