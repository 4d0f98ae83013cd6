/*
 * Builds one category's home page as a single list: a looping poster carousel, a grid of
 * subcategory shortcuts, one content row per subcategory and ad rows, all stacked in one
 * MergeAdapter. Loading starts in initData, which finds the category from the "label" argument.
 * getTopData then fetches the top items, getTopAdByAdslotid appends promoted entries, and showData
 * assembles the list; each content row fills itself later through its own getProgramContent
 * request. The carousel advances through autoHandler every POSTER_UPDATE_TIME milliseconds, and
 * the lifecycle and page callbacks stop or restart that timer. Failures go to showNoData, which
 * picks an error page from the failure type and the device's connectivity.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.view.BNews4View;
import com.melsadex.join.homed.mobile.widget.view.News3View;
import com.melsadex.join.homed.mobile.widget.view.News6View;
import com.melsadex.join.homed.mobile.widget.view.ProgramBaseView;
import com.melsadex.join.homed.mobile.widget.view.ProgramHView;
import com.melsadex.join.homed.mobile.widget.view.ProgramVerticalView;
import com.melsadex.join.homed.mobile.widget.view.ProgramViewListener;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the category node in mTypeChildren and rebuilds the whole list adapter on every successful
 * top-data load, so a refresh replaces rows rather than appending them.
 */
public class ProgramPageFragment extends BaseHomePageFragment {

	private static final String TAG = "ProgramPageFragment";
	/**
	 * Failure codes for showNoData; that method compares against the literals 0 and 1, so these
	 * values have to stay as they are.
	 */
	private final static int TYPE_SERVER_RETURN_FALSE = 0;
	private final static int TYPE_SERVER_EXCEPTION = 1;
	private final static int TYPE_NO_DATA = 2;

	/**
	 * Shows the loading, error and retry states; its refresh listener reruns the top-data load.
	 */
	private PageStateLayout page_state;

	private HFreeListView hListView;

	/**
	 * Rebuilt from scratch in showData; the module builders and addAdView append rows to it in
	 * display order.
	 */
	MergeAdapter mergeAdapter;

	/** 顶部海报切换外部容器 */
	private PtrHTFrameLayout ptrHomedFrameLayout;

	// ViewPager
	private ViewPager sildeViewPager;

	/**
	 * Category node for typeId, looked up in the application's type tree; null means the tree has
	 * no such id, and showData then does nothing.
	 */
	private TypeListObject.TypeChildren mTypeChildren;

	private int typeId;

	/**
	 * The label is boxed to Integer and stored as a Serializable; initData unboxes it under the
	 * same key, so both sides have to agree on "label" and on the Integer type.
	 */
	public static ProgramPageFragment createFragment(int label) {
		ProgramPageFragment fragment = new ProgramPageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("label", label);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_recommend_page, null);
		initUI(view);
		return view;
	}

	@Override
	public void initData() {
		// Requires arguments from createFragment; a missing bundle or a missing "label" entry
		// makes this line throw.
		typeId = ((Integer) getArguments().getSerializable("label")).intValue();
		mTypeChildren = MobileApplication.getTypeChildrenById(typeId);
		// A known category starts the chain getTopData → getTopAdByAdslotid → showData; an unknown
		// one goes straight to the no-data page.
		if (mTypeChildren != null) {
			// 显示
			showLoadingDialog();
			hideNetwordDisable();
			getTopData();
		} else {
			showNoData(TYPE_NO_DATA);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the carousel while paused; onResume posts the next tick again.
		if (autoHandler != null) {
			autoHandler.removeMessages(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// A null root means the application-level category tree is absent, so it is fetched again,
		// and getTypeData then reruns initData.
		if (MobileApplication.sApp.root == null) {
			getTypeData();
		}
		if (autoHandler != null) {
			// Restarts auto-advance one full interval after resuming.
			autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
		}
	}

	private void initUI(View v) {
		page_state = (PageStateLayout) v.findViewById(R.id.page_state);

		// A retry from an error page repeats the same steps as the success branch of initData.
		page_state.setRefreshListener(new PageStateLayout.RefreshListener() {

			@Override
			public void onRefresh() {
				showLoadingDialog();
				hideNetwordDisable();
				getTopData();
			}
		});

		// 海报整体向下滑动容器
		ptrHomedFrameLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);

		hListView = (HFreeListView) v.findViewById(R.id.listView);

		ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The reload is deferred by 300 ms, and refreshComplete runs right after
				// getTopData is issued rather than when its response arrives. The pull header
				// therefore closes before the new data shows.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getTopData();
						ptrHomedFrameLayout.refreshComplete();
					}
				}, 300);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull begin only when the default check reports that the list content can
				// be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			if (autoHandler != null) {
				autoHandler.removeMessages(0);
			}
		} else {
			// Pending ticks are removed before a new one is posted, so showing the page again
			// keeps a single timer chain.
			if (autoHandler != null) {
				autoHandler.removeMessages(0);
				autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void showData(List<ProgramListObject.ProgramListItem> programTopList) {
		// With no category node there is nothing to lay out, so the previous adapter stays in
		// place.
		if (mTypeChildren == null)
			return;
		// A fresh adapter each time; the old rows, carousel and ad rows are discarded.
		mergeAdapter = new MergeAdapter();
		// ViewPager 海报显示
		if (programTopList != null && programTopList.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(MobileApplication.sApp);
			View pView = (View) inflater.inflate(R.layout.home_viewpager_with_circle_indicator, hListView, false);
			sildeViewPager = (ViewPager) pView.findViewById(R.id.pager);

			List<ProgramListObject.ProgramListItem> temp = new ArrayList<ProgramListObject.ProgramListItem>();
			// Keeps items that have a poster list and whose top-size poster URL does not contain
			// "album". For example, three items where one URL contains it leave two items in temp.
			for (int i = 0; i < programTopList.size(); i++) {
				if (programTopList.get(i).getPoster_list() != null
						&& !programTopList.get(i).getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE)
								.contains("album")) {
					temp.add(programTopList.get(i));
					Log.i(TAG, "PostUrl=="
							+ programTopList.get(i).getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE));
				}
			}

			// If every item was filtered out, the unfiltered list is used, so the carousel still
			// gets items here.
			if (temp.size() == 0) {
				temp = programTopList;
			}

			PAdapter adapter = new PAdapter(temp);
			sildeViewPager.setAdapter(adapter);

			// Starts near the middle of the huge virtual page range, at a multiple of the item
			// count, so position % size is 0: the first item shows and there is room to swipe
			// back. For example, with size 3, 10000 % 3 = 1, so the page is 9999, and 9999 % 3 =
			// 0.
			int pageCount = 10000 - 10000 % temp.size();
			sildeViewPager.setCurrentItem(pageCount);
			CirclePageIndicator indicator = (CirclePageIndicator) pView.findViewById(R.id.indicator);
			indicator.setViewPager(sildeViewPager);
			// The indicator forwards page selections to pagelistener, which resets the
			// auto-advance timer.
			indicator.setOnPageChangeListener(pagelistener);

			mergeAdapter.addView(pView);
			mergeAdapter.notifyDataSetChanged();
			// Gives the pull-to-refresh frame a reference to the carousel pager.
			ptrHomedFrameLayout.setViewPager(sildeViewPager);
		}

		// 热门频道
		addTypeColunm();

		// 点播
		if (mTypeChildren.getLabelPosition() == Config.LABEL_VOD
				|| mTypeChildren.getLabelPosition() == Config.LABEL_SERIES)
			addMovieOrSeriesModule();
		// 体育 音乐
		else if (mTypeChildren.getLabelPosition() == Config.LABEL_SPORT
				|| mTypeChildren.getLabelPosition() == Config.LABEL_MUSIC)
			addSportOrMusicModule();
		// 教育
		else if (mTypeChildren.getLabelPosition() == Config.LABEL_JIAOYU) {
			// Each label position picks exactly one builder. The builders differ in row view type,
			// in which rows get a big poster and in how many items each row requests; positions
			// that match none fall through to addOtherModule.
			addJiaoYuModule();
		}
		// 综艺
		else if (mTypeChildren.getLabelPosition() == Config.LABEL_ZONGYI) {
			addZongYiModule();
		}
		// 新闻
		else if (mTypeChildren.getLabelPosition() == Config.LABEL_NEWS
				|| mTypeChildren.getLabelPosition() == Config.LABEL_IPANEL) {
			addNewsModule();
		} else {
			addOtherModule();
		}

		// The footer always comes last, after the rows appended synchronously by whichever builder
		// ran above; the row contents arrive later through their own requests.
		mergeAdapter.addView(getFootView(hListView));
		// The adapter is set only after all rows are added, so the list shows the complete new
		// structure at once.
		hListView.setAdapter(mergeAdapter);
	}

	// 教育
	private void addJiaoYuModule() {
		ProgramHView h4View;
		ProgramHView bh6View;
		ProgramHView h6View;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			// Row layout by index, with the last-two check taken first. For example, five children
			// give 6, big+6, 6, 4, 4, while two children both get 4, because index 0 is then size
			// − 2 and index 1 is size − 1.
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				int number = 0;
				if (i == size - 1 || i == size - 2) {
					number = 4;
					h4View = new ProgramHView(context, hListView, temp, null);
					h4View.setHasBigPoster(false);
					h4View.setPosterNumber(number);
					h4View.setListener(programViewListener);
					h4View.createView(mergeAdapter);
					getProgramContent(h4View, number, temp.getId());
				} else if (i == 1) {
					number = 7;
					bh6View = new ProgramHView(context, hListView, temp, null);
					bh6View.setHasBigPoster(true);
					// A big-poster row shows one large item plus number − 1 small ones, so 7 items
					// are requested but the view is told 6.
					bh6View.setPosterNumber(number - 1);
					bh6View.setListener(programViewListener);
					bh6View.createView(mergeAdapter);
					getProgramContent(bh6View, number, temp.getId());
				} else {
					number = 6;
					h6View = new ProgramHView(context, hListView, temp, null);
					h6View.setHasBigPoster(false);
					h6View.setPosterNumber(number);
					h6View.setListener(programViewListener);
					h6View.createView(mergeAdapter);
					getProgramContent(h6View, number, temp.getId());
				}
				// Every subcategory row is followed by its own ad row, which stays hidden unless
				// the ad request returns an image.
				addAdView(mergeAdapter, hListView, temp.getId());
			}
		}
	}

	// 综艺
	private void addZongYiModule() {
		ProgramHView h4View;
		ProgramHView bh4View;
		ProgramHView h6View;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				int number = 0;
				// Indices 0, 3 and 4 get six items; 1 and 2 get a big poster plus four (five
				// requested); index 5 onward gets a big-poster row of four.
				if (i == 0 || i == 3 || i == 4) {
					// 一个H6
					number = 6;
					h6View = new ProgramHView(context, hListView, temp, null);
					h6View.setHasBigPoster(false);
					h6View.setPosterNumber(number);
					h6View.setListener(programViewListener);
					h6View.createView(mergeAdapter);
					getProgramContent(h6View, number, temp.getId());
				} else if (i == 1 || i == 2) {
					number = 5;
					// 一个大大Ｈ４
					bh4View = new ProgramHView(context, hListView, temp, null);
					bh4View.setHasBigPoster(true);
					bh4View.setPosterNumber(number - 1);
					bh4View.setListener(programViewListener);
					bh4View.createView(mergeAdapter);
					getProgramContent(bh4View, number, temp.getId());
				} else {
					// 一个大H4
					number = 4;
					h4View = new ProgramHView(context, hListView, temp, null);
					h4View.setHasBigPoster(true);
					// Here the poster count equals the request count of four, unlike the index 1
					// and 2 rows, which subtract one for the big poster.
					h4View.setPosterNumber(number);
					h4View.setListener(programViewListener);
					h4View.createView(mergeAdapter);
					getProgramContent(h4View, number, temp.getId());
				}
				addAdView(mergeAdapter, hListView, temp.getId());
			}
		}
	}

	// 体育音乐
	private void addSportOrMusicModule() {
		ProgramHView h4View;
		ProgramHView bh6View;
		ProgramHView h6View;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				int number = 0;
				// Same index pattern as addOtherModule: indices 0, 3 and 4 get six items; 1 and 2
				// get a big poster plus six (seven requested); index 5 onward gets four with no
				// big poster.
				if (i == 0 || i == 3 || i == 4) {
					// 一个H6
					number = 6;
					h6View = new ProgramHView(context, hListView, temp, null);
					h6View.setHasBigPoster(false);
					h6View.setPosterNumber(number);
					h6View.setListener(programViewListener);
					h6View.createView(mergeAdapter);
					getProgramContent(h6View, number, temp.getId());
				} else if (i == 1 || i == 2) {
					number = 7;
					// 一个大H6常规H6
					bh6View = new ProgramHView(context, hListView, temp, null);
					bh6View.setHasBigPoster(true);
					bh6View.setPosterNumber(number - 1);
					bh6View.setListener(programViewListener);
					bh6View.createView(mergeAdapter);
					getProgramContent(bh6View, number, temp.getId());
				} else {
					// 一个常规H4
					number = 4;
					h4View = new ProgramHView(context, hListView, temp, null);
					h4View.setHasBigPoster(false);
					h4View.setPosterNumber(number);
					h4View.setListener(programViewListener);
					h4View.createView(mergeAdapter);
					getProgramContent(h4View, number, temp.getId());
				}
				addAdView(mergeAdapter, hListView, temp.getId());
			}
		}
	}

	// 电影剧集模块
	private void addMovieOrSeriesModule() {
		ProgramVerticalView v6View;
		ProgramVerticalView bv6View;
		ProgramVerticalView pView;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				int number = 0;
				// 一个大小九
				if (i == 0 || i == 3 || i == 4) {
					number = 9;
					pView = new ProgramVerticalView(context, hListView, temp, null);
					pView.setHasBigPoster(false);
					pView.setPosterNumber(number);
					pView.setListener(programViewListener);
					pView.createView(mergeAdapter);
					getProgramContent(pView, number, temp.getId());
				}
				// 一个大大大六
				else if (i == 1 || i == 2) {
					number = 7;
					bv6View = new ProgramVerticalView(context, hListView, temp, null);
					bv6View.setPosterNumber(number - 1);
					bv6View.setHasBigPoster(true);
					bv6View.setListener(programViewListener);
					bv6View.createView(mergeAdapter);
					getProgramContent(bv6View, number, temp.getId());
				} else {
					// 常规小六
					number = 6;
					v6View = new ProgramVerticalView(context, hListView, temp, null);
					v6View.setHasBigPoster(false);
					v6View.setPosterNumber(number);
					v6View.setListener(programViewListener);
					v6View.createView(mergeAdapter);
					getProgramContent(v6View, number, temp.getId());
				}
				addAdView(mergeAdapter, hListView, temp.getId());
			}
		}
	}

	// 新闻模块
	private void addNewsModule() {
		News3View news3View;
		BNews4View bnews4View;
		News6View news6View;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				// News views get an empty list up front and are filled by getProgramContent; this
				// module adds no ad rows.
				List<ProgramListObject.ProgramListItem> items = new ArrayList<ProgramListObject.ProgramListItem>();
				if (i == 0) {
					news6View = new News6View(context, hListView, temp, items);
					news6View.setListener(programViewListener);
					news6View.createView(mergeAdapter);
					getProgramContent(news6View, 6, temp.getId());
				} else if (i == 1 || i == 2) {
					bnews4View = new BNews4View(context, hListView, temp, items);
					bnews4View.setListener(programViewListener);
					bnews4View.createView(mergeAdapter);
					// The big-news rows request five items; index 0 gets six and index 3 onward
					// gets three.
					getProgramContent(bnews4View, 5, temp.getId());
				} else {
					news3View = new News3View(context, hListView, temp, items);
					news3View.setListener(programViewListener);
					news3View.createView(mergeAdapter);
					getProgramContent(news3View, 3, temp.getId());
				}
			}
		}
	}

	/** 其他模块 */
	private void addOtherModule() {
		ProgramHView h4View;
		ProgramHView bh6View;
		ProgramHView h6View;
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			int size = mTypeChildren.getChildren().size();
			for (int i = 0; i < size; i++) {
				TypeListObject.TypeChildren temp = mTypeChildren.getChildren().get(i);
				int number = 0;
				// Fallback layout for label positions not matched in showData.
				if (i == 0 || i == 3 || i == 4) {
					// 一个H6
					number = 6;
					h6View = new ProgramHView(context, hListView, temp, null);
					h6View.setHasBigPoster(false);
					h6View.setPosterNumber(number);
					h6View.setListener(programViewListener);
					h6View.createView(mergeAdapter);
					getProgramContent(h6View, number, temp.getId());

				} else if (i == 1 || i == 2) {
					number = 7;
					// 一个大H6常规H6
					bh6View = new ProgramHView(context, hListView, temp, null);
					bh6View.setHasBigPoster(true);
					bh6View.setPosterNumber(number - 1);
					bh6View.setListener(programViewListener);
					bh6View.createView(mergeAdapter);
					getProgramContent(bh6View, number, temp.getId());
				} else {
					// 一个常规H4
					number = 4;
					h4View = new ProgramHView(context, hListView, temp, null);
					h4View.setHasBigPoster(false);
					h4View.setPosterNumber(number);
					h4View.setListener(programViewListener);
					h4View.createView(mergeAdapter);
					getProgramContent(h4View, number, temp.getId());
				}
				addAdView(mergeAdapter, hListView, temp.getId());
			}
		}
	}

	// 得到节目类容
	private void getProgramContent(final ProgramBaseView baseView, int row, int label) {
		// Requests page 1 with row items for the subcategory id. A null body, a null list or an
		// empty list leaves the row as createView built it, so rows can stay empty without an
		// error page.
		APIManager.getInstance().getProgramList(label + "", 1, row, "0", null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
							if (response.getList() != null) {
								int size = response.getList().size();
								if (size > 0) {
									baseView.setData(response.getList());
								}
							}
						}
					}
				});
	}

	// 热门频道显示
	private void addTypeColunm() {
		if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
			List<TypeListObject.TypeChildren> currentTypeChilds_temp = mTypeChildren.getChildren();
			List<TypeListObject.TypeChildren> currentTypeChilds = new ArrayList<TypeListObject.TypeChildren>();
			if (currentTypeChilds_temp == null) {
				return;
			}
			// More than eight children are cut to the first seven plus a synthetic entry that
			// carries the parent's id. For example, ten children show seven plus that entry, while
			// exactly eight show all eight. The shared id is how the click handler in
			// getBucketElement recognizes the synthetic entry.
			if (currentTypeChilds_temp.size() > 8) {
				for (int i = 0; i < 7; i++) {
					currentTypeChilds.add(currentTypeChilds_temp.get(i));
				}
				TypeListObject.TypeChildren moreTypeChildren = new TypeListObject.TypeChildren();
				moreTypeChildren.setName("更多");
				moreTypeChildren.setId(mTypeChildren.getId());
				currentTypeChilds.add(moreTypeChildren);
			} else {
				currentTypeChilds = currentTypeChilds_temp;
			}
			// Shortcuts appear four to a list row, per TypeChildrenAdapter's bucket size.
			mergeAdapter.addAdapter(new TypeChildrenAdapter(getActivity(), currentTypeChilds));
		}
	}

	// 从云端获取推荐Top节目
	private void getTopData() {
		int label = typeId;
		// Asks for five top items of the category; the ad step then appends promoted items after
		// them.
		APIManager.getInstance().getProgramList(label + "", 1, 5, null, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							// A response arrived, but a device that reports no network still gets
							// the one-time disconnection toast.
							checkNetworkStatus();
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
							// ret 0 marks success; any other value shows the server-failure page.
							if (response.getRet() == 0) {
								List<ProgramListItem> topList = response.getList();

								// An absent list becomes an empty one, so ads can still be
								// appended and showData can run.
								if (topList == null) {
									topList = new ArrayList<ProgramListItem>();
								}

								// On one fixed calendar day a synthetic item with id "0" is put
								// first; id "0" makes PAdapter load its tag as the image URL and
								// skip the poster-list logic.
								String dateString = TimeHelper.getDateString_a(System.currentTimeMillis() / 1000);
								if (!TextUtils.isEmpty(dateString) && dateString.equals("2016-01-29")) {
									ProgramListItem item = new ProgramListItem();
									item.setId("0");
									item.setName("2016 Example年会现场直播");
									item.setTag("http://203.0.113.10/android/annual%20meeting/poster_test.jpg");
									topList.add(0, item);
								}
								// Rendering waits for the ad request; showData is called only from
								// that callback.
								getTopAdByAdslotid(topList);
							} else {
								showNoData(TYPE_SERVER_RETURN_FALSE);
							}
						} else {
							showNoData(TYPE_NO_DATA);
						}
					}
				});
	}

	@Override
	protected void showLoadingDialog() {
		page_state.showLoadingView();
	}

	@Override
	protected void hideLoadingDialog() {
		page_state.loadingComplete();
	}

	@Override
	protected void hideLoadingDialogDelayed() {
		// Same as hideLoadingDialog here; no delay is applied.
		page_state.loadingComplete();
	}

	// 获取分类数据
	private void getTypeData() {
		showLoadingDialog();
		APIManager.getInstance().getProgramTypeList("0", JSONApiHelper.CallbackType.ForceUpdate,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeTree = gson.fromJson(content, TypeListObject.class);
							// ret is compared as the string "0"; the first element of type_list
							// becomes the application's root and this fragment's node.
							if (typeTree != null && typeTree.getRet().equals("0")) {
								if (typeTree.getType_list() != null
										&& typeTree.getType_list().size() > 0) {
									TypeListObject.TypeChildren root = typeTree.getType_list().get(0);
									MobileApplication.setTypeData(root);
									mTypeChildren = root;
									hideLoadingDialog();
									// initData then reassigns mTypeChildren from
									// MobileApplication.getTypeChildrenById(typeId) and starts the
									// top-data load.
									initData();
									hideNetwordDisable();
								} else {
									showNoData(TYPE_NO_DATA);
								}
							} else {
								showNoData(TYPE_SERVER_RETURN_FALSE);
							}
						} else {
							showNoData(TYPE_NO_DATA);
						}

					}
				});
	}

	/**
	 * 上面的ViewPager 切换广告
	 */
	private ViewPager.OnPageChangeListener pagelistener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Any page change, manual or automatic, cancels the pending tick and schedules a new
			// one, so each page stays up for a full interval.
			if (autoHandler != null) {
				autoHandler.removeMessages(0);
				autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
		}
	};

	/**
	 * Auto-advance interval in milliseconds: 10000 ms, so ten seconds per poster.
	 */
	private final int POSTER_UPDATE_TIME = 10000;
	/**
	 * Message 0 is the only carousel tick. Each tick moves one page forward with animation and
	 * schedules the next, forming a chain that the lifecycle methods cut with removeMessages(0). A
	 * no-argument Handler binds to the looper of the thread that constructs the fragment, so ticks
	 * run on that thread.
	 */
	private Handler autoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 自动跳到下一页
				if (sildeViewPager != null) {
					// Because getCount is Integer.MAX_VALUE, incrementing keeps cycling through
					// the items via position % size.
					sildeViewPager.setCurrentItem(sildeViewPager.getCurrentItem() + 1, true);
				}
				sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
			}
		};
	};

	/**
	 * Endless carousel adapter: a page is inflated for each position and mapped to an item by
	 * position % list size.
	 */
	class PAdapter extends LoopPagerAdapter implements View.OnClickListener {

		private List<ProgramListItem> mProgramList = new ArrayList<ProgramListItem>();

		public PAdapter(List<ProgramListItem> list) {
			mProgramList.clear();
			// The adapter keeps the caller's list itself, so items added to that list later appear
			// on pages created afterwards.
			mProgramList = list;
		}

		public void setItem(List<ProgramListItem> list) {
			mProgramList.clear();
			mProgramList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A near-infinite count lets the user swipe forward indefinitely; getRealCount reports
			// the actual number of items.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_viewpager, container,
					false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(R.id.name);
			ImageView subject = (ImageView) view.findViewById(R.id.subject_flag);
			View playback_corner = (View) view.findViewById(R.id.playback_corner);
			View vip_text = (View) view.findViewById(R.id.vip_text);
			if (mProgramList != null && mProgramList.size() > 0) {
				String posterUrl = null;
				// For example, with 4 items, page 10001 shows item 10001 % 4 = 1.
				ProgramListItem currentElement = mProgramList.get(position % mProgramList.size());
				// Id "0" marks synthetic entries (ads from getTopAdByAdslotid and the item from
				// getTopData), whose image URL is stored in the tag; they get no purchase or
				// playback badges.
				if (currentElement.getId().equals("0")) {
					if (currentElement.getTag() != null && !TextUtils.isEmpty(currentElement.getTag().toString())) {
						ImageLoader.getInstance();
						ImageLoader.loadImage(getActivity(), currentElement.getTag().toString(), img);
					}
				} else {
					// 直播
					if (currentElement.getType() == 1) {
						// 如果直播海报尺寸不存在 则拉取小尺寸
						if (currentElement.getPoster_list().containsRealTimePostUrlBySize(Config.TOP_POSTER_SIZE)) {
							// Live items (type 1) use realtime posters, trying the top size first,
							// then 500x280, then the default realtime URL.
							posterUrl = currentElement.getPoster_list().getRealtimePostUrlBySize(Config.TOP_POSTER_SIZE);
						} else if (!currentElement.getPoster_list().containsRealTimePostUrlBySize(
								Config.TOP_POSTER_SIZE)
								&& currentElement.getPoster_list().containsRealTimePostUrlBySize("500x280")) {
							posterUrl = currentElement.getPoster_list().getRealtimePostUrlBySize("500x280");
						} else {
							posterUrl = currentElement.getPoster_list().getRealtimePostUrl();
						}

						ImageLoader.getInstance();
						// Live posters load without the cache.
						ImageLoader.loadImageNoCache(getContext(), posterUrl, img);
					}
					// 点播 剧集
					else {
						// 如果该尺寸海报不存在 则拉取500*280的海报
						if (currentElement.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE)) {
							// Other types use the same fallback order on regular posters and load
							// through the cache.
							posterUrl = currentElement.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE);
						} else if (!currentElement.getPoster_list().containsPostUrlBySize(Config.TOP_POSTER_SIZE)
								&& currentElement.getPoster_list().containsPostUrlBySize("500x280")) {
							posterUrl = currentElement.getPoster_list().getPostUrlBySize("500x280");
						} else {
							posterUrl = currentElement.getPoster_list().getPostUrl();
						}
						ImageLoader.getInstance();
						ImageLoader.loadImage(getContext(), posterUrl, img);
					}

					// Purchase flag 0 shows the VIP label and leaves the playback corner as
					// inflated. Otherwise the corner shows for type 4 or when the item asks for a
					// lookback corner.
					if (currentElement.getIs_purchased() == 0) {
						vip_text.setVisibility(View.VISIBLE);
					} else {
						vip_text.setVisibility(View.GONE);
						// 添加角标
						if (currentElement.getType() == 4 || currentElement.isAddLookbackCorner()) {
							playback_corner.setVisibility(View.VISIBLE);
						} else {
							playback_corner.setVisibility(View.GONE);
						}
					}
				}

				// Type 21 shows the subject flag, for synthetic and regular items alike.
				if (currentElement.getType() == 21) {
					subject.setVisibility(View.VISIBLE);
				} else {
					subject.setVisibility(View.GONE);
				}
				textView.setText(currentElement.getName());
				// The item rides on the page view's tag, so onClick can recover it.
				view.setTag(currentElement);
				view.setOnClickListener(this);
			} else {
				// Reached only when the list is empty; the page gets text but no click handler.
				textView.setText("正在加载");
			}
			container.addView(view, 0);
			return view;
		}

		// 对顶部的海报点击事件做出处理
		@Override
		public void onClick(View v) {
			ProgramListItem item = (ProgramListItem) v.getTag();
			Log.i(TAG, "type====" + item.getType());
			// Carousel taps go through the same listener as row taps, with this page's category
			// node.
			programViewListener.onItemClickListener(mTypeChildren, item);
		}

		public int getRealCount() {
			return (mProgramList == null ? 0 : mProgramList.size());
		}
	}

	// 热门频道适配器
	class TypeChildrenAdapter extends BucketListAdapter<TypeListObject.TypeChildren> {

		/**
		 * Four shortcuts per list row.
		 */
		public TypeChildrenAdapter(Activity ctx, List<TypeChildren> items) {
			super(ctx);
			this.setBucketSize(4);
			this.setItems(items);
		}

		@Override
		public View getView(int bucketPosition, View convertView, ViewGroup parent) {
			ViewGroup bucket = (ViewGroup) convertView;
			boolean createView = false;
			// A recycled row is reused only if it was built here (tagged) and still has bucketSize
			// children; otherwise a new row is built.
			if (bucket == null || !(bucket.getChildCount() == bucketSize) || !"bucket-layout".equals(bucket.getTag())) {
				if (bucketSize != 1) {
					bucket = new LinearLayout(ctx);
					bucket.setTag("bucket-layout");
				} else {
					bucket = null;
				}
				createView = true;
			}
			if (bucketSize == 1) {
				return getBucketElement(bucket, bucketPosition, elements.get(bucketPosition), bucket);
			} else {
				for (int i = 0; i < bucketSize; i++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					FrameLayout bucketElementFrame;
					if (createView) {
						bucketElementFrame = new FrameLayout(ctx);
						// Each cell gets a 10 dp left and top margin; the fourth cell in a row
						// also gets a right margin, so the row is inset on both sides.
						if (i % 4 == 0) {
							layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0, 0);
						} else if (i % 4 == 1) {
							layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0, 0);
						} else if (i % 4 == 2) {
							layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0, 0);
						} else {
							layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10),
									(int) Config.dp2px(10), 0);
						}
						// The cell holding the list's last element also gets a 10 dp bottom
						// margin. Margins are set only when cells are created, so a recycled row
						// keeps the margins it was built with.
						if (bucketSize * bucketPosition + i == (elements.size() - 1)) {
							if (i % 4 == 0) {
								layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0,
										(int) Config.dp2px(10));
							} else if (i % 4 == 1) {

								layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0,
										(int) Config.dp2px(10));
							} else if (i % 4 == 2) {
								layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10), 0,
										(int) Config.dp2px(10));
							} else {
								layoutParams.setMargins((int) Config.dp2px(10), (int) Config.dp2px(10),
										(int) Config.dp2px(10), (int) Config.dp2px(10));
							}
						}
						bucketElementFrame.setLayoutParams(layoutParams);
					} else {
						bucketElementFrame = (FrameLayout) bucket.getChildAt(i);
					}
					// Flat index of this cell: for example, row 1, cell 2 gives 4 × 1 + 2 = 6.
					int position = bucketSize * bucketPosition + i;
					if (position < elements.size()) {
						View cv = bucketElementFrame.getChildAt(0);
						// The existing child is passed in for reuse; the frame is then cleared and
						// the returned view added back, leaving exactly one child.
						View current = getBucketElement(cv, position, elements.get(position), bucketElementFrame);
						if (cv != null) {
							bucketElementFrame.removeAllViews();
						}
						bucketElementFrame.addView(current);
					} else {
						// Cells past the last element are emptied but kept, so the row keeps its
						// four equal-weight slots.
						bucketElementFrame.removeAllViews();
					}
					if (createView) {
						bucket.addView(bucketElementFrame);
					}
				}
				return bucket;
			}
		}

		@Override
		protected View getBucketElement(View convertView, int position, final TypeChildren currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_typechild, parent,
						false);
			}

			convertView.setPadding(0, 0, 0, 0);
			TextView name = (TextView) convertView.findViewById(R.id.columnName);
			String nameTemp = currentElement.getName();
			// Names longer than four characters are cut to their first four; for example, a
			// six-character name shows only its first four.
			if (nameTemp != null && nameTemp.length() > 4) {
				name.setText(nameTemp.substring(0, 4));
			} else {
				name.setText(currentElement.getName());
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTypeChildren != null) {
						// The fixed name opens SongListActivity by class name. The synthetic entry
						// from addTypeColunm, which carries the parent id, opens the category as
						// type 2. Any other shortcut opens type 3 with its own id as child_label.
						if (currentElement.getName().equals("歌单")) {
							Utils.invokeActivityByClassName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
						} else if (currentElement.getId() == mTypeChildren.getId()) {
							Intent intent = new Intent(getActivity(), ProgramActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("label", mTypeChildren.getId());
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ProgramActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("label", mTypeChildren.getId());
							intent.putExtra("child_label", currentElement.getId());
							startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Shared by every content row and by the carousel.
	 */
	private ProgramViewListener programViewListener = new ProgramViewListener() {

		@Override
		public void onItemClickListener(TypeChildren mCurrentType, final ProgramListItem item) {
			// 首先处理推广类化的点击
			if (item.getId().equals("0") && item.getName().equals("推广")) {
				int link_type = item.getLink_type();
				// An entry without a link target does nothing when tapped.
				if (!TextUtils.isEmpty(item.getSource())) {
					LinkTypeUtils.AdIntent(getActivity(), link_type, item.getSource());
				}
			} else {
				// Everything else goes to ProgramTypeDispatch with the item's type and id, the
				// tapped row's category id as label, the series id and a music play item built
				// from the item. A login tip from the dispatcher opens the login dialog; other
				// tips are ignored.
				new ProgramTypeDispatch.Builder(getContext(), item.getType(), item.getId())
						.setActionParam(13L).setLabelParam("" + mCurrentType.getId())
						.setSeriesId(item.getSeries_id()).setMusicPlayItem(new MusicPlayObject.MusicPlayItem(item))
						.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {

							@Override
							public void showTip(int type, boolean isLoginTip) {
								if (isLoginTip) {
									showLoginDialog();
								}
							}
						}).build().start();
			}
		}

		@Override
		public void onHeaderClickListener(TypeChildren mCurrentType) {
			// The fixed name opens SongListActivity. Other headers open the subcategory list (type
			// 3), unless the row's label position is the channel one or the page has no category
			// node.
			if (mCurrentType.getName().equals("歌单")) {
				Utils.invokeActivityByClassName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
			} else {
				if (mCurrentType.getLabelPosition() != Config.LABEL_CHANNEL && mTypeChildren != null) {
					Intent intent = new Intent(getActivity(), ProgramActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("label", mTypeChildren.getId());
					intent.putExtra("child_label", mCurrentType.getId());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 摘要:获取首页对应的推荐广告位
	 * 
	 * @param programTopList
	 */
	private void getTopAdByAdslotid(final List<ProgramListObject.ProgramListItem> programTopList) {
		// Fetches ads for a fixed slot id and this category. Each ad becomes an item with id "0",
		// the fixed promoted name, ad_url as tag and url as source, with empty strings for missing
		// values, appended after the top items.
		APIManager.getInstance().getAdListByAdslotid("3044", typeId + "", AdListResp.class,
				new ServiceHelper.ResponseHandlerT<AdListResp>() {

					@Override
					public void onResponse(boolean success, AdListResp result) {
						if (result != null && result.list != null && result.list.size() > 0) {
							for (int i = 0; i < result.list.size(); i++) {
								ProgramListObject.ProgramListItem adItem = new ProgramListObject.ProgramListItem();
								adItem.setId("0");
								adItem.setName("推广");
								if (!TextUtils.isEmpty(result.list.get(i).ad_url)) {
									adItem.setTag(result.list.get(i).ad_url);
								} else {
									adItem.setTag("");
								}
								if (!TextUtils.isEmpty(result.list.get(i).url)) {
									adItem.setSource(result.list.get(i).url);
								} else {
									adItem.setSource("");
								}
								adItem.setLink_type(result.list.get(i).link_type);
								System.out.println("big imageurl:" + result.list.get(i).ad_url);
								if (programTopList != null) {
									programTopList.add(adItem);
								}
							}
						}

						// Rendering happens here whatever the ad outcome, since the success flag
						// is not checked, so a failed ad request still shows the top items.
						hideLoadingDialog();
						showData(programTopList);
					}

				});
	}

	/**
	 * 摘要:获取小的推广ad动图
	 * 
	 * @param adLinear
	 * @param img_switcher
	 * @param label
	 * @param angle
	 */
	private void getRecommendAdByLabel(final View adLinear, final AdImageSwitcher img_switcher, int label,
			final ImageView angle) {
		// Uses a different fixed slot id, keyed by the row's subcategory id.
		APIManager.getInstance().getAdListByAdslotid("3042", label + "", AdListResp.class,
				new ServiceHelper.ResponseHandlerT<AdListResp>() {
					@Override
					public void onResponse(boolean success, AdListResp result) {
						// A failed request and an unparsed result both hide the whole ad row.
						if (!success) {
							Log.i(TAG, "request failed");
							adLinear.setVisibility(View.GONE);
							img_switcher.setVisibility(View.GONE);
							angle.setVisibility(View.GONE);
							return;
						}

						if (result == null) {
							Log.i(TAG, "parse error");
							adLinear.setVisibility(View.GONE);
							img_switcher.setVisibility(View.GONE);
							angle.setVisibility(View.GONE);
							return;
						}

						// The ad row shows only when the first ad has an image URL; the switcher
						// then gets the whole list.
						if (result.list != null && result.list.size() > 0
								&& !TextUtils.isEmpty(result.list.get(0).ad_url)) {
							adLinear.setVisibility(View.VISIBLE);
							img_switcher.setVisibility(View.VISIBLE);
							angle.setVisibility(View.VISIBLE);
							img_switcher.setImageUrls(result.list, 1);
						} else {
							adLinear.setVisibility(View.GONE);
							img_switcher.setVisibility(View.GONE);
							angle.setVisibility(View.GONE);
						}
					}

				});
	}

	/**
	 * 摘要: 为首页的每个推荐位添加广告
	 * 
	 * @param adapter
	 * @param view
	 * @param label
	 */
	private View addAdView(MergeAdapter adapter, HFreeListView view, int label) {
		// Returns null without adding a row once the fragment has no activity to inflate with.
		if (getActivity() == null) {
			return null;
		}
		View adView = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, view, false);
		View adLinear = adView.findViewById(R.id.ad_linear);
		RatioImageView view1 = (RatioImageView) adView.findViewById(R.id.ad_img);
		AdImageSwitcher ad_switcher = (AdImageSwitcher) adView.findViewById(R.id.ad_switcher);
		ImageView angle = (ImageView) adView.findViewById(R.id.angle);
		// The row starts as inflated; its visibility is settled when the ad response arrives.
		getRecommendAdByLabel(adLinear, ad_switcher, label, angle);
		// 添加到list尾部
		adapter.addView(adView);
		adapter.notifyDataSetChanged();
		return adView;
	}

	private boolean isFirstNoticeNetworkDisconnection = true;// 是否是初次提示网络无连接（用于判断点击刷新新弹吐司）
	private boolean isFirstNoticeNetworkDisable = true;// 是否是初次提示网络不可用（用于判断点击刷新新弹吐司）

	private void hideNetwordDisable() {
		// Only reveals the list container; page_state itself is not changed here.
		ptrHomedFrameLayout.setVisibility(View.VISIBLE);
	}

	private void showNoData(int type) {
		// Marks the page as not loaded and hides the list before an error page is chosen.
		isDataInitiated = false;
		hideLoadingDialogDelayed();
		ptrHomedFrameLayout.setVisibility(View.GONE);

		// Type 0 shows the server-failure page with a retry option and stops; type 2 falls through
		// to the connectivity checks below.
		if (type == 0) {
			// 服务器返回失败
			page_state.setResources(R.drawable.image_server_return_false,
					getResources().getString(R.string.server_retrun_false), true).show();
			return;
		} else if (type == 1) {
			// 服务器异常
			return;
		}

		// Network type 0 is treated as no connection: the disconnected page shows every time, but
		// its toast only on the first occurrence for this fragment.
		if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
			page_state.setResources(R.drawable.image_network_not_connection,
					getResources().getString(R.string.network_disconnection), true).show();
			if (isFirstNoticeNetworkDisconnection) {
				showToast(getResources().getString(R.string.network_disconnection));
				isFirstNoticeNetworkDisconnection = false;
			}
		} else {
			// With a network present, reachability of the wider internet decides the page: the
			// service-exception page when the internet is reachable but the server is not, or the
			// network-unavailable page with a one-time toast.
			if (com.melsadex.join.homed.mobile.utils.Utils.checkInternet()) {
				// 可以连接外网，表示是因为连接不上HOMED服务器
				Log.d(TAG, "connect baidu.com success,but unable connect homed server");
				page_state.setResources(R.drawable.image_service_exception,
						getResources().getString(R.string.service_exception), true).show();
			} else {
				page_state.setResources(R.drawable.image_network_disable,
						getResources().getString(R.string.network_disable), true).show();
				if (isFirstNoticeNetworkDisable) {
					showToast(getResources().getString(R.string.network_disable));
					isFirstNoticeNetworkDisable = false;
				}
			}
		}
	}

	/**
	 * 摘要:检查网络变化
	 * 
	 */
	private void checkNetworkStatus() {
		// Shares the disconnection flag with showNoData, so that toast appears at most once across
		// both methods.
		if (NetWorkUtils.getNetWorkType(getActivity()) == 0
				&& isFirstNoticeNetworkDisconnection) {
			showToast(getResources().getString(R.string.network_disconnection));
			isFirstNoticeNetworkDisconnection = false;
		}
	}
}
