/*
 * Shows the app-wide category list as a four-column grid and opens a screen for the tapped
 * category. initView binds the views and calls initData. initData copies the categories held on
 * MobileApplication.sApp.root, drops three label kinds, appends a made-up ranking entry with id -1
 * and installs GridViewAdapter. The adapter tags each cell with its item's id. The click listener
 * set in initEvent reads that tag to tell the ranking cell from real categories, and looks real
 * categories up in childList by position.
 */
package com.melsadex.join.homed.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.utils.TypeIconUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class TypeSortActivity extends BaseToolBarActivity {
    private final static String TAG = "TypeSortActivity";
    DynamicGridView mGridView;
    /**
     * Categories shown in the grid, in display order, with the ranking entry last; it stays null
     * if the root tree was not loaded.
     */
    List<TypeListObject.TypeChildren> childList;
    private TextView icon;

    @Override
    protected int getLayout() {
        return R.layout.frag_type_sort;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mGridView = (DynamicGridView) findViewById(R.id.drag_grid_view);
        icon = (TextView) findViewById(R.id.icon);
        Icon.applyTypeface(icon);

        setTitleText("全部分类");
        // A ColorDrawable of 0 is fully transparent, so pressed cells get no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setWobbleInEditMode(false);
        // initData needs mGridView, so it runs only after the views are found.
        initData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the id written in getView; -1 is the id of the appended ranking
                // entry, which opens RankListActivity instead of a category.
                if (((Integer) view.getTag()) == -1) {
                    Intent rank = new Intent(TypeSortActivity.this, RankListActivity.class);
                    startActivity(rank);
                } else {
                    TypeListObject.TypeChildren child = childList.get(position);
                    // Items labelled as channels are ignored on tap.
                    if (child.getLabelPosition() != Config.LABEL_CHANNEL) {
                        if (child.getLabelPosition() == Config.LABEL_BO_SHOW) {
                            // This is an implicit action, and startActivity throws
                            // ActivityNotFoundException when nothing handles it; the exception is
                            // only logged, so the tap does nothing instead of crashing.
                            try {
                                Intent intent = new Intent();
                                intent.setAction("ipanel.bo.BoProgramListActivity");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "Not Found Activity---BoProgramActivity");
                            }
                        } else {
                            Intent intent = new Intent(TypeSortActivity.this, ProgramActivity.class);
                            // Type 2 together with the category id as "label" tells
                            // ProgramActivity which list to load.
                            intent.putExtra("type", 2);
                            intent.putExtra("label", child.getId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        // Without a loaded root tree no adapter is set, so the grid stays empty.
        if (MobileApplication.sApp.root == null)
            return;
        if (MobileApplication.sApp.root.getChildren() == null)
            return;

        // Channel, e-commerce and travel categories are not shown here
        childList = new ArrayList<>();
        for (TypeListObject.TypeChildren child : MobileApplication.sApp.root.getChildren()) {
            if (child.getLabelPosition() != Config.LABEL_CHANNEL
                    && child.getLabelPosition() != Config.LABEL_DIANSHANG
                    && child.getLabelPosition() != Config.LABEL_JIAYULVYOU)
                childList.add(child);
        }

        // When every category is filtered out, the ranking entry is not added either, and the grid
        // stays empty.
        if (childList == null || childList.size() <= 0)
            return;

        // This entry exists only in this screen; its id -1 drives both the icon lookup and the
        // click branch.
        TypeListObject.TypeChildren rank = new TypeListObject.TypeChildren();
        rank.setName("排行榜");
        rank.setId(-1);
        childList.add(rank);

        mGridView.setAdapter(new GridViewAdapter(this, childList, 4));
    }

    public class GridViewAdapter extends BaseDynamicGridAdapter<TypeListObject.TypeChildren> {

        public GridViewAdapter(Context context, List<TypeListObject.TypeChildren> items, int columnCount) {
            super(context, items, columnCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_type_icon_order, parent, false);
            }

            TypeListObject.TypeChildren currentElement = (TypeListObject.TypeChildren) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            textView.setText(currentElement.getName());
            // The icon key is a string: ids 0 and -1 use the fixed keys "0" and "-1", and all
            // others use their label position, so label position 5 looks up "5".
            if (currentElement.getId() == 0) {
                TypeIconUtils.TypeItemInfo info = TypeIconUtils.getInstance().geTypeItemInfo("0");
                icon.setImageResource(info.getImgResId());
            } else if (currentElement.getId() == -1) {
                TypeIconUtils.TypeItemInfo info = TypeIconUtils.getInstance().geTypeItemInfo("-1");
                icon.setImageResource(info.getImgResId());
            } else {
                TypeIconUtils.TypeItemInfo info = TypeIconUtils.getInstance().geTypeItemInfo(currentElement.getLabelPosition() + "");
                icon.setImageResource(info.getImgResId());
            }

            // The click listener reads this id back to recognise the ranking cell.
            convertView.setTag(currentElement.getId());

            return convertView;
        }

    }

}
