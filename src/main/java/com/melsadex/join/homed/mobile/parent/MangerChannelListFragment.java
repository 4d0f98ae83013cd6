/*
 * Lists the programs under one label for one family member, each with a switch that hides or shows
 * that channel for the member. getData fetches one page and builds ChannelAdapter over the result.
 * Each switch change goes to lockChannel, which calls the set-hide or cancel-hide endpoint and, on
 * the reply, sets the row's switch and the item's is_hide value. The switch reads is_hide: 0 means
 * shown and the switch is on, 1 refuses reopening, and any other value can be reopened.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.BaseChannelFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.SlideSwitch;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MangerChannelListFragment extends BaseChannelFragment {

	private static String TAG = MangerChannelListFragment.class.getSimpleName();
	ListView mListView;
	ChannelAdapter adapter;

	private int label;
	private String userid;
	/**
	 * Set to the id of the channel whose switch was moved last, just before its request is made.
	 */
	private String currentChangeId;
	
	/**
	 * Both values are stored as Serializable in the arguments and cast back in initView, so this
	 * factory is the way to build the fragment.
	 */
	public static MangerChannelListFragment createFragment(String userId, int labelId) {
		MangerChannelListFragment fragment = new MangerChannelListFragment();
		Bundle args = new Bundle();
		args.putSerializable("label", labelId);
		args.putSerializable("userid", userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homed_listview, null, false);
		mListView = (ListView) view.findViewById(R.id.list);
		label = (Integer) getArguments().getSerializable("label");
		userid = (String) getArguments().getSerializable("userid");
		return view;
	}

	@Override
	public void initData() {
		getData();
	}
	
	@Override
	protected void prepareFetchData(boolean forceUpdate) {
		// Always passes true, whatever the caller asks for, so each fetch forces an update.
		super.prepareFetchData(true);
	}

	protected void getData() {
		String url = Config.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("userid", userid);
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		params.put("pageidx", "1");
		// Only the first page of at most 99 programs is requested.
		params.put("pagenum", "99");
		params.put("label", label + "");
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
					// A null or empty list leaves any earlier adapter in place; only a null
					// response shows the service-error tip.
					if (response.getList() != null && response.getList().size() > 0) {
						List<ProgramListItem> tempList = response.getList();
						adapter = new ChannelAdapter(getActivity(), tempList, mListView );
						mListView.setAdapter(adapter);
					}
				} else {
				
					showAutoTip(getResources().getString(R.string.service_exception));
				}
			}
		});
	}
	
	class ChannelAdapter extends ArrayAdapter<ProgramListItem> {
	
		List<ProgramListItem> tempList;
		ListView listView ;
		
		public ChannelAdapter(Context context, List<ProgramListItem> objects, ListView listview) {
			super(context, 0, objects);
			this.tempList = objects;
			this.listView = listview;
		}

		@Override
		public ProgramListItem  getItem(int position) {
			return tempList.get(position);
		}
		
		
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_channel, parent, false);
			}

			final ProgramListItem currentItem = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.channel_name);
			final SlideSwitch slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slide_switch);
			// Turned off before the state is set from the item, while the row is being bound.
			slideSwitch.setNeedCallbackWhenChangeStatus(false);
			name.setText(getItem(position).getName());
			// On means the channel is shown (is_hide 0); any other value shows the switch off.
			if (currentItem.getIs_hide() == 0) {
				slideSwitch.setState(true);
			} else {
				slideSwitch.setState(false);
			}
			// Logs the hide state for the first 15 rows only.
			if (position < 15) {
				LogUtils.d(TAG, "---------name hide:" + currentItem.getName() + "  " + currentItem.getIs_hide());
			}
			slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					MangerChannelListFragment.this.currentChangeId = currentItem.getId() ;
					// Turning on: already shown does nothing; is_hide 1 gives a tip and moves the
					// switch back off; other values, such as the 2 that a lock writes, ask the
					// server to unhide.
					if (currentItem.getIs_hide() == 0) {
						// already visible, nothing to change
					} else if (currentItem.getIs_hide() == 1) {
						showAutoTip("该成员已对此频道隐藏，您无法取消其隐藏");
						slideSwitch.setState(false);
					} else {
						lockChannel(position, currentItem, false,listView);
					}

				}

				@Override
				public void close() {
					MangerChannelListFragment.this.currentChangeId = currentItem.getId() ;
					// Turning off asks the server to hide only when the channel is shown now; for
					// any other value the switch moves but nothing is sent.
					if (currentItem.getIs_hide() != 0) {
						// refuse to change
					} else {
						lockChannel(position, currentItem, true,listView);
					}
				}
			});
			return convertView;
		}
	}

	
	/**
	 * Does nothing without an item id or user id. The callback finds the row view by position,
	 * since a recycled row may by then show a different item, and it writes is_hide on the item so
	 * a later rebind shows the server's result.
	 */
	private void lockChannel(final int position,final ProgramListObject.ProgramListItem item, final boolean isLock, final ListView listView) {
		if (item == null || TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(userid)) {
			return;
		}
		String url;
		if (isLock) {
			url = Config.SERVER_SLAVE + "media/channel/set_hide?accesstoken=" + Config.access_token + "&userid=" + userid + "&chnlid=" + item.getId();
		} else {
			url = Config.SERVER_SLAVE + "media/channel/cancel_hide?accesstoken=" + Config.access_token + "&userid=" + userid + "&chnlid=" + item.getId();
		}
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {

				if (content != null) {
					try {
						int ret = new JSONObject(content).getInt("ret");
						if (ret == 0) {
							// child views are indexed from the first visible row
							View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
							if (child != null) {
								final SlideSwitch slideSwitch = (SlideSwitch) child.findViewById(R.id.slide_switch);
								slideSwitch.setState(!isLock);
							}
							// A successful lock stores 2, not 1, so the channel can later be
							// reopened from this screen.
							item.setIs_hide(isLock ? 2 : 0);
						} else {
							// On failure the switch goes back to where it was before the move (on
							// after a failed hide, off after a failed unhide) and is_hide is left
							// unchanged.
							View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
							if (child != null) {
								((SlideSwitch) child.findViewById(R.id.slide_switch)).setState(isLock);
							}
							Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void showAutoTip(String content) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_AUTOTIP, content);
		dialog.show(getActivity().getSupportFragmentManager(), "autotipDialog");
	}
}
