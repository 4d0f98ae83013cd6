/*
 * Shows one tab of a paged channel list: label 0 loads the user's favorite channels from
 * favorite/get_list, and any other label loads program/get_list with that label sent to the
 * server. Pages of 20 are requested by initData, by pull-to-refresh, by scrolling to the end while
 * idle, and by retrying from the full-page error view. Each path sets the shared fields nextIndex,
 * noMore, isRefresh and status before calling a fetch method, and the response listener reads them
 * back to decide whether to replace or append rows and what the footer shows. A Handler redraws
 * the list every two minutes while the fragment is resumed, and two row adapters bind favorites or
 * programs into the same row layout and open EpgActivity on tap.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class LookbackViewPagerFragment extends BaseChannelFragment {

	private static final String TAG = "Lookback";

	private static final int SEND_MESSAGE = 1;
	/**
	 * Period of the redraw message in milliseconds: 120 * 1000 = 120000 ms, two minutes.
	 */
	private static final int SEND_MESSGE_DELAY = 120 * 1000;

	/**
	 * Values of status; a new page is fetched by scrolling only while status is LOADCOMPLETE, so
	 * LOADING blocks a second request for the same page.
	 */
	private static final int LOADING = 1;
	private static final int LOADCOMPLETE = 2;
	private static final int LOADERROR = 3;
	private static final int NODATA = 4;

	/**
	 * Pick which image and message showEmptyView puts in the full-page state view.
	 */
	private static final int TYPE_SERVER_RETURN_FALSE = 0;
	private static final int TYPE_SERVER_EXCEPTION = 1;
	private static final int TYPE_NO_DATA = 2;

	/**
	 * Page size sent as pagenum; a page shorter than this is taken as the last one.
	 */
	private static final int ONE_PAGE_COUNT = 20;

	private PtrFrameLayout ptrHomedFrameLayout;
	private PageStateLayout page_state;
	private View footView;
	private TextView footViewText;
	private View progress;

	private ChannelListFragment_2.NetworkListener listener;
	HFreeListView mListView;
	private ChannelAdapter adapter;
	private FavoriteChannelAdapter favoriteAdapter;
	private MergeAdapter mergeAdapter;
	private Handler updateHandler;
	/**
	 * 0 selects the favorites tab; any other value selects the program list and is sent as the
	 * label parameter.
	 */
	private int label = 0;
	/**
	 * One-based page index to request next; reset to 1 on every full reload and incremented after
	 * each non-empty page.
	 */
	private int nextIndex = 1;
	/**
	 * Set only by pull-to-refresh so the next response clears the adapter first; cleared at the
	 * end of every response.
	 */
	boolean isRefresh = false;
	/**
	 * Once true, scrolling to the end no longer requests pages; set by a short or empty page and
	 * by any error.
	 */
	boolean noMore = false;
	private int status = 0;
	
	/**
	 * The label travels in the fragment arguments so it survives re-creation; onCreateView reads
	 * it back, so a fragment made without these arguments fails there.
	 */
	public static LookbackViewPagerFragment createFragment(int label) {
		LookbackViewPagerFragment fragment = new LookbackViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("label", label);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
	    // The value was stored as a Serializable Integer, so it must be cast back before unboxing.
	    label = (Integer) getArguments().getSerializable("label");
		if (label == 0) {
			initUIForFavorite(view);
		} else {
			initUIForProgram(view);
		}

		initHandler();
		
		// Starts the periodic redraw; the handler then reposts itself each time it runs.
		updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the periodic redraw while the fragment is not visible; onResume posts it again.
		if (updateHandler != null) {
			updateHandler.removeMessages(SEND_MESSAGE);
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if (updateHandler != null) {
			updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);

		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateHandler != null) {
			updateHandler.removeCallbacks(null);
		}
		// Nulling the handler makes the guarded calls in onPause and onResume do nothing after
		// destruction.
		updateHandler = null;
	}

	@Override
	protected void prepareFetchData(boolean forceUpdate) {
		if (label == 0) {
			super.prepareFetchData(true);
		} else {
			super.prepareFetchData(false);
		}
	}

	/**
	 * Shared setup for both tabs: finds the list, the pull-to-refresh container and the page state
	 * view, and adds the loading footer whose text and spinner the show* methods switch.
	 */
	private void initUI(View v) {

		mListView = (HFreeListView) v.findViewById(R.id.HFreeListView);
		mListView.setSelector(R.color.transparent);
		
		footView = getFootView(mListView);
		footViewText = (TextView) footView.findViewById(R.id.text);
		progress = footView.findViewById(R.id.loading_progress);
		// The footer counts in totalItemCount, which the end-of-list test in onScroll relies on.
		mListView.addFooterView(footView, null, true);
		mListView.setFooterDividersEnabled(false);
		
		ptrHomedFrameLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
		page_state = (PageStateLayout) v.findViewById(R.id.page_state);

	}

	private void initUIForProgram(View v) {
		initUI(v);
		
		ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After a 300 ms delay the paging state resets to page 1 and the first page is
				// requested; refreshComplete is called right after the request is issued, not from
				// the response listener.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						nextIndex = 1;
						isRefresh = true;
						noMore = false;
						getProgramListData(nextIndex);
						ptrHomedFrameLayout.refreshComplete();
	
					}
				}, 300);
			}
	
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, 
					View content, View header) {	
				// Allows the pull only when the list is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, 
						content, header);
			}
		});
		
		adapter = new ChannelAdapter(getActivity());
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addAdapter(adapter);
		mListView.setAdapter(mergeAdapter);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {	

			// Updated on every scroll event and read when scrolling stops, so the idle event knows
			// whether the list rests at its end.
			private boolean mIsEnd = false; 
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// load the next page once scrolling stops at the end of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsEnd
						&& !noMore && status == LOADCOMPLETE) {
						getProgramListData(nextIndex);
						

				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Near-end test; with 20 rows plus the footer, totalItemCount is 21, so first 12
				// and visible 8 gives 20 >= 20 and marks the end.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					mIsEnd = true;
				} else {
					mIsEnd = false;
				}

			}	
		});
		
	}

	/**
	 * Same wiring as initUIForProgram but bound to the favorite adapter and to
	 * getFavoriteListData.
	 */
	private void initUIForFavorite(View v) {
		
		initUI(v);
		
		ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						nextIndex = 1;
						isRefresh = true;
						noMore = false;
						getFavoriteListData(nextIndex);
						ptrHomedFrameLayout.refreshComplete();
	
					}
				}, 300);
			}
	
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, 
					View content, View header) {	
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, 
						content, header);
			}
		});
		
		favoriteAdapter = new FavoriteChannelAdapter(getActivity());
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addAdapter(favoriteAdapter);
		mListView.setAdapter(mergeAdapter);
		
		// Mirrors the program tab's end-of-list paging, one row earlier than the last one counting
		// the footer.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {	

			private boolean mIsEnd = false; 
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// load the next page once scrolling stops at the end of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsEnd
						&& !noMore && status == LOADCOMPLETE) {
						getFavoriteListData(nextIndex);

				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			

				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					mIsEnd = true;
				} else {
					mIsEnd = false;
				}

			}
			
		});

	}

	/**
	 * Creates the handler that redraws the active tab's adapter; posting SEND_MESSAGE starts a
	 * cycle that repeats every SEND_MESSGE_DELAY until the message is removed.
	 */
	private void initHandler() {

		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case SEND_MESSAGE:

					// periodically redraw the list so the program info stays current
					if (label == 0) {
						if (favoriteAdapter != null) {
							favoriteAdapter.notifyDataSetChanged();
						}
					} else {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					// Reposting from inside the handler is what keeps the redraw periodic.
					sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
					break;

				default:
					break;
				}

			}

		};

	}

	/**
	 * Requests one page of programs and handles the reply in the listener; the listener uses the
	 * field nextIndex, not the index argument, to tell the first page from later ones.
	 */
	private void getProgramListData(int index) {

		// Marks status LOADING so the scroll listener will not issue the same page again while
		// this request runs.
		showLoading();
		String url = Config.SERVER_SLAVE + "homed/program/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		// Page index is one-based, matching nextIndex starting at 1.
		params.put("pageidx", "" + index);
		params.put("pagenum", "" + ONE_PAGE_COUNT);
		params.put("label", "" + label);

		JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String object) {
				if (object != null) {

					Gson gson = new GsonBuilder().create();
					ProgramListObject response = gson.fromJson(object,
							ProgramListObject.class);
					// A non-zero ret is a server-side failure: on the first page it replaces the
					// list with the full-page error, on later pages only the footer shows the
					// error, and paging stops.
					if (response.getRet() != 0) {
						if (nextIndex == 1) {
							showEmptyView(TYPE_SERVER_RETURN_FALSE);
						} else {
							showLoadError();
						}
						noMore = true;
					} else {

						// Only warns through the listener when there is no network; loading
						// continues regardless.
						checkNetworkStatus();

						// An empty or missing list on page 1 means the tab has no data; on a later
						// page it only means the previous page was the last.
						if (response.getList() == null
								|| (response.getList() != null && response
										.getList().size() == 0)) {
							if (nextIndex == 1) {
								showEmptyView(TYPE_NO_DATA);
							} else {								
								showNoMore();
							}
							noMore = true;
						} else {

							List<ProgramListObject.ProgramListItem> mProgramList = response
									.getList();

							// Example: a page of 15 items is shorter than 20, so noMore is set and
							// the footer ends on the no-more text instead of hiding.
							if (mProgramList.size() < ONE_PAGE_COUNT) {
								noMore = true;
							} 

							// drop hidden items, and on the favorite tab also non-favorites
							List<ProgramListObject.ProgramListItem> mdeleteList = new ArrayList<ProgramListObject.ProgramListItem>();
							for (ProgramListObject.ProgramListItem item : mProgramList) {
								if (item.getIs_hide() != 0) {
									mdeleteList.add(item);
								}
							}

							if (label == 0) {
								for (ProgramListObject.ProgramListItem item : mProgramList) {
									if (item.getIs_favorite() == 0) {
										mdeleteList.add(item);

									}
								}
							}

							// removeAll removes by equals, after both filters have collected their
							// items.
							mProgramList.removeAll(mdeleteList);

							if (isRefresh) {
								adapter.clear();
							}

							// Page 1 replaces the rows; later pages append and need an explicit
							// redraw.
							if (nextIndex == 1) {
								adapter.clear();
								adapter.setItems(mProgramList);
							} else {
								adapter.addItems(mProgramList);
								adapter.notifyDataSetChanged();
							}

							// After page 1 loads, nextIndex becomes 2, so the next scroll to the
							// end requests pageidx 2 and its reply is appended.
							nextIndex++;

							if (noMore) {
								showNoMore();
							} else {
								showLoadComplete();
							}

						}
					}

				
				
				} else {

					// A null reply is treated as a server or network failure and shown through the
					// network-aware empty view.
					if (nextIndex == 1) {
						showEmptyView(TYPE_SERVER_EXCEPTION);
					} else {
						showLoadError();
					}
					
					noMore = true;

				}

				// Reached on every reply path, so a refresh affects only the first reply after it.
				isRefresh = false;

			}

		};

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
	}

	/**
	 * Requests one page of favorites with fixed type, isdesc and pfflag values and the same page
	 * size, handling the reply like getProgramListData but without item filtering.
	 */
	private void getFavoriteListData(int index) {

		showLoading();
		String url = Config.SERVER_SLAVE + "favorite/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "" + index);
		params.put("pagenum", "" + ONE_PAGE_COUNT);
		params.put("type", "" + 1);
		params.put("isdesc", "" + 1);
		params.put("pfflag", "" + 1);

		Log.d("dev_user", "getFavoriteListData url:" + url);

		JSONApiHelper.StringResponseListener listener = new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String object) {
				if (object != null) {

					Gson gson = new GsonBuilder().create();
					FavoriteListObject response = gson.fromJson(object,
							FavoriteListObject.class);
					// Unlike the program list, a failing ret on a later page shows the no-more
					// footer rather than the error footer.
					if (response.getRet() != 0) {
						if (nextIndex == 1) {
							showEmptyView(TYPE_SERVER_RETURN_FALSE);
						} else {
							showNoMore();
						}
						noMore  = true;
					} else {
						if (response.getFavoriteList() == null
								|| (response.getFavoriteList() != null && response
										.getFavoriteList().size() == 0)) {
							if (nextIndex == 1) {
								showEmptyView(TYPE_NO_DATA);
							} else {								
								showNoMore();
							}
							noMore  = true;
						} else {

							// Here the network warning is checked only when the reply holds items.
							checkNetworkStatus();
							
							List<FavoriteListObject.FavoriteListItem> mProgramList = response
									.getFavoriteList();

							if (mProgramList.size() < ONE_PAGE_COUNT) {
								noMore = true;
							} 

							if (isRefresh) {
								favoriteAdapter.clear();
							}

							if (nextIndex == 1) {
								favoriteAdapter.clear();
								favoriteAdapter.setItems(mProgramList);
							} else {
								favoriteAdapter.addItems(mProgramList);
								favoriteAdapter.notifyDataSetChanged();
							}

							nextIndex++;

							if (noMore) {
								showNoMore();
							} else {
								showLoadComplete();
							}

						}
					}

				
				
				} else {

					if (nextIndex == 1) {
						showEmptyView(TYPE_SERVER_EXCEPTION);
					} else {
						showLoadError();
					}
					
					noMore = true;

				}

				isRefresh = false;

			}

		};

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params, listener);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// Inflated without a parent; both tabs use this layout.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_channel_page, null, false);

		return view;
	}

	@Override
	public void initData() {

		// Resets paging and sets status to LOADCOMPLETE before the first request, which then moves
		// it to LOADING.
		noMore = false;
		nextIndex  = 1;
		status = LOADCOMPLETE;

		if (label != 0) {
			getProgramListData(1);
		} else {
			getFavoriteListData(1);
		}
		
	}
	
	/**
	 * Shows the footer with its spinner and the loading text; isAdded guards getResources, which
	 * needs the fragment attached.
	 */
	private void showLoading() {
		status = LOADING;
		footView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		if (footViewText != null && isAdded()) {
			footViewText.setText(getResources().getString(R.string.loading_data));
		}
	}
	
	private void showLoadComplete() {
		status = LOADCOMPLETE;
		if (footViewText != null && isAdded()) {
			footViewText.setText(getResources().getString(R.string.load_data_complete));
		}
		// The footer is hidden entirely after a normal page, while the error and no-more states
		// keep it visible with the spinner hidden.
		footView.setVisibility(View.GONE);
	}
	
	private void showLoadError () {
		// LOADERROR differs from LOADCOMPLETE, so scrolling stops requesting pages until a
		// pull-to-refresh or retry reloads from page 1.
		status = LOADERROR;
		progress.setVisibility(View.GONE);
		if (footViewText != null && isAdded()) {
			footViewText.setText(getResources().getString(R.string.load_data_error));
		}
		
	}

	private void showNoMore () {
		status = NODATA;
		progress.setVisibility(View.GONE);
		if (footViewText != null && isAdded()) {
			footViewText.setText(getResources().getString(R.string.load_data_nomore));
		}
	}
	
	/**
	 * Replaces the list with a full-page message chosen by type; for TYPE_SERVER_EXCEPTION it also
	 * checks the device state to pick between disconnection, unreachable network and server
	 * failure.
	 */
	private void showEmptyView(int type) {

		isDataInitiated = false;

		// The pull-to-refresh container is hidden here and shown again by either retry handler
		// below.
		ptrHomedFrameLayout.setVisibility(View.GONE);

		if (type == TYPE_SERVER_RETURN_FALSE) {
			page_state
					.setResources(R.drawable.image_server_return_false,
							getResources().getString(
									R.string.server_retrun_false), true).show();
		} else if (type == TYPE_NO_DATA) {

			page_state.setResources(R.drawable.image_no_data,
					getResources().getString(R.string.channel_no_data), false)
					.show();

		} else {

			int networkType = NetWorkUtils.getNetWorkType(getActivity());
			// A network type of 0 is handled as no connection, and the listener is asked to act
			// through setNetwork.
			if (networkType == 0) {
				page_state
						.setResources(
								R.drawable.image_network_not_connection,
								getResources().getString(
										R.string.network_disconnection), true)
						.show();
				if (listener != null) {
					listener.setNetwork();
				}
			} else {

				// If the internet is reachable the failure is blamed on the server; otherwise the
				// network-disabled message is shown and also sent to the listener.
				if (Utils.checkInternet()) {
					Log.d(TAG, "cannot connect Server");
					page_state.setResources(
							R.drawable.image_service_exception,
							getResources().getString(
									R.string.service_exception), true).show();
				} else {
					page_state.setResources(R.drawable.image_network_disable,
							getResources()
									.getString(R.string.network_disable), true)
							.show();
					if (listener != null) {
						listener.showMessage(getResources().getString(
								R.string.network_disable));
					}
				}

			}

		}

		// Retry from the empty view by refresh gesture or by tap; both reset paging the same way
		// initData does, restore the list and reload page 1 of the active tab.
		page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				noMore = false;
				nextIndex  = 1;
				status = LOADCOMPLETE;
				ptrHomedFrameLayout.setVisibility(View.VISIBLE);
				page_state.setVisibility(View.GONE);
				
				if (label == 0) {
					getFavoriteListData(nextIndex);
				} else {
					getProgramListData(nextIndex);
				}
			}
		});
		page_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noMore = false;
				nextIndex  = 1;
				status = LOADCOMPLETE;
				ptrHomedFrameLayout.setVisibility(View.VISIBLE);
				page_state.setVisibility(View.GONE);
				if (label == 0) {
					getFavoriteListData(nextIndex);
				} else {
					getProgramListData(nextIndex);
				}
			}
		});

	}

	/**
	 * Warning only: with network type 0 it sends the disconnection text to the listener if one is
	 * set, and changes no state.
	 */
	private void checkNetworkStatus () {
		int networkType = NetWorkUtils.getNetWorkType(getActivity());
		if (networkType == 0) {
			if (listener != null) {
				listener.showMessage(getResources().getString(R.string.network_disconnection));
			}
		}
	}
	
	/**
	 * The listener may stay null; every use of it is null-checked.
	 */
	public void setListener(
			ChannelListFragment_2.NetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds favorite channels into list_item_channel rows using the view holder stored in each
	 * row's tag.
	 */
	class FavoriteChannelAdapter extends
			BucketListAdapter<FavoriteListObject.FavoriteListItem> {

		public FavoriteChannelAdapter(Activity ctx) {
			super(ctx, (Integer) 1);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final FavoriteListObject.FavoriteListItem currentElement,
				ViewGroup parent) {
			View v = convertView;
			FavoriteChannelAdapter.MyView myView;

			// A new row is inflated and its subviews cached once; a recycled row reuses the cached
			// holder.
			if (v == null) {
				v = LayoutInflater.from(LookbackViewPagerFragment.this.getActivity()).inflate(
						R.layout.list_item_channel, parent, false);
				myView = new FavoriteChannelAdapter.MyView();
				myView.vip_text = (TextView) v.findViewById(R.id.vip_text);
				myView.img = (ImageView) v.findViewById(R.id.img);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (ImageView) v
						.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				myView.progressBar = (ProgressBar) v
						.findViewById(R.id.progress);
				myView.chnl_next_play = (TextView) v
						.findViewById(R.id.channel_next_play);
				v.setTag(myView);
			} else {
				myView = (FavoriteChannelAdapter.MyView) v.getTag();
			}

			// Both visibility states are set because recycled rows keep whatever the previous item
			// left.
			if (currentElement.getIs_purchased() == 0) {
				myView.vip_text.setVisibility(View.VISIBLE);
			} else {
				myView.vip_text.setVisibility(View.GONE);
			}

			// Each bind installs a new click listener capturing the current item, so a recycled
			// row opens the channel now shown.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LookbackViewPagerFragment.this.getActivity(),
							EpgActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("channel_id", currentElement.getId());
					intent.putExtra("channel_name", currentElement.getName());
					LookbackViewPagerFragment.this.startActivity(intent);
				}
			};
			v.setOnClickListener(listener);

			myView.chnl_name.setText(currentElement.getName());

			String url = currentElement.getPosterList().getPostUrl();
			// For an empty URL, Glide.clear cancels any load still pending for this recycled image
			// view so it cannot overwrite the placeholder set next.
			if (!TextUtils.isEmpty(url)) {

				Glide.with(LookbackViewPagerFragment.this.getContext())
						.load(url)
						.placeholder(R.drawable.bg_item)
						.error(R.drawable.bg_item)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(myView.img);

			} else {
				Glide.clear(myView.img);
				myView.img.setImageResource(R.drawable.bg_item);
			}
			// The first program entry's name goes in the first line and the second entry's start
			// time and name in the next line; each falls back to the fixed no-program text when
			// its entry is absent.
			if (currentElement.getPf_info() != null
					&& currentElement.getPf_info().size() > 0) {
				myView.chnl_pf.setText(((PFinfo) currentElement.getPf_info().get(0))
						.getName());
			} else {
				myView.chnl_pf.setText("无节目信息");
			}

			if (currentElement.getPf_info() != null
					&& currentElement.getPf_info().size() > 1) {
				String startTime = TimeHelper.getTimeString_e(((PFinfo) currentElement
						.getPf_info().get(1)).getStart_time());
				myView.chnl_next_play.setText(startTime + " "
						+ ((PFinfo) currentElement.getPf_info().get(1)).getName());
			} else {
				myView.chnl_next_play.setText("无节目信息");
			}

			return v;
		}

		/**
		 * Row subviews cached at inflation so recycled rows skip findViewById.
		 */
		class MyView {
			TextView chnl_name;
			ImageView img;
			ProgressBar progressBar;
			ImageView chnl_pficon;
			TextView chnl_pf;
			TextView chnl_next_play;
			TextView vip_text;

		}
	}


	/**
	 * Binds program list items into the same row layout, using the poster sized by
	 * Config.CHANNEL_POSTER_SIZE.
	 */
	class ChannelAdapter extends
			BucketListAdapter<ProgramListObject.ProgramListItem> {

		public ChannelAdapter(Activity ctx) {
			super(ctx, (Integer) 1);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
			View v = convertView;
			ChannelAdapter.MyView myView;

			if (v == null) {
				v = LayoutInflater.from(LookbackViewPagerFragment.this.getActivity()).inflate(
						R.layout.list_item_channel, parent, false);
				myView = new ChannelAdapter.MyView();
				myView.vip_text = (TextView) v.findViewById(R.id.vip_text);
				myView.img = (ImageView) v.findViewById(R.id.img);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (ImageView) v
						.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				myView.progressBar = (ProgressBar) v
						.findViewById(R.id.progress);
				myView.chnl_next_play = (TextView) v
						.findViewById(R.id.channel_next_play);
				v.setTag(myView);
			} else {
				myView = (ChannelAdapter.MyView) v.getTag();
			}

			if (currentElement.getIs_purchased() == 0) {
				myView.vip_text.setVisibility(View.VISIBLE);
			} else {
				myView.vip_text.setVisibility(View.GONE);
			}

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LookbackViewPagerFragment.this.getActivity(),
							EpgActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("channel_id", currentElement.getId());
					intent.putExtra("channel_name", currentElement.getName());
					LookbackViewPagerFragment.this.startActivity(intent);
				}
			};
			v.setOnClickListener(listener);

			// Unlike the favorite adapter, the poster is looked up by a configured size.
			String url = currentElement.getPoster_list()
					.getPostUrlBySize(Config.CHANNEL_POSTER_SIZE);
			if (!TextUtils.isEmpty(url)) {

				Glide.with(LookbackViewPagerFragment.this.getContext())
						.load(url)
						.placeholder(R.drawable.bg_item)
						.error(R.drawable.bg_item)
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(myView.img);

				
				myView.url = url;
			} else {
				Glide.clear(myView.img);
				myView.img.setImageResource(R.drawable.bg_item);
				myView.url = "";
			}
			myView.chnl_name.setText(currentElement.getName());
			
			// The fallback text is set first and overwritten only when an entry exists, so a
			// recycled row never keeps the previous item's program text.
			myView.chnl_pf.setText("无节目信息");
			if (currentElement.getPf_info() != null
					&& currentElement.getPf_info().size() > 0) {
				myView.chnl_pf.setText(((PFinfo) currentElement.getPf_info().get(0))
						.getName());
			}

			myView.chnl_next_play.setText("无节目信息");
			if (currentElement.getPf_info() != null
					&& currentElement.getPf_info().size() > 1) {
				String startTime = TimeHelper.getTimeString_e(((PFinfo) currentElement
						.getPf_info().get(1)).getStart_time());
				myView.chnl_next_play.setText(startTime + " "
						+ ((PFinfo) currentElement.getPf_info().get(1)).getName());
			}

			return v;
		}

		/**
		 * Holder cached in each row's tag; url records the poster address last bound to that row.
		 */
		class MyView {
			TextView chnl_name;
			ImageView img;
			ProgressBar progressBar;
			ImageView chnl_pficon;
			TextView chnl_pf;
			TextView chnl_next_play;
			TextView vip_text;
			String url = "";

		}
	}



}
