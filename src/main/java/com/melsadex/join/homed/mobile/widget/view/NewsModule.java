/*
 * Binds news items into list_item_news3 rows through an inner BucketListAdapter added to a
 * MergeAdapter. createView has to run before setData, because setData uses mAdapter without
 * checking it. Each row shows the poster, name, view count and a vip badge. The name is colored by
 * a per-user lookup in dbHelper on the item id. A click passes the page type and the item to the
 * listener.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.DataViewInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 三行新闻
 */
public class NewsModule {

    private List<ProgramListObject.ProgramListItem> items;
    /**
     * Set by createView and null until then.
     */
    NewsAdapter mAdapter;
    private Context mContext;
    private ProgramViewListener listener;
    private TypeListObject.TypeChildren mCurrentType; //当前页面的标签类型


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
     * The list is kept as given; a null list is replaced with an empty one only in createView.
     */
    public NewsModule(Context context, List<ProgramListObject.ProgramListItem> lists){
        this.mContext = context;
        this.items = lists;
    }

    public void createView(MergeAdapter mergeAdapter){
        if (items == null){
            items = new ArrayList<>();
        }
        mAdapter = new NewsAdapter((Activity)mContext, items);
        mergeAdapter.addAdapter(mAdapter);
    }

    /** 设置新的数据 更新view */
    public void setData(List<ProgramListObject.ProgramListItem> mList){
        // Calling this before createView throws NullPointerException, since mAdapter is still
        // null.
        this.items = mList;
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    class NewsAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {

        public NewsAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> objects) {
            super(ctx, 1);
            // The adapter holds the same list the module was given, not a copy made here.
            setItems(objects);
        }

        @Override
        protected View getBucketElement(View convertView, int bucketSize, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            MyView myView;
            // The views are found once, when the row is inflated, and stored in a MyView tag, so
            // recycled rows reuse them without calling findViewById again.
            if (convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news3, parent, false);
                myView = new MyView();
                myView.poster = (ImageView) convertView.findViewById(R.id.img);
                myView.source = (TextView) convertView.findViewById(R.id.source);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
                myView.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(myView);
            }else{
                myView = (MyView) convertView.getTag();
            }
            // Both visibilities are set on every bind because a recycled row may still show the
            // previous item's badge.
            if (currentElement.getIs_purchased() == 0) {
                myView.vip_text.setVisibility(View.VISIBLE);
            }else {
                myView.vip_text.setVisibility(View.GONE);
            }
            // The image loads only when poster_list and a URL are present.
            myView.poster.setImageDrawable(null);
            if (currentElement.getPoster_list() != null && currentElement.getPoster_list().getPostUrl() != null) ImageLoader.loadImage(currentElement.getPoster_list().getPostUrl(), myView.poster);
            myView.name.setText(currentElement.getName());
            // The view count goes into the source field with "次" appended.
            myView.source.setText(currentElement.getShowTimes()+"次");
            myView.icon.setVisibility(View.VISIBLE);
            myView.icon.setColorFilter(mContext.getResources().getColor(Config.currentThemeColorId));

            // Looked up on every bind, keyed by the news data type, the current user_id as a
            // string and the item id. A record found turns the name color_8; no record leaves it
            // color_1.
            dbHelper mdbHelper = dbHelper.getInstance(mContext);
            DataViewInfo dataViewInfo = mdbHelper.getDataViewByName(dbHelper.DataType.DataNews, Config.user_id + "", currentElement.getId());
            if(dataViewInfo==null){
                myView.name.setTextColor(mContext.getResources().getColor(R.color.color_1));
            }else {
                myView.name.setTextColor(mContext.getResources().getColor(R.color.color_8));
            }

            // Each bind installs a new listener bound to this row's item, replacing the one from
            // the row's earlier item. listener and mCurrentType are read at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClickListener(mCurrentType, currentElement);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the child views found once per inflated row.
         */
        class MyView{
            ImageView poster;
            ImageView icon;
            TextView name;
            TextView source;
            TextView vip_text;
        }
    }
}
