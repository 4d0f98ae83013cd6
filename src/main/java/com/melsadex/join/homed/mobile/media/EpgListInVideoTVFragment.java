/*
 * Lists at most five programme events of one channel, each row showing the start time, the event
 * name and a status icon. The creation arguments give the starting type, the channel id, the
 * channel name and an event id to highlight. The owner then pushes event lists through
 * updateEpgData, which also changes the type that decides how the playing event is coloured. Row
 * taps are passed to an outside OnItemClickListener together with the adapter and the row
 * position.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EpgListInVideoTVFragment extends BaseFragment {
    private static final String TAG = EpgListInVideoTVFragment.class.getSimpleName();

    private int type;
    private String channel_id;
    private String mChannelName;
    private String eventid;

    private ListView listView;

    private OnItemClickListener onItemClickListener;

    private EpgListAdapter epgListAdapter;

    /**
     * The argument keys written here must match the ones onCreateView reads back.
     */
    public static EpgListInVideoTVFragment createFragment(int type, String channel_id, String mChannelName, String event_id) {
        EpgListInVideoTVFragment epgListFragment = new EpgListInVideoTVFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("channel_id", channel_id);
        bundle.putString("mChannelName", mChannelName);
        bundle.putString("eventid", event_id);
        epgListFragment.setArguments(bundle);
        return epgListFragment;
    }

    /**
     * The type is stored even when the adapter does not exist yet. The adapter is only created in
     * initUI, so a list pushed before onCreateView is dropped and must be pushed again.
     */
    public void updateEpgData(int type, List<EventListObject.EventListItem> epgList) {
        this.type = type;
        if (epgListAdapter != null) {
            epgListAdapter.setData(epgList);
        }
    }

    public void updateChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg_list, container, false);
        // getArguments is dereferenced without a check, so this fragment must be created through
        // createFragment.
        type = getArguments().getInt("type");
        channel_id = getArguments().getString("channel_id");
        mChannelName = getArguments().getString("mChannelName");
        eventid = getArguments().getString("eventid");
        initUI(view);
        return view;
    }

    private void initUI(View view) {

        listView = (ListView) view.findViewById(R.id.listview);

        // Starts with an empty list so the view shows no rows until updateEpgData supplies events.
        epgListAdapter = new EpgListAdapter(new ArrayList<EventListObject.EventListItem>());
        listView.setAdapter(epgListAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Needs onCreateView to have run first, since epgListAdapter is null until then.
     */
    public void notifyAdapter() {
        epgListAdapter.notifyDataSetChanged();
    }

    private class EpgListAdapter extends BaseAdapter {
        private List<EventListObject.EventListItem> programs;

        public EpgListAdapter(List<EventListObject.EventListItem> programs) {
            this.programs = programs;
        }

        public void setData(List<EventListObject.EventListItem> programs) {
            // Keeps the caller's list itself, so later changes to that list show up after a
            // notifyAdapter call.
            this.programs = programs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // at most five events are shown
            if (programs != null && programs.size() > 0) {
                // For example, 12 events give 5 rows and 3 events give 3 rows; positions 5 and
                // above are never requested.
                if (programs.size() > 5) {
                    return 5;
                } else {
                    return programs.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (programs != null && programs.size() > 0) {
                return programs.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (programs == null || programs.size() <= 0) {
                return null;
            }
            // A new row is inflated on every call, so colours and icons set for another status
            // never carry over.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item2, parent, false);
            TextView event_time = (TextView) view.findViewById(R.id.event_time);
            TextView event_name = (TextView) view.findViewById(R.id.event_name);
            ImageView event_label = (ImageView) view.findViewById(R.id.event_label);
            View topLine = view.findViewById(R.id.top_line);

            // The top divider is hidden in every row.
            topLine.setVisibility(View.GONE);

            EventListObject.EventListItem eventListItem = programs.get(position);
            event_time.setText(TimeHelper.getTimeString_e(eventListItem.getStart_time()));
            event_name.setText(eventListItem.getEvent_name());
            // Status "0" gets the playing icon. Only when type is 1 or 3 are the icon, time and
            // name drawn in the theme colour; otherwise the text is black and the icon grey.
            if (eventListItem.getStatus().equals("0")) {
                event_label.setVisibility(View.VISIBLE);
                event_label.setImageResource(R.drawable.ic_epg_playing);
                if (type == 1 || type == 3) {
                    event_label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                    event_time.setTextColor(getResources().getColor(Config.currentThemeColorId));
                    event_name.setTextColor(getResources().getColor(Config.currentThemeColorId));
                } else {
                    event_label.setColorFilter(getResources().getColor(R.color.color_9));
                    event_time.setTextColor(getResources().getColor(R.color.black));
                    event_name.setTextColor(getResources().getColor(R.color.black));
                }
            } else if (eventListItem.getStatus().equals("1")) {
                event_label.setVisibility(View.VISIBLE);
                event_label.setImageResource(R.drawable.ic_epg_order);
                if (eventListItem.getIs_order() < 0) {
                    event_label.setColorFilter(parent.getContext().getResources().getColor(R.color.color_9));
                } else {
                    event_label.setColorFilter(parent.getContext().getResources().getColor(Config.currentThemeColorId));
                }
                event_time.setTextColor(getResources().getColor(R.color.black));
                event_name.setTextColor(getResources().getColor(R.color.black));
            } else if (eventListItem.getStatus().equals("-1")) {
                event_label.setVisibility(View.VISIBLE);
                event_label.setImageResource(R.drawable.ic_epg_lookback);
                if (!TextUtils.isEmpty(eventid) && eventid.equals(eventListItem.getEvent_id())) {
                    event_time.setTextColor(parent.getContext().getResources().getColor(Config.currentThemeColorId));
                    event_name.setTextColor(parent.getContext().getResources().getColor(Config.currentThemeColorId));
                    event_label.setColorFilter(parent.getContext().getResources().getColor(Config.currentThemeColorId));
                } else {
                    event_time.setTextColor(parent.getContext().getResources().getColor(R.color.black));
                    event_name.setTextColor(parent.getContext().getResources().getColor(R.color.black));
                    event_label.setColorFilter(parent.getContext().getResources().getColor(R.color.color_9));
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The adapter, not the ListView, is passed as the first argument, so
                        // listeners look up the event through the adapter's getItem.
                        onItemClickListener.onItemClick(epgListAdapter, v, position);
                    }
                }
            });
            return view;
        }
    }
}
