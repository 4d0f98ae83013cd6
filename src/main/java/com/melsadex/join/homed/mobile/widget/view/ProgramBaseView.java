/*
 * Abstract base for list sections that feed a MergeAdapter: subclasses supply setData and
 * createView, and addHeader builds the section title row from the shared fields.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

abstract public class ProgramBaseView {
    protected ProgramViewListener listener;
    protected Context mContext;
    protected LinearLayout header_layout;
    protected ViewGroup root;
    protected TypeListObject.TypeChildren mCurrentType;

    public abstract void setData(List<ProgramListObject.ProgramListItem> items);
    public abstract void createView(MergeAdapter mergeAdapter);
    /**
     * mContext and mCurrentType must be set before calling, since the title comes from
     * mCurrentType.getName(). Inflating against root without attaching only borrows its layout
     * params, so the caller adds the returned view itself. A click passes mCurrentType, read at
     * click time, to onHeaderClickListener.
     */
    protected  View addHeader(){
        View hView = LayoutInflater.from(mContext).inflate(R.layout.normal_list_view_section_header, root, false);

        header_layout = (LinearLayout) hView.findViewById(R.id.header_layout);

        header_layout.setVisibility(View.VISIBLE);
        ((TextView) hView.findViewById(R.id.name)).setText(mCurrentType.getName());
        ((TextView) hView.findViewById(R.id.more)).setText("更多 ");
        hView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClickListener(mCurrentType);
                }
            }
        });
        return hView;
    }
}
