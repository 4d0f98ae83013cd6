/*
 * Binds a list of series episode items into fixed-size RecyclerView rows, each showing a name, an
 * icon and a formatted count. The row whose video id matches the id given at construction is
 * highlighted. The constructor keeps the caller's list itself rather than a copy. Clicks go to an
 * optional listener, which receives this adapter, the clicked view and the bound position.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.SeriesInfoListObject.SeriesInfoListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.OnRecyclerViewItemClickListener;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VarietyAdapter extends RecyclerView.Adapter<VarietyAdapter.MyViewHolder> {
    /**
     * The empty initial list is always replaced in the constructor, so a null argument makes
     * getItemCount throw NullPointerException.
     */
    List<SeriesInfoListItem> list = new ArrayList<>();

    /**
     * Compared with each item's getVideo_id during binding; a null id matches no item, because
     * equals(null) is false.
     */
    private String currentProgramId;

    public VarietyAdapter(String currentProgramId, List<SeriesInfoListItem> list) {
        this.currentProgramId = currentProgramId;
        this.list = list;
    }

    /**
     * There is no bounds check, so a position outside 0 to getItemCount()-1 throws from the list.
     */
    public SeriesInfoListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView icon;
        TextView count;
        View clickView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_name);
            icon = (ImageView) itemView.findViewById(R.id.icon_broadcast);
            count = (TextView) itemView.findViewById(R.id.count_broadcast);

            // The whole row is the click target, and binding also uses it for Resources and the
            // item_layout lookup.
            clickView = itemView;
        }
    }


    OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params, which
        // onBindViewHolder then resizes.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_variety, parent, false));


        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {

        SeriesInfoListItem item = list.get(position);

        // An index of eight or more characters is put in front of the name: "12345678" with name
        // "Ep" shows "12345678Ep". When isZhaoTongVersion is true, only the name shows, and
        // shorter indexes never show.
        if (item.getShowEvent_idx().length() >= 8) {
			if (MobileApplication.isZhaoTongVersion()) {
				viewHolder.tv_name.setText( item.getVideo_name());
			}else {
				viewHolder.tv_name.setText(item.getShowEvent_idx() + item.getVideo_name());
			}
        } else {
            viewHolder.tv_name.setText(item.getVideo_name());
        }

        // Both branches set every color and the background, because a recycled holder keeps the
        // styling of the item it showed before.
        if (item.getVideo_id().equals(currentProgramId)) {
            viewHolder.tv_name.setTextColor(viewHolder.clickView.getResources().getColor(Config.currentThemeColorId));
            viewHolder.icon.setColorFilter(viewHolder.clickView.getResources().getColor(Config.currentThemeColorId));
            viewHolder.count.setTextColor(viewHolder.clickView.getResources().getColor(Config.currentThemeColorId));
            viewHolder.clickView.findViewById(R.id.item_layout).setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            viewHolder.tv_name.setTextColor(viewHolder.clickView.getResources().getColor(R.color.black_textcolor));
            viewHolder.icon.setColorFilter(viewHolder.clickView.getResources().getColor(R.color.bg_search));
            viewHolder.count.setTextColor(viewHolder.clickView.getResources().getColor(R.color.bg_search));
            viewHolder.clickView.findViewById(R.id.item_layout).setBackgroundColor(Color.WHITE);
        }
        viewHolder.count.setText(Utils.getDigitalDesc(item.times));

        // Every row is forced to 150 by 75 dp, converted through Config.dp2px, whatever size the
        // layout declares.
        ViewGroup.LayoutParams layoutParams = viewHolder.clickView.getLayoutParams();
        layoutParams.width = (int) Config.dp2px(150);

        layoutParams.height = (int) Config.dp2px(75);

        viewHolder.clickView.setLayoutParams(layoutParams);


        // A new listener is attached on each bind and uses the position captured at that bind.
        // Clicks are dropped while no listener is set.
        viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(VarietyAdapter.this, v, position);
                }
            }
        });
    }

}
