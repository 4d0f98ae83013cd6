/*
 * Shows the signed-in or guest user's watch history as a swipeable list and lets rows be deleted
 * one at a time or in bulk. onResume fetches the list through getData, and the reply either fills
 * the adapter and mList or shows the empty view. The title's right button switches currentModel
 * between normal mode and edit mode; in edit mode rows show checkboxes tracked in selectedMap and
 * selectedCount. Deletes go through cancel or cancelAll, which reload the list and adjust a
 * per-user count kept in SharedPreferences. The adapter reads currentModel and selectedMap from
 * this fragment on every bind, so each state change ends with notifyDataSetChanged.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.HistoryListObject.HistoryListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListFragment extends BaseToolBarFragment {
	private static final String TAG = "HistoryListFragment";
	public static final int[] dates = {0, -1};

	/**
	 * Set only from a successful getData reply, and shrunk by swipe deletes; until the first reply
	 * arrives it is null, so handlers that read it assume data has loaded.
	 */
	private List<HistoryListItem> mList;
	ListView hListView;
	HistoryAdapter mAdapter;

	PageStateLayout mPageStateView;

	private View hideView;
	private View popView;
	private View noDataView;
	private TextView textview_select;
	private TextView textview_delete;
	/**
	 * Maps each row's id to its checkbox state; enterNoSelected and enterAllSelected put an entry
	 * for every row in mList, and edit-mode reads unbox it directly.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	private int selectedCount = 0;
	/**
	 * Counts delete requests sent by cancel that have not replied yet; the reload and stored-count
	 * update wait until it returns to 0.
	 */
	private int pendingCancelCount = 0;
	/**
	 * Successful deletes in the current batch, reset to 0 once the batch is applied to the stored
	 * count.
	 */
	private int cancelledCount = 0;

	private int currentModel = 1; // 1: normal, 2: edit
	
	SharedPreferences preferences;

	@Override
	protected int getLayout() {
		return R.layout.frag_historylist;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		hListView = (ListView) rootView.findViewById(R.id.listview);
		// The adapter starts with its own empty list; setList later copies rows into it, so mList
		// and the adapter's list are separate and both must be changed on a delete.
		hListView.setAdapter(mAdapter = new HistoryAdapter(getActivity(),
				new ArrayList<HistoryListItem>()));
		hideView = rootView.findViewById(R.id.tip_login);
		popView = rootView.findViewById(R.id.popView);
		noDataView = rootView.findViewById(R.id.view_nodata);
		mPageStateView = (PageStateLayout) rootView.findViewById(R.id.page_state);

		textview_select = (TextView) rootView.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) rootView.findViewById(R.id.delete);

		setTitleText("观看记录");
		setTitleRightText("编辑");
		// The edit button stays hidden until showData finds rows.
		mTitleRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initToolEvent() {
		mTitleBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode first so the selection bar is hidden before going back.
				if (currentModel == 2)
					showCancelEditModel();
				getActivity().onBackPressed();
			}
		});
		mTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentModel == 1) {
					showEditModel();
				} else {
					showCancelEditModel();
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		rootView.findViewById(R.id.textview_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		textview_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 全选效果
				if (!textview_select.isSelected()) {
					enterAllSelected();
				}
				// 取消全选效果
				else {
					enterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		hListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles the row's selection; for example with 2 rows
				// selected, tapping a selected one drops selectedCount to 1 and the button reads
				// 删除(1).
				HistoryListItem data = mList.get(position);
				if (currentModel == 2) {
					boolean value = selectedMap.get(data.getId());
					if (value) {
						selectedCount--;
					} else {
						selectedCount++;
					}
					selectedMap.put(data.getId(), !value);
					textview_delete.setText("删除(" + selectedCount + ")");
					mAdapter.notifyDataSetChanged();
				} else {
					// In normal mode a tap first closes an open swiped row; only when the first
					// open entry is -1, meaning no row is open, does the tap start playback.
					List<Integer> openList = mAdapter.getOpenItems();
					if (openList != null && openList.size() > 0) {
						int openItem = openList.get(0);
						if (openItem != -1) {
							mAdapter.closeItem(openItem, true);
						} else {
							// Playback is handed to ProgramTypeDispatch with the row's type, id,
							// series and saved offset; if it asks for a login tip, the login
							// dialog is shown.
							new ProgramTypeDispatch.Builder(getContext(), data.getType(), data.getId())
									.setActionParam(15L)
									.setSeriesId(data.series_id)
									.setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
									.setOffTime(data.getOfftime())
									.setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
										@Override
										public void showTip(int type, boolean isLoginTip) {
											if (isLoginTip)
												showLoginDialog();
										}
									}).build().start();
						}
					}
				}
			}
		});
	}

	private void showData() {
		// Re-enables the edit button every time, even when the list is already visible and the
		// early return skips the view swap.
		mTitleRight.setClickable(true);
		mTitleRight.setVisibility(View.VISIBLE);
		if (hListView.getVisibility() == View.VISIBLE) {
			return;
		}
		noDataView.setVisibility(View.GONE);
		hListView.setVisibility(View.VISIBLE);
	}

	private void showNoData() {
		mTitleRight.setClickable(false);
		// Hiding and disabling the edit button means edit mode can't be entered while there are no
		// rows.
		mTitleRight.setVisibility(View.INVISIBLE);
		noDataView.setVisibility(View.VISIBLE);
		hListView.setVisibility(View.GONE);
	}

	private void closeItems() {
		List<Integer> openList = mAdapter.getOpenItems();
		// Closes at most the first open row, with animation.
		if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
			mAdapter.closeItem(openList.get(0), true);
		}
	}

	private void showEditModel() {
		// Entering edit mode closes any open swipe row, clears every selection and shows the
		// select-all/delete bar; the adapter then disables swiping and draws checkboxes.
		currentModel = 2;
		mTitleRight.setText("取消");
		closeItems();
		enterNoSelected();
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	private void showCancelEditModel() {
		// Leaves selectedMap as it is; showEditModel clears it again on the next entry.
		currentModel = 1;
		mTitleRight.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void enterAllSelected() {
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		// Selecting all sets the count straight to the list size, which popListener compares
		// against to pick cancelAll.
		selectedCount = mList.size();
		for (HistoryListItem item : mList) {
			selectedMap.put(item.getId(), true);
		}
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	public void enterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		for (HistoryListItem item : mList) {
			selectedMap.put(item.getId(), false);
		}
		// The label drops the count here, while the row-toggle handler always writes the count, so
		// returning to zero by toggling shows 删除(0).
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}

	View.OnClickListener popListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When every row is selected a single cancelAll request is sent; otherwise one cancel
			// request goes out per selected id. Either way edit mode ends at once, before any
			// reply.
			if (selectedCount == mList.size()) {
				cancelAll();
			} else {
				for (HistoryListItem item : mList) {
					// Relies on every item in mList having an entry in selectedMap, which
					// enterNoSelected or enterAllSelected puts in on entering edit mode. The list
					// is reloaded and the stored count lowered by the number deleted once every
					// pending delete has replied.
					if (selectedMap.get(item.getId())) {
						cancel(item.getId());
					}
				}
			}
			showCancelEditModel();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (Config.islogin < 1) {
			hideView.setVisibility(View.VISIBLE);
		} else {
			hideView.setVisibility(View.GONE);
		}
		// The list is fetched again on each resume, so it reflects plays or deletes made
		// elsewhere; the loading view is cleared when the reply arrives.
		mPageStateView.showLoadingView();
		getData();
	}

	private void getData() {
		String url = Config.SERVER_SLAVE + "history/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		// Asks the server for page 1 with pagenum 200 and 246x138 posters, using the current
		// access token.
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("postersize", "246x138");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url,
				params, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				mPageStateView.loadingComplete();
				// A null body, a body Gson can't parse, or a reply with a null or empty history
				// list all lead to showNoData.
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					HistoryListObject response = null;
					try {
						response = gson.fromJson(content, HistoryListObject.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if (response != null && response.getHistoryList() != null) {
						mList = response.getHistoryList();
						if (mList != null && mList.size() > 0) {
							mAdapter.setList(mList);
							showData();
						} else {
							showNoData();
						}
					} else {
						showNoData();
					}

				} else {
					showNoData();
				}
			}
		});
	}

	private void cancelAll() {
		// Sends the delete request with an id of "" and the access token; on ret 0 it reloads the
		// list and sets the stored history count to 0. Any other ret or an unparsable body shows
		// the failure toast, and a null body does nothing.
		String url = Config.SERVER_SLAVE + "history/delete";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", "");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							try {
								JSONObject json = new JSONObject(content);
								int result = json.getInt("ret");
								if (result == 0) {
									// The preferences key is the user id when logged in and a
									// fixed guest key when islogin is 0.
									String key_name = null;
									if(Config.islogin > 0){ // 已登录
										key_name = Config.user_id + "";
									}else if(Config.islogin == 0){ // 未登录
										key_name = "unlogin_history_list_size";
									}
									getData();
									preferences = MobileApplication.sApp.getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
									int old_size = preferences.getInt(key_name, 0);
									// The count is reset without reading it first; old_size is
									// read only for the log line.
									preferences.edit().putInt(key_name, 0).commit();
									LogUtils.d(TAG, "------------ZZ delete all:" + key_name + "  " + old_size);
								} else {
									Toast.makeText(MobileApplication.sApp, "删除失败:", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MobileApplication.sApp, "删除失败:", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void cancel(String id) {
		String url = Config.SERVER_SLAVE + "history/delete";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);
		// Incremented before the request is sent, so a batch of calls made in one loop can't reach
		// 0 until every reply has come back.
		pendingCancelCount++;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// Decremented for every reply, including null bodies and failures, so the
						// batch always completes.
						pendingCancelCount--;
						if (content != null) {
							try {
								JSONObject json = new JSONObject(content);
								int result = json.getInt("ret");
								if (result == 0) {
									cancelledCount++;
								}
								// Any ret other than 0 shows the failure toast; a null body shows
								// nothing.
								if (result != 0) {
									Toast.makeText(MobileApplication.sApp, "删除失败:", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(MobileApplication.sApp, "删除失败:", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
						// Once every pending delete has replied, reload and lower the stored count
						// by the number deleted, even when the last reply was a failure.
						if (pendingCancelCount == 0 && cancelledCount > 0) {
							getData();
							// Example: 3 selected rows with 2 successes and 1 failure end at
							// pending 0 and cancelled 2, so a stored count of 10 becomes 8. A
							// stored count of 1 becomes max(1 - 2, 0) = 0, and a stored count of 0
							// is left alone.
							String key_name = null;
							if(Config.islogin > 0){ // 已登录
								key_name = Config.user_id + "";
							}else if(Config.islogin == 0){ // 未登录
								key_name = "unlogin_history_list_size";
							}
							preferences = MobileApplication.sApp.getSharedPreferences(Config.SP_KEY_HOMED, Context.MODE_PRIVATE);
							int old_size = preferences.getInt(key_name, 0);
							if(old_size >= 1){
								preferences.edit().putInt(key_name, Math.max(old_size - cancelledCount, 0)).commit();
							}
							// Cleared here so the next batch counts from zero; if every delete in
							// a batch fails, the value stays 0 and nothing is reloaded.
							cancelledCount = 0;
							LogUtils.d(TAG, "------------ZZ delete by id:" + key_name + "  " + old_size + "   ");
						}
					}
				});
	}

	public class HistoryAdapter extends ArraySwipeAdapter<HistoryListItem> {

		/**
		 * Resource id 0 is passed because getView inflates its own row layout.
		 */
		public HistoryAdapter(Context context, List<HistoryListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the adapter's rows with a copy of the given list and redraws.
		 */
		public void setList(List<HistoryListObject.HistoryListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Records whether the view was freshly inflated, which decides between the item
			// manager's initialize and updateConvertView at the end of the method.
			final boolean convertViewIsNull = convertView == null;

			final MyView myView;
			if (convertView == null) {
				myView = new MyView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete, parent, false);

				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.poster = (RatioImageView) convertView.findViewById(R.id.poster);
				myView.history = (TextView) convertView.findViewById(R.id.count);
				myView.icon = (ImageView) convertView.findViewById(R.id.icon);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
				myView.source = (TextView) convertView.findViewById(R.id.program_source);
				myView.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
				myView.vip_text = convertView.findViewById(R.id.vip_text);

				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			HistoryListObject.HistoryListItem data = getItem(position);

			// The white background is reset on every bind so a recycled row doesn't keep the
			// highlight set for a selected row.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			myView.swipeLayout.setVisibility(View.VISIBLE);
			// The holder's data and position are refreshed on each bind so its delete button acts
			// on the row now shown, not the one the view was first built for.
			myView.data = data;
			myView.position = position;
			// Without a poster URL the image view is cleared.
			if (data.getPosterList() != null && (!TextUtils.isEmpty(data.getPosterList().getPostUrl()))) {
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPosterList().getPostUrl(), myView.poster);
			} else {
				myView.poster.setImageDrawable(null);
			}

			// In edit mode swiping is disabled and the checkbox reflects selectedMap, which has an
			// entry for every row once edit mode has been entered.
			if (currentModel == 2) {
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				boolean value = selectedMap.get(data.getId());
				if (value) {
					myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
					myView.checkBox.setColorFilter(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				} else {
					myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
					myView.checkBox.setColorFilter(getResources().getColor(R.color.unselected));
				}
			} else {
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			// A non-null idx shorter than 8 characters shows the name alone; otherwise, including
			// when idx is null, the show-event idx is appended to the name.
			if(data.getIdx() != null && data.getIdx().length() < 8){
				myView.name.setText(data.getName());
			}else{
				myView.name.setText(data.getName() + data.getShowEvent_idx());
			}
				

			// The row reads 已播完 only when the saved offset equals the duration exactly; otherwise
			// it shows the offset in hours via TimeHelper.
			if (data.getOfftime() == data.getDuration()) {
				myView.history.setText("已播完");
	        } else {
				myView.history.setText("上次播放至： "+ TimeHelper.getHourFromSecond(data.getOfftime()));
	        }
			// Rows with is_purchased 0 show the vip label and never the playback corner; other
			// rows show the corner for type 4 or when isAddLookbackCorner is set.
			if (data.getIs_purchased() == 0) {
				myView.vip_text.setVisibility(View.VISIBLE);
				myView.playbackCorner.setVisibility(View.GONE);
			} else {
				myView.vip_text.setVisibility(View.GONE);
				if (data.getType() == 4 || data.isAddLookbackCorner()) {
					myView.playbackCorner.setVisibility(View.VISIBLE);
				} else {
					myView.playbackCorner.setVisibility(View.GONE);
				}
			}
			
			// Lets the swipe library bind its open or closed state to this position, whether the
			// view is new or recycled.
			if(convertViewIsNull){
				mItemManger.initialize(convertView, position);
			}else{
				mItemManger.updateConvertView(convertView, position);
			}
			return convertView;
		}

		/**
		 * Row view holder that also listens for the delete button revealed by a swipe.
		 */
		class MyView implements View.OnClickListener {
			TextView name;
			RatioImageView poster;
			TextView history;
			ImageView icon;
			TextView desc;
			ImageView checkBox;
			TextView source;
			SwipeLayout swipeLayout;
			ImageView playbackCorner;
			HistoryListObject.HistoryListItem data;
			int position;
			View vip_text;
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.listview_sure_delete) {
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
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							// Restores the row's size after the shrink so a recycled view isn't
							// left at zero height; the row is taken out of the adapter and mList
							// first, then deleted on the server with a refresh.
							HistoryAdapter.this.remove(data);
							mList.remove(data);
							cancel(data.getId());
						}
					});
					// The row is closed without animation before the 50 ms animation starts, and
					// the row is only removed once that animation ends.
					anim.setDuration(50);
					HistoryAdapter.this.closeItem(position, false);
					swipeLayout.startAnimation(anim);
				}
			}
		}
	}
}
