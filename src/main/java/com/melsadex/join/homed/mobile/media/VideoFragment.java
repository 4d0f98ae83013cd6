/*
 * Shows a paged list of programs for one column of the category tree, with rows of filter chips as
 * the list header and a load-more footer. onCreateView reads the column id, and optionally a
 * preselected child id, from the arguments, builds the type keys in initTypes, then initPhoneUI
 * picks a grid, two-column or single-column adapter from the column's label position and requests
 * page 1. getFilterData fetches PENDINGSIZE items per page for childTypeId and the sortby field,
 * merges them into mProgramList and posts a message so the handler pushes the whole list into the
 * active adapter. Chip taps go through keyListener, which changes childTypeId or sortby, restyles
 * the chip row and reloads from page 1.
 */
package com.melsadex.join.homed.mobile.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.ImageFetcher;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.ExpandWrapListView;
import com.melsadex.join.homed.mobile.widget.ExpandWrapListView.OnMoveDirectionChangedListener;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;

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

public class VideoFragment extends BaseFragment{

	String TAG = VideoFragment.class.getSimpleName();

	boolean firstOnResume = true;
	boolean firstToast = true;
	/**
	 * Comes from the keyword factory's arguments; Bundle.getString yields null when another
	 * factory built the fragment.
	 */
	private String keyword = "";
	ImageFetcher mFetcher;
	/**
	 * Every item loaded so far for the current filters; a refresh (isAdd false) clears it before
	 * adding, a load-more appends, and the handler then hands the whole list to the active
	 * adapter.
	 */
	ArrayList<ProgramListObject.ProgramListItem> mProgramList = new ArrayList<ProgramListObject.ProgramListItem>();
	List<AlbumDetail.MusicInfo_Album> musicList;
	/**
	 * nextPageIdx is the page that load-more requests next: set to 2 after a refresh and raised by
	 * one after each appended page. It stays 1 until the first page succeeds, which the network
	 * error branches use to tell an empty screen from a partly filled one.
	 */
	int nextPageIdx = 1;
	/**
	 * The page of the most recent request, written before the request is sent, so the callback can
	 * tell a first page from a later one.
	 */
	int currPageIdx = 1;
	int typeId;
	/**
	 * The type id actually sent to getProgramList; it starts as the column or a preselected child
	 * and is replaced when a type or sub type chip is tapped.
	 */
	int childTypeId;
	/**
	 * Sort value sent with each request; onCreateView sets it to 1, which is the param of the
	 * preselected first sort key, so chip and request agree at start.
	 */
	int sortby;
	/**
	 * The column's node from MobileApplication; null when the id is unknown, in which case
	 * initTopUI and initPhoneUI stop early and no request is made.
	 */
	TypeListObject.TypeChildren typeChildren;
	/**
	 * What the handler does: NODATA clears the adapter for an empty first page, SHOWADDDATA pushes
	 * mProgramList into it.
	 */
	private static final int NODATA = 0;
	private static final int SHOWADDDATA = 1;
	/**
	 * The last error reported. showToast skips a toast when the type repeats, and the chip
	 * handlers reload even an already chosen value while it is not NONE, so a tap can retry a
	 * failed load.
	 */
	private enum ErrorType{
		SERVER_ERROR,NETWORK_ERROR,NONE
	}
	ErrorType errortype = ErrorType.NONE;
	
	FrameLayout frame;
	RelativeLayout floatView;
	TextView floatText;
	
	ExpandWrapListView wrapListView;
	DoubleColumnAdapter doubleCA;
	
	SingleColumnAdapter singCA;
	GridProgramAdapter gridPA;
	LinearLayout loadingLayout;
	TextView loadingView;
	View progress;
	
	private Integer contenttypekeywordsid = null;
	private Integer subtypekeywordsid = null;
	private Integer countrykeywordsid = null;
	private Integer yearskeywordsid = null;
	private Integer actorkeywordsid = null;
	private Integer directorkeywordsid = null;
	/**
	 * Key type codes. Negative codes mark sort and primary type keys, whose getParamValue returns
	 * param as is; positive codes are keyword rows, where a param of 0 maps to null.
	 */
	private final int FILTER_TYPE_SORTBY = -100;
	private final int FILTER_TYPE_PTYPE = -200;
	private final int FILTER_TYPE_subtype = 1;
	private final int FILTER_TYPE_country = 2;
	private final int FILTER_TYPE_years = 3;
	private final int FILTER_TYPE_age = 4;
	private final int FILTER_TYPE_actor = 5;
	private final int FILTER_TYPE_director = 6;
	
	TextView title;
	TextView right;
	
	PtrHTFrameLayout pulltorefresh;
	PageStateLayout pageStateLayout;
	TextView refresh;
	
	/**
	 * Keys of row 2, the primary type row, filled by initTypes; each key's column equals its index
	 * here, which changeBackgroundDrawable needs.
	 */
	ArrayList<FilterKey> typeFilterKeyList = new ArrayList<FilterKey>();
	/**
	 * Row 1, the three sort keys with params 1, 4 and 3 sent as sortby; the first starts selected
	 * to match sortby = 1.
	 */
	ArrayList<FilterKey> sortByFilterKeyList = new ArrayList<FilterKey>(){{
		add(new FilterKey("最热", 1, 0, 1, true,FILTER_TYPE_SORTBY));
		add(new FilterKey("最新", 1, 1, 4, false,FILTER_TYPE_SORTBY));
		add(new FilterKey("好评", 1, 2, 3, false,FILTER_TYPE_SORTBY));
	}};
	/**
	 * Chip rows in display order: the sort row only for the VOD column, then the type row, and
	 * possibly a sub type row appended last by keyListener.
	 */
	List<ArrayList<FilterKey>> filterKeyList = new ArrayList<ArrayList<FilterKey>>();

	LinearLayout filterLayout;
	
	/**
	 * 1 from the first factory or when no "type" argument is present (keyword factory); 2 from the
	 * factory that also passes a child id to preselect.
	 */
	private int entryType = 1;
	/**
	 * Page size of each request; a first page with fewer items after filtering is treated as the
	 * end of the list.
	 */
	private int PENDINGSIZE = 18;

	/**
	 * Entry type 1: initTypes preselects the catch-all key and uses the column itself as
	 * childTypeId, or its first child for the monitor column.
	 */
	public static VideoFragment createFragment(int typechild) {
		VideoFragment f = new VideoFragment();
		Bundle args = new Bundle();
		args.putSerializable("type",1);
		args.putSerializable("childtypeid", typechild);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Entry type 2: initTypes preselects the child key whose id equals subTypeChild and requests
	 * that child from the start.
	 */
	public static VideoFragment createFragment(int typechild,int subTypeChild) {
		VideoFragment f = new VideoFragment();
		Bundle args = new Bundle();
		args.putSerializable("type",2);
		args.putSerializable("childtypeid", typechild);
		args.putSerializable("subchildtypeid", subTypeChild);
		f.setArguments(args);
		return f;
	}
	
	
	/**
	 * No "type" argument, so entryType keeps its default of 1; the keyword is only stored.
	 */
	public static VideoFragment createFragment(String keyword, int typechild){
		VideoFragment f = new VideoFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putSerializable("childtypeid", typechild);
		f.setArguments(args);
		return f;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video2_with_ptr, container, false);
		
		mFetcher = SharedImageFetcher.getNewFetcher(getActivity(), 5);
		mFetcher.setImageSize(250);
		
		// entryType must be read before initTypes, which uses it to choose the preselected key and
		// childTypeId. Each factory stores "childtypeid", and unboxing a missing value would throw
		// a NullPointerException.
		keyword = getArguments().getString("keyword");
		typeId = (Integer) getArguments().getSerializable("childtypeid");
		if(getArguments().getSerializable("type") != null){
			entryType = (Integer) getArguments().getSerializable("type");
		}
		if(entryType==2){
			childTypeId = (Integer) getArguments().getSerializable("subchildtypeid");
		}
		
		// Order matters: initTypes sets typeChildren and the type keys, initTopUI needs
		// typeChildren for the title, and initPhoneUI issues the first request, so sortby must be
		// set before it.
		initTypes(typeId);
		initTopUI(view);
		sortby = 1;
		initPhoneUI(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Requests page pageidx for childTypeId using the sortby field; isAdd true appends the result
	 * to mProgramList, false replaces it. It returns at once when the fragment is not attached,
	 * because getResources and the footer views need an attached fragment.
	 */
	public void getFilterData(int pageidx,String order,String sortby,final boolean isAdd){
		if (!isAdded()){
			return;
		}
		loadingView.setText(getResources().getString(R.string.loading_data));
		progress.setVisibility(View.VISIBLE);
			
		// Stored before the call so the callback's checks apply to this request's page.
		currPageIdx = pageidx;
		System.err.println("---------childtypeid  sortby:"+childTypeId+" "+this.sortby);
		APIManager.getInstance().getProgramList(childTypeId+"", pageidx, PENDINGSIZE,

						null, "" + this.sortby, 
						new JSONApiHelper.StringResponseListener() {
							
							@Override
							public void onResponse(String content) {
								// The reply can arrive after the fragment is detached; nothing is
								// touched then.
								if (!isAdded()){
									return;
								}
								Log.d(TAG, "content:" + content);
								// A null reply takes the failure branch below; a non-null one is
								// parsed with Gson.
								if (content != null) {
									Gson gson = new GsonBuilder().create();
									ProgramListObject response = gson.fromJson(
											content, ProgramListObject.class);

									ArrayList<ProgramListObject.ProgramListItem> list = (ArrayList<ProgramListItem>) response
											.getList();
									// Empty page: the footer shows the end text. On page 1 the
									// adapter is cleared and the footer stays tappable to retry;
									// on later pages its click is removed.
									if (list == null
											|| list.size() == 0) {
										loadingView.setText("没有更多了!");
							            progress.setVisibility(View.GONE);
							            if(currPageIdx == 1){
										handler.sendEmptyMessage(NODATA);
										loadingView.setOnClickListener(listener);
							            }else{
							            	loadingView.setOnClickListener(null);
							            }
										return;
									}
									// Items of type 3 are dropped before counting, so a page made
									// only of them takes the else branch below rather than the
									// success branch.
									ArrayList<ProgramListItem> deleteList = new ArrayList<ProgramListItem>();
									for(ProgramListItem item:list){
										if(item.getType()==3){
											deleteList.add(item);
										}
									}
									list.removeAll(deleteList);
									
									for(int i=0;i<list.size();i++){
										System.err.println("------------index name :"+pageidx+" "+list.get(i).getName());
									}
									
									// Success resets the error state, which lets the next failure
									// toast again, and hides the full-page error view.
									if(list.size()>0){
										errortype = ErrorType.NONE;
										if(pageStateLayout.getVisibility()==View.VISIBLE)
											pageStateLayout.setVisibility(View.GONE);
										// Appending advances nextPageIdx, e.g. the first load
										// calls with page 1 and isAdd true, so 18 items are added
										// and nextPageIdx goes from 1 to 2. A refresh replaces the
										// list and sets nextPageIdx to 2 directly.
										if(isAdd){
											mProgramList.addAll(list);
											nextPageIdx++;
											handler.sendEmptyMessage(SHOWADDDATA);
										}else{
											mProgramList.clear();
											mProgramList.addAll(list);
											System.err.println("------------refresh");
											nextPageIdx = 2;
											handler.sendEmptyMessage(SHOWADDDATA);
										}
										
										
										// A first page shorter than PENDINGSIZE, e.g. 10 items,
										// shows the end text but leaves the footer tappable, so a
										// tap still asks for nextPageIdx.
										if(list.size()<PENDINGSIZE && currPageIdx==1){
											loadingView.setText("没有更多了!");
								            progress.setVisibility(View.GONE);
											loadingView.setOnClickListener(listener);
										}
									}else{
										// All items were filtered out. With a connection this
										// counts as the end of data (page 1 also clears the
										// adapter); without one the network error path below runs.
										if(Utils.checkInternet()){
											if(currPageIdx==1){
												handler.sendEmptyMessage(NODATA);
											}
											loadingView.setText("没有更多了!");
								            progress.setVisibility(View.GONE);
								            loadingView.setOnClickListener(null);
								            return;
										}else{
											// Toasts once per error run. With nothing loaded yet
											// the full-page error view is shown; otherwise the
											// footer becomes a tap-to-retry entry for nextPageIdx.
											showToast(ErrorType.NETWORK_ERROR,getResources().getString(R.string.network_disconnection));
											if(nextPageIdx==1){
												pageStateLayout.setVisibility(View.VISIBLE);
												(pageStateLayout.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
												((TextView) pageStateLayout.findViewById(R.id.netword_disable_text)).setText(getResources().getString(R.string.network_disconnection));
											}else{
												loadingView.setOnClickListener(listener);
												loadingView.setText("点击刷新更多");
									            progress.setVisibility(View.GONE);
											}
										}
									}
								}else{
									// With a connection, a null reply is reported as a server
									// exception; otherwise it follows the same network error
									// handling as above.
									if(Utils.checkInternet()){
										showToast(ErrorType.SERVER_ERROR,getResources().getString(R.string.service_exception));
										(pageStateLayout.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_disable));
									}else{
										showToast(ErrorType.NETWORK_ERROR,getResources().getString(R.string.network_disconnection));
										if(nextPageIdx==1){
											pageStateLayout.setVisibility(View.VISIBLE);
											(pageStateLayout.findViewById(R.id.netword_disable_image)).setBackground(getResources().getDrawable(R.drawable.image_network_not_connection));
											((TextView) pageStateLayout.findViewById(R.id.netword_disable_text)).setText(getResources().getString(R.string.network_disconnection));
										}else{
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
	 * Shows a centred one-second toast only when the error type differs from the last one, e.g.
	 * two network failures in a row give one toast, and a success in between (which resets
	 * errortype to NONE) lets the next one show.
	 */
	public void showToast(ErrorType type,String text){
		if(errortype == type)
			return;
		errortype =type;
		ToastUtils.toastShowView(Gravity.CENTER, getActivity(), text, 1000);
	}
	
	/**
	 * Reads the tapped program from the row's tag: isInfo true means a SingleColumnAdapter MyView,
	 * false a ViewHolder from the grid or two-column adapter. It then dispatches on the program's
	 * type and id with childTypeId as label, its series id and a music item built from it, and
	 * shows the login dialog when the dispatcher asks for a login tip.
	 */
	public void onProgItemClick(View v, DoubleColumnAdapter adapter,boolean isInfo) {
		ProgramListItem data = null;
		if(isInfo){
			SingleColumnAdapter.MyView myview = (SingleColumnAdapter.MyView) v.getTag();
			data = myview.item;
		}else{
			ViewHolder holder = (ViewHolder) v.getTag();
			data = holder.item;
		}
		
		
		
		new ProgramTypeDispatch.Builder(getContext(), data.getType(), data.getId())
				.setActionParam(13L).setLabelParam(childTypeId+"").setSeriesId(data.getSeries_id()).setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
				.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
					@Override
					public void showTip(int type, boolean isLoginTip) {
						if(isLoginTip){
							showLoginDialog();
						}
					}
				}).build().start();

	}
	
	/**
	 * Created with the no-argument constructor during field setup, so it posts to the thread that
	 * built the fragment. Both switches must map label positions exactly as initPhoneUI does,
	 * because only the adapter created there is non-null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NODATA:
				// Clearing only on page 1 keeps already shown pages when a later page comes back
				// empty.
				if(currPageIdx==1){
					// label positions 2 and 14 use the grid, 3, 4, 5, 7, 11 and 1001 the double column list
					switch (typeChildren.getLabelPosition()) {
					case 2:
					case 14:
						gridPA.clear();
						gridPA.notifyDataSetChanged();
						break;
					case 3:
					case 4:
					case 5:
					case 7:
					case 11:
					case 1001:
						doubleCA.clear();
						doubleCA.notifyDataSetChanged();
						break;
					default:
						singCA.clear();
						singCA.notifyDataSetChanged();
						break;
					}
				}
				break;
			case SHOWADDDATA:
				// Pending duplicates are dropped, since each SHOWADDDATA pushes the whole
				// mProgramList anyway.
				removeMessages(SHOWADDDATA);
				switch (typeChildren.getLabelPosition()) {
				case 2:
				case 14:
					gridPA.setList(mProgramList);
					gridPA.notifyDataSetChanged();
					break;
				case 3:
				case 4:
				case 5:
				case 7:
				case 11:
				case 1001:
					doubleCA.setList(mProgramList);
					doubleCA.notifyDataSetChanged();
					break;
				default:
					singCA.setList(mProgramList);
					singCA.notifyDataSetChanged();
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shared by the footer text and the retry button; each tap appends page nextPageIdx.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if(id == R.id.footer || id == R.id.text || id == R.id.refresh_again){
				getFilterData(nextPageIdx,null,null,true);
			}
		}
	};

	/**
	 * Handles every chip. The key comes from the view tag and its row layout is found by the row
	 * number, which addPhoneLayout set as the row layout's id. Tapping the already selected key
	 * does nothing.
	 */
	OnClickListener keyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FilterKey key = (FilterKey) v.getTag();
			if(key == null)
				return;
			int row = key.row;
			LinearLayout layout = (LinearLayout) filterLayout.findViewById(row);
			if(layout == null)
				return;
			if(typeChildren != null)
				System.err.println("------------name:"+key.name+"  "+key.param);
			if(key.select)
				return;
			Log.i(TAG, "------key:"+key.type);
			switch (key.type) {
			case FILTER_TYPE_PTYPE:
				// Reloads when a different type is picked or the last load failed. Any earlier sub
				// type row is removed first: it is always the last entry of filterKeyList and the
				// last child of filterLayout, since it is added without a divider.
				if(childTypeId != key.param || errortype != ErrorType.NONE){
					childTypeId = key.param;
					changeBackgroundDrawable(typeFilterKeyList, layout, key);
					getFilterData(1,null,null,false);
					if(filterLayout.findViewById(3) != null){
						filterKeyList.remove(filterKeyList.size()-1);
						filterLayout.removeViewAt(filterLayout.getChildCount()-1);
					}
					// build the sub type row for a type that has children
					if(key.child != null){
						// The sub type row is row 3; its first key carries the parent type id, so
						// choosing it requests the parent again, and the children follow from
						// column 1 so each column matches its index.
						FilterKey f = new FilterKey("不限", 3, 0, childTypeId, true, FILTER_TYPE_subtype);
						ArrayList<FilterKey> keys = new ArrayList<FilterKey>();
						keys.add(f);
						int index = 1;
						for(TypeListObject.TypeChildren tmp : key.child){
							FilterKey filter = new FilterKey(tmp.getName(), 3, index++, tmp.getId(), false, FILTER_TYPE_subtype);
							keys.add(filter);
						}
						filterKeyList.add(keys);
						addPhoneLayout(keys, filterLayout);
						// Marks the first key of the new row and refreshes the float text.
						changeBackgroundDrawable(keys, filterLayout, f);
					}
				}
				break;
			case FILTER_TYPE_SORTBY:
				// Same retry rule as the type row: an unchanged sort value is sent again only
				// after an error.
				if(sortby != key.param || errortype != ErrorType.NONE){
					sortby = key.param;
					changeBackgroundDrawable(sortByFilterKeyList, layout, key);
					getFilterData(1,null,null,false);
				}
				break;
			case FILTER_TYPE_subtype:
				// Switches the request to the chosen sub type; the sub type row is always the last
				// list in filterKeyList.
				if(childTypeId == key.param && errortype == ErrorType.NONE)
					break;
				childTypeId = key.param;
				subtypekeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(filterKeyList.size()-1), layout, key);
				getFilterData(1,null,null,false);
				break;
			case FILTER_TYPE_country:
				// These keyword rows rely on row r being stored at index r-1 of filterKeyList so
				// the chip states of the right list are updated.
				countrykeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row-1), layout, key);
				getFilterData(1,null,null,false);
				break;
			case FILTER_TYPE_years:
				yearskeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row-1), layout, key);
				getFilterData(1,null,null,false);
				break;
			case FILTER_TYPE_actor:
				actorkeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row-1), layout, key);
				getFilterData(1,null,null,false);
				break;
			case FILTER_TYPE_director:
				directorkeywordsid = key.getParamValue();
				changeBackgroundDrawable(filterKeyList.get(row-1), layout, key);
				getFilterData(1,null,null,false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the access token and album id to the album info endpoint with a forced update, parses
	 * the reply into AlbumDetail, keeps its music list in musicList and wraps each entry in a
	 * MusicPlayItem.
	 */
	private void getAlbumInfo(String albumid) {
		String url = Config.SERVER_SLAVE + "media/album/get_info";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("albumid", albumid);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.i("zzzzzzzzzzz", content);
							Gson gson = new GsonBuilder().create();
							AlbumDetail albums = gson.fromJson(content,
									AlbumDetail.class);

							if (albums != null) {
								musicList = albums.music_list;
								List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<MusicPlayObject.MusicPlayItem>();
								for(AlbumDetail.MusicInfo_Album item:musicList){
									MusicPlayObject.MusicPlayItem itemTemp = new MusicPlayObject.MusicPlayItem(item);
									musicLists.add(itemTemp);
								}
	

								
							}
						}
					}
				});
	}

	/**
	 * Row holder for the grid and two-column adapters; item is set on every bind so
	 * onProgItemClick reads the program currently shown in that view.
	 */
	private class ViewHolder {
		RatioImageView imageView;
		TextView posttext;
		TextView name;
		ProgramListItem item;
		TextView title;
		ImageView icon;
		TextView source;
		ImageView subject;
		ProgressBar progressBar;
		ImageView playbackcorner;
		TextView vip_text;
	}

	/**
	 * Splits the text at its first dot: the part before it gets text_style_1, the dot and the rest
	 * text_style_2, e.g. "8.5" becomes "8" and ".5". Text with no dot is left unchanged.
	 */
	public void formatScoreString(TextView tv) {
		final String text = tv.getText().toString();
		int i = text.indexOf('.');
		if (i == -1)
			return;

		final SpannableString styledText = new SpannableString(text);
		styledText.setSpan(new TextAppearanceSpan(getActivity(),
				R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(getActivity(),
						R.style.text_style_2), i, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(styledText, TextView.BufferType.SPANNABLE);

	}

	/**
	 * Builds the caption for a program: empty, a score, an episode or issue text, or a duration,
	 * as chosen below.
	 */
	public String getShowDes(ProgramListObject.ProgramListItem currentElement)
	{
		if(currentElement.getType()==21){
			return "";
		}
		
		// A single-episode type 2 item whose content type matches the VOD column shows its score
		// divided by 10, e.g. a score of 85 gives "8.5".
		if(currentElement.getSeries_total()==1 && currentElement.getType()==2 && MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_VOD)!=null && currentElement.getContent_type()==MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getContentType())	{

			String s = ""+(float)currentElement.getScore()/10;
			return s;
		}else if((currentElement.getSeries_total()>1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())) || MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_VOD)==null || MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_SERIES)== null){
			Log.i(TAG, "currentElement.getShowEvent_idx():"+currentElement.getShowEvent_idx());
			if(currentElement.getCurrent_idx().equals(""+currentElement.getSeries_total())){
				if(currentElement.getShowEvent_idx()!=null && currentElement.getShowEvent_idx().length()>=8) {
					return formatEvent_idx(currentElement.getShowEvent_idx())+"期";
				}else{
					return String.format(getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
				}

			}else{
				if(currentElement.getShowEvent_idx()!=null && currentElement.getShowEvent_idx().length()>=8) {
					return formatEvent_idx(currentElement.getShowEvent_idx())+"期";
				}else{
					return String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
				}

			}

		}else{
			// Score when the content type matches both the VOD and series columns; otherwise the
			// duration in seconds, formatted by getTimeFromSecond below an hour and by
			// getHourFromSecond from 3600 up.
			if(currentElement.getContent_type()==MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_VOD).getContentType() && currentElement.getContent_type()==MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_SERIES).getContentType()) {
				return "" + (float) currentElement.getScore() / 10;
			}else{

				if(currentElement.getDuration()<3600)
					return TimeHelper.getTimeFromSecond(currentElement.getDuration());
				else
					return TimeHelper.getHourFromSecond(currentElement.getDuration());
			}
		}
	}

	/**
	 * Parses an event index longer than 8 characters as yyyy-MM-dd and one of exactly 8 as
	 * yyyyMMdd. A date in the current year comes back as MM-dd; a date from another year is
	 * returned as given.
	 */
	private String formatEvent_idx(String oldEvent_idx){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat df = null;
		if(oldEvent_idx.length()>8){
			df=new SimpleDateFormat("yyyy-MM-dd");
		}else{
			df=new SimpleDateFormat("yyyyMMdd");
		}
		DateFormat df2=new SimpleDateFormat("MM-dd");
		// Default result when parsing throws: today's date as MM-dd.
		String newEvent_idx = df2.format(new Date());
		try{
			Date nowDate = new Date();
			Date eventDate = df.parse(oldEvent_idx);
			Calendar cal1=Calendar.getInstance();
			cal1.setTime(nowDate);
			Calendar cal2=Calendar.getInstance();
			cal2.setTime(eventDate);
			boolean isSameYear=cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR);
			if(isSameYear){
				newEvent_idx = df2.format(eventDate);
			}else{
				newEvent_idx = oldEvent_idx;
			}

		}catch (Exception exception){
			exception.printStackTrace();
			Log.e(TAG,"formatEvent_idx exception"+exception.getMessage());
		}

		return newEvent_idx;
	}

	/**
	 * Back arrow calls the activity's back handling; without typeChildren the title is left unset.
	 * The title shows the column name, and the right-hand search icon is set up with the icon font
	 * but kept invisible.
	 */
	private void initTopUI(View view){
		ImageView title_back_image = (ImageView) view.findViewById(R.id.title_back_image);
		title_back_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		title = (TextView) view.findViewById(R.id.title_text);
		if(typeChildren==null)
			return;
		title.setText(typeChildren.getName());
		title.setVisibility(View.VISIBLE);
		
		right = (TextView)view.findViewById(R.id.title_right);
		right.setText(getResources().getString(R.string.icon_search));
		right.setTextSize(20);
		Icon.applyTypeface(right);
		right.setVisibility(View.INVISIBLE);
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Builds the row 2 type keys and sets childTypeId. Each key's column must equal its index in
	 * typeFilterKeyList, because changeBackgroundDrawable finds chips by row*10+index and selects
	 * by column.
	 */
	private void initTypes(Integer id){
		typeChildren = MobileApplication.getTypeChildrenById(id);
		if (typeChildren == null) {
			return;
		}

		if(typeChildren.getLabelPosition() !=  Config.LABEL_MONITOR){
			FilterKey filterKey;
			// Catch-all key for every column except the monitor column: param is the column id,
			// selected only for entry type 1, and show false keeps it out of the float text.
			filterKey = new FilterKey("不限", 2, 0, id, entryType==1?true:false,FILTER_TYPE_PTYPE,false);
			typeFilterKeyList.add(filterKey);
		}
		
		// Entry type 1 requests the column itself; entry type 2 keeps the child id read from the
		// arguments.
		childTypeId = entryType==1?id:childTypeId;

		if (typeChildren.getChildren() == null)
			return;

		int index = 1;
		// For the monitor column there is no catch-all key, so columns start at 0, and entry type
		// 1 selects the first non-null child and requests its id.
		if(MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MONITOR)!=null && typeChildren.getId() == MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MONITOR).getId()){
			index = 0;
			for (TypeListObject.TypeChildren tmp : typeChildren.getChildren()) {
				if (tmp == null) {
					continue;
				}

				boolean select = false;
				if (entryType == 1){
					if(index == 0){
						select = true;
						childTypeId = tmp.getId();
					}
				}
				if (entryType == 2 && tmp.getId() == childTypeId) {
					select = true;
				}

				typeFilterKeyList.add(new FilterKey(tmp.getName(), 2, index++, tmp.getId(), select,FILTER_TYPE_PTYPE));
			}
		}else{

			// Other columns number children from 1 after the catch-all key; entry type 2 selects
			// the child matching childTypeId, and children with their own children keep them for
			// the sub type row keyListener builds.
			for (TypeListObject.TypeChildren tmp : typeChildren.getChildren()) {
				if (tmp == null) {
					continue;
				}

				boolean select = false;

				if (entryType == 2 && tmp.getId() == childTypeId) {
					select = true;
				}
				FilterKey filterKey = new FilterKey(tmp.getName(), 2, index++, tmp.getId(), select,FILTER_TYPE_PTYPE);

				if (tmp.getChildren() != null && tmp.getChildren().size() > 0) {
					filterKey.setChild(tmp.getChildren());
				}
				typeFilterKeyList.add(filterKey);
			}
		}




	}

	/**
	 * Without typeChildren the list is hidden, a message is shown in the page state view plus a
	 * toast, and no request is made. Otherwise it wires the retry button and float view, builds
	 * the chip header, footer and adapter, starts the first load and sets up pull-to-refresh.
	 */
	public void initPhoneUI(View view){
		System.err.println("----------------initUI");
		pulltorefresh = (PtrHTFrameLayout) view.findViewById(R.id.pull_to_fresh_view);
		pageStateLayout = (PageStateLayout) view
				.findViewById(R.id.page_state_layout);
		refresh = (TextView) pageStateLayout.findViewById(R.id.refresh_again);
		
		if (typeChildren == null) {
			Log.d(TAG, "typechildren == null， typeId:" + typeId);
			
			pulltorefresh.setVisibility(View.GONE);
			((TextView) pageStateLayout.findViewById(R.id.netword_disable_text)).setText("请检查栏目树!");
			ToastUtils.toastShow(getActivity(), "请检查栏木树");
			return;
		}
		refresh.setOnClickListener(listener);
		
		pageStateLayout.setVisibility(View.GONE);
		frame = (FrameLayout)view.findViewById(R.id.frame);
		wrapListView = (ExpandWrapListView) view.findViewById(R.id.listview);
		
		floatView = (RelativeLayout) view.findViewById(R.id.floatView);
		floatText = (TextView) floatView.findViewById(R.id.floatText);
		floatView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the float summary scrolls the list back to the top.
				wrapListView.setSelection(0);
			}
		});

		filterLayout = new LinearLayout(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		filterLayout.setLayoutParams(params);
		filterLayout.setOrientation(LinearLayout.VERTICAL);
		
		getFilterKey();
		// getCount includes the header and footer, so the last visible position equal to
		// getCount()-1 means the footer is on screen when scrolling stops, and the next page is
		// appended.
		wrapListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == wrapListView.getCount() - 1) {
						getFilterData(nextPageIdx,null,null,true);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The float summary hides at the top of the list and whenever the list moves
				// towards the top.
				if(firstVisibleItem==0){
					floatView.setVisibility(View.GONE);
				}
			}
		});
		wrapListView.setOnMoveDirectionChangedListener(new OnMoveDirectionChangedListener() {
			
			@Override
			public void onMoveTopDirection() {
				floatView.setVisibility(View.GONE);
			}
			
			@Override
			public void onMoveBottomDirection() {
			}
		});
		// Header and footer are added before setAdapter below, the order older ListView versions
		// require.
		wrapListView.addHeaderView(filterLayout);
		loadingLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer_layout, null, false);
		loadingLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		loadingView = (TextView) loadingLayout.findViewById(R.id.text);
		progress = loadingLayout.findViewById(R.id.loading_progress);
		wrapListView.addFooterView(loadingLayout);
		Log.d(TAG, "labelPosition:" + typeChildren.getLabelPosition());
		// label positions 2 and 14 use the grid, 3, 4, 5, 7, 11 and 1001 the double column list
		switch (typeChildren.getLabelPosition()) {
		case 2:
		case 14:
			if (typeChildren != null) {
				wrapListView.setAdapter(gridPA = new GridProgramAdapter(
						getActivity(), new ArrayList<ProgramListItem>()));
				PtrFrameLayout.LayoutParams p = (PtrFrameLayout.LayoutParams)  wrapListView.getLayoutParams();
				wrapListView.setLayoutParams(p);
				getFilterData(1,null,null,true);
			}
			break;
		case 3:
		case 4:
		case 5:
		case 7:
		case 11:
		case 1001:
			if (typeChildren != null) {
				wrapListView.setAdapter(doubleCA = new DoubleColumnAdapter(
						getActivity(), new ArrayList<ProgramListItem>()));
				getFilterData(1,null,null,true);
			}
			break;
		default:
			if (typeChildren != null) {
				wrapListView.setAdapter(singCA = new SingleColumnAdapter(getActivity(), 0, new ArrayList<ProgramListItem>()));
				getFilterData(1,null,null,true);
			}

			break;
		}

		pulltorefresh.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 300 ms page 1 is reloaded with isAdd false; refreshComplete runs right
				// after the request is issued, not when the reply arrives.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getFilterData(1,null,null,false);
						pulltorefresh.refreshComplete();
					}
				}, 300);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh only starts when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	
	
	/**
	 * Adds one horizontally scrolling row of chips for a key list. The inner row layout gets the
	 * first key's row as its id, which keyListener uses to find the row again; each chip starts
	 * selected or not from its key's select flag.
	 */
	private void addPhoneLayout(ArrayList<FilterKey> list,LinearLayout layout){
		if(list == null || list.size()==0)
			return;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_horizontal_view, layout, false);
		LinearLayout linear_layout = (LinearLayout) horizontalScrollView.findViewById(R.id.horozontal_layout);
		linear_layout.setId(list.get(0).row);
		for(int i=0;i<list.size();i++){
			if(i == 0){
				linear_layout.addView(createTextView(list.get(i),list.get(i).select,true,false));
			}else if(i == list.size()-1){
				linear_layout.addView(createTextView(list.get(i),list.get(i).select,false,true));
			}else{
				linear_layout.addView(createTextView(list.get(i),list.get(i).select,false,false));
			}
			
		}
		layout.addView(horizontalScrollView,params);
		// The scroll view is handed to the pull-to-refresh layout only once that layout has been
		// looked up in initPhoneUI.
		if(pulltorefresh!=null)
			pulltorefresh.setHorizontalScrollView(horizontalScrollView);
	}
	
	/**
	 * One-dp full-width line placed after each initial chip row.
	 */
	private View createDividerView(){
		View view = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)Config.dp2px(1));
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.bg_readnews));
		return view;
	}
	
	/**
	 * A chip for one key: its tag is the key for keyListener and its id is row*10+column, e.g. row
	 * 2 column 3 gives 23, the same id changeBackgroundDrawable looks up. Ids stay distinct only
	 * while columns stay below 10. Selected chips get the highlighted shape and white text.
	 */
	private View createTextView(FilterKey key,boolean hasBg,boolean fitBounds,boolean lastChild ){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = (int) Config.dp2px(8);
		params.rightMargin = (int) Config.dp2px(8);
		TextView textView = new TextView(getActivity());
		textView = new TextView(getActivity());
		textView.setLayoutParams(params);
		textView.setPadding((int)Config.dp2px(10), (int)Config.dp2px(3), (int)Config.dp2px(10), (int)Config.dp2px(3));
		textView.setText(key.name);
		textView.setTag(key);
		textView.setId(key.row*10+key.column);
		textView.setTextSize(16);
		textView.setOnClickListener(keyListener);
		if(hasBg){
			textView.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_selected));
			textView.setTextColor(getResources().getColor(R.color.white));
		}
		return textView;
	}
	
	/**
	 * Makes key the only selected chip of its row: for each index i it finds view row*10+i, sets
	 * select true and the highlight on i == column, and clears the others to no background and
	 * black text, e.g. column 2 of row 1 highlights view 12 and resets 10 and 11. The float text
	 * is then rebuilt.
	 */
	private void changeBackgroundDrawable(ArrayList<FilterKey> list,LinearLayout layout,FilterKey key){
		String s = key.name;
		int row = key.row;
		int column = key.column;
		for(int i=0;i<layout.getChildCount();i++){
			Log.i(TAG, "id:"+layout.getId());
		}
		TextView textView;
		for(int i=0;i<list.size();i++){
			textView = (TextView) layout.findViewById(row*10+i);
			if(textView!=null){
				if(i == column){
					list.get(i).select = true;
					textView.setBackground(getResources().getDrawable(R.drawable.shape_drunken_yixing_selected));
					textView.setTextColor(getResources().getColor(R.color.white));
				}else{
					list.get(i).select = false;
					textView.setBackground(null);
					textView.setTextColor(getResources().getColor(R.color.black));
				}
			}	
		}
		setFloatText();
	}
	
	/**
	 * Joins the names of selected keys with show true, row by row, with "▪" between them and the
	 * trailing one cut off, e.g. a selected sort key and type key give "A▪B". Hidden catch-all
	 * keys add nothing.
	 */
	private void setFloatText(){
		if(filterKeyList == null)
			return;
		String s = "";
		for(int i=0;i<filterKeyList.size();i++){
			for(int y=0;y<filterKeyList.get(i).size();y++){
				if(filterKeyList.get(i).get(y).select&& filterKeyList.get(i).get(y).show){
					s = s+filterKeyList.get(i).get(y).name+"▪";
				}
			}
		}
		if(s.lastIndexOf("▪")!=-1)
			s = (String) s.subSequence(0, s.lastIndexOf("▪"));
		
		if(floatText!=null)
			floatText.setText(s);
	}

	/**
	 * Adds the sort row only for the VOD column, then the type row, each followed by a divider, so
	 * the sort row is row 1 and the type row row 2 on screen.
	 */
	private void getFilterKey(){
		if(typeChildren!=null && typeChildren.getLabelPosition() == Config.LABEL_VOD){
			filterKeyList.add(sortByFilterKeyList);
		}
		filterKeyList.add(typeFilterKeyList);

		for (int i = 0; i < filterKeyList.size(); i++) {
			addPhoneLayout(filterKeyList.get(i),filterLayout);
			filterLayout.addView(createDividerView());
		}
		
		setFloatText();
	}
	
	/**
	 * Model of one chip: its row and column, the value it selects, whether it is selected, its
	 * type code, whether it appears in the float text, and optional child types used to build a
	 * sub type row.
	 */
	private class FilterKey{
		private boolean select = false;
		private boolean show = true;
		private List<TypeListObject.TypeChildren> child = null;
		private String name;
		private int row;
		private int column;
		private int param;
		private int type;
		public FilterKey(String name,int row,int column,int param,boolean select,int type){
			this.name = name;
			this.row = row;
			this.column = column;
			this.param = param;
			this.select = select;
			this.type = type;
		}

		public FilterKey(String name,int row,int column,int param,boolean select,int type,boolean show){
			this.name = name;
			this.row = row;
			this.column = column;
			this.param = param;
			this.select = select;
			this.type = type;
			this.show = show;
		}

		/**
		 * Negative type codes return param as is; keyword types turn a param of 0 into null, e.g.
		 * a country key with param 0 gives null while a sort key with param 4 gives 4.
		 */
		public Integer getParamValue(){
			if(type<0){
				return param;
			}else{
				return param==0?null:param;
			}
			
		}

		public void setChild(List<TypeListObject.TypeChildren> temp) {
			this.child = temp;
		}
	}
	
	/**
	 * Lays programs out two per row using the shared ViewHolder; taps go to onProgItemClick.
	 */
	class DoubleColumnAdapter extends
			BucketListAdapter<ProgramListItem> implements OnClickListener {
		int colorCount = 0;

		
		public DoubleColumnAdapter(Activity ctx,
				ArrayList<ProgramListObject.ProgramListItem> objects) {
			super(ctx, 2);
			setItems(objects);
		}
		
		public void setList(ArrayList<ProgramListObject.ProgramListItem> list) {
			System.err.println("-------------:双列"+list.size());
			setItems(list);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize,
				ProgramListItem currentElement, ViewGroup parent) {

			ViewHolder holder;
			// Views are inflated once per recycled cell and their lookups kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.grid_item_recommend, parent, false);
				holder.imageView = (RatioImageView) convertView
						.findViewById(R.id.img);
				holder.source = (TextView) convertView
						.findViewById(R.id.program_source);
				holder.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
				holder.posttext = (TextView) convertView
						.findViewById(R.id.textview_poster);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.progressBar= (ProgressBar) convertView.findViewById(R.id.progress);
				holder.icon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.icon.setColorFilter(getResources().getColor(
						Config.currentThemeColorId));
				holder.subject = (ImageView) convertView
						.findViewById(R.id.subject_flag);
				holder.playbackcorner = (ImageView) convertView.findViewById(R.id.playback_corner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An is_purchased of 0 shows the VIP marker and hides the playback corner; otherwise
			// the corner appears for items flagged for lookback or of type 4.
			if(currentElement.getIs_purchased() == 0){
				holder.vip_text.setVisibility(View.VISIBLE);
				holder.playbackcorner.setVisibility(View.GONE);
			}else{
				holder.vip_text.setVisibility(View.GONE);
				if(currentElement.isAddLookbackCorner() || currentElement.getType() == 4){
					holder.playbackcorner.setVisibility(View.VISIBLE);
				}else{
					holder.playbackcorner.setVisibility(View.GONE);
				}
			}

			// Type 1 items load their real-time poster only when one is given; other items load
			// their post URL when present.
			if(currentElement.getType()==1){
				if(currentElement.getPoster_list() != null && 
						!TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())){
					mFetcher.loadImage(currentElement.getPoster_list().getRealtimePostUrl(), holder.imageView);
				}
			}
			else if(currentElement.getPoster_list().getPostUrl()!=null){
				mFetcher.loadImage(currentElement.getPoster_list().getPostUrl(), holder.imageView);
			}
			holder.source.setVisibility(View.VISIBLE);
			IconUtils.getInstance().applyIcon(holder.source, currentElement.getSource());
			// Even values of the int argument get the wider inset on the left and odd values on
			// the right, giving the two cells a gap between them.
			if (bucketSize % 2 == 0) {
				convertView.setPadding((int) Config.dp2px(10),
						(int) Config.dp2px(4), (int) Config.dp2px(5),
						(int) Config.dp2px(4));
			} else {
				convertView.setPadding((int) Config.dp2px(5),
						(int) Config.dp2px(4), (int) Config.dp2px(10),
						(int) Config.dp2px(4));
			}
			
			
			holder.name.setText(currentElement.getName());
			if(currentElement.getType()==4){
				holder.posttext.setText(String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx()));
				holder.posttext.setVisibility(View.VISIBLE);
			}
			if(currentElement.getType()==2){
				// getShowDes is called twice, once to test for an empty caption and once to set
				// it; the score styling is applied unless the item has several episodes and a
				// current index.
				if(!TextUtils.isEmpty(getShowDes(currentElement))){
					holder.posttext.setText(getShowDes(currentElement));
					holder.posttext.setVisibility(View.VISIBLE);
				}
				else
					holder.posttext.setVisibility(View.GONE);
				if (currentElement.getSeries_total()>1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
				}else{
					formatScoreString(holder.posttext);
				}
			}
			if(currentElement.getType()==21){
				holder.subject.setVisibility(View.VISIBLE);
				holder.posttext.setVisibility(View.GONE);
			}else{
				holder.subject.setVisibility(View.GONE);
			}
			// These lines run last, so the poster text and source label end hidden and the
			// play-count row shown for every item.
			holder.posttext.setVisibility(View.GONE);
			holder.source.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.setText(currentElement.getShowTimes() + "次");
			holder.title.setVisibility(View.VISIBLE);
			holder.item = currentElement;
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			onProgItemClick(v, doubleCA, false);
		}
	}

	/**
	 * Lays programs out three per row with the shared ViewHolder and vertical posters; taps go to
	 * onProgItemClick.
	 */
	public class GridProgramAdapter extends
			BucketListAdapter<ProgramListItem> implements OnClickListener {
		

		public GridProgramAdapter(Activity ctx, ArrayList<ProgramListItem> objects) {
			super(ctx, 3);
		}
		
		public void setList(ArrayList<ProgramListItem> list) {
			setItems(list);
			notifyDataSetChanged();
		}
		
		@Override
		public void onClick(View v) {
			onProgItemClick(v, null, false);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected View getBucketElement(View convertView, int position,
				ProgramListItem currentElement, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_wraplistview, parent, false);
				holder.imageView = (RatioImageView) convertView
						.findViewById(R.id.img);
				holder.source = (TextView) convertView
						.findViewById(R.id.program_source);
				holder.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
				holder.posttext = (TextView) convertView
						.findViewById(R.id.textview_poster);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setVisibility(View.GONE);
				holder.icon.setColorFilter(getResources().getColor(
						Config.currentThemeColorId));
				holder.source.setVisibility(View.VISIBLE);
				holder.subject = (ImageView) convertView
						.findViewById(R.id.subject_flag);
				holder.playbackcorner = (ImageView) convertView.findViewById(R.id.playback_corner);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The column in the row decides the inset: the first cell pads its left edge, the
			// middle one both sides, the third its right edge.
			switch (position % 3) {
			case 0:
				convertView.setPadding((int) Config.dp2px(6),
						(int) Config.dp2px(4), (int) Config.dp2px(0),
						(int) Config.dp2px(4));
				break;
			case 1:
				convertView.setPadding((int) Config.dp2px(3),
						(int) Config.dp2px(4), (int) Config.dp2px(3),
						(int) Config.dp2px(4));
				break;
			case 2:
				convertView.setPadding((int) Config.dp2px(0),
						(int) Config.dp2px(4), (int) Config.dp2px(6),
						(int) Config.dp2px(4));
				break;
			}

			if(currentElement.getIs_purchased() == 0){
				holder.vip_text.setVisibility(View.VISIBLE);
				holder.playbackcorner.setVisibility(View.GONE);
			}else{
				holder.vip_text.setVisibility(View.GONE);
				if(currentElement.isAddLookbackCorner() || currentElement.getType() == 4){
					holder.playbackcorner.setVisibility(View.VISIBLE);
				}else{
					holder.playbackcorner.setVisibility(View.GONE);
				}
			}

			// Loads the vertical poster of the configured size through the shared image fetcher
			// when the item has one.
			if(currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE)!=null)
				SharedImageFetcher.getSharedFetcher(holder.imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrlBySize(Config.VERTICAL_POSTER_SIZE), holder.imageView);
			
			holder.name.setText(currentElement.getName());
			if(currentElement.getType()==4){
				holder.posttext.setText(String.format(getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx()));
				holder.posttext.setVisibility(View.VISIBLE);
			}
			if(currentElement.getType()==2){
				holder.posttext.setText("posterText");
				holder.posttext.setVisibility(View.VISIBLE);
			}
			if(currentElement.getType()==21){
				holder.posttext.setVisibility(View.GONE);
				holder.subject.setVisibility(View.VISIBLE);
			}else{
				holder.subject.setVisibility(View.GONE);
			}
			IconUtils.getInstance().applyIcon(holder.source, currentElement.getSource());
			// As in the two-column adapter, these final settings hide the poster text and source
			// and show the play count for every item.
			holder.posttext.setVisibility(View.GONE);
			holder.source.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.setText(currentElement.getShowTimes()+"次");
			holder.title.setVisibility(View.VISIBLE);
			holder.item = currentElement;
			convertView.setOnClickListener(this);
			return convertView;
		}

	}
	
	/**
	 * Full-width rows used for label positions not mapped to the grid or two-column layout; taps
	 * reach onProgItemClick with isInfo true.
	 */
	class SingleColumnAdapter extends ArrayAdapter<ProgramListItem> implements OnClickListener{

		public SingleColumnAdapter(Context context, int resource,
				List<ProgramListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the adapter's contents with the given list and refreshes.
		 */
		public void setItems(ArrayList<ProgramListItem> list){
			clear();
			addAll(list);
			notifyDataSetChanged();
		}

		public void setList(ArrayList<ProgramListItem> list) {
			setItems(list);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myview;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
				myview =new MyView();
				myview.poster = (RatioImageView)convertView.findViewById(R.id.poster);
				myview.poster_textview = (TextView) convertView.findViewById(R.id.podter_textview);
				myview.name = (TextView)convertView.findViewById(R.id.name);
				myview.score = (TextView)convertView.findViewById(R.id.score);
				myview.desc = (TextView)convertView.findViewById(R.id.desc);
				myview.play_times = (TextView) convertView.findViewById(R.id.play_times);
				myview.play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
				myview.source = (TextView) convertView.findViewById(R.id.program_source);
				myview.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				myview.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
				convertView.setTag(myview);
			}else{
				myview = (MyView)convertView.getTag();
			}
			ProgramListItem data = getItem(position);
			
			// Label position 9 uses a different placeholder background behind the poster.
			if(typeChildren.getLabelPosition() == 9){
				myview.poster.setBackgroundResource(R.drawable.default_monitor_poster);
			}else{
			    myview.poster.setBackgroundResource(R.drawable.bg_item);
			}
			
			mFetcher.loadImage(data.getPoster_list().getPostUrl("246x138"), myview.poster);
			myview.score.setVisibility(View.GONE);
			myview.name.setVisibility(View.GONE);
			myview.play_times.setVisibility(View.VISIBLE);
			myview.source.setVisibility(View.GONE);
			myview.play_icon.setColorFilter(getResources().getColor(
					Config.currentThemeColorId));
			myview.comment_count.setVisibility(View.GONE);

			myview.item = data;

			// Type 9 items show their name and a description with all whitespace removed; other
			// items hide the name and show their name, whitespace removed, in the description
			// field, e.g. "A B" becomes "AB", or a fallback text when the name is empty.
			if(data.getType()==9){
				myview.name.setVisibility(View.VISIBLE);
				myview.name.setText(data.getName());
				if(!TextUtils.isEmpty(data.getDesc()))
					myview.desc.setText(data.getDesc().replaceAll("\\s",""));
				else
					myview.desc.setText("");
			}else{
				myview.name.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(data.getName()))
					myview.desc.setText(data.getName().replaceAll("\\s",""));
				else
					myview.desc.setText("暂无简介");
			}
		
			myview.play_times.setText(data.getShowTimes()+"次");
			// When the application-level version check at this line returns true, both the play
			// icon and the play count are hidden.
			if(MobileApplication.isZhaoTongVersion()){
				myview.play_icon.setVisibility(View.GONE);
				myview.play_times.setVisibility(View.GONE);
			}
			
			if(data.getType() == 21){
				myview.subject.setVisibility(View.VISIBLE);
			}else{
				myview.subject.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(this);
			return convertView;
		}
		
		/**
		 * Row holder for the single-column list; item is read by onProgItemClick when isInfo is
		 * true.
		 */
		public class MyView{
			RatioImageView poster;
			ProgramListItem item;
			TextView name;
			TextView poster_textview;
			TextView score;
			TextView desc;
			TextView play_times;
			ImageView play_icon;
			TextView source;
			ImageView subject;

			TextView comment_count;
		}
		
		@Override
		public void onClick(View v) {
			onProgItemClick(v, null, true);
		}
	}
}
