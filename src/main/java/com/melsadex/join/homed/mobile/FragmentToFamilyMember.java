/*
 * Shows the user's shared items in a pull-to-refresh list, with swipe-to-delete on each row and an
 * edit mode for deleting many at once. onResume either shows a login prompt or calls getData.
 * getData parses the server reply with Gson into the data list and copies it into MyShareAdapter.
 * Pull-to-refresh and a successful single delete call getData again. The mode field is shared
 * state: at 1 the adapter shows checkboxes and turns off swiping, and row taps toggle keys in
 * selectedMap built as id + "_-_" + share_id, which the delete button later splits back into the
 * two ids for its requests.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ShareListObject;
import com.melsadex.join.homed.entity.SimpleResponseObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.GifView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentToFamilyMember extends BaseToolBarFragment {
	PtrClassicFrameLayout ptrClassicFrameLayout;
	LinearLayout noDataView, tip_login;
	GifView loadingView;

	ListView mListView;
	TextView text_login, allSelect, delete;

	MyShareAdapter mSAdapter;

	/**
	 * 0 is normal browsing and 1 is edit mode; getView, the row click handler and the title button
	 * all branch on this value.
	 */
	int mode = 0;
	LinearLayout popView;

	/**
	 * Holds only selected rows; deselecting removes the key rather than storing false, so presence
	 * alone means selected. For id "12" and share_id "7" the key is "12_-_7".
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	/**
	 * Holds the last loaded list separately from the adapter's own storage, since setData copies
	 * items in with addAll; local removals edit this list and then push it back into the adapter.
	 */
	ArrayList<ShareListObject.ShareListItem> data = new ArrayList<ShareListObject.ShareListItem>();
	String TAG = getClass().getSimpleName();

	@Override
	protected int getLayout() {
		return R.layout.fragment_to_family_member;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) rootView
                .findViewById(R.id.refresh_view);
		noDataView = (LinearLayout) rootView.findViewById(R.id.nodata);
		noDataView.setVisibility(View.GONE);
		loadingView = (GifView) rootView.findViewById(R.id.loadingview);
		setTitleText("给家人");
		setTitleRightText("编辑");

		// The edit button stays hidden and unclickable until a load returns at least one item.
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleRight.setClickable(false);
		mTitleRight.setOnClickListener(listener);

		mListView = (ListView) rootView.findViewById(R.id.listview);

		mListView.setAdapter(mSAdapter = new MyShareAdapter(getActivity(),
				R.layout.list_item_share2, new ArrayList<ShareListObject.ShareListItem>()));
		mListView.setVisibility(View.GONE);

		popView = (LinearLayout) rootView.findViewById(R.id.popView);
		allSelect = (TextView) rootView.findViewById(R.id.allSelect);
		allSelect.setSelected(false);
		allSelect.setOnClickListener(listener);
		delete = (TextView) rootView.findViewById(R.id.delete);
		delete.setOnClickListener(listener);

		text_login = (TextView) rootView.findViewById(R.id.textview_login);
		text_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
		});
		tip_login = (LinearLayout) rootView.findViewById(R.id.tip_login);

	}

	@Override
	protected void initToolEvent() {
		super.initToolEvent();

		// Switching mode needs notifyDataSetChanged so every visible row is rebound by getView
		// with checkboxes shown or hidden and swiping turned off or on.
		mTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FragmentToFamilyMember.this.mode == 0) {// 进入编辑模式
					FragmentToFamilyMember.this.mode = 1;
					FragmentToFamilyMember.this.mTitleRight.setText("取消");
					FragmentToFamilyMember.this.popView
							.setVisibility(View.VISIBLE);
					mSAdapter.notifyDataSetChanged();
					FragmentToFamilyMember.this.changeMode();
				} else {// 退出编辑模式
					FragmentToFamilyMember.this.mode = 0;
					FragmentToFamilyMember.this.mTitleRight.setText("编辑");
					FragmentToFamilyMember.this.popView.setVisibility(View.GONE);
					mSAdapter.notifyDataSetChanged();
					FragmentToFamilyMember.this.changeMode();
				}

			}
		});

	}

	@Override
	protected void initEvent() {
		super.initEvent();
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull reloads the whole list; the response handler ends the refresh
                // animation.
                getData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

	}

	@Override
	public void onResume() {
		super.onResume();
        // Values below 1 mean not logged in, so only the login tip is shown and nothing is
        // fetched; otherwise the list is reloaded on every resume.
        if (Config.islogin < 1) {
            tip_login.setVisibility(View.VISIBLE);
        } else {
            tip_login.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            getData();
        }
	}

    private void getData() {
        // The paging and type arguments are fixed, so every call replaces the whole list instead
        // of appending a page.
        APIManager.getInstance().getShareList(1, 500, "3", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // Called before any parsing so the pull header is released even when the reply is
                // null or unparsable.
                ptrClassicFrameLayout.refreshComplete();
                // A null response hides the loading view and shows an error.
                if (content != null) {
                    Gson gson = new Gson();
                    ShareListObject l = null;
                    try {
                        // A parse failure leaves l null, which falls into the no-data branch below
                        // rather than the error toast.
                        l = gson.fromJson(content, ShareListObject.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (l != null && l.getList() != null && l.getList().size() > 0) {
                        data.clear();
                        // The field now points at the parsed list; setData copies its items into
                        // the adapter.
                        data = (ArrayList<ShareListObject.ShareListItem>) l.getList();
                        mSAdapter.setData(data);
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mTitleRight.setClickable(true);
                        mTitleRight.setVisibility(View.VISIBLE);
                    } else {
                        // An empty list and an unparsable reply are treated the same: the no-data
                        // view shows and edit mode cannot be entered.
                        mListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        mTitleRight.setClickable(false);
                        mTitleRight.setVisibility(View.INVISIBLE);
                        System.out.println("获取分享数据失败");
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.toastShow(getActivity(), "获取分享数据失败", 2000);
                }
            }
        });
    }
	/**
	 * Gson target for the single-row delete reply, where ret is read as a string and compared with
	 * "0".
	 */
	class Ret {
		String ret;
		String ret_msg;

		public String getRet() {
			return ret;
		}

		public void setRet(String ret) {
			this.ret = ret;
		}

		public String getRet_msg() {
			return ret_msg;
		}

		public void setRet_msg(String ret_msg) {
			this.ret_msg = ret_msg;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		String message;

	}

	/**
	 * Doubles as the row's click listener; position and data are rewritten on every bind, so a
	 * click always acts on the item the recycled row currently shows.
	 */
	public class MyViewHolder implements View.OnClickListener {

		public TextView share_time, share_name, play_times, desc, reason;
		public ImageView poster, play_icon, checkBox;
		public LinearLayout inportView;
		public Button item_delete;
		View divider;
		SwipeLayout swipeLayout;
		ShareListObject.ShareListItem data;
		int position;

		@Override
		public void onClick(View v) {
			if (FragmentToFamilyMember.this.mode == 1) {
				if (v.getId() == R.id.mySwipe) {
					// A missing key counts as unselected, so the null check comes before unboxing
					// the Boolean.
					if ((selectedMap.get(data.getId() + "_-_" + data.getShare_id()) != null && selectedMap.get(data.getId() + "_-_" + data.getShare_id()))) {
						swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
						inportView.setBackgroundColor(getResources().getColor(R.color.white));
						checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
						checkBox.setColorFilter(getResources().getColor(R.color.unselected));
						// Removing the key, not storing false, keeps allLoadedSelected and the
						// size comparison in the delete handler correct.
						selectedMap.remove(data.getId() + "_-_" + data.getShare_id());
					} else {

						swipeLayout.setBackgroundColor(getResources().getColor(R.color.lightpick));
						inportView.setBackgroundColor(getResources().getColor(R.color.lightpick));
						checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
						checkBox.setColorFilter(getResources().getColor(R.color.selected));

						selectedMap.put(data.getId() + "_-_" + data.getShare_id(), true);
					}
				}
			}
		}

	}
	
	public class MyShareAdapter extends ArraySwipeAdapter<ShareListObject.ShareListItem> {
		int resourceId;

		public MyShareAdapter(Context context, int resource,
				List<ShareListObject.ShareListItem> feeds) {
			super(context, resource, feeds);
			resourceId = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MyViewHolder holder;
			// Kept before convertView is replaced, so the swipe item manager can tell a new view
			// from a recycled one at the end.
			final boolean convertViewIsNull = convertView == null;
			final ShareListObject.ShareListItem item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_share2, parent, false);
				holder = new MyViewHolder();
				holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.mySwipe);

				holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

				holder.desc = (TextView) convertView.findViewById(R.id.desc);

				holder.divider = convertView.findViewById(R.id.divider);

				holder.play_icon = (ImageView) convertView.findViewById(R.id.play_icon);

				holder.play_times = (TextView) convertView.findViewById(R.id.play_times);

				holder.poster = (ImageView) convertView.findViewById(R.id.poster);

				holder.reason = (TextView) convertView.findViewById(R.id.reason);

				holder.share_name = (TextView) convertView.findViewById(R.id.name);
				holder.share_time = (TextView) convertView.findViewById(R.id.program_source);
				holder.item_delete = (Button) convertView.findViewById(R.id.item_delete);

				holder.inportView = (LinearLayout) convertView.findViewById(R.id.inportView);

				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			// Resets the highlight first because a recycled row may still show the pink selected
			// color from the item it showed before.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			holder.inportView.setBackgroundColor(getResources().getColor(R.color.white));

			holder.position = position;
			holder.data = item;

			if (FragmentToFamilyMember.this.mode == 0) {
				holder.checkBox.setVisibility(View.GONE);
				holder.swipeLayout.setSwipeEnabled(true);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.swipeLayout.setSwipeEnabled(false);

				// Only reached in edit mode; rows whose key is present are drawn checked and
				// highlighted, the rest unchecked on white.
				if ((selectedMap.get(item.getId() + "_-_" + item.getShare_id())) != null
						&& ((selectedMap.get(item.getId() + "_-_" + item.getShare_id())))) {

					holder.checkBox.setImageResource(R.drawable.btn_checkbox_02_chected);
					holder.checkBox.setColorFilter(getResources().getColor(R.color.selected));

					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
					holder.inportView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				} else {
					holder.checkBox.setImageResource(R.drawable.btn_checkbox_02_unchect);
					holder.checkBox.setColorFilter(getResources().getColor(R.color.unselected));
				}
			}

			// Blank descriptions made only of spaces show as empty; for "   " the stripped length
			// is 0, so the text is set to "".
			if (item.getDesc() != null &&  item.getDesc().replaceAll(" ", "").length() > 0) {
				holder.desc.setText(item.getDesc());
			} else {
				holder.desc.setText("");
			}

			holder.divider.setVisibility(View.GONE);
			// Appends the suffix to the count, so 5 shows as "5次".
			holder.play_times.setText(item.getTimes() + "次");
			if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(getContext()).loadImage(item.getPoster_list().getPostUrl(), holder.poster);
			} else {
				// Clears the image so a recycled row does not keep the poster of its earlier item
				// when this one has no URL.
				holder.poster.setImageDrawable(null);
			}
			if (!TextUtils.isEmpty(item.getReason())) {
				holder.reason.setText(item.getReason());
			} else {
				// Items without a reason get a fixed default sentence.
				holder.reason.setText("很精彩, 分享下");
			}

			holder.share_time.setText(TimeHelper.getDateTimeString_c(item.getShare_time()));
            holder.share_time.setTextSize(13);

			holder.share_name.setText(item.getName());

			holder.item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes just this row's item by its id and share_id; the listener is
					// replaced on every bind so it captures the current item and position.
					APIManager.getInstance().shareDeleteById(item.getId(), item.getShare_id(), new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								Ret ret = gson.fromJson(content, Ret.class);
								// Only a ret of "0" counts as success; any other value is shown in
								// the toast.
								if (ret.getRet().equals("0")) {
									LayoutSizeAnimation anim = new LayoutSizeAnimation(holder.swipeLayout, -1, 0);
									anim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {

										}

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationEnd(Animation animation) {
											// When the shrink animation ends, resumeSize is called
											// on the animation and the item is taken out of the
											// adapter.
											anim.resumeSize();
											mSAdapter.remove(item);
										}
									});
									anim.setDuration(50);
									// Closes the open swipe without animation before the row
									// starts shrinking.
									closeItem(position, false);
									holder.swipeLayout.startAnimation(anim);

                                    // Reloads from the server at once, so the list is refreshed
                                    // from the server's data rather than only from local removal.
                                    getData();
								} else {
									Toast.makeText(getActivity(), "删除失败，ret=" + ret.getRet(), Toast.LENGTH_SHORT).show();
								}

							}
						}
					});
				}
			});

			convertView.setOnClickListener(holder);

			// New views are registered with the swipe item manager, and recycled ones are rebound
			// to their new position so the open or closed state follows the item.
			if (convertViewIsNull) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}

			return convertView;
		}
		
		/**
		 * Replaces the adapter contents with a copy of the given list and redraws; an empty list
		 * leaves the adapter empty.
		 */
		public void setData(List<ShareListObject.ShareListItem> shareList) {
			this.clear();
			this.addAll(shareList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.mySwipe;
		}

	}

	/**
	 * Called on each mode switch and currently has no body.
	 */
	private void changeMode() {

	}

	/**
	 * Removes the first loaded item matching both ids, then either resyncs the adapter or, if
	 * nothing is left, leaves edit mode and shows the no-data view.
	 */
	public void removeLocalDataById(String id, String share_id) {
		if (data == null) {
			return;
		}
		if (data.size() == 0) {
			return;
		}
		for (ShareListObject.ShareListItem sli : data) {
			// Both ids must match, since one id may appear in several shares.
			if (sli.getShare_id().equals(share_id) && sli.getId().equals(id)) {
				data.remove(sli);
				// Stopping right after the removal ends the for-each loop before it would continue
				// over the changed list.
				break;
			}
		}
		if (data == null || data.size() <= 0) {
			// With the list empty, every edit-mode control goes back to its default state so the
			// screen matches a fresh empty load.
			FragmentToFamilyMember.this.mode = 0;
			FragmentToFamilyMember.this.mTitleRight.setText("编辑");
			FragmentToFamilyMember.this.mTitleRight
					.setVisibility(View.INVISIBLE);
			FragmentToFamilyMember.this.mTitleRight.setClickable(false);
			FragmentToFamilyMember.this.allSelect.setText("全选");
			FragmentToFamilyMember.this.delete.setText("删除");
			FragmentToFamilyMember.this.popView.setVisibility(View.GONE);
			mSAdapter.setData(data);
			mListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			if (mSAdapter != null) {
				mSAdapter.setData(data);
				mTitleRight.setVisibility(View.VISIBLE);
				mTitleRight.setClickable(true);
			}

		}

	}

	/**
	 * True when every loaded item has a key in selectedMap; values are not read, since only
	 * selected items have keys. An empty list returns true.
	 */
	private boolean allLoadedSelected() {
		for (ShareListObject.ShareListItem item : data) {
			if (selectedMap.get(item.getId() + "_-_" + item.getShare_id()) == null) {
				return false;
			}
		}
		return true;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.allSelect:
					// The view's selected flag records whether select-all is on, so one button
					// toggles both ways.
					if (!allSelect.isSelected()) {
						allSelect.setSelected(true);
						allSelect.setText("取消全选");

						// 添加全部
						for (ShareListObject.ShareListItem item : data) {
							selectedMap.put(item.getId() + "_-_" + item.getShare_id(), true);
						}

						// The label shows the count, so 4 loaded items give "删除(4)".
						delete.setText("删除("+data.size()+")");
						mSAdapter.notifyDataSetChanged();
					} else {
						allSelect.setSelected(false);
						delete.setText("删除");
						allSelect.setText("全选");
						// 取消全选，清空数组，刷新适配器
						selectedMap.clear();
						mSAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.delete:
					// A full selection is detected by matching count and matching keys; when both
					// hold, one request with null ids is sent instead of one per item. With
					// nothing loaded and nothing selected both tests also pass.
					if( selectedMap.size() == data.size() && allLoadedSelected()){
						APIManager.getInstance().shareDeleteById(null, null, new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									SimpleResponseObject response = gson.fromJson(content, SimpleResponseObject.class);
									// This reply type exposes ret as a number, unlike the string
									// ret read into Ret for single-row deletes.
									if (response != null && response.ret == 0) {
										selectedMap.clear();
										// Reloads from the server and resets every edit control so
										// the screen leaves edit mode after the bulk delete.
										getData();

										FragmentToFamilyMember.this.mode = 0;
										mTitleRight.setText("编辑");
										mTitleRight.setVisibility(View.INVISIBLE);
										mTitleRight.setClickable(false);
										allSelect.setSelected(false);
										allSelect.setText("全选");
										delete.setText("删除");
										popView.setVisibility(View.GONE);
									} else {
										ToastUtils.toastShow(getActivity(),"操作失败",2000);
									}
								}
							}
						});

					}else{
						for (final String ids : selectedMap.keySet()) {
							// Splits the key back into item id and share id; "12_-_7" yields "12"
							// and "7".
							final String itemId = ids.split("_-_")[0];
							final String shareid = ids.split("_-_")[1];
							// One request per selected key; replies may arrive in any order, and
							// each success removes its own item through removeLocalDataById.
							APIManager.getInstance().shareDeleteById(itemId,shareid, new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if (content != null) {
										Gson gson = new Gson();
										SimpleResponseObject response = gson.fromJson(content, SimpleResponseObject.class);
										if (response != null && response.ret == 0) {
											removeLocalDataById(itemId, shareid);
                                        } else {
                                            ToastUtils.toastShow(getActivity(), "操作失败", 2000);
                                        }
                                    }
                                }
                            });
                        }

                        // Clearing right after sending is safe for the callbacks because each one
                        // captured its own itemId and shareid.
                        selectedMap.clear();
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
