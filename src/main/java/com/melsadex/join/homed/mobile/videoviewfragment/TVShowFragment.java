/*
 * A full-screen dialog for picking another item from a series, laid out one of two ways.
 * newInstance puts the current video id and the series info into the arguments, and onCreateView
 * reads them, finds the views, then calls getData. getData checks the length of the first item's
 * series_idx. Short values give a grid of episode numbers in buckets of four (TVShowAdapter);
 * longer ones give a list of named entries scrolled to the current video (MovieShowAdapter). Both
 * adapters highlight the current video in the theme colour, show previously viewed items in a
 * dimmer colour, and on tapping a different item report it to the listener and dismiss.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.BucketListAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

public class TVShowFragment extends DialogFragment {


    /**
     * The video id goes in with putSerializable but is read back with getString, which works
     * because a String is Serializable.
     */
    public static TVShowFragment newInstance(String videoId, SeriesInfoListObject mInfo) {
        TVShowFragment fragment = new TVShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoId", videoId);
        bundle.putSerializable("mInfo", mInfo);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The listener lives only in this field; it is not in the arguments, so it must be set on the
     * instance that is shown.
     */
    public void setOnSeriesItemClickListener(OnSeriesItemClickListener listener) {
        moreListener = listener;
    }
    /**
     * Filled from the arguments in onCreateView; videoId is also reassigned when a grid item is
     * tapped.
     */
    private SeriesInfoListObject mSeriesInfo;
    private OnSeriesItemClickListener moreListener;
    private ListView mListView;
    private TextView name;
    private TextView epizode;
    private String videoId;
    private View space;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the translucent full-screen theme is in place
        // when the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tvshow, container, false);
        mSeriesInfo = (SeriesInfoListObject) getArguments().getSerializable("mInfo");
        videoId = getArguments().getString("videoId");
        initUI(v);
        // getData needs the views that initUI looks up, so the order of these two calls matters.
        getData();

        return v;
    }

    private void initUI(View v) {
        space = v.findViewById(R.id.tvshow_space);
        space.setOnClickListener(spaceListener);
        name = (TextView) v.findViewById(R.id.tvshow_name);
        epizode = (TextView) v.findViewById(R.id.tvshow_epizode);
        mListView = (ListView) v.findViewById(R.id.tvshow_list);
    }

    View.OnClickListener spaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private void getData() {
        // With no series info or an empty list, the header and list stay unfilled and only the
        // tap-to-close space works.
        if (mSeriesInfo == null || mSeriesInfo.getVideo_list().size()==0)
            return;

        List<SeriesInfoListItem> list = mSeriesInfo.getVideo_list();
        // Picks the layout by length. For example, a series_idx of "12" (2 characters) gives the
        // episode grid, while one of 8 or more characters gives the list.
        if (list.get(0).getSeries_idx().length() < 8) {
            name.setText("剧集");
            // The episode header takes its latest number from the last item, while the list header
            // below takes it from the first item.
            epizode.setText("更新至 "+list.get(list.size()-1).getShowEvent_idx()+" 集");
            mListView.setAdapter(new TVShowAdapter(getActivity(), list));
        } else {
            name.setText("选期");
            epizode.setText("更新至 "+list.get(0).getShowEvent_idx()+"期");
            mListView.setAdapter(new MovieShowAdapter(getActivity(), list));
            int currentIndex;
            // If no video_id equals videoId, currentIndex ends at list.size() and no selection
            // is made, so the list stays at the top.
            for (currentIndex = 0; currentIndex < list.size(); currentIndex++) {
                // Finds the position of the current video by comparing ids so the list can open
                // scrolled to it.
                if (list.get(currentIndex).getVideo_id().equals(videoId))
                    break;
            }
            // setSelection runs only when a match was found.
            if (currentIndex >= 0 && currentIndex < list.size())
                mListView.setSelection(currentIndex);
        }
    }

    /**
     * List layout for series with long series_idx values: one row per item with its name and play
     * index.
     */
    class MovieShowAdapter extends ArrayAdapter<SeriesInfoListItem>{

        public MovieShowAdapter(Context context, List<SeriesInfoListItem> objects) {
            super(context, 0, objects);
        }
        @SuppressWarnings("deprecation")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movieshow1, parent, false);
            }
            final SeriesInfoListItem currentElement = getItem(position);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            // Colours are reset on every bind because recycled rows keep the colours of the item
            // they last showed.
            name.setTextColor(getResources().getColor(R.color.white));
            TextView icon = (TextView) convertView.findViewById(R.id.icon);
            Icon.applyTypeface(icon);
            TextView duration = (TextView) convertView.findViewById(R.id.duration);
            duration.setTextColor(getResources().getColor(R.color.white));
            name.setText(currentElement.getVideo_name());
            duration.setText(currentElement.getPlayShowEvent_idx());
            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.parent);
            // Each row gets square corners, a half-transparent black fill and a 1px #555555
            // border.
            GradientDrawable drawable= getDrawable(0,getResources().getColor(R.color.black_half_transparent), 1,
            		Color.parseColor("#555555"));
            layout.setBackground(drawable);
            
            if (currentElement.getVideo_id().equals(videoId)) {
                name.setTextColor(getResources().getColor(Config.currentThemeColorId));
                duration.setTextColor(getResources().getColor(Config.currentThemeColorId));
                // The current item is flagged as viewed when drawn, so it shows in the viewed
                // colour once another video becomes current.
                currentElement.setLast_viewed_time(1);
            } else {
                if (currentElement.getLast_viewed_time() == 0) {
                    name.setTextColor(getResources().getColor(R.color.white));
                    duration.setTextColor(getResources().getColor(R.color.white));
                } else {
                    name.setTextColor(getResources().getColor(R.color.color_3));
                    duration.setTextColor(getResources().getColor(R.color.color_3));
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current item does nothing and leaves the dialog open.
                    if (currentElement.getVideo_id().equals(videoId)) {
                        return;
                    }
                    if (moreListener != null)
                        moreListener.onSeriesItemClick("", currentElement.getVideo_id(), null, position);
                    dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Grid layout for series with short series_idx values, grouping the items four to a bucket.
     */
    class TVShowAdapter extends BucketListAdapter<SeriesInfoListItem> {

        public TVShowAdapter(Activity ctx, List<SeriesInfoListItem> items) {
            super(ctx);
            setBucketSize(4);
            setItems(items);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected View getBucketElement(View convertView, final int position, final SeriesInfoListItem currentElement, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_number1, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(currentElement.getShowEvent_idx());
            GradientDrawable drawable= getDrawable(0,getResources().getColor(R.color.black_half_transparent), 1,
            		Color.parseColor("#555555"));
            textView.setBackground(drawable);
            // Here the selected state follows the current video as well as the text colour, so a
            // recycled cell never keeps a stale selection.
            if (videoId.equals(currentElement.getVideo_id())) {
                currentElement.setLast_viewed_time(1);
                textView.setSelected(true);
                textView.setTextColor(getResources().getColor(Config.currentThemeColorId));
            } else {
                textView.setSelected(false);
                if (currentElement.getLast_viewed_time() == 0) {
                    textView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_3));
                }
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentElement.getVideo_id().equals(videoId)) {
                        return;
                    }
                    // videoId is updated before notifyDataSetChanged so the redraw highlights the
                    // newly chosen item; the dialog is then dismissed.
                    videoId = currentElement.getVideo_id();
                    if (moreListener != null)
                        moreListener.onSeriesItemClick("", videoId, null, position);
                    notifyDataSetChanged();
                    dismiss();
                }
            });
            return convertView;
        }
    }
    public interface OnSeriesItemClickListener {
        public void onSeriesItemClick(String categoryId, String seriesId, String imageUrl, int length);
    }
    
    /**
     * Builds a fresh background for each call; the radius and stroke width are in pixels, and a
     * stroke of 0 draws no border.
     */
    private GradientDrawable getDrawable(int Radius, int color,int strokelen,int strokecolor)  
    {  
    	GradientDrawable gradientDrawable = new GradientDrawable();  
    	gradientDrawable.setCornerRadius(Radius);  
    	gradientDrawable.setColor(color);  
    	gradientDrawable.setStroke(strokelen, strokecolor);  
         
        return gradientDrawable;  
    }  
}
