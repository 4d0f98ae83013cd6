/*
 * Fragment version of the toolbar base: the same five title-bar views are bound, and initEvent
 * chains to the parent before hooking the back area through initToolEvent. The title helpers set
 * text only when their view is bound, and the right text is also made visible.
 */
package com.melsadex.join.homed.mobile.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

public abstract class BaseToolBarFragment extends AbsBaseFragment {
    @BindView(R.id.title_back_layout)
    protected View mTitleBackLayout;
    @BindView(R.id.title_back)
    protected TextView mTitleBackText;
    @BindView(R.id.title_text)
    protected TextView mTitleText;
    @BindView(R.id.title_right)
    protected TextView mTitleRight;
    @BindView(R.id.title_right_icon)
    protected ImageView mTitleRightIcon;



    /**
     * Protected and separate from initEvent, so subclasses may override it; it does nothing while
     * the back-area field is unset.
     */
    protected void initToolEvent() {
        if (mTitleBackLayout != null) {
            mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back presses go to the host activity, so that activity's own back handling
                    // decides what closes.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        initToolEvent();
    }

    protected void setTitleText(String titleName) {
        if (mTitleText != null) {
            mTitleText.setText(titleName);
        }
    }

    protected void setTitleRightText(String rightText) {
        if (mTitleRight != null) {
            mTitleRight.setText(rightText);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }
}
