/*
 * Abstract base for recommendation sections that add their rows to a MergeAdapter. Subclasses call
 * addHeader from createView and later toggle header_layout, which only addHeader assigns.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * 推荐栏目H4,H６，H4+B１，H6+B1　视图抽象类
 */
public abstract class BaseView {

    protected Context mContext;//上下文信息
    protected RecommendViewListener listener;//交互事件回调接口
    protected TypeListObject.TypeChildren mCurrentType;
    protected LinearLayout header_layout;
    protected ViewGroup root;

    /**
     * Inflates the section header without attaching it to root, shows the current type's name and
     * a "更多" label, and returns the view for the adapter. mCurrentType must be non-null here
     * because its name is read.
     */
    protected View addHeader() {
        View head_view = LayoutInflater.from(mContext).inflate(R.layout.normal_list_view_section_header, root, false);
        this.header_layout = (LinearLayout) head_view.findViewById(R.id.header_layout);
        header_layout.setVisibility(View.VISIBLE);
        ((TextView) head_view.findViewById(R.id.name)).setText(mCurrentType.getName());
        ((TextView) head_view.findViewById(R.id.more)).setText("更多 ");
        // The listener field is read at click time, so a listener set after the header was built
        // still receives the click.
        head_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClickListener(mCurrentType);
                }
            }
        });
        return head_view;
    }

    /**
     * 创建视图的抽象方法
     *
     * @param mergeAdapter 合成的adapter
     */
    public abstract void createView(MergeAdapter mergeAdapter);

    /**
     * 设置数据的抽象方法
     *
     * @param rs
     */
    public abstract void setData(List<RecommendData.RecommendInfo> rs);

}
