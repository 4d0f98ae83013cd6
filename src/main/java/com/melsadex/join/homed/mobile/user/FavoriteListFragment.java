/*
 * Shows the logged-in user's favorites, fetched from the server, in a swipeable list with two
 * modes. In normal mode a tap opens the item and a swipe reveals a per-row delete. In edit mode
 * rows get checkboxes and a bottom bar deletes all checked items at once. Each onResume runs
 * getData, then initFavoriteData, then the adapter. favoriteList, selectedMap (keyed by item id)
 * and currentModel are shared by the toolbar handlers, the adapter's getView and onItemClick.
 * onPause stores the newest favorite id in the local database.
 */
package com.melsadex.join.homed.mobile.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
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
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch.OnTipCallBack;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * currentModel decides what a row tap does: 1 dispatches playback, 2 toggles that row's checkbox.
 */
public class FavoriteListFragment extends BaseToolBarFragment implements OnItemClickListener {

	// theme colors
	public static int[] COLORS = new int[] {
			-1141205, -7554740, -3309905, -11421721,
			-3239956, -11748941, -1072207, -2051762, };
	/**
	 * Shows loading in onResume and is cleared by loadingComplete when the list response arrives.
	 */
	PageStateLayout mPageStateView;
	MyAdapter mAdapter;
	ListView mListView;
	/**
	 * Null until the first response, then either the server list or an empty list. Its order
	 * matches the adapter because setItem adds it as given, and a single-row delete removes the
	 * item from both, so list positions can index it.
	 */
	private List<FavoriteListItem> favoriteList;
	private View hideView;
	private View noDataView;

	/**
	 * Bottom bar holding the select-all and delete buttons; it is visible only in edit mode.
	 */
	private View popView;
	private TextView textview_select;
	private TextView textview_delete;

	/**
	 * Rebuilt on each non-empty load with one false entry per item id; getView, onItemClick and
	 * popListener read it by id.
	 */
	private Map<String,Boolean> selectedMap;
	/**
	 * The number shown in the delete button. enterAllSelected and enterNoSelected set it, and
	 * onItemClick moves it by one per toggle.
	 */
	private int selectedCount = 0;
	
	@Override
	protected int getLayout() {
		return R.layout.frag_favoritelist;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		// All views come from rootView, which the base class inflates from getLayout.
		mListView = (ListView) rootView.findViewById(R.id.listview);
		hideView = rootView.findViewById(R.id.tip_login);
		noDataView = rootView.findViewById(R.id.view_nodata);
		popView = rootView.findViewById(R.id.popView);
		mPageStateView = (PageStateLayout) rootView.findViewById(R.id.page_state);

		textview_select = (TextView) rootView.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) rootView.findViewById(R.id.delete);

		setTitleText("我的收藏");
		setTitleRightText("编辑");
		// The adapter starts empty and is filled later by setItem when data arrives.
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<FavoriteListItem>()));
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initToolEvent() {
		mTitleBackLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Leaves edit mode first so the flag and bottom bar are reset before the back
				// press.
				if (currentModel == 2) {
					showCancelEditModel();
				}
				getActivity().onBackPressed();
			}
		});

		mTitleRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same right-hand title button toggles between entering and cancelling edit
				// mode.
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

		textview_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's own selected state serves as the select-all flag.
				if (!textview_select.isSelected()) {
					enterAllSelected();
				} else {
					enterNoSelected();
				}

			}
		});

		textview_delete.setOnClickListener(popListener);
	}

	@Override
	public void onPause(){
		super.onPause();
		// A negative islogin skips recording.
		if (Config.islogin < 0){
			return;
		}
		// Records the first (newest) item's id with the current UTC time as an UpdateFavorite
		// entry. An empty or null list records the text "null" instead.
		if (favoriteList != null && favoriteList.size() != 0){
			dbHelper.getInstance(getActivity()).insertUpdate(dbHelper.UpdateType.UpdateFavorite, "" + Config.user_id, favoriteList.get(0).getId(), ""+ TimeHelper.getUTCtime(), 0);
		}
		else{
			dbHelper.getInstance(getActivity()).insertUpdate(dbHelper.UpdateType.UpdateFavorite, "" + Config.user_id, "null", ""+ TimeHelper.getUTCtime(), 0);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// The login tip only toggles visibility; the list is still requested either way.
		if (!isLogin()) {
			hideView.setVisibility(View.VISIBLE);
		} else {
			hideView.setVisibility(View.GONE);
		}
		// Refetching on every resume picks up changes made on other screens.
		mPageStateView.showLoadingView();
		getData();
	}

	private void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mTitleRight.setClickable(false);
		mTitleRight.setVisibility(View.INVISIBLE);
	}

	private void showListView() {
		// Returns early when already shown. showNoData hides the list, so after an empty load the
		// next non-empty load runs the full setup again.
		if (mListView.getVisibility() == View.VISIBLE) {
			return;
		}
		hideView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mTitleRight.setClickable(true);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
	}

	/**
	 * 编辑模式1=正常，2=编辑
	 */
	private int currentModel = 1;
	
	private void showEditModel() {
		currentModel = 2;
		mTitleRight.setText("取消");
		// Closes the row the adapter reports as swiped open (an entry of -1 means none) so a
		// swiped row and checkboxes never show together.
		List<Integer> openList = mAdapter.getOpenItems();
		if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
			mAdapter.closeItem(openList.get(0), true);
		}
		// Entering edit mode always starts with nothing checked.
		enterNoSelected();
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	private void showCancelEditModel() {
		currentModel = 1;
		mTitleRight.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void enterAllSelected() {
		textview_select.setText("取消全选");
		textview_select.setSelected(true);

		// Example: with 3 items every id maps to true, the count becomes 3 and the button reads
		// 删除(3).
		for (FavoriteListItem temp : favoriteList) {
			selectedMap.put(temp.getId(), true);
		}
		
		selectedCount = favoriteList.size();
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	public void enterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);

		selectedCount = 0;
		// With a null or empty list the map and labels are left untouched and no refresh happens.
		if (favoriteList != null && favoriteList.size() > 0) {
			for (FavoriteListItem temp : favoriteList) {
				selectedMap.put(temp.getId(), false);
			}
			textview_delete.setText("删除");
			mAdapter.notifyDataSetChanged();
		}

	}
	
	private void getData() {

		// Asks for page 1 with up to 200 items of types 2, 4, 5 and 21, joined by pipes.
		// ForceUpdate is passed so the helper fetches fresh data rather than reusing a cached
		// reply.
		String url = Config.SERVER_SLAVE + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("type", "2|4|5|21");
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new StringResponseListener() {
			@Override
			public void onResponse(String content) {
				mPageStateView.loadingComplete();
				// A null body is treated like an empty list.
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					FavoriteListObject favoriteListObject = gson.fromJson(content, FavoriteListObject.class);
					// An absent or empty list becomes a new empty ArrayList, so later loops and
					// onPause still have a list to read.
					if (favoriteListObject.getFavoriteList() != null && favoriteListObject.getFavoriteList().size() > 0) {
						favoriteList = favoriteListObject.getFavoriteList();
						initFavoriteData();
					} else {
						favoriteList = new ArrayList<FavoriteListItem>();
						showNoData();
					}
				} else {
					showNoData();
				}
			}
		});
	}

	private void initFavoriteData() {
		// A fresh map means ids of items removed since the last load do not linger.
		selectedMap = new HashMap<String, Boolean>();
		
		showListView();
		mAdapter.setItem(favoriteList);
		selectedCount = 0;
		
		for(FavoriteListItem temp : favoriteList){
			selectedMap.put(temp.getId(), false);
		}
		// Sets the select-all label and refreshes the rows after the map has been filled.
		enterNoSelected();
		
	}

	
	/**
	 * Sends the removal request for one id or a pipe-joined batch. A ret of 0 with refresh set
	 * reloads the list. A non-zero ret or unparsable JSON shows a failure toast, and a null result
	 * is ignored.
	 */
	private void cancel(String id,boolean refresh){
		APIManager.getInstance().setFavorite(true, id, new StringResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						int ret = obj.getInt("ret");
						if (ret == 0 && refresh) {
							getData();
						}
						
						if (ret != 0){
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
	}

	
	/**
	 * 删除所有选中的收藏项，id以|分隔
	 */
	OnClickListener popListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds a pipe-terminated id string: if items a, b, c have a and c checked, deleteIds
			// becomes "a|c|".
			String deleteIds = "";
			int currentCancelCount = 0;
			for(FavoriteListItem temp : favoriteList){
				boolean isSelected = selectedMap.get(temp.getId());
				if(isSelected){
					currentCancelCount++;
					deleteIds += (temp.getId()+"|");
				}
			}
			Log.d("FavoriteListFragment", "deleteIds:"+deleteIds);
			
			// With nothing checked no request is sent, but edit mode is still left.
			if(!TextUtils.isEmpty(deleteIds)){
				cancel(deleteIds,true);
			}
			
			showCancelEditModel();
			
		}
	};

	/**
	 * Array adapter whose rows are SwipeLayouts; the inherited mItemManger tracks which rows are
	 * open.
	 */
	public class MyAdapter extends ArraySwipeAdapter<FavoriteListItem> {

		public MyAdapter(Context context, List<FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces all contents with the given list and redraws.
		 */
		public void setItem(List<FavoriteListItem> item) {
			clear();
			addAll(item);
			notifyDataSetChanged();
		}

		/**
		 * Row holder that also listens to the row's confirm-delete button. getView rewrites data
		 * and position on every bind, so a recycled row deletes its current item.
		 */
		class MyView implements View.OnClickListener {

			TextView name, desc;
			TextView score, count,source;
			ImageView icon, subject,checkBox;
			View vip_text;
			RatioImageView poster;
			SwipeLayout swipeLayout;
			FavoriteListItem data;
			int position;

			ImageView playbackCorner;

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.listview_sure_delete) {
					// Animates the swipe layout with LayoutSizeAnimation (arguments -1 and 0) for
					// 50 ms; the delete runs only when the animation ends.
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
							// Hides the row, then restores its size so a recycled view is not left
							// shrunk. It removes the item from the adapter and from favoriteList
							// together to keep positions aligned, then asks the server to delete
							// it and reload.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
							favoriteList.remove(data);
							cancel(data.getId(),true);
						}
					});
					anim.setDuration(50);
					// Closes the swiped-open row without animation before the delete animation
					// starts.
					closeItem(position, false);

					swipeLayout.startAnimation(anim);
				}

			}

		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recorded before convertView is reassigned below. It later picks initialize for new
			// rows and updateConvertView for recycled ones.
			boolean convertViewIsNull = false;
			if (convertView == null) {
				convertViewIsNull = true;
			}

			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.checkBox = (ImageView)convertView.findViewById(R.id.checkbox);
				myView.poster = (RatioImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.icon = (ImageView) convertView.findViewById(R.id.icon);
				myView.count = (TextView) convertView.findViewById(R.id.count);
				myView.source = (TextView) convertView.findViewById(R.id.program_source);
				myView.subject = (ImageView) convertView.findViewById(R.id.subject_flag);
				myView.playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
				myView.vip_text = convertView.findViewById(R.id.vip_text);
				convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			// The background is reset on every bind because checked rows are tinted lightpick in
			// edit mode, and a recycled view would otherwise keep that tint.
			convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
			final FavoriteListItem data = getItem(position);
			myView.data = data;
			myView.position = position;
			// Made visible again because the delete animation sets the layout to GONE.
			myView.swipeLayout.setVisibility(View.VISIBLE);

			// Falls back to a fixed count text when times is empty.
			if (!TextUtils.isEmpty(data.getTimes())) {
				myView.count.setText(data.getTimes() + "次");
			} else {
				myView.count.setText("1006次");
			}
			
			// In edit mode swiping is disabled and the checkbox image, tint and row background
			// follow this id's entry in selectedMap.
			if(currentModel == 2){
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				boolean result = selectedMap.get(data.getId());
				if(result){
					myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
					myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));
					convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
				}else{
					myView.checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
					myView.checkBox.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
				}
			}else{
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
			}
			
			
			

			myView.name.setText(data.getName());
			// The score is stored in tenths: 85 shows as 8.5分.
			myView.score.setText((1.0 * data.getScore() / 10) + "分");
			IconUtils.getInstance().applyIcon(myView.source, data.getSource());
			
			if (!TextUtils.isEmpty(data.getDesc()))
				myView.desc.setText(data.getDesc());
			else
				myView.desc.setText("");

			// Type 1 gets a solid color picked by position. For example, position 9 with eight
			// colors uses index 1. Other types get a drawable background and a cropped poster.
			if (data.getType() == 1) {
				myView.poster.setBackgroundColor(COLORS[position % COLORS.length]);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (data.getPosterList() != null && !TextUtils.isEmpty(data.getPosterList().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPosterList().getPostUrl(), myView.poster);
				} else {
					myView.poster.setImageDrawable(null);
				}
				myView.source.setVisibility(View.GONE);
			} else {
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (data.getPosterList() != null && !TextUtils.isEmpty(data.getPosterList().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPosterList().getPostUrl(), myView.poster);
				} else {
					myView.poster.setImageDrawable(null);
				}
				myView.source.setVisibility(View.VISIBLE);

			}

			// The subject flag appears only for type 21.
			if (data.getType() == 21) {
				myView.subject.setVisibility(View.VISIBLE);

			} else {
				myView.subject.setVisibility(View.GONE);

			}

			// An is_purchased of 0 shows the vip text and never the playback corner. Otherwise the
			// corner shows for type 4 or when isAddLookbackCorner is set.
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

			// can't be visible here
			myView.source.setVisibility(View.GONE);
			// Lets the swipe library bind its open or closed state to this row position.
			if (convertViewIsNull)
				mItemManger.initialize(convertView, position);
			else
				mItemManger.updateConvertView(convertView, position);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		System.out.println("onItemClick:currentModel="+currentModel);
		
		// Toggles the tapped item and moves the count by one. For example, with 2 checked, tapping
		// a checked row shows 删除(1).
		if (currentModel == 2) {
			FavoriteListItem temp = favoriteList.get(position);
			boolean value = selectedMap.get(temp.getId());
			if (value) {
				selectedCount--;
			}else{
				selectedCount++;
			}
			selectedMap.put(temp.getId(), !value);
			mAdapter.notifyDataSetChanged();
			textview_delete.setText("删除(" + selectedCount + ")");
		} else {
			// In normal mode a tap first closes any open row instead of navigating. Only when the
			// first open entry is -1 does it dispatch, and a null or empty list does nothing.
			List<Integer> openList = mAdapter.getOpenItems();
			if (openList != null && openList.size() > 0) {
				if (openList.get(0) != -1) {
					mAdapter.closeItem(openList.get(0), true);
				} else{
					FavoriteListItem data = favoriteList.get(position);
					String topLabel = "";
					// Uses the id of the first label's top label, if present, as the label
					// parameter.
					if (data.getLabel_list() != null && data.getLabel_list().size() > 0) {
						if (data.getLabel_list().get(0).getToplabel() != null) {
							topLabel = data.getLabel_list().get(0).getToplabel().getId();
						}
					}
					// Starts the type-specific screen with action param 16, the series id and a
					// music item built from the favorite. A login tip from the dispatcher opens
					// the login dialog.
					ProgramTypeDispatch.Builder builder = new ProgramTypeDispatch.Builder(getContext(), data.getType(),data.getId()).setActionParam(16L).setLabelParam(topLabel)
							.setSeriesId(data.series_id)
							.setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data));
					builder.setOnTipCallBack(new OnTipCallBack() {
						@Override
						public void showTip(int tipType, boolean isLoginTip) {
							if (isLoginTip) {
								showLoginDialog();
							}
						}
					});
					builder.build().start();
				}
			}
		}

	}
}
