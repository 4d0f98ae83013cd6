/*
 * Runs a keyword search for the text the fragment was created with, lists the results other than
 * type 3 by name, and turns a tap into a push message to the set-top box. search fills the list
 * when the reply arrives. play chooses a channel, event or video by type. For a series with more
 * than one episode, pickEpisode fetches the episodes and shows SearchDataPopWindow, whose pick
 * comes back through remoteClickListener to push. The title and the back target both come from the
 * arguments set in create.
 */
package com.melsadex.join.homed.mobile.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.utils.APIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a voice or typed search on the remote-control screen. A tap plays the result on
 * the set-top box: a channel, event or film at once, a series once its episode is picked in
 * SearchDataPopWindow. The back arrow returns to the control panel the screen showed (mode).
 */
public class RemoteResultFragment_2 extends BaseFragment {

	/** Told the video id of the episode picked in SearchDataPopWindow. */
	public interface RemoteClickListener {
		void onRemoteClick(String videoId);
	}

	private ListView listView;
	private TextView nodata;

	/**
	 * onCreateView reads both arguments from getArguments, so the fragment must be made here; made
	 * any other way, getArguments is null and the view fails to build.
	 */
	public static RemoteResultFragment_2 create(String content, int mode) {
		RemoteResultFragment_2 fragment = new RemoteResultFragment_2();
		Bundle args = new Bundle();
		args.putString("content", content);
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remote_result, container, false);
		((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("content"));
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RemoteControlActivity) getActivity()).showFragment(getArguments().getInt("mode"));
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		nodata = (TextView) view.findViewById(R.id.nodata);
		// The search runs each time the view is made, so coming back to this fragment runs it
		// again.
		search(getArguments().getString("content"));
		return view;
	}

	private void search(String keyword) {
		// Asks for page 1 with up to 20 results; the three optional filters are passed as null.
		APIManager.getInstance().searchByKeyword(keyword, "0", 1, 20, null, null, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				// The reply can arrive after the fragment has left its activity; without this the
				// adapter would be built with a null context.
				if (getActivity() == null) {
					return;
				}
				List<SearchProgItem> results = new ArrayList<SearchProgItem>();
				// A null reply, or one with no list, leaves results empty, so the no-data text
				// shows and the list is set to an empty adapter.
				SearchListObject response = content == null ? null : new Gson().fromJson(content, SearchListObject.class);
				if (response != null && response.getList() != null) {
					for (SearchProgItem item : response.getList()) {
						// Type 3 (apps) cannot be played, as on the search screen.
						if (item.getType() != 3) {
							results.add(item);
						}
					}
				}
				nodata.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setAdapter(new ResultAdapter(getActivity(), results));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						play((SearchProgItem) parent.getItemAtPosition(position));
					}
				});
			}
		});
	}

	private void play(SearchProgItem item) {
		// Type 1 pushes a channel id and type 4 an event id. Any other type with more than one
		// episode and a series id first asks for an episode. The rest play as a single video, e.g.
		// series_total 1 pushes the item's own id as videoid.
		if (item.getType() == 1) {
			push(1, "channelid", item.getId());
		} else if (item.getType() == 4) {
			push(4, "eventid", item.getId());
		} else if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getSeries_id())) {
			pickEpisode(item.getSeries_id());
		} else {
			push(2, "videoid", item.getId());
		}
	}

	private void pickEpisode(String seriesId) {
		// Fetches up to 300 episodes, from page 1 of the series.
		APIManager.getInstance().getSeriesInfo(seriesId, 1, 300, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				// The reply is dropped when there is no content, when the fragment has left its
				// activity, or while SearchDataPopWindow.isPopup() is true.
				if (content == null || getActivity() == null || SearchDataPopWindow.isPopup()) {
					return;
				}
				SeriesInfoListObject series = new Gson().fromJson(content, SeriesInfoListObject.class);
				// With no episodes nothing is shown, so the tap has no visible effect.
				if (series == null || series.getVideo_list() == null || series.getVideo_list().isEmpty()) {
					return;
				}
				new SearchDataPopWindow(getActivity(), series, SearchDataPopWindow.REMOTE_DEMAND, remoteClickListener)
						.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * Hands the episode picked in the window to push as a video, the same message a single video
	 * sends.
	 */
	private RemoteClickListener remoteClickListener = new RemoteClickListener() {
		@Override
		public void onRemoteClick(String videoId) {
			push(2, "videoid", videoId);
		}
	};

	/** Asks the set-top box to play id, as the players do when they push to the TV. */
	private void push(int playstatus, String key, String id) {
		try {
			JSONObject param = new JSONObject();
			// The id is sent as a number; a non-numeric id throws NumberFormatException, which is
			// caught below, so nothing is sent.
			param.put(key, Long.parseLong(id));
			// Only the event and video pushes carry offtime 0; a channel push (status 1) sends
			// just its id.
			if (playstatus != 1) {
				param.put("offtime", 0);
			}
			JSONArray parameter = new JSONArray();
			parameter.put(param);
			// The playstatus chosen in play (1, 4 or 2) goes with the message, and the single
			// parameter object is wrapped in an array.
			SendMessage.getInstance(getActivity()).sendPushMessage(10102, playstatus, parameter);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private class ResultAdapter extends ArrayAdapter<SearchProgItem> {
		ResultAdapter(Context context, List<SearchProgItem> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its title is reset, so each row shows the name of
			// its own item.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_set_item1, parent, false);
			}
			((TextView) convertView.findViewById(R.id.setitem_title)).setText(getItem(position).getName());
			return convertView;
		}
	}
}
