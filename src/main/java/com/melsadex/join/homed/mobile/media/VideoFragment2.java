/*
 * Shows one column of the program tree as a paged list, with a header of tappable filter chips
 * above it. The list uses one of three adapters, chosen by the column's label position. initData
 * reads the fragment arguments and builds the column-type chip row through initTypes, and
 * initViews then calls initPhoneUI, which builds the header, footer and pull-to-refresh and
 * requests page 1. getFilterData sends the current filter fields to filterSearch, merges the
 * result into mProgramList and posts a message to handler, which pushes the list into the adapter
 * in use. Tapping a chip changes those fields through keyListener and reloads from page 1, while
 * scrolling to the end or tapping the footer appends page nextPageIdx.
 */
package com.melsadex.join.homed.mobile.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.ImageFetcher;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ConfigFilterObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoFragment2 extends BaseToolBarFragment {
	String TAG = "VideoFragment2";
	boolean firstToast = true;

	private String keyword = "";

	/**
	 * Holds the rows of every page loaded so far. handler hands it to whichever adapter
	 * initPhoneUI created. A refresh (isAdd false) or a failed or empty first page clears it.
	 */
	ArrayList<ProgramListObject.ProgramListItem> mProgramList = new ArrayList();

	/**
	 * nextPageIdx is the page the next append asks for, and 1 means nothing is loaded yet.
	 * currPageIdx is the page of the last request sent, and the response callback and handler read
	 * it to tell a first page from a later one.
	 */
	int nextPageIdx = 1;
	int currPageIdx = 1;
	/**
	 * Records the last error that was toasted, so showToast can skip repeats of the same error. It
	 * returns to NONE only when a page with at least one usable item arrives, and keyListener lets
	 * an already chosen chip reload while it is not NONE.
	 */
	ErrorType errortype = ErrorType.NONE;

	private Integer contenttypekeywordsid = null;
	/**
	 * These keyword ids go to filterSearch, where null means no value for that filter. keyListener
	 * sets them from FilterKey.getParamValue, so the "all" chip of a row (param 0) sets its id
	 * back to null.
	 */
	private Integer subtypekeywordsid = null;
	private Integer countrykeywordsid = null;
	private Integer yearskeywordsid = null;
	private Integer actorkeywordsid = null;
	private Integer directorkeywordsid = null;

	/**
	 * Negative codes mark the rows the app builds itself (sort order and column type). The
	 * positive codes are compared with the filter type ids the server sends in getFilterKey. The
	 * sign decides how getParamValue maps 0 and whether keyListener ignores a tap on a chip that
	 * is already selected.
	 */
	private final int FILTER_TYPE_SORTBY = -100; // 排序
	private final int FILTER_TYPE_PTYPE = -200;// 栏目类型
	private final int FILTER_TYPE_subtype = 1; // 栏目子类型
	private final int FILTER_TYPE_country = 2; // 地区/国籍
	private final int FILTER_TYPE_years = 3; // 年代
	private final int FILTER_TYPE_age = 4; // 年龄阶段
	private final int FILTER_TYPE_actor = 5; // 演员
	private final int FILTER_TYPE_director = 6; // 导演

	ArrayList<FilterKey> typeFilterKeyList = new ArrayList<FilterKey>();
	/**
	 * All three sort chips sit in row 1, and each param is the value written into sortby. The
	 * first chip (param 1) starts selected, which matches the sortby = 1 that initViews sets.
	 */
	ArrayList<FilterKey> sortByFilterKeyList = new ArrayList<FilterKey>() {
		{
			add(new FilterKey("最热", 1, 0, 1, true, FILTER_TYPE_SORTBY));
			add(new FilterKey("最新", 1, 1, 4, false, FILTER_TYPE_SORTBY));
			add(new FilterKey("好评", 1, 2, 3, false, FILTER_TYPE_SORTBY));
		}
	};

	/**
	 * Holds the chip rows in display order. Index 0 is the column-type row (row id 2), and server
	 * rows get row id y + 3 at index y + 1. keyListener relies on this and reads
	 * filterKeyList.get(row - 2); for example row 4 maps to index 2.
	 */
	List<ArrayList<FilterKey>> filterKeyList = new ArrayList();
	int typeId;
	int childTypeId;
	/**
	 * Stays null when the tree has no entry for typeId, and initViews then returns before building
	 * any UI.
	 */
	TypeListObject.TypeChildren typeChildren;
	int sortby;

	ExpandWrapListView wrapListView;
	SingleColumnAdapter singCA;
	DoubleColumnAdapter doubleCA;
	GridProgramAdapter gridPA;
	TextView loadingView;
	View progress;
	View targetView;

	/**
	 * With entry type 1, initTypes uses typeId itself as childTypeId and selects the "all" chip.
	 * With entry type 2, childTypeId comes from the "subchildtypeid" argument and the matching
	 * child chip is selected.
	 */
	private int entryType = 1;// 进入方式， 1、typeId 2、childtypeId

	/**
	 * The page size sent with each request. A first page shorter than this, counted after
	 * filtering, shows the end-of-list footer at once.
	 */
	private int PENDINGSIZE = 18;
	PageStateLayout mPageStateLayout;
	PtrHTFrameLayout pulltorefresh;
	/**
	 * Gates both pull-to-refresh and the scroll-to-end append. It is set false whenever a first
	 * page fails or is empty and the page state view covers the list, and set true again when
	 * SHOWADDDATA is handled.
	 */
	private boolean canDoRefresh = true;
	/**
	 * Set while a request is in flight, so the scroll listener does not start a second append for
	 * the same page.
	 */
	private boolean isLoadingPage = false;
	static final private int NODATA = 0;
	static final private int SHOWADDDATA = 1;

	RelativeLayout floatView;
	TextView floatText;

	/**
	 * These point to the column-type chip row and its selected chip. addFilterViewIntoFilterLayout
	 * scrolls that row so the chip sits in the middle once the layout has widths.
	 */
	View targetHorizontalScrollView;
	LinearLayout filterLayout;
	LinearLayout loadingLayout;
	FrameLayout frame;

	ImageFetcher mFetcher;
	
	/**
	 * Entry type 1: the column id is stored under "childtypeid", and initData reads it as typeId.
	 */
	public static VideoFragment2 createFragment(int typechild) {
		VideoFragment2 tmpf = new VideoFragment2();
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", 1);
		bundle.putSerializable("childtypeid", typechild);
		tmpf.setArguments(bundle);
		return tmpf;
	}

	/**
	 * Entry type 2: typechild is the parent column whose chips are listed, and subTypeChild is the
	 * child chip that is preselected and queried.
	 */
	public static VideoFragment2 createFragment(int typechild, int subTypeChild) {
		VideoFragment2 tmpf = new VideoFragment2();
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", 2);
		bundle.putSerializable("childtypeid", typechild);
		bundle.putSerializable("subchildtypeid", subTypeChild);
		tmpf.setArguments(bundle);
		return tmpf;
	}
	
	/**
	 * Same arguments as the one-id factory, with an extra "keyword" string that initData stores in
	 * the keyword field.
	 */
	public static VideoFragment2 createFragment(String keyword,int typeid) {
		VideoFragment2 tmpf = new VideoFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		bundle.putSerializable("type", 1);
		bundle.putSerializable("childtypeid", typeid);
		tmpf.setArguments(bundle);
		return tmpf;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_video2_with_ptr;
	}

	@Override
	protected void initData() {
		super.initData();
		mFetcher = SharedImageFetcher.getNewFetcher(getActivity(), 5);
		mFetcher.setImageSize(250);
		keyword = getArguments().getString("keyword");
		typeId = (Integer) getArguments().getSerializable("childtypeid");
		entryType = (Integer) getArguments().getSerializable("type");

		if (entryType == 2)
			childTypeId = (Integer) getArguments().getSerializable("subchildtypeid");

		initTypes(typeId);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		if (typeChildren == null)
			return;
		setTitleText(typeChildren.getName());
		mTitleRightIcon.setImageResource(R.drawable.ic_search);
		mTitleRightIcon.setVisibility(View.VISIBLE);
		mTitleRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), SearchActivity_2.class);
				startActivity(i);
			}
		});
		sortby = 1;
		initPhoneUI();
	}

	/**
	 * Builds the request from the fields childTypeId, this.sortby and the keyword ids, so callers
	 * change those before calling. pageidx is the page to fetch. isAdd true appends the result to
	 * mProgramList, and false replaces the list and restarts paging at 2.
	 */
	public void getFilterData(int pageidx, String order, String sortby, final boolean isAdd) {
		if (!isAdded())
			return;
		// For a first page, the footer is hidden and the full-page loading view stands in for it.
		if (pageidx == 1) {
			loadingLayout.setVisibility(View.GONE);
			mPageStateLayout.showLoadingView();
		}
		loadingView.setText(getResources().getString(R.string.loading_data));
		progress.setVisibility(View.VISIBLE);
		// Both are set before the call, because the callback reads currPageIdx and the scroll
		// listener checks isLoadingPage while the request is pending.
		currPageIdx = pageidx;
		isLoadingPage = true;
		LogUtils.d(TAG, "---------childtypeid  sortby:" + childTypeId + " " + this.sortby);
		// childTypeId goes to the server as a string, and the page number and PENDINGSIZE set the
		// paging window.
		APIManager.getInstance().filterSearch(getActivity(), null, "" + childTypeId, null, currPageIdx, PENDINGSIZE, this.sortby, null, null, subtypekeywordsid, countrykeywordsid, yearskeywordsid, actorkeywordsid, directorkeywordsid,
				ProgramListObject.class, new ServiceHelper.ResponseHandlerT<ProgramListObject>() {

					@Override
					public void onResponse(boolean success, ProgramListObject data) {
						// The flag is cleared before the isAdded check, so a response that comes
						// back after the fragment is detached still releases it.
						isLoadingPage = false;
						if (!isAdded())
							return;
						loadingLayout.setVisibility(View.VISIBLE);
						mPageStateLayout.loadingComplete();
						// With no response body, the connectivity check decides between the
						// server-error and network-error messages. nextPageIdx == 1 means nothing
						// is loaded, as after a failed first page, so the whole page shows the
						// error. Otherwise only the footer turns into a tap-to-retry control.
						if (data == null) {// 如果data为null，提示服务异常，刷新重试
							// A failed first page empties both mProgramList and the adapter, so
							// old rows do not show behind the error view.
							if (currPageIdx == 1) {
								nextPageIdx = 1;
								mProgramList.clear();
								handler.sendEmptyMessage(NODATA);
							}
							if (com.melsadex.join.homed.mobile.utils.Utils.checkInternet()) {
								showToast(ErrorType.SERVER_ERROR, getResources().getString(R.string.service_exception));
								if (nextPageIdx == 1) {
									// Pull and scroll loading are disabled while the error page is
									// up. Retrying goes through the page state view's refresh
									// listener, which asks again for nextPageIdx, and that is
									// still 1 here.
									canDoRefresh = false;
									mPageStateLayout.setResources(R.drawable.image_service_exception, getString(R.string.service_exception), true).show();
								} else {// 点击刷新更多按钮
									loadingView.setOnClickListener(listener);
									loadingView.setText("点击刷新更多");
									progress.setVisibility(View.GONE);
								}
							} else {
								showToast(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
								if (nextPageIdx == 1) {
									canDoRefresh = false;
									mPageStateLayout.setResources(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).show();
								} else {
									loadingView.setOnClickListener(listener);
									loadingView.setText("点击刷新更多");
									progress.setVisibility(View.GONE);
								}
							}
							return;
						}

						// An empty or missing list ends paging. On page 1 the no-data view appears
						// without a retry option; on later pages the footer shows the end text and
						// its click listener is removed, so tapping it sends nothing.
						ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList) data.getList();
						if (list == null || list.size() == 0) {
							loadingView.setText("没有更多了!");
							progress.setVisibility(View.GONE);
							if (currPageIdx == 1) {
								handler.sendEmptyMessage(NODATA);
								loadingView.setOnClickListener(listener);
								canDoRefresh = false;
								mPageStateLayout.setResources(R.drawable.image_no_data, "暂无相关数据", false).show();
							} else {
								loadingView.setOnClickListener(null);
							}
							return;
						}
						// Items whose getType() is 3 are dropped before anything else is done. A
						// page made only of such items falls into the else branch below and is
						// treated like an empty page.
						ArrayList<ProgramListObject.ProgramListItem> deleteList = new ArrayList<ProgramListObject.ProgramListItem>();
						for (ProgramListObject.ProgramListItem item : list) {
							if (item.getType() == 3) {
								deleteList.add(item);
							}
						}
						list.removeAll(deleteList);

						if (list.size() > 0) {
							errortype = ErrorType.NONE;
							mPageStateLayout.hide();
							// The first load also comes here with isAdd true on an empty list,
							// which moves nextPageIdx from 1 to 2. A refresh sets it to 2 directly
							// because page 1 is now loaded.
							if (isAdd) {
								mProgramList.addAll(list);
								nextPageIdx++;
								handler.sendEmptyMessage(SHOWADDDATA);
							} else {
								mProgramList.clear();
								mProgramList.addAll(list);
								System.err.println("------------refresh");
								nextPageIdx = 2;
								handler.sendEmptyMessage(SHOWADDDATA);
							}
							// The check uses the size after filtering and applies only to page 1.
							// With PENDINGSIZE 18, a first page of 10 items shows the end text at
							// once; a later short page leaves the footer as it is until the next
							// request returns nothing.
							if (list.size() < PENDINGSIZE && currPageIdx == 1) {
								loadingView.setText("没有更多了!");
								progress.setVisibility(View.GONE);
								loadingView.setOnClickListener(listener);
							}
						} else {
							// Reached when every returned item was filtered out. The connectivity
							// check then chooses between showing the end of the list and showing a
							// network error.
							if (com.melsadex.join.homed.mobile.utils.Utils.checkInternet()) {
								if (currPageIdx == 1) {
									handler.sendEmptyMessage(NODATA);
									canDoRefresh = false;
									mPageStateLayout.setResources(R.drawable.image_no_data, getString(R.string.channel_no_data), true).show();
								}
								loadingView.setText("没有更多了!");
								progress.setVisibility(View.GONE);
								loadingView.setOnClickListener(null);
							} else {
								showToast(ErrorType.NETWORK_ERROR, getResources().getString(R.string.network_disconnection));
								if (nextPageIdx == 1) {
									canDoRefresh = false;
									mPageStateLayout.setResources(R.drawable.image_network_not_connection, getString(R.string.network_disconnection), true).show();
								} else {
									loadingView.setOnClickListener(listener);
									loadingView.setText("点击刷新更多");
									progress.setVisibility(View.GONE);
								}
							}

						}

					}

				});
	}

	/**
	 * The same error type toasts only once in a row. For example, two network failures in a row
	 * give one toast, and a server error after them gives another; a successful page resets the
	 * state.
	 */
	public void showToast(ErrorType type, String str) {
		if (errortype == type)
			return;
		errortype = type;
		ToastUtils.toastShowView(Gravity.CENTER, getActivity(), str, 1000);
	}

	/**
	 * Adapter updates run in handleMessage. The label position picks the adapter with the same
	 * mapping initPhoneUI uses, so both places have to change together, or the handler will touch
	 * an adapter field that was never assigned.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NODATA: {
				// Empties the adapter only when the last request was for page 1; a later empty
				// page keeps the rows already shown.
				if (currPageIdx == 1) {
					canDoRefresh = false;
					int position = typeChildren.getLabelPosition();
					switch (position) {

					default:
						if (position == 1001 || position == 11) {
							doubleCA.clear();
							doubleCA.notifyDataSetChanged();
						} else if (position == 8) {
							singCA.clear();
							singCA.notifyDataSetChanged();
						} else if (position == 2 || position == 3) {
							gridPA.clear();
							gridPA.notifyDataSetChanged();
						} else {
							doubleCA.clear();
							doubleCA.notifyDataSetChanged();
						}
						break;
					}
				}
			}
				break;
			case SHOWADDDATA: {
				// Queued duplicates are dropped, since each message would push the same current
				// mProgramList.
				removeMessages(SHOWADDDATA);
				canDoRefresh = true;
				int position = typeChildren.getLabelPosition();
				switch (position) {
				case 2:
				case 3:
					gridPA.setList(mProgramList);
					gridPA.notifyDataSetChanged();
					break;
				case 8:
					singCA.setList(mProgramList);
					singCA.notifyDataSetChanged();
					break;
				case 11:
				case 1001:
					doubleCA.setList(mProgramList);
					doubleCA.notifyDataSetChanged();
					break;
				default:
					doubleCA.setList(mProgramList);
					doubleCA.notifyDataSetChanged();
					break;
				}
				break;
			}
			default: {
				break;

			}
			}
		}

	};

	/**
	 * Used as the footer's click handler. It is attached when a retry or first-page end state is
	 * shown, and detached with null once a later page comes back empty.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == loadingView) {
				// Acts only when the tapped view is the footer text. It re-requests nextPageIdx
				// and appends.
				getFilterData(nextPageIdx, null, null, true);
			}
		}
	};

	/**
	 * isInfo chooses how the row's tag is read: SingleColumnAdapter rows carry a MyView, and the
	 * double and grid adapters carry a ViewHolder, so a mismatch fails the cast. The dispatcher
	 * gets the item's type, id and series id, action parameter 13 and childTypeId as the label.
	 * Its tip callback acts only on login tips, by showing the login dialog.
	 */
	public void onProgItemClick(View v, DoubleColumnAdapter adapter, boolean isInfo) {
		ProgramListObject.ProgramListItem data;
		if (isInfo) {
			SingleColumnAdapter.MyView holder = (SingleColumnAdapter.MyView) v.getTag();
			data = holder.item;
		} else {
			ViewHolder holder = (ViewHolder) v.getTag();
			data = holder.item;
		}

		new ProgramTypeDispatch.Builder(getContext(), data.getType(), data.getId()).setActionParam(13L).setLabelParam("" + childTypeId).setSeriesId(data.getSeries_id())
				.setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data)).setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
			@Override
			public void showTip(int resId, boolean isLogin) {
				if (isLogin) {
					showLoginDialog();
				}
			}
		}).build().start();
	}

	// 评分字符串以小数点为界，前后分别使用不同的文字样式
	public void formatScoreString(TextView tv) {
		// Example: "8.5" has the point at index 1, so "8" gets text_style_1 and ".5" gets
		// text_style_2. Text with no point is left unstyled.
		String str = tv.getText().toString();
		int pointStart = str.indexOf('.');
		if (pointStart == -1)
			return;
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_style_1), 0, pointStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_style_2), pointStart, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	public String getShowDes(ProgramListObject.ProgramListItem currentElement) {
		// Items of type 21 get no description, so callers hide the text view.
		if (currentElement.getType() == 21) {
			return "";
		} else if (currentElement.getSeries_total() == 1 && currentElement.getType() == 2 && MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD) != null
				&& (currentElement.getContent_type() == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getProgram_property().getContent_type())) {// 单集的vod
			// A single-episode type 2 item whose content type matches the VOD column shows its
			// score divided by 10, so a score of 85 becomes "8.5" and 80 becomes "8.0".
			String score = "" + (currentElement.getScore() / 10f);
			return score;
		} else if ((currentElement.getSeries_total() <= 1 || TextUtils.isEmpty(currentElement.getCurrent_idx())) && MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD) != null
				&& MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_SERIES) != null) {
			// When the VOD and series columns share a content type and the item has it, the score
			// is shown. Otherwise the duration in seconds is shown, and 3600 seconds or more
			// switches to the hour format.
			if (currentElement.getContent_type() == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getProgram_property().getContent_type()
					&& currentElement.getContent_type() == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_SERIES).getProgram_property().getContent_type()) {
				return "" + (currentElement.getScore() / 10f);
			}
			if (currentElement.getDuration() < 60 * 60)
				return TimeHelper.getTimeFromSecond(currentElement.getDuration());
			else
				return TimeHelper.getHourFromSecond(currentElement.getDuration());
		} else {
			// Multi-episode items: an event index of at least 8 characters is shown as a formatted
			// date with a suffix. Otherwise the text depends on whether current_idx equals
			// series_total: it shows the total-episodes string if it does and the updated-to
			// string if it does not.
			LogUtils.i(TAG, "currentElement.getShowEvent_idx():" + currentElement.getShowEvent_idx());
			if (currentElement.getCurrent_idx().equals("" + currentElement.getSeries_total())) {
				if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8) {
					return formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
				} else {
					return String.format(getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
				}
			} else {
				if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8) {
					return formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
				} else {
					return String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
				}
			}
		}
	}

	/**
	 * Input longer than 8 characters is parsed as yyyy-MM-dd, and any other input as yyyyMMdd. A
	 * date in the current year is shown as MM-dd, and a date from another year comes back as the
	 * raw input. If parsing fails, the initial value is returned, which is today's date as MM-dd.
	 */
	private String formatEvent_idx(String event_idx) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		DateFormat inputFormater;
		if (event_idx.length() > 8) {
			inputFormater = new SimpleDateFormat("yyyy-MM-dd");
		} else {
			inputFormater = new SimpleDateFormat("yyyyMMdd");
		}
		DateFormat outputFormater = new SimpleDateFormat("MM-dd");
		String result = outputFormater.format(new Date());
		try {
			Date now = new Date();
			Date date = inputFormater.parse(event_idx);
			boolean thisYear = false;
			{
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(now);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(date);
				thisYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
			}
			if (thisYear) {
				result = outputFormater.format(date);
			} else {
				result = event_idx;
			}
		} catch (Exception pe) {
			pe.printStackTrace();
			LogUtils.e(TAG, "formatEvent_idx exception" + pe.getMessage());
		}
		return result;
	}

	/**
	 * A single chip. row is the id of its scroll row and row * 10 + column is the chip's own view
	 * id, which changeBackgroundDrawable rebuilds to find chips. param is the value the chip
	 * sends, and show false keeps it out of setFloatText.
	 */
	private class FilterKey {
		private String name;
		private int row;// 行
		private int column;
		private boolean select = false;
		private boolean show = true;
		private int param;
		private int type;

		public FilterKey(String name, int row, int column, int param, boolean select, int type) {
			this.name = name;
			this.row = row;
			this.column = column;
			this.param = param;
			this.select = select;
			this.type = type;
		}

		public FilterKey(String name, int row, int column, int param, boolean select, int type, boolean show) {
			this.name = name;
			this.row = row;
			this.column = column;
			this.param = param;
			this.select = select;
			this.type = type;
			this.show = show;
		}

		/**
		 * Chips with a negative type return param unchanged. For server filter types, param 0,
		 * used by each row's "all" chip, becomes null so the filter is cleared.
		 */
		public Integer getParamValue() {
			if (type < 0)
				return param;
			else
				return param == 0 ? null : param;
		}
	}

	/**
	 * The first chip, "all programs", takes row 2, column 0 and the parent id, and show false
	 * keeps it out of the float text. Child chips take columns 1, 2 and so on in order. A null
	 * child is skipped without using up a column, so the children [A, null, B] get columns 1 and
	 * 2, and column still equals list index.
	 */
	private void initTypes(Integer typeId) {
		typeChildren = MobileApplication.getTypeChildrenById(typeId);
		if (typeChildren == null)
			return;
		ArrayList<FilterKey> list = typeFilterKeyList;
		FilterKey key = new FilterKey("全部节目", 2, 0, typeId, entryType == 1, FILTER_TYPE_PTYPE, false);
		list.add(key);
		// Entry type 1 queries the parent column itself; entry type 2 keeps the child id that
		// initData read.
		childTypeId = (entryType == 1) ? typeId : childTypeId;
		if (typeChildren.getChildren() == null) {
			return;
		}
		int colum = 1;
		for (TypeListObject.TypeChildren tmp : typeChildren.getChildren()) {
			if (tmp != null) {
				boolean select = false;
				if (entryType == 2 && tmp.getId() == childTypeId)
					select = true;
				list.add(new FilterKey(tmp.getName(), 2, colum, tmp.getId(), select, FILTER_TYPE_PTYPE));
				colum++;
			}
		}
	}

	/**
	 * The order matters: the header row is set up by getFilterKey, and the footer views are
	 * created before any adapter call. getFilterData writes loadingLayout and loadingView, and
	 * ListView expects header and footer views to be added before setAdapter on older platform
	 * versions.
	 */
	public void initPhoneUI() {
		pulltorefresh = (PtrHTFrameLayout) rootView.findViewById(R.id.pull_to_fresh_view);
		mPageStateLayout = (PageStateLayout) rootView.findViewById(R.id.page_state_layout);
		mPageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				// After a failed first page, nextPageIdx is still 1, so this retries page 1 and
				// appends it to the now-empty list.
				getFilterData(nextPageIdx, null, null, true);
			}
		});
		if (typeChildren == null) {
			LogUtils.d(TAG, "typechildren == null， typeId:" + typeId);
			pulltorefresh.setVisibility(View.GONE);
			mPageStateLayout.setResources(R.drawable.image_no_data, "请检查栏目树!", false).show();
			ToastUtils.toastShow(getActivity(), "请检查栏木树");
			return;
		} else {
			
			frame = (FrameLayout) rootView.findViewById(R.id.frame);
			wrapListView = (ExpandWrapListView) rootView.findViewById(R.id.listview);
			floatView = (RelativeLayout) rootView.findViewById(R.id.floatView);
			floatText = (TextView) floatView.findViewById(R.id.floatText);
			// Tapping the floating bar jumps back to the top of the list.
			floatView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							wrapListView.setSelection(0);
						}

					});
		}
		filterLayout = new LinearLayout(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		filterLayout.setLayoutParams(lp);
		filterLayout.setOrientation(LinearLayout.VERTICAL);
		getFilterKey();
		wrapListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Appends only when scrolling stops with the last item visible. That last item is
				// the footer, because getCount includes header and footer views. It also requires
				// that no request is pending and that the list is not covered by an error or empty
				// view.
				if (canDoRefresh && !isLoadingPage && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == wrapListView.getCount() - 1) {
					getFilterData(nextPageIdx, null, null, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0)
					floatView.setVisibility(View.GONE);
			}

		});
		wrapListView.setOnMoveDirectionChangedListener(new ExpandWrapListView.OnMoveDirectionChangedListener() {

			// Moving toward the bottom shows the floating bar away from the top, and slides it
			// 50dp down over 500 ms; translationX stays 0. Reaching position 0 or moving up hides
			// it again.
			public void onMoveTopDirection() {
				floatView.setVisibility(View.GONE);
			}

			public void onMoveBottomDirection() {
				if (floatView.getVisibility() == View.VISIBLE)
					return;
				if (wrapListView.getFirstVisiblePosition() == 0)
					return;
				floatView.setVisibility(View.VISIBLE);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(floatView, "translationX", 0, 0), ObjectAnimator.ofFloat(floatView, "translationY", 0, (int) Config.dp2px(50)));
				set.setDuration(500).start();
			}
		});
		wrapListView.addHeaderView(filterLayout);
		loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
		loadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		loadingView = (TextView) loadingLayout.findViewById(R.id.text);
		progress = loadingLayout.findViewById(R.id.loading_progress);
		wrapListView.addFooterView(loadingLayout);
		// The label position picks the adapter: 1001 or 11 get the double-column adapter, 8 the
		// single-column one, 2 or 3 the three-column grid, and every other value the double-column
		// adapter. Each branch then requests page 1.
		int labelPosition = typeChildren.getLabelPosition();
		switch (labelPosition) {

		default:
			if (labelPosition == 1001 || labelPosition == 11) {
				if (typeChildren != null) {
					wrapListView.setAdapter(doubleCA = new DoubleColumnAdapter(getActivity(), new ArrayList()));
					getFilterData(1, null, null, true);
				}
			} else if (labelPosition == 8) {
				if (typeChildren != null) {
					wrapListView.setAdapter(singCA = new SingleColumnAdapter(getActivity(), 0, new ArrayList()));
					getFilterData(1, null, null, true);
				}
			} else if (labelPosition == 2 || labelPosition == 3) {
				if (typeChildren != null) {
					wrapListView.setAdapter(gridPA = new GridProgramAdapter(getActivity(), new ArrayList()));
					PtrFrameLayout.LayoutParams p = (PtrFrameLayout.LayoutParams) wrapListView.getLayoutParams();
					wrapListView.setLayoutParams(p);
					getFilterData(1, null, null, true);
				}
			} else {
				if (typeChildren != null) {
					wrapListView.setAdapter(doubleCA = new DoubleColumnAdapter(getActivity(), new ArrayList()));
					getFilterData(1, null, null, true);
				}
			}
			break;
		}

		// Waits 300 ms, then reloads page 1 and replaces the list. refreshComplete runs right
		// after the request is sent, not when it returns.
		pulltorefresh.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getFilterData(1, null, null, false);
						pulltorefresh.refreshComplete();
					}
				}, 300);
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
				if (canDoRefresh) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				} else {
					return canDoRefresh;
				}
			}
		});
	}

	/**
	 * A bucket adapter with 2 as its bucket count, built on the two-column layout
	 * grid_item_recommend. Each cell's tag holds its ViewHolder, whose item field onProgItemClick
	 * reads.
	 */
	class DoubleColumnAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
		int colorCount = 0;

		public DoubleColumnAdapter(Activity ctx, ArrayList<ProgramListObject.ProgramListItem> objects) {
			super(ctx, Integer.valueOf(2));
			setItems(objects);
		}

		public void setList(ArrayList<ProgramListObject.ProgramListItem> list) {
			System.err.println("-------------:双列" + list.size());
			setItems(list);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize, ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
				holder.imageView = (RatioImageView) convertView.findViewById(R.id.img);
				holder.source = (TextView) convertView.findViewById(R.id.program_source);
				holder.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
				holder.posttext = (TextView) convertView.findViewById(R.id.textview_poster);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.progressBar.setVisibility(View.GONE);
				holder.icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				holder.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
				holder.playbackcorner = (ImageView) convertView.findViewById(R.id.playback_corner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Items with is_purchased 0 show the VIP label and hide the playback corner. Purchased
			// items show the corner only when they are flagged for it or have type 4.
			if (currentElement.getIs_purchased() == 0) {
				holder.vip_text.setVisibility(View.VISIBLE);
				holder.playbackcorner.setVisibility(View.GONE);
			} else {
				holder.vip_text.setVisibility(View.GONE);
				if (currentElement.isAddLookbackCorner() || currentElement.getType() == 4) {
					holder.playbackcorner.setVisibility(View.VISIBLE);
				} else {
					holder.playbackcorner.setVisibility(View.GONE);
				}
			}

			// Type 1 items load the real-time poster only when there is one; other types read
			// getPoster_list() directly and load the post URL if it is not null.
			if (currentElement.getType() == 1) {// 电视台
				if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())) {// 实时台标
					mFetcher.loadImage(currentElement.getPoster_list().getRealtimePostUrl(), holder.imageView);
				}
			} else {
				if (currentElement.getPoster_list().getPostUrl() != null) {
					mFetcher.loadImage(currentElement.getPoster_list().getPostUrl(), holder.imageView);
				}
			}
			// When the version check is false, the play icon and play-count title are shown.
			if (!MobileApplication.isZhaoTongVersion()) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText(getString(R.string.vod_play_tiem, currentElement.getShowTimes()));
				holder.title.setVisibility(View.VISIBLE);
			}

			if (bucketSize % 2 == 0)// 双数补上左边距
			{
				// Example: an even bucketSize gives 10dp on the left and 5dp on the right, and an
				// odd one gives 5dp and 10dp.
				convertView.setPadding((int) Config.dp2px(10), (int) Config.dp2px(4), (int) Config.dp2px(5), (int) Config.dp2px(4));
			} else {
				convertView.setPadding((int) Config.dp2px(5), (int) Config.dp2px(4), (int) Config.dp2px(10), (int) Config.dp2px(4));
			}

			holder.name.setText(currentElement.getName());
			// Views are reused, so the poster text is hidden first and shown again only for types
			// 4 and 2. Type 21 then hides it and shows the subject flag instead.
			holder.posttext.setVisibility(View.GONE);
			if (currentElement.getType() == 4) {
				holder.posttext.setText(String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx()));
				holder.posttext.setVisibility(View.VISIBLE);
			}
			if (currentElement.getType() == 2) {
				if (!TextUtils.isEmpty(getShowDes(currentElement))) {
					holder.posttext.setText(getShowDes(currentElement));
					holder.posttext.setVisibility(View.VISIBLE);
				} else {
					holder.posttext.setVisibility(View.GONE);
				}
				// Score styling applies only to single-episode or unnumbered items, the same
				// condition getShowDes uses for its score and duration branch. Duration text
				// without a point is left plain.
				if (currentElement.getSeries_total() <= 1 || TextUtils.isEmpty(currentElement.getCurrent_idx())) {
					formatScoreString(holder.posttext);
				}
			}
			if (currentElement.getType() == 21) {
				holder.subject.setVisibility(View.VISIBLE);
				holder.posttext.setVisibility(View.GONE);
			} else {
				holder.subject.setVisibility(View.GONE);
			}
			// Stores the item on the holder, so a click can read it back from the view tag.
			holder.item = currentElement;
			convertView.setOnClickListener(this);
			return convertView;
		}

		public void onClick(View v) {
			onProgItemClick(v, doubleCA, false);
		}
	}

	/**
	 * A plain ArrayAdapter. getView inflates list_item_program2 itself and keeps a MyView in each
	 * row's tag, which is why onProgItemClick is called with isInfo true.
	 */
	class SingleColumnAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {

		public SingleColumnAdapter(Context context, int resource, List<ProgramListObject.ProgramListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the contents with clear and addAll instead of swapping the list, so the adapter
		 * keeps the list it was built with.
		 */
		public void setItems(ArrayList<ProgramListObject.ProgramListItem> list) {
			clear();
			addAll(list);
			notifyDataSetChanged();
		}

		public void setList(ArrayList<ProgramListObject.ProgramListItem> list) {
			setItems(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
				holder = new MyView();
				holder.poster = (RatioImageView) convertView.findViewById(R.id.poster);
				holder.poster_textview = (TextView) convertView.findViewById(R.id.podter_textview);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.play_times = (TextView) convertView.findViewById(R.id.play_times);
				holder.play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
				holder.source = (TextView) convertView.findViewById(R.id.program_source);
				holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				holder.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
				convertView.setTag(holder);
			} else {
				holder = (MyView) convertView.getTag();
			}
			ProgramListObject.ProgramListItem data = getItem(position);
			// Asks the poster list for the "246x138" size.
			mFetcher.loadImage(data.getPoster_list().getPostUrl("246x138"), holder.poster);

			// Score, name, play count, source and comment count are hidden on every bind. Play
			// count comes back below when the version check is false, and the item name goes into
			// desc instead.
			holder.score.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			holder.play_times.setVisibility(View.GONE);
			holder.source.setVisibility(View.GONE);
			holder.play_icon.setColorFilter(getResources().getColor(R.color.gray));
			holder.comment_count.setVisibility(View.GONE);
			holder.item = data;
			if (!TextUtils.isEmpty(data.getName())) {
				// Every whitespace character is removed from the name; an empty name shows the
				// placeholder text instead.
				holder.desc.setText(data.getName().replaceAll("\\s", ""));
			} else {
				holder.desc.setText("暂无简介");
			}
			if (data.getType() == 21) {
				holder.subject.setVisibility(View.VISIBLE);
			} else {
				holder.subject.setVisibility(View.GONE);
			}
			if (!MobileApplication.isZhaoTongVersion()) {
				holder.play_icon.setVisibility(View.VISIBLE);
				holder.play_times.setText(getString(R.string.vod_play_tiem, data.getShowTimes()));
				holder.play_times.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(this);
			return convertView;
		}

		public void onClick(View v) {
			onProgItemClick(v, null, true);
		}

		public class MyView {
			RatioImageView poster;
			TextView poster_textview;
			TextView name;
			TextView score;
			TextView desc;
			TextView play_times;
			ImageView play_icon;
			TextView comment_count;
			TextView source;
			ImageView subject;

			ProgramListObject.ProgramListItem item;
		}
	}

	/**
	 * A 1dp-high full-width line placed under each chip row.
	 */
	private View createDividerView() {
		View v = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Config.dp2px(1));
		v.setLayoutParams(params);
		v.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
		return v;
	}

	/**
	 * Builds one horizontally scrolling row for a chip list. The row's view id is the list's row
	 * number, which lets keyListener find it with filterLayout.findViewById(row). The selected
	 * column-type chip and its row are kept for centering later, and each row is passed to
	 * pulltorefresh as a horizontal scroll view.
	 */
	private void addPhoneLayout(ArrayList<FilterKey> list, LinearLayout addToLayout) {
		if (list == null || list.size() == 0)
			return;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;// 垂直居中

		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, addToLayout, false);
		LinearLayout linear_layout = (LinearLayout) horizontalScrollView.findViewById(R.id.horozontal_layout);
		horizontalScrollView.setId(list.get(0).row);
		for (int i = 0; i < list.size(); i++) {
			FilterKey filterKey = list.get(i);
			View view = null;

			if (i == 0) {
				view = createTextView(filterKey, filterKey.select, true, false);
			} else if (i == list.size() - 1) {
				view = createTextView(filterKey, filterKey.select, false, true);
			} else {
				view = createTextView(filterKey, filterKey.select, false, false);
			}
			linear_layout.addView(view);

			if (filterKey.type == FILTER_TYPE_PTYPE && filterKey.select) {
				targetView = view;
			}
		}
		addToLayout.addView(horizontalScrollView, params);
		if (list.get(0).type == FILTER_TYPE_PTYPE)
			targetHorizontalScrollView = horizontalScrollView;
		if (pulltorefresh != null) {
			pulltorefresh.setHorizontalScrollView(horizontalScrollView);
		}
	}

	/**
	 * Handles every chip tap. A tap on a selected server-filter chip is ignored. The column and
	 * sort rows reload on the same choice only while errortype is not NONE, which serves as a
	 * retry. Every change marks the chosen chip and reloads page 1 in replace mode.
	 */
	View.OnClickListener keyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FilterKey key = (FilterKey) v.getTag();
			if (key == null)
				return;
			int row = key.row;
			View layout = filterLayout.findViewById(row);
			if (layout == null)
				return;
			if (typeChildren != null)
				System.err.println("------------name:" + key.name + "  " + key.param);
			if (key.select && key.type > 0)
				return;

			LogUtils.i(TAG, "------key:" + key.type);
			switch (key.type) {
			case FILTER_TYPE_PTYPE:// 栏目类型
				if (childTypeId != key.param || errortype != ErrorType.NONE) {
					// In the music column, the two chips whose names match here open other screens
					// by class name instead of filtering the list.
					if (typeChildren.getLabelPosition() == Config.LABEL_MUSIC && "歌手".equals(key.name)) {
						Utils.invokeActivityByClassName(getActivity(), "com.melsadex.mobile.music.ui.SingerListActivity");
					} else if (typeChildren.getLabelPosition() == Config.LABEL_MUSIC && "歌单".equals(key.name)) {
						Utils.invokeActivityByClassName(getActivity(), "com.melsadex.mobile.music.ui.SongListActivity");
					} else {
						childTypeId = key.param;
						changeBackgroundDrawable(typeFilterKeyList, layout, key);
						getFilterData(1, null, null, false);
					}
				}
				break;
			case FILTER_TYPE_SORTBY:
				if (sortby != key.param || errortype != ErrorType.NONE) {
					sortby = key.param;
					changeBackgroundDrawable(sortByFilterKeyList, layout, key);
					getFilterData(1, null, null, false);
				}
				break;
			case FILTER_TYPE_subtype:
				subtypekeywordsid = key.getParamValue();
				// Server rows start at row 3 at list index 1, so row - 2 finds their chip list;
				// row 3 reads index 1.
				changeBackgroundDrawable(filterKeyList.get(row - 2), layout, key);
				getFilterData(1, null, null, false);
				break;
			case FILTER_TYPE_country:
				countrykeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row - 2), layout, key);
				getFilterData(1, null, null, false);
				break;
			case FILTER_TYPE_years:
				yearskeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row - 2), layout, key);
				getFilterData(1, null, null, false);
				break;
			case FILTER_TYPE_actor:
				actorkeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row - 2), layout, key);
				getFilterData(1, null, null, false);
				break;
			case FILTER_TYPE_director:
				directorkeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row - 2), layout, key);
				getFilterData(1, null, null, false);
				break;
			default:
			}
		}
	};

	/**
	 * Each chip gets the view id row * 10 + column; for example, row 3 column 4 gives 34. It also
	 * gets its FilterKey as tag and keyListener as click handler. Only a selected chip gets the
	 * highlight background.
	 */
	private View createTextView(FilterKey key, boolean selected, boolean fillHead, boolean fillTail) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;// 垂直居中
		params.leftMargin = (int) Config.dp2px(8);
		params.rightMargin = (int) Config.dp2px(8);
	
		TextView tv = new TextView(getActivity());
		TextView imageview = new TextView(getActivity());
		imageview.setLayoutParams(params);
		imageview.setPadding((int) Config.dp2px(10), (int) Config.dp2px(3), (int) Config.dp2px(10), (int) Config.dp2px(3));
		imageview.setText(key.name);
		imageview.setTag(key);
		imageview.setId(key.row * 10 + key.column);
		imageview.setTextSize(16);
		imageview.setOnClickListener(keyListener);

		if (selected) {
			imageview.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
		}
		return imageview;
	}

	/**
	 * Walks the row by list index and treats that index as the column. This holds because
	 * initTypes and getFilterKey number columns 0, 1, 2 and so on in list order. The chip whose
	 * column was tapped is marked selected, highlighted and centered, and every other chip in the
	 * row is cleared.
	 */
	private void changeBackgroundDrawable(ArrayList<FilterKey> list, View layout, FilterKey key) {
		String name = key.name;
		int row = key.row;
		int column = key.column;
		for (int i = 0; i < list.size(); i++) {
			TextView iv = (TextView) layout.findViewById(row * 10 + i);
			if (iv != null) {
				if (i == column) {
					list.get(i).select = true;
					iv.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
					scrollToCenter((HorizontalScrollView) layout, iv);
				} else {
					list.get(i).select = false;
					iv.setBackground(null);
				}
			}
		}
	}

	/**
	 * Scrolls so the chip's center sits at the row's center. For example, a 400px row and a chip
	 * at x 500 with width 100 have a center of 550, so the row scrolls to 350.
	 */
	private void scrollToCenter(HorizontalScrollView horizontalScrollView, View targetView) {
		int horizontalScrollviewWidth = horizontalScrollView.getWidth();

		int lb_px = (int) targetView.getX() + targetView.getWidth() / 2;

		horizontalScrollView.scrollTo(lb_px - horizontalScrollviewWidth / 2, 0);
	}

	/**
	 * Joins the names of chips that are selected and shown, with the separator character between
	 * them. The "all" chips have show false and are left out, so "A" and "B" selected give "A" and
	 * "B" joined by one separator, and the trailing separator is cut off.
	 */
	private void setFloatText() {
		if (filterKeyList == null)
			return;
		String textStr = "";
		for (int i = 0; i < filterKeyList.size(); i++) {
			for (int y = 0; y < filterKeyList.get(i).size(); y++) {
				if (filterKeyList.get(i).get(y).select && filterKeyList.get(i).get(y).show)
					textStr += filterKeyList.get(i).get(y).name + "\u25aa";
			}
		}
		textStr = (String) textStr.subSequence(0, textStr.lastIndexOf("\u25aa"));
		if (floatText != null)
			floatText.setText(textStr);
	}

	/**
	 * The column-type row is always added first. A column whose content type is 0 builds the
	 * header at once. Otherwise the server's filter list is fetched and the header is built in the
	 * callback, whether or not the call succeeded, so the column row appears in every case.
	 */
	private void getFilterKey() {
		filterKeyList.add(typeFilterKeyList);

		if (typeChildren.getContentType() == 0) {
			addFilterViewIntoFilterLayout();
			return;
		}
		APIManager.getInstance().getFilterGetList(getContext(), typeChildren.getContentType(), null, ConfigFilterObject.class, new ServiceHelper.ResponseHandlerT<ConfigFilterObject>() {

			@Override
			public void onResponse(boolean success, ConfigFilterObject data) {
				if (data != null && data.isSuccess() && data.list != null && data.list.size() > 0) {
					int y = 0;
					// Only the first filter group is read. Type id 0, actor, director and unknown
					// types are skipped. The country row is kept only for label positions 2, 3, 4
					// and 7, and the years row only for 2, 3, 4 and 5.
					for (ConfigFilterObject.FilterItem filterItem : data.list.get(0).filter_info) {
						if (filterItem.type.id == 0) {
							continue;
						}
						ArrayList<FilterKey> filterRow = new ArrayList<>();
						if (filterItem.type.id == FILTER_TYPE_subtype) {
							// Each kept row starts with an "all" chip at column 0 with param 0 and
							// show false, selected by default.
							filterRow.add(new FilterKey("全部类型", y + 3, 0, 0, true, filterItem.type.id, false));
						} else if (filterItem.type.id == FILTER_TYPE_country) {
							if (typeChildren.getLabelPosition() != 2 && typeChildren.getLabelPosition() != 3 && typeChildren.getLabelPosition() != 4
									&& typeChildren.getLabelPosition() != 7) {
								continue;
							}
							filterRow.add(new FilterKey("全部地区", y + 3, 0, 0, true, filterItem.type.id, false));
						} else if (filterItem.type.id == FILTER_TYPE_years) {
							if (typeChildren.getLabelPosition() != 2 && typeChildren.getLabelPosition() != 3 && typeChildren.getLabelPosition() != 4
									&& typeChildren.getLabelPosition() != 5) {
								continue;
							}
							filterRow.add(new FilterKey("全部年代", y + 3, 0, 0, true, filterItem.type.id, false));
						} else if (filterItem.type.id == FILTER_TYPE_actor || filterItem.type.id == FILTER_TYPE_director) {

							continue;
						} else {
							continue;
						}

						int x = 0;
						// Items named "其他" are dropped without using up a column, so columns stay
						// equal to list indexes.
						for (ConfigFilterObject.Filter filter : filterItem.items) {
							if (filter.name.equals("其他"))
								continue;
							FilterKey key = new FilterKey(filter.name, y + 3, x + 1, filter.id, false, filterItem.type.id);
							filterRow.add(key);
							x++;
						}
						filterKeyList.add(filterRow);
						// y grows only for rows that were kept, so row ids stay consecutive from 3
						// and keyListener's row - 2 lookup keeps working.
						y++;

					}
				}
				addFilterViewIntoFilterLayout();
			}
		});

	}

	private void addFilterViewIntoFilterLayout() {
		for (int i = 0, size = filterKeyList.size(); i < size; i++) {
			addPhoneLayout(filterKeyList.get(i), filterLayout);
			filterLayout.addView(createDividerView());
		}
		// Centering waits 500 ms so the chips have been laid out and have real positions and
		// widths.
		filterLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (targetHorizontalScrollView != null && targetView != null)
					scrollToCenter((HorizontalScrollView) targetHorizontalScrollView, targetView);
			}
		}, 500);
		// Measuring with 0 for both specs measures without limits. The header's height then
		// becomes the page state view's top margin, so loading, error and empty views appear below
		// the filter rows.
		filterLayout.measure(0, 0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPageStateLayout.getLayoutParams();
		lp.topMargin = filterLayout.getMeasuredHeight();
		mPageStateLayout.setLayoutParams(lp);
		mPageStateLayout.requestLayout();
	}

	/**
	 * Shared by the double-column and grid adapters, whose click handlers call onProgItemClick
	 * with isInfo false.
	 */
	private class ViewHolder {
		RatioImageView imageView;
		TextView name;
		TextView title;
		TextView posttext;
		TextView vip_text;
		TextView source;
		ImageView icon;
		ProgressBar progressBar;
		ImageView subject;
		ImageView playbackcorner;
		ProgramListObject.ProgramListItem item;
	}

	/**
	 * A bucket adapter with 3 as its bucket count, built on grid_item_wraplistview. handler fills
	 * it through setList.
	 */
	public class GridProgramAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {

		public GridProgramAdapter(Activity ctx, ArrayList<ProgramListObject.ProgramListItem> objects) {
			super(ctx, Integer.valueOf(3));
		}

		public void setList(ArrayList<ProgramListObject.ProgramListItem> list) {
			setItems(list);
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View view) {
			onProgItemClick(view, null, false);
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize, ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wraplistview, parent, false);
				holder.imageView = (RatioImageView) convertView.findViewById(R.id.img);
				holder.source = (TextView) convertView.findViewById(R.id.program_source);
				holder.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
				holder.posttext = (TextView) convertView.findViewById(R.id.textview_poster);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setVisibility(View.GONE);
				holder.icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				holder.source.setVisibility(View.VISIBLE);
				holder.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
				holder.playbackcorner = (ImageView) convertView.findViewById(R.id.playback_corner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// bucketSize % 3 sets the padding: 0 gives 6dp left and 0 right, 1 gives 3dp on each
			// side, and 2 gives 0 left and 6dp right.
			switch (bucketSize % 3) {
			case 0:
				convertView.setPadding((int) Config.dp2px(6), (int) Config.dp2px(4), (int) Config.dp2px(0), (int) Config.dp2px(4));
				break;
			case 1:
				convertView.setPadding((int) Config.dp2px(3), (int) Config.dp2px(4), (int) Config.dp2px(3), (int) Config.dp2px(4));
				break;
			case 2:
				convertView.setPadding((int) Config.dp2px(0), (int) Config.dp2px(4), (int) Config.dp2px(6), (int) Config.dp2px(4));
				break;
			}

			if (currentElement.getIs_purchased() == 0) {
				holder.vip_text.setVisibility(View.VISIBLE);
				holder.playbackcorner.setVisibility(View.GONE);
			} else {
				holder.vip_text.setVisibility(View.GONE);
				if (currentElement.isAddLookbackCorner() || currentElement.getType() == 4) {
					holder.playbackcorner.setVisibility(View.VISIBLE);
				} else {
					holder.playbackcorner.setVisibility(View.GONE);
				}
			}

			// Loads the vertical poster size through the shared fetcher instead of mFetcher.
			if (currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE) != null) {
				SharedImageFetcher.getSharedFetcher(holder.imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE), holder.imageView);
			}

			holder.name.setText(currentElement.getName());
			if (currentElement.getType() == 4) {
				holder.posttext.setText(String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx()));
				holder.posttext.setVisibility(View.VISIBLE);
			}
			// Later steps override earlier ones: type 2 first clears the text, then the
			// content-type checks below write a score or getShowDes text, and type 21 finally
			// hides it.
			if (currentElement.getType() == 2) {
				holder.posttext.setText("");
				holder.posttext.setVisibility(View.VISIBLE);
			}

			// These checks read the VOD and series columns from the application's tree without a
			// null check. VOD items show their score with point styling, for example 85 as "8.5",
			// and series items show the getShowDes text or hide the view.
			if (currentElement.getContent_type() == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getProgram_property().getContent_type()) {// vod 显示评分
				holder.posttext.setText("" + (currentElement.getScore() / 10f));
				formatScoreString(holder.posttext);
				holder.posttext.setVisibility(View.VISIBLE);
			} else if (currentElement.getContent_type() == MobileApplication.sApp.getTypeChildrenByLabelPosition(Config.LABEL_SERIES).getProgram_property().getContent_type()) {
				if (!TextUtils.isEmpty(getShowDes(currentElement))) {
					holder.posttext.setText(getShowDes(currentElement));
					holder.posttext.setVisibility(View.VISIBLE);
				} else {
					holder.posttext.setVisibility(View.GONE);
				}
			}
			if (currentElement.getType() == 21) {
				holder.posttext.setVisibility(View.GONE);
				holder.subject.setVisibility(View.VISIBLE);
			} else {
				holder.subject.setVisibility(View.GONE);
			}
			// The source label, made visible when the view was inflated, is hidden on every bind.
			holder.source.setVisibility(View.GONE);
			if (!MobileApplication.isZhaoTongVersion()) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText(getString(R.string.vod_play_tiem, currentElement.getShowTimes()));
				holder.title.setVisibility(View.VISIBLE);
			}
			holder.item = currentElement;
			convertView.setOnClickListener(this);
			return convertView;
		}
	}

	/**
	 * NONE means the last page that arrived had items; the other two record which error was last
	 * toasted.
	 */
	private enum ErrorType {
		SERVER_ERROR, NETWORK_ERROR, NONE
	}
}
