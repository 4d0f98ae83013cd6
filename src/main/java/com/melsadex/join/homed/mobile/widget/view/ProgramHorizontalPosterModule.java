/*
 * Supplies a grid of programme posters to a shared MergeAdapter through an inner bucket adapter,
 * and binds each item to a recycled grid cell. createView must run before setData, because it
 * builds the adapter and adds it to the merged list; until then setData is ignored and does not
 * even store the items. The cell binder sets the image, badges, texts and padding from the item's
 * type and purchase flag, and asks getShowDes for a caption that depends on the content type of
 * mCurrentType. Clicks go back to the listener through the item stored as the cell's tag, together
 * with mCurrentType.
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
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgramHorizontalPosterModule {

    private static String TAG = ProgramHorizontalPosterModule.class.getSimpleName();

    private ProgramViewListener listener;

    /**
     * Null until createView; setData checks it before doing anything.
     */
    private HorizontalPosterAdapter mAdapter;

    private TypeListObject.TypeChildren mCurrentType;

    /**
     * Holds the constructor items so createView can start the adapter with them, or with an empty
     * list.
     */
    private List<ProgramListObject.ProgramListItem> items;

    private Context mContext;

    public ProgramViewListener getListener() {
        return listener;
    }

    public void setListener(ProgramViewListener listener) {
        this.listener = listener;
    }

    public TypeListObject.TypeChildren getmCurrentType() {
        return mCurrentType;
    }

    public void setmCurrentType(TypeListObject.TypeChildren mCurrentType) {
        this.mCurrentType = mCurrentType;
    }

    public ProgramHorizontalPosterModule(Context context, List<ProgramListObject.ProgramListItem> items, TypeListObject.TypeChildren mCurrentType) {
        this.mContext = context;
        this.items = items;
        this.mCurrentType = mCurrentType;
    }


    /**
     * mContext is cast to Activity, so a context that is not an Activity throws ClassCastException
     * here. A null item list is replaced by an empty one before it is handed to the adapter.
     */
    public void createView(MergeAdapter mergeAdapter) {
        if (items == null) {
            items = new ArrayList<>();
        }
        mAdapter = new HorizontalPosterAdapter((Activity) mContext, items);
        mergeAdapter.addAdapter(mAdapter);
    }

    /**
     * Replaces the adapter's items and notifies it so the merged list redraws. The list is passed
     * on as given, so a subList view passed in still shares storage with its source list.
     */
    public void setData(List<ProgramListObject.ProgramListItem> items) {
        if (mAdapter != null) {
            this.items = items;
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    class HorizontalPosterAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {

        int colorCount = 0;

        public HorizontalPosterAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> objects) {
            super(ctx, 2);
            setItems(objects);
        }

        @Override
        protected View getBucketElement(View convertView, int bucketSize, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }

            RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
            TextView source = (TextView) convertView.findViewById(R.id.program_source);
            TextView vip_text = (TextView) convertView.findViewById(R.id.vip_text);
            ImageView subject = (ImageView) convertView.findViewById(R.id.subject_flag);
            ImageView playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);

            // An item with is_purchased 0 shows the VIP label and never the playback corner;
            // otherwise the corner appears when the item asks for a lookback corner or is type 4.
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

            // Type 1 uses the realtime poster URL and loads it without the cache. The image is
            // cleared first, so nothing is shown when the URL is empty or the poster list is null.
            imageView.setImageDrawable(null);
            if (currentElement.getType() == 1) {
                if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrl())) {
                    ImageLoader.loadImageNoCache(mContext, currentElement.getPoster_list().getRealtimePostUrl(), imageView);
                }

            } else {
                // Other types use the cached loader with the plain poster URL, which is skipped
                // only when the poster list or the URL is null.
                if (currentElement.getPoster_list() != null && currentElement.getPoster_list().getPostUrl() != null) {
                    ImageLoader.loadImage(mContext, currentElement.getPoster_list().getPostUrl(), imageView);
                }
            }

            TextView posttext = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

            // Cells are recycled, so the optional views are reset to defaults here before the type
            // checks below switch parts back on.
            icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            posttext.setVisibility(View.GONE);
            icon.setColorFilter(mContext.getResources().getColor(Config.currentThemeColorId));

            // The title shows the show count followed by the 次 unit.
            title.setText(currentElement.getShowTimes() + "次");
            title.setVisibility(View.VISIBLE);

            // An even bucketSize gets the wider 10 dp padding on the left and an odd one gets it
            // on the right, with 5 dp on the other side and 4 dp above and below.
            if (bucketSize % 2 == 0) {
                convertView.setPadding((int) Config.dp2px(10), (int) Config.dp2px(4), (int) Config.dp2px(5), (int) Config.dp2px(4));
            } else {
                convertView.setPadding((int) Config.dp2px(5), (int) Config.dp2px(4), (int) Config.dp2px(10), (int) Config.dp2px(4));
            }

            name.setText(currentElement.getName());

            // Only types 2, 4 and 5 get a caption from getShowDes; other types keep the caption
            // hidden by the reset above.
            if (currentElement.getType() == 2 || currentElement.getType() == 4 || currentElement.getType() == 5) {
                posttext.setText(getShowDes(currentElement));
                posttext.setVisibility(View.VISIBLE);
            }
            // Type 1 shows the progress bar, but its progress value is not set in this method.
            if (currentElement.getType() == 1) {
                progressBar.setVisibility(View.VISIBLE);
                name.setText(currentElement.getName());
            }
            // Type 21 hides the caption even if it was set above, and shows the subject flag.
            if (currentElement.getType() == 21) {
                posttext.setVisibility(View.GONE);
                subject.setVisibility(View.VISIBLE);
            } else {
                subject.setVisibility(View.GONE);
            }

            /**
             * 栏目中始终不显示视频源
             */
            source.setVisibility(View.GONE);

            // getShowDes returns an empty string in several cases, so an empty caption is hidden
            // rather than shown as a blank strip.
            if(posttext.getVisibility()==View.VISIBLE&&(TextUtils.isEmpty(posttext.getText().toString()))){
                posttext.setVisibility(View.GONE);
            }

            // onClick reads this tag back, so it is set again on every bind of a recycled cell.
            convertView.setTag(currentElement);
            convertView.setOnClickListener(this);

            return convertView;
        }

        /**
         * Reports the clicked item together with the module's current type; with no listener the
         * click is dropped.
         */
        @Override
        public void onClick(View v) {
            ProgramListObject.ProgramListItem recommendInfo = (ProgramListObject.ProgramListItem) v.getTag();
            if (listener != null) {
                listener.onItemClickListener(mCurrentType, recommendInfo);
            }
        }
    }

    /**
     * Picks the caption by the content type of mCurrentType, checked in the order below, and
     * returns an empty string when none matches. For VOD the score is divided by 10, so a score of
     * 85 gives "8.5". For series the total-series text is used when current_idx equals
     * series_total written as a string, such as "24" and 24; otherwise the update text is used.
     */
    public String getShowDes(ProgramListObject.ProgramListItem currentElement) {
        if (currentElement.getType() == 21) {
            return "";
        } else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_VOD)) {
            return currentElement.getScore() / 10.0F + "";
        } else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_SERIES)) {
            if (currentElement.getCurrent_idx().equals(currentElement.getSeries_total() + ""))
                return String.format(mContext.getResources().getString(R.string.total_series), currentElement.getShowCurrent_idx());
            else
                return String.format(mContext.getResources().getString(R.string.update_to_latest), currentElement.getShowCurrent_idx());
        } else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_JIAOYU)
                || CommonHelper.equalContentType(mCurrentType, Config.LABEL_ZONGYI)
                ) {
            // Indices shorter than 8 characters get the update prefix; longer ones are formatted
            // by formatEvent_idx with the 期 suffix.
            if (currentElement.getShowCurrent_idx().length() < 8) {
                return "更新至第" + currentElement.getShowCurrent_idx();
            } else {
                return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
            }
        } else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_MUSIC)) {
            // Durations below 3600 use getTimeFromSecond, and 3600 or more use getHourFromSecond.
            if (currentElement.getDuration() < 3600) {
                return TimeHelper.getTimeFromSecond(currentElement.getDuration());
            } else {
                return TimeHelper.getHourFromSecond(currentElement.getDuration());
            }
        } else if (CommonHelper.equalContentType(mCurrentType, Config.LABEL_SPORT)) {
            // Type 4 shows the update prefix. Type 2 with more than one episode and a non-empty
            // index shows a formatted 期 caption for 8-character indices and the update prefix
            // otherwise. Every other sport item falls back to the duration text.
            if (currentElement.getType() == 4) {
                return "更新至第" + currentElement.getShowCurrent_idx();
            } else if (currentElement.getType() == 2 && currentElement.getSeries_total() > 1 && !TextUtils.isEmpty(currentElement.getCurrent_idx())) {
                if (currentElement.getCurrent_idx().length() == 8) {
                    return CommonHelper.formatEvent_idx(currentElement.getCurrent_idx()) + "期";
                } else {
                    return "更新至第" + currentElement.getShowCurrent_idx();
                }
            } else {
                if (currentElement.getDuration() < 3600) {
                    return TimeHelper.getTimeFromSecond(currentElement.getDuration());
                } else {
                    return TimeHelper.getHourFromSecond(currentElement.getDuration());
                }
            }
        }
        return "";
    }

    /**
     * Splits the text at its first dot, with text_style_1 before the dot and text_style_2 from the
     * dot to the end, so "8.5" is styled as "8" and ".5". Text without a dot is left unchanged. 33
     * is the value of SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void formatScoreString(TextView tv) {
        String text = tv.getText().toString();
        int i = text.indexOf('.');
        if (i == -1)
            return;
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_1), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(mContext, R.style.text_style_2), i, text.length(), 33);
        tv.setText(styledText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns the elapsed percentage of the first entry in the pf list, computed as 100 × (now −
     * start) / (end − start) with start and end parsed from strings. For example, start 1000, end
     * 2000 and now 1500 give 50. A null or empty list gives 0.
     */
    private int getProgress(RecommendData.RecommendInfo item) {
        if (item.getPfInfoList() == null || item.getPfInfoList().size() == 0)
            return 0;
        long duration = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(item.getPfInfoList().get(0).getStart_time());

        return (int) (100 * (TimeHelper.getUTCtime() - Long.parseLong(item.getPfInfoList().get(0).getStart_time())) / duration);
    }
}
