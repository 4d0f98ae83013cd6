/*
 * Shows a full-screen translucent dialog listing channels fetched from the server, marks the row
 * whose id matches the id the dialog was created with, and reports a tapped row to a registered
 * listener. createFragment stores the id in the arguments. onCreateView reads it back, inflates
 * and wires the views, then starts an asynchronous request. Its callback fills mChannelList and
 * calls showData, which binds the adapter and scrolls to the current channel. Tapping the empty
 * space or the cancel icon closes the dialog.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelSwitchFragment extends DialogFragment {

	public static String TAG = ChannelSwitchFragment.class.getSimpleName();
	private OnItemClickListener onItemClickListener;
	private String channel_id;

	private View space;
	private ListView listView;
	private ImageView cancel;

	private List<ProgramListItem> mChannelList = new ArrayList<ProgramListItem>();

	/**
	 * Receives the id and name of the row the user taps, just before the dialog closes.
	 */
	public interface OnItemClickListener {
		public void onItemClick(String id, String name);
	}

	/**
	 * The id travels in the arguments bundle under "id" so that onCreateView can read it after
	 * construction instead of through a constructor.
	 */
	public static ChannelSwitchFragment createFragment(String channelId) {
		ChannelSwitchFragment fragment = new ChannelSwitchFragment();
		Bundle b = new Bundle();
		b.putString("id", channelId);
		fragment.setArguments(b);
		return fragment;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the style and theme are in place before the dialog is
		// built.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If no "id" argument exists, channel_id is null.
		channel_id = getArguments().getString("id", null);
		View v = inflater.inflate(R.layout.frag_channel_switch, container, false);
		initUI(v);
		// getData only sends a request, so the view returned here shows an empty list until the
		// response arrives.
		getData();
		return v;
	}

	private void initUI(View v) {
		space = v.findViewById(R.id.channelswitch_space);
		space.setOnClickListener(spaceListener);

		cancel = (ImageView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(spaceListener);

		listView = (ListView) v.findViewById(R.id.channelswitch_listview);
	}

	private void getData() {
		// Without a channel label the method returns before sending any request, and the list
		// stays empty.
		if (MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL) == null) {
			Log.i(TAG, "channel is null");
			return;
		}
		String url = Config.SERVER_SLAVE + "homed/program/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "246x138");
		params.put("hdsize", "246x138");
		params.put("vodsize", "246x138");
		params.put("chnlsize", Config.CHANNEL_POSTER_SIZE + "|" + "246x138");
		params.put("appsize", "246x138");
		params.put("livesize", "246x138");
		params.put("musicsize", "246x138");
		// Only page 1 of up to 500 items is requested, so channels past the 500th are never
		// listed.
		params.put("pageidx", "1");
		params.put("pagenum", "500");
		params.put("label", "" + MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL).getId());

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, url, params,
				new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
							// A response without a list leaves the current contents of
							// mChannelList unchanged and skips showData.
							if (response.getList() != null) {
								mChannelList = response.getList();
								showData();
							}
						}
					}
				});

	}

	private void showData() {
		// The response can arrive after the fragment has left its activity, and then there is no
		// context for the adapter.
		if (getActivity() == null) {
			return;
		}
		listView.setAdapter(new ChannelAdapter(getActivity(), mChannelList));
		// Takes the first item whose id equals channel_id and scrolls it into view. If none
		// matches, the list stays at its top.
		for (int i = 0; i < mChannelList.size(); i++) {
			if (channel_id.equals(mChannelList.get(i).getId())) {
				listView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Shared by the space view and the cancel icon, so both simply close the dialog.
	 */
	View.OnClickListener spaceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	class ChannelAdapter extends ArrayAdapter<ProgramListItem> {

		public ChannelAdapter(Context context, List<ProgramListItem> objects) {
			// Resource id 0 is passed because getView inflates each row itself.
			super(context, 0, objects);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			MyView myView;
			// Rows are recycled, so the holder is created only for new rows and is reused from the
			// tag on later binds.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel_switch,
						parent, false);
				myView = new MyView();
				myView.name = (TextView) convertView.findViewById(R.id.channelswitch_name);
				myView.playing = (ImageView) convertView.findViewById(R.id.playicon);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			final ProgramListItem currentElement = getItem(position);
			final ProgramListItem channelData = currentElement;
			// A new listener is made on each bind so it captures this position's item. If no
			// listener is registered, a tap does nothing and the dialog stays open.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(channelData.getId(), channelData.getName());
						dismiss();
					}
				}
			};
			// Highlight the channel that is currently playing
			if (currentElement.getId().equals(channel_id)) {
				myView.name.setTextColor(getResources().getColor(Config.currentThemeColorId));
				myView.playing.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				myView.playing.setVisibility(View.VISIBLE);
			} else {
				// Both branches set the colour and the icon visibility, because a recycled row may
				// still carry the highlight from an earlier position.
				myView.name.setTextColor(getResources().getColor(R.color.color_c));
				myView.playing.setVisibility(View.INVISIBLE);
			}

			// Set again on each bind so a recycled row never keeps the click target of its earlier
			// item.
			convertView.setOnClickListener(listener);
			myView.name.setText(currentElement.getName());
			return convertView;
		}

		class MyView {
			TextView name;
			ImageView playing;
		}

	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
