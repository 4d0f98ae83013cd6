/*
 * Lists the episodes of a series, passed in as a serialized SeriesInfoListObject argument, and
 * highlights the row whose video ID equals the "video_id" argument. Each row shows the episode
 * number, name, description and a poster. Tapping any other row starts that episode through
 * ProgramTypeDispatch, using the "type" argument and the "series_id" argument read at tap time.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;

import java.util.List;

public class SeriesListFragment extends BaseToolBarFragment {
    public static String TAG = SeriesListFragment.class.getSimpleName();
    SeriesInfoListObject mSeriresInfoData;
    ListView mListView;
    int type;
    String videoID;
    String seriesID;

    /**
     * The bundle is used as given. It is read for "type", "video_id" and "seriesData" in initData,
     * and for "series_id" when a row is clicked.
     */
    public static SeriesListFragment createFragment(Bundle b) {
        SeriesListFragment fragment = new SeriesListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_series_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // Bundle.getInt yields 0 when "type" is absent, and that 0 is passed on to
        // ProgramTypeDispatch.
        type = getArguments().getInt("type");
        videoID = getArguments().getString("video_id");
        mSeriresInfoData = (SeriesInfoListObject) getArguments().getSerializable("seriesData");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("往期节目");
        mListView = (ListView) rootView.findViewById(R.id.listview);
        // Without series data no adapter is set and the list stays empty.
        if (mSeriresInfoData != null) {
            mListView.setAdapter(new MyAdapter(getActivity(), mSeriresInfoData.getVideo_list()));
        }
    }

    class MyAdapter extends ArrayAdapter<SeriesInfoListObject.SeriesInfoListItem> {

        public MyAdapter(Context context,
                         List<SeriesInfoListObject.SeriesInfoListItem> objects) {
            // The resource id 0 is never used for inflation, because getView inflates its own row
            // layout.
            super(context, 0, objects);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every text, color, poster and click listener below must be set
            // in each branch; otherwise a reused row would keep the previous episode's values.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_item_serieslist, parent,
                                        false);
            }
            final SeriesInfoListObject.SeriesInfoListItem currentElement = getItem(position);
            ImageView poster = (ImageView) convertView.findViewById(R.id.poster);
            TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
            TextView score = (TextView) convertView.findViewById(R.id.score);
            TextView des = (TextView) convertView.findViewById(R.id.des);
            // The episode name goes into the view with id score.
            score.setText(currentElement.getVideo_name());
            TextView icon_play = (TextView) convertView.findViewById(R.id.play_icon);
            Icon.applyTypeface(icon_play);
            TextView view = (TextView) convertView.findViewById(R.id.play_times);
            // A null or empty description falls back to the video name, so the row never shows a
            // blank description.
            if (currentElement.getVideo_desc() == null || "".equals(currentElement.getVideo_desc())) {
                des.setText(currentElement.getVideo_name());
            } else {
                des.setText(currentElement.getVideo_desc());
            }
            // The episode label wraps getShowEvent_idx, so an index of 12 gives "第12期".
            epizode.setText("第" + currentElement.getShowEvent_idx() + "期");
            des.setSelected(currentElement.getVideo_id().equals(videoID));
            epizode.setSelected(currentElement.getVideo_id().equals(videoID));
            // The current episode takes the theme color. Other rows are set back to their defaults
            // explicitly, because a recycled row may have been the highlighted one.
            if ( currentElement.getVideo_id().equals(videoID)) {
                des.setTextColor(getResources().getColor(Config.currentThemeColorId));
                epizode.setTextColor(getResources().getColor(Config.currentThemeColorId));
            } else {
                des.setTextColor(getResources().getColor(R.color.color_6));
                epizode.setTextColor(getResources().getColor(R.color.white));
            }
            // The poster comes from the item's own poster list first, then from the series-level
            // URL looked up by video ID.
            if (currentElement.getVideo_poster_list() != null && !TextUtils.isEmpty(
                    currentElement.getVideo_poster_list().getPostUrl())) {
                SharedImageFetcher.getSharedFetcher(poster.getContext())
                        .loadImage(currentElement.getVideo_poster_list().getPostUrl(), poster);
            } else if (!TextUtils.isEmpty(
                    mSeriresInfoData.getPostUrl(currentElement.getVideo_id()))) {
                SharedImageFetcher.getSharedFetcher(poster.getContext())
                        .loadImage(mSeriresInfoData.getPostUrl(currentElement.getVideo_id()),
                                poster);
            } else {
                // Clearing the image stops a recycled row from showing the previous episode's
                // poster.
                poster.setImageDrawable(null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Tapping the episode that is already current does nothing.
                    if (currentElement.getVideo_id().equals(videoID)){
                        return;
                    }
                    ProgramTypeDispatch.create(MyAdapter.this.getContext(),
                            type,
                            currentElement.getVideo_id())
                            .setSeriesId(getArguments().getString("series_id"))
                            .setActionParam(19L)
                            .build()
                            .start();
                }
            });
            return convertView;
        }
    }
}
