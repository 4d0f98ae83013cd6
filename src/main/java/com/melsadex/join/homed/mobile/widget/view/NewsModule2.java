/*
 * Builds a news block inside a shared MergeAdapter from one list of program items. The first two
 * items go to a one-column text list, and up to four of the following items go to a poster grid.
 * createView registers both adapters with the MergeAdapter and then fills them through updateView.
 * setData swaps the list and refills the adapters, but it changes nothing on screen until
 * createView has run. Both adapters read the outer listener and mCurrentType when a click happens,
 * so setting them after createView still takes effect.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.DataViewInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsModule2 {
    private static String TAG = NewsModule2.class.getSimpleName();
    private Context mContext;
    private ProgramViewListener listener;
    /**
     * Category reported with every item click; it is read at the moment of the click, not when the
     * row is bound.
     */
    private TypeListObject.TypeChildren mCurrentType;
    private TextNewsAdapter textNewsAdapter;
    private HorizontalPosterAdapter horizontalPosterAdapter;
    /**
     * Full item list; updateView hands the adapters subList views of it rather than copies.
     */
    private List<ProgramListObject.ProgramListItem> items;

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
    }

    public TypeListObject.TypeChildren getmCurrentType() {
        return mCurrentType;
    }

    public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    /**
     * The list may be null here; createView replaces a null list with an empty one before building
     * the adapters.
     */
    public NewsModule2(Context context,List<ProgramListObject.ProgramListItem> items) {
        this.mContext = context;
        this.items = items;
    }


    /**
     * mContext must be an Activity, because both adapters are built through a cast that throws
     * ClassCastException otherwise. The text adapter is added before the poster adapter, so its
     * rows come first in the merged list. Both adapters start with the whole list, and the closing
     * updateView call trims them to their slices.
     */
    public void createView(MergeAdapter mergeAdapter) {
        if (items == null) {
            items = new ArrayList<ProgramListObject.ProgramListItem>();
        }
        textNewsAdapter = new TextNewsAdapter((Activity) mContext, items);
        mergeAdapter.addAdapter(textNewsAdapter);
        horizontalPosterAdapter = new HorizontalPosterAdapter((Activity) mContext, items);
        mergeAdapter.addAdapter(horizontalPosterAdapter);
        mergeAdapter.notifyDataSetChanged();
        updateView();
    }

    /**
     * Replaces the list and splits it again; a null or empty list leaves both adapters showing
     * what they had before.
     */
    public void setData(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        updateView();
    }

    /**
     * Splits the items by count. The text adapter gets at most the first two items. The poster
     * adapter gets items 2-3 when there are 4 or 5 items, and items 2-5 when there are more than
     * 5. For example, 7 items give text rows 0-1 and posters 2-5, while 3 items give text rows 0-1
     * and no posters.
     */
    private void updateView(){
        // Returns early until createView has built both adapters, so calling setData before
        // createView only stores the list.
        if (textNewsAdapter == null || horizontalPosterAdapter == null){
            return;
        }
        if (items != null && items.size()>0) {
            int dataSize = items.size();
            // Empties the poster grid first, so branches that set no posters (3 items or fewer) do
            // not keep posters from an earlier list.
            horizontalPosterAdapter.setItems(new ArrayList<ProgramListObject.ProgramListItem>());
            horizontalPosterAdapter.notifyDataSetChanged();
            if(dataSize <= 2) {
                textNewsAdapter.setItems(items);
                textNewsAdapter.notifyDataSetChanged();
            } else if (dataSize == 3) {
                textNewsAdapter.setItems(items.subList(0,2));
                textNewsAdapter.notifyDataSetChanged();
            } else if (dataSize == 4 || dataSize == 5) {
                textNewsAdapter.setItems(items.subList(0, 2));
                textNewsAdapter.notifyDataSetChanged();
                horizontalPosterAdapter.setItems(items.subList(2, 4));
                horizontalPosterAdapter.notifyDataSetChanged();
            } else if (5 < dataSize) {
                textNewsAdapter.setItems(items.subList(0,2));
                textNewsAdapter.notifyDataSetChanged();
                horizontalPosterAdapter.setItems(items.subList(2, 6));
                horizontalPosterAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Text rows, one item per element; each name's color shows whether a DataNews record exists
     * for the current user and this item.
     */
    class TextNewsAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {
        public TextNewsAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> items) {
            super(ctx, 1);
            setItems(items);
        }

        @Override
        protected View getBucketElement(View view, int location, final ProgramListObject.ProgramListItem currentElement,
                                        ViewGroup parent) {
            // A recycled view carries its MyView holder in its tag, so findViewById runs only when
            // a row is first inflated.
            MyView myView = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_news4, parent, false);
                myView = new MyView();
                myView.icon = (ImageView) view.findViewById(R.id.icon);
                myView.name = ((TextView) view.findViewById(R.id.name));
                view.setTag(myView);
            } else {
                myView = (MyView) view.getTag();
            }
            ((TextView) myView.name).setText(currentElement.getName());
            // Looks up a DataNews record keyed by Config.user_id as a string and the item id, on
            // every bind. No record gives color_1, and a record gives color_8, so the color
            // follows the database each time the list refreshes.
            DataViewInfo item = dbHelper.getInstance(mContext).getDataViewByName(dbHelper.DataType.DataNews, ""+Config.user_id, currentElement.getId());
            if (item == null) {
                ((TextView) myView.name).setTextColor(mContext.getResources().getColor(R.color.color_1));
            } else {
                ((TextView) myView.name).setTextColor(mContext.getResources().getColor(R.color.color_8));
            }
            // A new listener is set on each bind, so a recycled row reports the item it now shows,
            // not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClickListener(mCurrentType, currentElement);
                    }
                }
            });
            return view;
        }

        /**
         * View holder kept in the row's tag.
         */
        class MyView {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * Poster grid adapter. One instance serves as the click listener for all its cards, and each
     * card carries its item in the view tag.
     */
    class HorizontalPosterAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
         int colorCount = 0;
        public HorizontalPosterAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> objects) {
            super(ctx,2);
            setItems(objects);
        }

        /**
         * Finds every child view again on each bind instead of caching a holder, and sets each
         * visibility it uses, because a recycled card keeps its state from an earlier item.
         */
        @Override
        protected View getBucketElement(View convertView, int bucketSize, ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }
            RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
            TextView source = (TextView) convertView.findViewById(R.id.program_source);
            Icon.applyTypeface(source);
            TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);
            ImageView playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
            // Unpurchased items (is_purchased 0) show the VIP label and hide the playback corner.
            // Purchased items show the corner only when isAddLookbackCorner is set or the type is
            // 4.
            if (currentElement.getIs_purchased() == 0) {
                vip_text.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vip_text.setVisibility(View.GONE);
                if (currentElement.isAddLookbackCorner() || currentElement.getType() == 4) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }

            // Type 1 loads its real-time poster without the cache, and only when the poster list
            // and its URL are present. Other types load through the cache, also only when the
            // poster list and its URL are present.
            imageView.setImageDrawable(null);
            if (currentElement.getType() == 1) {
                if (currentElement.getPoster_list() != null) {
                    if (!TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())) {
                        ImageLoader.loadImageNoCache(imageView.getContext(), currentElement.getPoster_list().getRealtimePostUrl(), imageView);
                    }
                }
            } else {
                if (currentElement.getPoster_list() != null && currentElement.getPoster_list().getPostUrl() != null) {
                    ImageLoader.loadImage(currentElement.getPoster_list().getPostUrl(), imageView);
                }
            }

            TextView posttext = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Tints the icon with the current theme color from Config on every bind.
            icon.setColorFilter(mContext.getResources().getColor(Config.currentThemeColorId));
            // The title is the getShowTimes value followed by 次; for example, 120 gives "120次".
            title.setText(currentElement.getShowTimes()+"次");
            title.setVisibility(View.VISIBLE);
            // Even values of this argument get 10 on the left and 5 on the right, and odd values
            // get the reverse, with each amount passed through Config.dp2px. For example, 0 gives
            // left 10 and right 5.
            if (bucketSize % 2 == 0) {
                convertView.setPadding((int) Config.dp2px(10),(int) Config.dp2px(4),(int) Config.dp2px(5),(int) Config.dp2px(4));
            } else {
                convertView.setPadding((int) Config.dp2px(5), (int) Config.dp2px(4), (int) Config.dp2px(10), (int) Config.dp2px(4));
            }
            name.setText(currentElement.getName());
            // The caption is hidden by default and shown only for types 2 and 4, with its text
            // from getShowDes.
            posttext.setVisibility(View.GONE);
            if (currentElement.getType() == 4) {
                posttext.setText(getShowDes(currentElement));
                posttext.setVisibility(View.VISIBLE);
            }
            if (currentElement.getType() == 2) {
                posttext.setText(getShowDes(currentElement));
                posttext.setVisibility(View.VISIBLE);
            }
            // onClick reports the item stored in this tag, so the tag must be set again on every
            // bind.
            convertView.setTag(currentElement);
            convertView.setOnClickListener(HorizontalPosterAdapter.this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (listener != null){
                listener.onItemClickListener(mCurrentType, (ProgramListObject.ProgramListItem) v.getTag());
            }
        }
    }

    //获取节目的描述
    public String getShowDes(ProgramListObject.ProgramListItem currentElement) {
        // Builds the poster caption. Type 21 gives an empty string. An eight-character current_idx
        // goes through CommonHelper.formatEvent_idx with 期 appended. Otherwise the result depends
        // on whether current_idx equals series_total written as text.
        if (currentElement.getType() == 21){
            //专辑
            return "";
        }
        if (currentElement.getCurrent_idx().length() == 8) {
            return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
        }
        // For example, current_idx "12" with series_total 12 matches. This uses the total_series
        // string formatted with getShowCurrent_idx, unless getShowEvent_idx has eight or more
        // characters; in that case that value is formatted with 期 appended.
        if (currentElement.getCurrent_idx().equals("" + currentElement.getSeries_total())) {
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8){
                return CommonHelper.formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
            } else {
                return String.format(mContext.getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
            }
        } else {
            // Same choice as above, but when the total does not match, the update_to_latest string
            // is used.
            if (currentElement.getShowEvent_idx() != null && currentElement.getShowEvent_idx().length() >= 8){
                return CommonHelper.formatEvent_idx(currentElement.getShowEvent_idx()) + "期";
            } else {
                return String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
            }
        }
    }

    /**
     * Splits the text at its first dot. The part before the dot gets text_style_1, and the dot
     * with everything after it gets text_style_2, so "8.5" shows "8" and ".5" in two appearances.
     * Text without a dot is left unchanged.
     */
    private void formatScoreString(TextView tv) {
        String s = tv.getText().toString();
        //show the "." with different textAppearance
        int index = s.indexOf('.');
        if (index == -1) {
            return;
        }
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), index, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
    }

}
