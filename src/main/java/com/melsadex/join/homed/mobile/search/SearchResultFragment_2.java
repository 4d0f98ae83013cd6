/*
 * Shows keyword search results as a tabbed ViewPager, with one tab per top-level category plus an
 * initial all-results tab, and a filter panel whose chips change the sort order and release-time
 * range. iniTypeData builds the tab list and the content-type sets from
 * MobileApplication.sApp.root, and it must run before any MyPagerAdapter is attached, because
 * getCount reads that list. Each page that MyPagerAdapter builds holds its own pull-to-refresh
 * ListView, footer and MyPhoneAdapter. The page number for that page lives in the list view's
 * R.id.my_tag tag, and getData advances it after each non-empty response. MyPhoneAdapter picks a
 * row layout from the item type and content type, and fetches episode lists for series and variety
 * rows. MyViewHolder sends row clicks to ProgramTypeDispatch or to the download popup, and records
 * each choice with UserActionPoster.
 */
package com.melsadex.join.homed.mobile.search;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.entity.SubjectInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.remote.SearchDataPopWindow;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.ExpandGridWithLine;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment_2 extends BaseFragment {

	String TAG = getClass().getSimpleName();
	/**
	 * Refers to the listener created by the most recent series or variety row in getView, so each
	 * such row overwrites it.
	 */
	private OnResponseListener responseListener;
	/**
	 * Read from the argument bundle in onCreateView, then used for every search request, for
	 * highlighting in getColorName and for each posted search action.
	 */
	String keyword = "";
	int TYPEID = 0;
	String curLabel = "0";
	ArrayList<SearchListObject.SearchProgItem> mData = new ArrayList<SearchListObject.SearchProgItem>();
	LinearLayout horizontal_type_layout;
	LinearLayout conditionLayout;
	LinearLayout layout_filter;
	ImageView icon_filter;
	ViewPager pager;
	UnderLinePageIndicator indicator;
	TextView loadingView;
	ImageView nodata;
	MyPhoneAdapter mAdapter;
	/**
	 * Identifies which filter row a FilterKey belongs to, and keyListener switches on these values
	 * to choose which search parameter a click changes.
	 */
	private static final int FILTER_TYPE_SORTBY = 0x1001;
	private static final int FITERR_TYPE_DURATION = 0x1002;
	private static final int FITERR_TYPE_RELEASETIME = 0x1003;

	/**
	 * One selectable filter chip. row is the id given to the row's LinearLayout (1, 2 or 3), and
	 * column is the chip's position within that row. The chip's TextView gets the id
	 * row*10+column, so row 3, column 2 becomes id 32. param is the value sent to the search,
	 * where null means no restriction, and select marks the highlighted chip in its row.
	 */
	private class FilterKey{
		private String name;
		private int row,column;
		private int type;
		private String param;
		private boolean select;
		public FilterKey(String name,int row,int column,int type,String param,boolean select){
			this.name = name;
			this.row = row;
			this.column = column;
			this.type = type;
			this.param = param;
			this.select = select;
		}
	}
	/**
	 * The param is parsed into sortby, and the first chip starts selected to match the initial
	 * sortby of 0.
	 */
	ArrayList<FilterKey> sortby_KeyList = new ArrayList<FilterKey>(){{
		add(new FilterKey("相关性",1,0,FILTER_TYPE_SORTBY,"0",true));
		add(new FilterKey("最新发布",1,1,FILTER_TYPE_SORTBY,"4",false));
		add(new FilterKey("最近热播",1,2,FILTER_TYPE_SORTBY,"1",false));
	}};
	/**
	 * Params are second ranges built by getDuration, for example "600-1800" for the 10–30 minute
	 * chip.
	 */
	ArrayList<FilterKey> duration_KeyList = new ArrayList<FilterKey>(){{
		add(new FilterKey("不限",2,0,FITERR_TYPE_DURATION,null,true));
		add(new FilterKey("0-10分钟",2,1,FITERR_TYPE_DURATION,getDuration(0,10),false));
		add(new FilterKey("10-30分钟",2,2,FITERR_TYPE_DURATION,getDuration(10,30),false));
		add(new FilterKey("30-60分钟",2,3,FITERR_TYPE_DURATION,getDuration(30,60),false));
		add(new FilterKey("60分钟以上",2,4,FITERR_TYPE_DURATION,getDuration(60,-1),false));
	}};
	/**
	 * Each range is computed once, when the fragment instance is constructed, so the window is
	 * measured from that moment and not from the time of the click.
	 */
	ArrayList<FilterKey> releasetime_KeyList = new ArrayList<FilterKey>(){{
		add(new FilterKey("不限",3,0,FITERR_TYPE_RELEASETIME,null,true));
		add(new FilterKey("一天",3,1,FITERR_TYPE_RELEASETIME,getReleasetime(1),false));
		add(new FilterKey("一周",3,2,FITERR_TYPE_RELEASETIME,getReleasetime(7),false));
		add(new FilterKey("两周",3,3,FITERR_TYPE_RELEASETIME,getReleasetime(14),false));
		add(new FilterKey("一个月",3,4,FITERR_TYPE_RELEASETIME,getReleasetime(30),false));
	}};
	
	/**
	 * Turns a minute range into a second range, and an end of -1 leaves the upper bound empty. For
	 * example, getDuration(0,10) gives "0-600" and getDuration(60,-1) gives "3600-".
	 */
	private String getDuration(int start,int end){
		return start*60+"-"+(end==-1?"":end*60);
	}
	/**
	 * Builds "start-end" from TimeHelper values, where the start is day days before now and the
	 * end is the current time.
	 */
	private String getReleasetime(int day){
		return TimeHelper.getUTCMillisecond(-day)+"-"+TimeHelper.getUTCtime();
	}
	/**
	 * The current filter values, passed to every searchByKeyword call. A null duration or release
	 * time means the chip "不限" is active.
	 */
	Integer sortby = 0;
	String duration = null;
	String releasetime = null;
	/**
	 * Handles a chip click. The chip's FilterKey comes from the view tag, and its row layout is
	 * found by id inside conditionLayout. Clicking an already selected chip does nothing.
	 * Otherwise the matching filter field is updated, the row is restyled, and a fresh pager
	 * adapter is attached so that visible pages rebuild and search again from page 1.
	 */
	View.OnClickListener keyListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FilterKey key = (FilterKey)v.getTag();
			if(key == null) return;
			int row = key.row;
			// Works because createHoriziontalLayout gives the row's LinearLayout the id key.row.
			LinearLayout layout = (LinearLayout)conditionLayout.findViewById(row);
			if(layout==null) return ;
			// Returning here avoids reloading every page when the active chip is tapped again.
			if(key.select) return ;
			
			switch(key.type){
			case FILTER_TYPE_SORTBY:
				sortby = Integer.parseInt(key.param);
				changeBackgroundDrawable(sortby_KeyList,layout,key);
				// A new adapter is used instead of notifyDataSetChanged so that instantiateItem
				// re-runs, which creates list views whose page tag starts back at 1. The indicator
				// is rebound because it was attached to the old adapter.
				pager.setAdapter(new MyPagerAdapter());
				indicator.setViewPager(pager);
				break;
			case FITERR_TYPE_DURATION:
				duration = key.param;
				changeBackgroundDrawable(duration_KeyList,layout,key);
				pager.setAdapter(new MyPagerAdapter());
				indicator.setViewPager(pager);
				break;
			case FITERR_TYPE_RELEASETIME:
				releasetime = key.param;
				changeBackgroundDrawable(releasetime_KeyList,layout,key);
				pager.setAdapter(new MyPagerAdapter());
				indicator.setViewPager(pager);
				break;
			default:break;
			}
		}
	};

	/**
	 * contentTypes receives -100 for the all-results tab, then the content type of each child tab
	 * in order. types1 collects content types whose tab name is in filters, and types2 collects
	 * the others. getView uses types1 to choose the poster-style layout and poster size.
	 */
	private ArrayList<Integer> contentTypes = new ArrayList<Integer>();
	private ArrayList<Integer> types1 = new ArrayList<Integer>();
	private ArrayList<Integer> types2 = new ArrayList<Integer>();
	/**
	 * One entry per tab, rebuilt by iniTypeData. MyPagerAdapter reads it for the page count, the
	 * titles and the type id sent with each search.
	 */
	private ArrayList<SearchResult> ALL_RESULT_TYPE = null;
	private ArrayList<String> filters = new ArrayList<String>() {
		{
			add("电视剧");
			add("综艺");
			add("电影");
		}
	};
	/**
	 * These negative defaults remain when no child tab carries the matching name. getView compares
	 * each item's content type against these fields to decide which extra controls a row shows.
	 */
	private int channel_content_type = -1000;
	private int series_content_type = -1001;
	private int entertainment_content_type = -1002;
	private int movie_content_type = -1003;
	private int curPage = 1;

	/**
	 * Stores the keyword under "keyword" in the argument bundle, which onCreateView reads back.
	 */
	public static SearchResultFragment_2 create(String keyword) {
		SearchResultFragment_2 fragemnt = new SearchResultFragment_2();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		fragemnt.setArguments(bundle);
		return fragemnt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_search_result, container, false);
		// Must precede pager.setAdapter below, because MyPagerAdapter.getCount dereferences
		// ALL_RESULT_TYPE.
		iniTypeData();
		Bundle bundle = getArguments();
		// The keyword may be null if the argument is missing. getColorName then shows names
		// without highlighting, because it tests with TextUtils.isEmpty.
		keyword = bundle.getString("keyword", null);
		layout_filter = (LinearLayout) view.findViewById(R.id.layout_filter);
		icon_filter = (ImageView) view.findViewById(R.id.icon_filter);
		conditionLayout = (LinearLayout) view.findViewById(R.id.conditionfilter);
		// The filter panel starts hidden, and tapping layout_filter toggles it between GONE and
		// VISIBLE.
		conditionLayout.setVisibility(View.GONE);
		horizontal_type_layout = (LinearLayout) view.findViewById(R.id.horizontal_type_layout);
		icon_filter.setVisibility(View.VISIBLE);
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		indicator = (UnderLinePageIndicator) view.findViewById(R.id.indicator);
		pager.setAdapter(new MyPagerAdapter());
		indicator.setViewPager(pager);
		layout_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (conditionLayout.getVisibility() == View.GONE) {
					conditionLayout.setVisibility(View.VISIBLE);
				} else {
					conditionLayout.setVisibility(View.GONE);
				}
			}
		});
		// Runs after conditionLayout has been looked up, because the chip rows are added into it.
		iniConcitionLayout();
		return view;
	}
	
	/**
	 * Stacks the filter panel vertically: the sort row, a divider, the release-time row, then a
	 * 5dp grey spacer.
	 */
	private void iniConcitionLayout(){
		if(conditionLayout!=null){
			conditionLayout.setOrientation(LinearLayout.VERTICAL);
			createHoriziontalLayout(conditionLayout,sortby_KeyList);
			conditionLayout.addView(createDividerView(true));
			createHoriziontalLayout(conditionLayout,releasetime_KeyList);
			View space_view = new View(getActivity());
			space_view.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)Config.dp2px(5)));
			space_view.setBackgroundColor(Color.parseColor("#EEEEEE"));
			conditionLayout.addView(space_view);
		}
	}
	
	/**
	 * Builds one scrollable chip row from a key list and gives the inner LinearLayout the list's
	 * row number as its id, so keyListener can find it. The first chip is built with fitBounds
	 * set, so it gets a fixed-width container and the bordered background. An empty or null list
	 * adds nothing.
	 */
	private void createHoriziontalLayout(LinearLayout conditionLayout,ArrayList<FilterKey> list){
		if(list==null||list.size()==0) return ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView)LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view,conditionLayout,false);
		LinearLayout linear_layout = (LinearLayout)horizontalScrollView.findViewById(R.id.horozontal_layout);
		linear_layout.setId(list.get(0).row);
		for(int i=0;i<list.size();i++){
			if(i==0)
				linear_layout.addView(createTextView(list.get(i),list.get(i).select,true));
			else
				linear_layout.addView(createTextView(list.get(i),list.get(i).select,false));
		}
		conditionLayout.addView(horizontalScrollView,params);
	}
	
	private View createDividerView(boolean hasMargins){
		View view = new View(conditionLayout.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Config.dp2px(1));
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
		return view;
	}
	
	/**
	 * Creates one chip. Its id row*10+column is what changeBackgroundDrawable looks up later.
	 * hasBg only switches the text to the theme color. With fitBounds the chip is wrapped in a
	 * 75dp centred LinearLayout and given the bordered background, and the wrapper is returned,
	 * but findViewById still reaches the chip through the wrapper.
	 */
	private View createTextView(FilterKey key,boolean hasBg,boolean fitBounds){
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		new TextView(getActivity());
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(params);
		textView.setPadding((int) Config.dp2px(10),(int) Config.dp2px(3),(int) Config.dp2px(10),(int) Config.dp2px(3));
		textView.setText(key.name);
		textView.setTag(key);
		textView.setId(key.row*10+key.column);
		textView.setTextSize(16);
		textView.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
		if(hasBg){
			textView.setTextColor(getResources().getColor(Config.currentThemeColorId));
		}
		textView.setOnClickListener(keyListener);
		if(fitBounds){
			LinearLayout ly = new LinearLayout(getActivity());
			ly.setLayoutParams(new LinearLayout.LayoutParams((int)Config.dp2px(75),ViewGroup.LayoutParams.WRAP_CONTENT));
			ly.addView(textView);
			ly.setGravity(Gravity.CENTER);
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_filter));
	        // The background from bg_search_filter is cast to GradientDrawable so that its border
	        // can be recolored to the current theme color.
	        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
	        drawable.setStroke((int) Config.dp2px(1), getResources().getColor(Config.currentThemeColorId));
			return ly;
		}
		return textView;
	}
	
	/**
	 * Walks columns 0 to size-1 of the row, finds each chip by id row*10+i, marks the clicked
	 * column selected with the bordered background and theme text color, and clears all the
	 * others. For example, clicking row 3, column 2 visits ids 30 to 34 and highlights 32. Every
	 * key in the list must have a chip in the layout, or the lookup returns null.
	 */
	private void changeBackgroundDrawable(ArrayList<FilterKey> list,LinearLayout layout,FilterKey key){
		int row = key.row;
		int column = key.column;
		
		for(int i=0;i<list.size();i++){
			TextView textView = (TextView) layout.findViewById(row*10+i);
			if(i==column){
				list.get(i).select = true;
				textView.setBackground(getResources().getDrawable(R.drawable.bg_search_filter));
				textView.setTextColor(getResources().getColor(Config.currentThemeColorId));
				GradientDrawable drawable = null;
				drawable = (GradientDrawable) textView.getBackground();
		        drawable.setStroke((int) Config.dp2px(1), getResources().getColor(Config.currentThemeColorId));
			}else{
		        list.get(i).select = false;
				textView.setBackground(null);
				textView.setTextColor(getResources().getColor(R.color.home_typelist_icon_textcolor));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only non-empty, all-digit subject ids are sent. On a successful response with a return code
	 * of 0, the text shows the subject's video count and becomes visible. Any other response
	 * leaves the view unchanged.
	 */
	private void getSubject_info(String subject_id, final TextView text){
		if(TextUtils.isEmpty(subject_id)||!TextUtils.isDigitsOnly(subject_id)||text==null) return;
		
		APIManager.getInstance().getSubjectInfo(subject_id,SubjectInfo.class, new ServiceHelper.ResponseHandlerT<SubjectInfo>() {
			@Override
			public void onResponse(boolean error, SubjectInfo subject) {
				if (subject == null || subject == null || subject.getRet() != 0) {
				} else {
					text.setText(subject.subject_num+"个视频");
					text.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds HTML that colors each occurrence of the keyword in the theme color and the rest of
	 * the name black. A window as long as the keyword slides along the name. A match is wrapped in
	 * one font tag and the index jumps past it, while a miss emits a single character. Once the
	 * window reaches the last possible start, the remaining tail is appended and the loop stops.
	 * For keyword "ab" and name "xaby", the result is "x" black, "ab" colored, then "y" black.
	 */
	private CharSequence getColorName(String name) {
		String c = "";
		if (!TextUtils.isEmpty(keyword) && name.length() >= keyword.length()) {
			for (int i = 0; i < name.length() - keyword.length() + 1; i++) {
				String s = name.subSequence(i, keyword.length() + i)
						.toString();
				if (s.equals(keyword) || isMatch(keyword, s)) {
					c = c + "<font  color='"
							+ getResources()
									.getColor(Config.currentThemeColorId)
							+ "'>" + s.toString() + "</font>";
					// Adding keyword.length()-1 here, plus the loop's i++, moves the next window
					// to the first character after the match.
					i = (i + keyword.length() - 1);
				} else {
					c = c + "<font  color='#000000'>"
							+ name.substring(i, i + 1) + "</font>";
				}
				// Past this point a full-length window no longer fits, so the characters after
				// position i are emitted together as the tail.
				if (i >= name.length() - keyword.length()) {
					c = c + "<font  color='#000000'>"
							+ name.substring(i + 1, name.length()) + "</font>";
					break;
				}

			}
			return Html.fromHtml(c);
		} else {
			// An empty keyword, or a name shorter than the keyword, gets no highlighting.
			return Html.fromHtml("<font  color='#000000'>" + name + "</font>");
		}
	}

	/**
	 * The first comparison upper-cases both strings, so "AB" matches "ab".
	 */
	public boolean isMatch(String k, String s) {
		return (s.toUpperCase().equals(k.toUpperCase()) || s.toLowerCase()
				.equals(k.toUpperCase()));

	}

	/**
	 * Fetches up to 300 episodes of the series, then the video info of the first episode to get
	 * its rate list. With both, it opens SearchDataPopWindow below R.id.emptyView, using the given
	 * download type (callers pass 4, 5 or 8). An empty episode list, or a missing first video id,
	 * returns silently. A null response at either step shows a failure toast.
	 */
	public void showPopWindow(final String id, final int downloadType) {
		APIManager.getInstance().getSeriesInfo(id, 1, 300,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							final SeriesInfoListObject obj = gson.fromJson(
									content, SeriesInfoListObject.class);
							if (obj == null
									|| obj.getVideo_list() == null
									|| obj.getVideo_list().size() == 0
									|| obj.getVideo_list().get(0)
											.getVideo_id() == null) {
								return;
							}
							APIManager
									.getInstance()
									.getVideoInfo(
											obj.getVideo_list().get(0)
													.getVideo_id(),
											new JSONApiHelper.StringResponseListener() {

												@Override
												public void onResponse(
														String content) {
													System.err
															.println("------media/video/get_info:"
																	+ content);
													if (content != null) {
														// Stops a second popup opening when another is
														// already showing, for example after two quick taps.
														if (SearchDataPopWindow
																.isPopup())
															return;
														Gson gson = new GsonBuilder()
																.create();
														VideoDetail videoDetail = gson
																.fromJson(
																		content,
																		VideoDetail.class);
														SearchDataPopWindow pw = new SearchDataPopWindow(
																getActivity(),
																videoDetail
																		.getRate_list(),
																null,
																downloadType,
																obj, id);
														pw.showAsDropDown(getActivity()
																.findViewById(
																		R.id.emptyView));
													} else {
														ToastUtils
																.toastShow(
																		getActivity(),
																		"获取下载列表失败");
													}
												}
											});
						} else {
							ToastUtils.toastShow(getActivity(), "获取剧集失败");
						}
					}
				});

	}

	/**
	 * Supplies one page per ALL_RESULT_TYPE entry. Each page has its own list, footer, adapter and
	 * page counter, so tabs page through their results independently.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return ALL_RESULT_TYPE.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.pager_item_searchresult_with_ptr, null, false);
			final PtrFrameLayout ptrHomedFrameLayout = (PtrHTFrameLayout) v
					.findViewById(R.id.pull_to_fresh_view);
			final ListView listview = (ListView) v.findViewById(R.id.listView);
			// The page number requested next, starting at 1. getData reads it for the request and
			// increments it only after a non-empty page arrives.
			listview.setTag(R.id.my_tag, Integer.valueOf(1));

			// The footer holds a progress bar and a text. Tapping the text asks for the next page,
			// which is how paging resumes after an error message.
			LinearLayout loadingLayout = (LinearLayout) LayoutInflater
					.from(getActivity()).inflate(R.layout.loadmore_footer_layout, listview,
							false);
			loadingLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView loadingView = (TextView) loadingLayout
					.findViewById(R.id.text);
			loadingView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getData(position, v);
				}
			});
			// The mAdapter field is overwritten by each page that is built, so it refers to the
			// last page instantiated. Per-page code gets its own adapter back through the ListView
			// instead.
			mAdapter = new MyPhoneAdapter(getActivity(),
					new ArrayList<SearchListObject.SearchProgItem>());
			listview.setAdapter(mAdapter);
			// Once a footer is present, getAdapter returns a HeaderViewListAdapter wrapper, which
			// is why the refresh and getData code unwrap it with getWrappedAdapter.
			listview.addFooterView(loadingLayout);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView absListView,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(
						AbsListView absListView, int scrollState) {
					// The last visible position equals count-1 only when the footer is on screen.
					// Stopping the scroll there loads the next page, unless a load is pending or
					// no more results remain.
					View footerProgress = v.findViewById(R.id.loading_progress);
					TextView footerText = (TextView) v.findViewById(R.id.text);
					if (scrollState == SCROLL_STATE_IDLE&&absListView.getLastVisiblePosition()==listview.getCount()-1
							&& footerProgress.getVisibility() != View.VISIBLE
							&& !"没有更多了".equals(footerText.getText().toString())) {
						getData(position, v);
					}
				}
			});
			// A pull-to-refresh waits 300 ms, empties this page's adapter, resets the page tag to
			// 1 and requests page 1 again. The refresh header is closed right after the request is
			// issued, without waiting for the response.
			ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(
						PtrFrameLayout frame) {
					frame.postDelayed(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							MyPhoneAdapter mAdapter = (MyPhoneAdapter) ((HeaderViewListAdapter) listview
									.getAdapter()).getWrappedAdapter();
							mAdapter.clear();
							listview.setTag(R.id.my_tag, Integer.valueOf(1));
							getData(position, v);
							ptrHomedFrameLayout.refreshComplete();
						}
					}, 300);
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
						View header) {
					// Leaves it to the library's default check whether the list content may be
					// pulled down.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
							header);
				}
			});
			// The page is added first, and the page-state view shows loading until getData's
			// callback calls loadingComplete.
			container.addView(v);
			final PageStateLayout pageStateLayout = (PageStateLayout) v
					.findViewById(R.id.page_state);
			pageStateLayout.showLoadingView();
			getData(position, v);
			return v;
		}

		/**
		 * Loads the next page for the tab at position into page view v. The footer switches to
		 * loading, then the response is parsed, items of type 3 are dropped and the rest are
		 * appended. An empty page shows either the no-data image or the end-of-list footer text,
		 * and a failed request shows a network or service message. pageStateLayout.loadingComplete
		 * runs for every response.
		 */
		public void getData(final int position, final View v) {
			final TextView loadingView = (TextView) v.findViewById(R.id.text);
			final View progress = v.findViewById(R.id.loading_progress);
			loadingView.setText(getResources().getString(R.string.loading_data));
			progress.setVisibility(View.VISIBLE);
			final PageStateLayout pageStateLayout = (PageStateLayout) v
					.findViewById(R.id.page_state);
			// Requests 10 results per page for this tab's type id, using the page number stored in
			// the list view's tag, with the chosen sort and the chosen duration and release-time
			// ranges.
			APIManager.getInstance().searchByKeyword(keyword,""+ALL_RESULT_TYPE.get(position).getId() ,(Integer)(v.findViewById(R.id.listView)).getTag(R.id.my_tag),10,sortby,duration,releasetime,
					new JSONApiHelper.StringResponseListener() {

				@Override
				public void onResponse(String content) {
					if (content != null) {
						Gson gson = new GsonBuilder().create();
						SearchListObject response = gson.fromJson(
								content, SearchListObject.class);
						List<SearchProgItem> searchList = new ArrayList<SearchProgItem>();
						if (response.getList() != null
								&& response.getList().size() > 0) {
							for (SearchProgItem item : response.getList()) {
								// Items whose type is 3 are never shown in these lists.
								if (item.getType() != 3) {
									searchList.add(item);
								}
							}
						}
						// A search action is posted for every response, including refreshes and
						// later pages.
						UserActionPoster.getInstance(
								getActivity())
								.postSearchAction(
										keyword,
										"" + MobileApplication.sApp.root.getId(), "");
						final ListView listview = (ListView) v
								.findViewById(R.id.listView);
						if (searchList.size() <= 0) {
							// The count includes the footer, so a count of 1 means no rows have
							// loaded yet. An empty first page therefore shows the no-data image
							// and hides the list, while an empty later page only changes the
							// footer text.
							if(listview.getCount()<=1){
							v.findViewById(R.id.nodata).setVisibility(
									View.VISIBLE);
							v.findViewById(R.id.loadingview).setVisibility(
									View.GONE);
							listview.setVisibility(View.INVISIBLE);
							}else{
								// The scroll listener above compares the footer text to this exact
								// string to stop auto-loading, so the two strings must stay
								// identical.
								loadingView.setText("没有更多了");
								progress.setVisibility(View.GONE);
							}
						} else {
							loadingView.setText("点击加载更多");
							progress.setVisibility(View.GONE);
							v.findViewById(R.id.nodata).setVisibility(
									View.GONE);
							v.findViewById(R.id.loadingview).setVisibility(
									View.GONE);
							listview.setVisibility(View.VISIBLE);
							// 页码加一，下次加载下一页
							listview.setTag(R.id.my_tag, Integer.valueOf(((Integer) listview.getTag(R.id.my_tag)).intValue() + 1));
							((MyPhoneAdapter) ((HeaderViewListAdapter) listview
									.getAdapter()).getWrappedAdapter()).setItems(searchList, false);
						}
					} else {
						// The progress bar is hidden in both branches, which lets the scroll
						// listener and the footer tap retry the same page, because the tag was not
						// advanced.
						if(Utils.checkInternet()){
							loadingView.setText(getResources().getString(R.string.service_exception));
							progress.setVisibility(View.GONE);
						}else{
							loadingView.setText(getResources().getString(R.string.network_disconnection));
							progress.setVisibility(View.GONE);
						}
					}
					pageStateLayout.loadingComplete();
				}
			});
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the tab names, and "全部" is the first title whenever any tabs exist.
			return ALL_RESULT_TYPE.get(position).getName();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The removed page's list and data are discarded, so revisiting a destroyed page
			// builds it again and loads from page 1.
			container.removeView((View) object);
		}

	};

	/**
	 * Requests up to 500 episodes of a series and calls the listener only when the parsed list is
	 * non-empty. A null response or an empty list never reaches the listener.
	 */
	public void getSeriesInfo(String series_id,final OnResponseListener listener) {
		APIManager.getInstance().getSeriesInfo(series_id, 1, 500,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							final SeriesInfoListObject movieSeriresData = gson.fromJson(content, SeriesInfoListObject.class);
							List<SeriesInfoListObject.SeriesInfoListItem> videoList = movieSeriresData.getVideo_list();
							if (videoList != null && videoList.size() > 0) {
								listener.onResponse(videoList);
							}						}
					}
				});
	}

	/**
	 * Rebuilds the tab list from the application's root type. Without children, ALL_RESULT_TYPE
	 * stays empty and the pager has no pages. Otherwise an all-results tab with id 0 comes first,
	 * so its search sends type id "0", followed by one tab per child. Children named for channels,
	 * movies, series or variety also fill the matching content-type fields used by getView.
	 */
	public void iniTypeData() {
		TypeListObject.TypeChildren parent = MobileApplication.sApp.root;
		ALL_RESULT_TYPE = new ArrayList<SearchResult>();
		if (parent != null && parent.getChildren() != null && parent.getChildren().size() > 0) {
			ALL_RESULT_TYPE.add(new SearchResult("全部", 0, 0, 0, new ArrayList<SearchProgItem>()));
			contentTypes.add(-100);
			for (TypeListObject.TypeChildren item : parent.getChildren()) {
				// 昭通版本跳过栏目位置1007、1008
				if (MobileApplication.isZhaoTongVersion()
						&& (item.getLabelPosition() == 1007 || item.getLabelPosition() == 1008)) {
					continue;
				}
				String name = item.getName();
				SearchResult type = new SearchResult(item.getName(), item.getId(), item.getContentType(), 0,
						new ArrayList<SearchProgItem>());
				ALL_RESULT_TYPE.add(type);
				contentTypes.add(item.getContentType());
				if (name.equals("频道")) {
					channel_content_type = item.getContentType();
				} else if (name.equals("电影")) {
					movie_content_type = item.getContentType();
				} else if (name.equals("电视剧")) {
					series_content_type = item.getContentType();
				} else if (name.equals("综艺")) {
					entertainment_content_type = item.getContentType();
				}
				// Series, variety and movie tabs (the names in filters) go to types1, which
				// selects the poster-style row. Every other tab goes to types2.
				if (filters.contains(name)) {
					types1.add(item.getContentType());
				} else {
					types2.add(item.getContentType());
				}
			}
		}
	}
	
	/**
	 * Describes one tab. getData sends id as the search type, getPageTitle shows name, and getView
	 * matches content_type to an item to put the tab name into the row description. setLists
	 * appends to the held list and empties it first when isClear is true.
	 */
	private static class SearchResult {
		public String name;
		public int id;
		public int content_type;
		public int count;
		public List<SearchProgItem> lists;
		
		public SearchResult(String _name,int _id,int _type,int _count,List<SearchProgItem> _list){
			name = _name;
			id = _id;
			content_type = _type;
			count = _count;
			lists = _list;
		}
		
		public int getId(){
			return id;
		}
		
		public String getName(){
			return name;
		}

		public int getContent_type(){
			return content_type;
		}

		public List<SearchProgItem> getLists(){
			return lists;
		}

		public void setLists(List<SearchProgItem> lists,boolean isClear ){
			if(isClear) 
				this.lists.clear();
			this.lists.addAll(lists);
		}
		
		public void countPlus(){
			count++;
		}
	}

	/**
	 * Called by getSeriesInfo with a non-empty episode list.
	 */
	public interface OnResponseListener{
		public void onResponse(List<SeriesInfoListObject.SeriesInfoListItem> videoList);
	}
	
	/**
	 * Episode buttons for variety-style series. Positions 0 to 2 show the episode label and name
	 * and carry the episode in the tag. Any later position shows "查看全部" with a null tag, and
	 * clicking it shows a toast instead of opening anything. Clicking an episode opens it as type
	 * 2 under the series id and posts a search action.
	 */
	public class GridEntertainAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem>{
		private String series_id;
		public GridEntertainAdapter(Context context,List<SeriesInfoListItem> list,String series_id){
			super(context,0,list);
			this.series_id = series_id;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view  = LayoutInflater.from(getActivity()).inflate(R.layout.search_series_item2,parent,false);
			TextView series_idx = (TextView) view.findViewById(R.id.series_idx);
			final SeriesInfoListItem item = getItem(position);
			if(position<3){
				series_idx.setText(item.getShowEvent_idx()+" "+item.getVideo_name());
				view.setTag(item);
			}else{
				series_idx.setText("查看全部");
				view.setTag(null);
			}
			view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SeriesInfoListObject.SeriesInfoListItem  item = (SeriesInfoListItem) v.getTag();
						if(item != null) {
							ProgramTypeDispatch.create(getContext(), 2, item.getVideo_id()).setSeriesId(series_id).build().start();
							UserActionPoster.getInstance(
									getActivity())
									.postSearchAction(
											keyword,
											"" + MobileApplication.sApp.root.getId(), item.getVideo_id()+"");
						} else {
							ToastUtils.toastShow(getActivity(), "待开发");
						}
					}
				});
			return view;
		}
		
	}

	/**
	 * Episode-number cells for a series grid. A null entry, which setFitLayout inserts as a gap,
	 * shows an ellipsis. Clicking that gap opens the adapter's first item. Items whose type is 4
	 * open as type 4, others as type 2, with action parameter 14.
	 */
	private class GridSeriesAdapter extends ArrayAdapter<SeriesInfoListItem>{
		private String series_id;
		private int type;
		public GridSeriesAdapter(Context context,List<SeriesInfoListItem> list,String series_id,int type){
			super(context,0,list);
			this.series_id = series_id;
			this.type = type;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view  = LayoutInflater.from(getActivity()).inflate(R.layout.search_series_item2,parent,false);
			TextView series_idx = (TextView) view.findViewById(R.id.series_idx);
			final SeriesInfoListObject.SeriesInfoListItem item = getItem(position);
			if(item!=null){
				series_idx.setText(item.getSeries_idx());
			}else{
				series_idx.setText("…");
			}
			view.setTag(item);
			view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SeriesInfoListObject.SeriesInfoListItem  item = (SeriesInfoListItem) v.getTag();
						if(item != null) {
							ProgramTypeDispatch.create(getContext(), type==4?4:2, item.getVideo_id()).setSeriesId(series_id).setActionParam(14L).build().start();
						} else if(getCount()>0) {
							item = getItem(0);
							if(item != null)
								ProgramTypeDispatch.create(getContext(), type==4?4:2, item.getVideo_id()).setSeriesId(series_id).setActionParam(14L).build().start();
						}
						if(item!=null)
						UserActionPoster.getInstance(
								getActivity())
								.postSearchAction(
										keyword,
										"" + MobileApplication.sApp.root.getId(), item.getVideo_id()+"");
					}
				});
			return view;
		}
		
	}

	/**
	 * Holds one row's views and its item, and handles clicks on them by view id. Tags carry the
	 * ids to use: "seriesId videoId" on episode buttons, "seriesId marker" on the download button,
	 * and the series id on the more button.
	 */
	private class MyViewHolder implements View.OnClickListener {
		private RelativeLayout image_layout;
		private RelativeLayout right_layout;
		private SearchProgItem data;
		private LinearLayout broadcast_layout;
		private LinearLayout download_layout;
		private ImageView icon_broadcast;
		private ImageView icon_download;
		private ImageView poster;
		private ImageView hot_img;
		private ImageView playbackCorner;
		private ImageView subject;
		private TextView series_info;
		private TextView name;
		private TextView desc;
		private TextView director;
		private TextView actor;
		private TextView source;
		private TextView source_left;
		private TextView source_right;
		private TextView text_broadcast;
		private TextView text_source;
		private TextView program_type;
		private ProgressBar progressBar;
		private LinearLayout series_list;
		private TextView series_1,series_2;
		private TextView series_more;
		private ExpandGridWithLine series_gridView;
		private String series_id;
		private View vip_text;
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.series_more:
				if(v.getTag()!=null){
					String series_id = (String) v.getTag();
					showPopWindow(series_id, 5);
				}
				break;
			case R.id.series_1:
			case R.id.series_2:
				if(v.getTag()!=null){
					String s = (String) v.getTag();
					// The two space-separated tokens come from setFitLayout, for example "S1 V9"
					// opens video V9 of series S1 with the row item's type.
					String series_id = s.split(" ")[0],video_id = s.split(" ")[1];
					ProgramTypeDispatch.create(getContext(), data.getType(), video_id).setSeriesId(series_id).setActionParam(14L).build().start();
					UserActionPoster.getInstance(
							getActivity())
							.postSearchAction(
									keyword,
									"" + MobileApplication.sApp.root.getId(), video_id+"");
				}
				break;
	    	case R.id.download_layout:
	    		if( v.getTag() != null ){
	    	    	String s = (String) v.getTag();
	    	    	String series_id = s.split(" ")[0];
					// A "2" marker is set by the grid branch of setFitLayout and opens download
					// type 4. Other markers, such as the list branch's "8" or the item type from
					// the movie branch, open type 8.
					if(s.split(" ")[1].equals("2")){
						showPopWindow(series_id, 4);
					}else{
						showPopWindow(series_id, 8);
					}
	    		}
	    		break;
		    case R.id.broadcast_layout:
		    	handlerClick();
				break;
		    case R.id.right_layout:
			case R.id.ll_rank_view:
			case R.id.poster:
				handlerClick();
		    	break;
			}
		}
		
		/**
		 * Opens the row's item. When the content type is positive, the matching top category id
		 * goes in as the label parameter. The item's type, id, series id, anchor, room status and
		 * a music item are passed to ProgramTypeDispatch. A login tip from the dispatcher opens
		 * the login dialog. The search action is posted only when the application's root type is
		 * set.
		 */
		private void handlerClick() {
			if(data == null)
				return ;
			TypeListObject.TypeChildren typeChildren = null;
			if(data.getContent_type()!=0&&data.getContent_type()>0)
				typeChildren = MobileApplication.getTypeChildrenByContentType(data.getContent_type());
			String topLabel = "";
			if(typeChildren!=null)
				topLabel = ""+typeChildren.getId();
			ProgramTypeDispatch.create(getContext(), data.getType(), data.getId())
			.setSeriesId(data.getSeries_id()).setLabelParam(topLabel).setActionParam(14L)
			.setAnchorId(data.creater_id).setRoomStatus(data.status)
			.setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
			.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack(){
				
				@Override
				public void showTip(int type, boolean isLoginTip) {
					if(isLoginTip){
						showLoginDialog();
					}
				}
			}).build().start();
		if(MobileApplication.sApp.root!=null)
		UserActionPoster.getInstance(
				getActivity())
				.postSearchAction(
						keyword,
						"" + MobileApplication.sApp.root.getId(), data.getId()+"");
		}
	}
	/**
	 * Array adapter for one page's results, backed by the list passed to its constructor, which
	 * the list field also references. setItems appends the new items to those already shown and
	 * refreshes the list.
	 */
	private class MyPhoneAdapter extends ArrayAdapter<SearchProgItem> {
		List<SearchProgItem> list = new ArrayList<SearchProgItem>();

		public MyPhoneAdapter(Context context,
				List<SearchProgItem> objects) {
			super(context, 0, objects);
			if (list != null) {
				list.clear();
			}
			list = objects;
		}
		public void setItems(List<SearchProgItem> list, boolean clearAll) {
			for(SearchProgItem item:list){
				System.err.println("----name:"+item.getName());
			}
			addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call. Type 13 items use the baike layout, items
			// whose content type is in types1 use the poster layout, and everything else uses
			// list_item_searchresult2. Later code checks several views for null because not every
			// layout contains them.
			final SearchProgItem item = (SearchProgItem) getItem(position);
			MyViewHolder holder = new MyViewHolder();
			holder.data = item;
			View convertView1;		
			if(item.getType()==13){
				convertView1 = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_searchresult_baike, parent, false);
			}else if(types1.contains(item.getContent_type())){
				convertView1 = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_searchresult, parent, false);
			}else{
				convertView1 = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_searchresult2, parent, false);
			}
			holder.series_id = item.getSeries_id();
			holder.image_layout = (RelativeLayout) convertView1.findViewById(R.id.image_layout);
			holder.right_layout = (RelativeLayout) convertView1.findViewById(R.id.right_layout);
			holder.hot_img = (ImageView) convertView1.findViewById(R.id.hot_img);
			holder.poster = (ImageView) convertView1.findViewById(R.id.poster);
			holder.series_info = (TextView) convertView1.findViewById(R.id.series_info);
			holder.name = (TextView) convertView1.findViewById(R.id.name);
			holder.desc = (TextView) convertView1.findViewById(R.id.desc);
			holder.director = (TextView) convertView1.findViewById(R.id.director);
			holder.actor = (TextView) convertView1.findViewById(R.id.actor);
			holder.subject = (ImageView) convertView1.findViewById(R.id.subject_flag);
			holder.source = (TextView) convertView1.findViewById(R.id.source);
			holder.source_left = (TextView) convertView1.findViewById(R.id.source_left);
			holder.source_right = (TextView) convertView1.findViewById(R.id.source_right);
			holder.icon_download = (ImageView) convertView1.findViewById(R.id.icon_download);
			holder.icon_broadcast = (ImageView) convertView1.findViewById(R.id.icon_broadcast);
			holder.text_broadcast = (TextView) convertView1.findViewById(R.id.text_broadcast);
		    holder.broadcast_layout = (LinearLayout) convertView1.findViewById(R.id.broadcast_layout);
			holder.download_layout = (LinearLayout) convertView1.findViewById(R.id.download_layout);
			holder.series_gridView = (ExpandGridWithLine) convertView1.findViewById(R.id.series_gridView);
			holder.series_list = (LinearLayout) convertView1.findViewById(R.id.series_list);
			holder.series_1 = (TextView) convertView1.findViewById(R.id.series_1);
			holder.series_2 = (TextView) convertView1.findViewById(R.id.series_2);
			holder.series_more = (TextView) convertView1.findViewById(R.id.series_more);
			holder.progressBar = (ProgressBar) convertView1.findViewById(R.id.progress);
			holder.text_source = (TextView) convertView1.findViewById(R.id.text_source);
			holder.playbackCorner = (ImageView) convertView1.findViewById(R.id.playback_corner);
			holder.vip_text = convertView1.findViewById(R.id.vip_text);
			convertView1.setTag(holder);
			// Type 13 rows show only a poster, the highlighted name, a fixed ranking line and the
			// follower count, then return before any of the shared setup below.
			if(item.getType() == 13){
				ImageLoader.loadImage(item.getPoster_list().getPostUrl(), holder.poster);
				holder.name.setText(getColorName(item.getName()));
				holder.desc.setText("明星排行榜1名");
				holder.series_info.setText(item.getFollowNum()+"粉丝");
				holder.data = item;
				convertView1.setOnClickListener(holder);
				return convertView1;
			}
			if( item.getType() == 21 )
				holder.subject.setVisibility(View.VISIBLE);
			else
				holder.subject.setVisibility(View.GONE);
			// An unpurchased item (getIs_purchased of 0) shows the VIP badge and never the
			// playback corner. Otherwise the corner shows for type 4 items or items flagged for
			// lookback.
			if(item.getIs_purchased()==0) {
				holder.vip_text.setVisibility(View.VISIBLE);
				holder.playbackCorner.setVisibility(View.GONE);
			} else {
				holder.vip_text.setVisibility(View.GONE);
				if(item.getType()==4 || item.isAddLookbackCorner()){
					holder.playbackCorner.setVisibility(View.VISIBLE);
				}else{
					holder.playbackCorner.setVisibility(View.GONE);
				}
			}
			if( holder.poster != null ){				
				// Poster and right-panel tags hold "id type" for these types. Type 22 uses
				// "creatorId_id_status type", and any other type uses "seriesId type".
				// handlerClick itself reads the holder's item, not these tags.
				if( item.getType() == 8 || item.getType() == 7 || item.getType() == 9 || item.getType() == 1 || item.getType() == 5 || item.getType() == 21 ){
					holder.poster.setTag( item.getId() + " " + item.getType() );
					holder.right_layout.setTag( item.getId() + " " + item.getType() );
				}else {
					if( item.getType() == 22 ){						
						String bo_tag = item.creater_id+"_"+item.getId()+"_"+item.status;
						holder.right_layout.setTag(bo_tag + " " + item.getType());
						holder.poster.setTag(bo_tag + " " + item.getType());
					} else {
						holder.poster.setTag( item.getSeries_id() + " " + item.getType() );
						holder.right_layout.setTag( item.getSeries_id() + " " + item.getType() );						
					}
				}
				System.err.println("-------------aaa tagsssss:"+item.getName()+"  "+holder.poster.getTag());
				holder.right_layout.setOnClickListener(holder);
				holder.poster.setOnClickListener(holder);
			}
			// Channels use the real-time poster and keep the poster view even when no URL exists.
			// Other items pick a size by type and layout: the top-poster size for type 22, 160x200
			// for types1 rows and 246x138 otherwise. An empty URL hides the poster.
			if( item.getContent_type() == channel_content_type ) {
				String url = item.getPoster_list().getRealtimePostUrl();
				if (!TextUtils.isEmpty(url)){
					ImageLoader.loadImage(getContext(), url, holder.poster);
				}
			} else {
				String url;
				if( item.getType() == 22 ){
					url = item.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE);
				} else if( types1.contains(item.getContent_type()) ) {
					url = item.getPoster_list().getFitPostUrl("160x200");
					
				} else {
					url = item.getPoster_list().getFitPostUrl("246x138");
				}
				if (!TextUtils.isEmpty(url)){
					ImageLoader.loadImage(getContext(), url, holder.poster);
				} else {
					holder.poster.setVisibility(View.GONE);
				}
			}
			/* 名称 */
			holder.name.setText(getColorName(item.getName()));
			// Builds the description for poster-style rows from year, tab name, country and
			// language, putting the separator "▪" only between the parts that are present. For
			// example, year "2020", tab "电影" and country "中国" give "2020▪电影▪中国". Without a year,
			// the text starts with the tab name.
			if(types1.contains(item.getContent_type())){
				boolean firstPart = true;
				String desc = "";
				if(!TextUtils.isEmpty(item.getYear())){
					desc = item.getYear();
					firstPart = false;
				}
				for (SearchResult s : ALL_RESULT_TYPE) {
					if(s.getContent_type() == item.getContent_type() ){
						desc += ((firstPart)?s.getName():("▪"+s.getName()));
						firstPart = false;
						break;
					}
				}
				if(!TextUtils.isEmpty(item.getCountry())){
					desc += (firstPart?item.getCountry():("▪"+item.getCountry()));
					firstPart = false;
				}
				if(!TextUtils.isEmpty(item.getLanguage())){
					desc += (firstPart?item.getLanguage():("▪"+item.getLanguage()));
					firstPart = false;
				}
				holder.desc.setText(desc);
				if(!TextUtils.isEmpty(item.getDirector())){
					holder.director.setText("导演： "+item.getDirector());
				}else{
					holder.director.setText("导演： "+"无");
				}
				if(!TextUtils.isEmpty(item.getActors())){
					holder.actor.setText("主演： "+item.getActors());
				}else{
					holder.actor.setText("主演： "+"无");
				}
				if(!TextUtils.isEmpty(item.getSource())){
					IconUtils.getInstance().applyIcon(holder.source, item.getSource());
				}else{
					holder.source.setText("无");
				}
			}else{
				holder.desc.setText( item.getDesc() );
			}
			// Series rows fetch their episode list asynchronously, and the callback fills this
			// row's holder through setFitLayout. Because each getView call builds a fresh view and
			// holder, the callback only touches the row view it was created for.
			if(series_content_type==item.getContent_type()){
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.broadcast_layout.setVisibility(View.GONE);
				getSeriesInfo(item.getSeries_id(),responseListener = new OnResponseListener() {
					@Override
					public void onResponse(List<SeriesInfoListItem> videoList) {
						if(videoList!=null&&videoList.size()!=0){
							setFitLayout(holder, videoList, item);
						}
					}
				});
			}
			else if(entertainment_content_type==item.getContent_type()){
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.broadcast_layout.setVisibility(View.GONE);
				getSeriesInfo(item.getSeries_id(),responseListener = new OnResponseListener() {
					@Override
					public void onResponse(List<SeriesInfoListItem> videoList) {
						if(videoList!=null&&videoList.size()!=0){
							setFitLayout(holder, videoList, item);
						}else{
							holder.series_list.setVisibility(View.GONE);
						}
					}
				});
			}
			else if(movie_content_type==item.getContent_type()){
				// Movies show both buttons. The download tag holds "seriesId type", and the play
				// button's click goes to handlerClick.
				holder.broadcast_layout.setVisibility(View.VISIBLE);
				holder.download_layout.setVisibility(View.VISIBLE);
				holder.series_gridView.setVisibility(View.GONE);
				holder.series_list.setVisibility(View.GONE);
				holder.download_layout.setTag(item.getSeries_id()+" "+item.getType());
				holder.download_layout.setOnClickListener(holder);
				holder.broadcast_layout.setTag(item.getSeries_id());
				holder.broadcast_layout.setOnClickListener(holder);
			}else{
				// Rows outside the series, variety and movie categories show the source icon on
				// the right, or "无" when there is no source.
				if(!TextUtils.isEmpty(item.getSource())){
					System.err.println("-----------aaa source:"+item.getSource());
					IconUtils.getInstance().applyIcon(holder.source_right, item.getSource());
				}else{
					holder.source_right.setText("无");
				}
			}
			if(holder.text_broadcast!=null){
				holder.text_broadcast.setText("播放");
			}
			// Subject items (type 21) replace the buttons with a single open-subject button. They
			// show the abstract as the description, hide the credits, and fill series_info with
			// the video count through getSubject_info.
			if (item.getType() == 21 && holder.broadcast_layout != null
					&& holder.download_layout != null) {
				holder.broadcast_layout.setVisibility(View.VISIBLE);
				holder.download_layout.setVisibility(View.GONE);
				holder.icon_broadcast.setVisibility(View.GONE);
				holder.text_broadcast.setText("打开专题");
				holder.broadcast_layout.setTag("subject" + item.getId());
				holder.broadcast_layout.setOnClickListener(holder);
				holder.desc.setText(""+item.getAbstract_Introduction());
				holder.director.setVisibility(View.INVISIBLE);
				holder.actor.setVisibility(View.INVISIBLE);
				holder.source.setVisibility(View.INVISIBLE);
				holder.text_source.setVisibility(View.INVISIBLE);
				getSubject_info(item.getId(), holder.series_info);
			}
			// Live channel items (type 1) hide the source labels and show the first programme's
			// elapsed percentage and name, or a no-programme text.
			if (item.getType() == 1) {
				holder.source_left.setVisibility(View.GONE);
				holder.source_right.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(getProgress(item));
				if (item.getPf_info().size() > 0) {
					holder.desc.setText(item.getPf_info().get(0).getName());
				} else {
					holder.desc.setText("暂无节目信息");
				}
			}
			if (item.getType() == 2) {
					holder.series_info.setText(getShowDes(item));
					holder.series_info.setVisibility(View.VISIBLE);
			}
			if (item.getType() == 4) {
				holder.series_info.setText(String.format(getResources()
						.getString(R.string.update_to_latest),
						item.getShowCurrent_idx()));
				holder.series_info.setVisibility(View.VISIBLE);
			}
			if(item.getType() == 9){
				holder.source_left.setVisibility(View.GONE);
				holder.source_right.setVisibility(View.GONE);
			}
			if (holder.broadcast_layout != null) {
				holder.broadcast_layout.setBackgroundDrawable(addBg(true));
			}
			if (holder.download_layout != null) {
				holder.download_layout.setBackgroundDrawable(addBg(false));
			}
			// This build variant hides the source labels on every row, overriding the choices made
			// above.
			if(MobileApplication.isZhaoTongVersion()){
				holder.source_left.setVisibility(View.GONE);
				holder.source_right.setVisibility(View.GONE);
			}
			return convertView1;
		}

		/**
		 * Chooses the episode widget from the length of the first episode's series_idx. An index
		 * of exactly 8 characters shows up to two named episode buttons, a more button when there
		 * are at least 3 episodes, and a download marker of "8". A shorter index shows a number
		 * grid with marker "2". Longer indexes leave the row unchanged.
		 */
		public void setFitLayout(final MyViewHolder holder, List<SeriesInfoListItem> videoList,final SearchProgItem item) {
			if(videoList==null&&videoList.size()==0) return ;
			if(videoList.get(0).getSeries_idx().length()==8){
				holder.series_gridView.setVisibility(View.GONE);
				holder.series_list.setVisibility(View.VISIBLE);
				holder.series_1.setText(videoList.get(0).getShowEvent_idx()+" "+videoList.get(0).getVideo_name());
				holder.series_1.setVisibility(View.VISIBLE);
				holder.series_1.setTag(item.getSeries_id()+" "+videoList.get(0).getVideo_id());
				holder.series_1.setOnClickListener(holder);
				if(videoList.size()>=2){
					holder.series_2.setText(videoList.get(1).getShowEvent_idx()+" "+videoList.get(1).getVideo_name());
					holder.series_2.setVisibility(View.VISIBLE);
					holder.series_2.setTag(item.getSeries_id()+" "+videoList.get(1).getVideo_id());
					holder.series_2.setOnClickListener(holder);
				}else{
					holder.series_2.setVisibility(View.GONE);
				}
				if(videoList.size()>=3){
					holder.series_more.setVisibility(View.VISIBLE);
					holder.series_more.setTag(item.getSeries_id());
					holder.series_more.setOnClickListener(holder);
				}else{
					holder.series_more.setVisibility(View.GONE);
				}
				holder.download_layout.setTag(item.getSeries_id()+" "+"8");
				holder.download_layout.setOnClickListener(holder);
			}else if(videoList.get(0).getSeries_idx().length()<8){
				holder.series_gridView.setVisibility(View.VISIBLE);
				holder.series_list.setVisibility(View.GONE);
				// Lists of more than 10 episodes are shortened to the first 4, a null gap, and the
				// last 5. For 30 episodes that is indexes 0 to 3, a gap, then 25 to 29, which
				// makes 10 cells.
				if(videoList.size()>10){
					List<SeriesInfoListItem> tempList = new ArrayList<SeriesInfoListItem>();
					tempList.addAll(videoList.subList(0,4));
					tempList.add(null);
					tempList.addAll(videoList.subList(videoList.size()-5,videoList.size()));
					holder.series_gridView.setAdapter(new GridSeriesAdapter(getActivity(),tempList,item.getSeries_id(),item.getType()));
				}else{
					holder.series_gridView.setAdapter(new GridSeriesAdapter(getActivity(),videoList,item.getSeries_id(),item.getType()));
				}
				holder.download_layout.setTag(item.getSeries_id()+" "+"2");
				holder.download_layout.setOnClickListener(holder);
			}
		}

		/*
		 * show series progress, score or duration.
		 */
		public String getShowDes(SearchProgItem currentElement) {
			// Subject items get no text. A multi-episode item with a current index shows either
			// the total-episodes text, when the current index equals the total, or its
			// latest-episode text. An 8-character index is shown as characters 4–5 and 6–7 joined
			// by "-", so "12345678" becomes "56-78".
			if (currentElement.getType() == 21) {
				return "";
			} else if (currentElement.getSeries_total() > 1
					&& !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				if (currentElement.getCurrent_idx().equals((""+currentElement.getSeries_total()))) {
					return String.format(getResources().getString(R.string.total_series),currentElement.getShowCurrent_idx());
				} else {
					if(currentElement.getCurrent_idx() != null && currentElement.getCurrent_idx().length() == 8){
						return currentElement.getShowCurrent_idx().substring(4, 6)+"-"+currentElement.getShowCurrent_idx().substring(6);
					}
					return String.format(getResources().getString(R.string.update_to_latest),currentElement.getShowCurrent_idx());
				}
			} else {
				// Shows the score divided by 10 (85 becomes "8.5") when the item's content type
				// equals both the VOD and series categories, where a missing category counts as a
				// match. Otherwise it shows the duration, formatted by TimeHelper as minutes below
				// 3600 seconds and as hours from there up.
				if ((BaseApplication.getTypeChildrenByLabelPosition(Config.LABEL_VOD) == null
						|| currentElement.getContent_type() == BaseApplication
								.getTypeChildrenByLabelPosition(
										Config.LABEL_VOD).getContentType())
						&& (BaseApplication
								.getTypeChildrenByLabelPosition(Config.LABEL_SERIES) == null 
								|| currentElement.getContent_type() == BaseApplication
								.getTypeChildrenByLabelPosition(
										Config.LABEL_SERIES).getContentType())) {
					return currentElement.getScore() / 10f + "";						
				} else {
					if (currentElement.getDuration() < 3600) {
						return TimeHelper.getTimeFromSecond(currentElement
								.getDuration());
					} else {
						return TimeHelper.getHourFromSecond(currentElement
								.getDuration());
					}
				}
			}
		}

		/**
		 * Returns the elapsed percentage of the first programme entry. With start 1000, end 4600
		 * and now 2800, the result is 100*1800/3600 = 50. No programme info, or a programme of
		 * zero length, gives 0.
		 */
		public int getProgress(SearchProgItem item) {
			if(item.getPf_info()==null||item.getPf_info().size()==0) return 0;
			long duration = Long.valueOf(item.getPf_info().get(0).getEnd_time()) - Long.valueOf(item.getPf_info().get(0).getStart_time());
			return duration == 0 ? 0 : (int) (100*(TimeHelper.getUTCtime()-Long.valueOf(item.getPf_info().get(0).getStart_time()))/duration);
		}
		/**
		 * 为播放和下载按钮生成圆角背景。
		 * 
		 * @param layout_broadcast
		 *            是否为播放按钮
		 * @return
		 */
		public GradientDrawable addBg(boolean layout_broadcast) {
			// The play button takes the theme color and the download button takes bg_readnews.
			// Both get rectangles with the same corner radius.
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.RECTANGLE);
			if(layout_broadcast)
				d.setColor(getResources().getColor(Config.currentThemeColorId));
			else
				d.setColor(getResources().getColor(R.color.bg_readnews));
			final int radius = 6; // px
			d.setCornerRadius(radius);
			return d;
		}
	}
}
