/*
 * Base activity that adds a shared title bar. ButterKnife binds the back area, title, right-side
 * text and right icon; initEvent chains to the parent and then wires the back area to the
 * activity's back action. Subclasses set the title and right text through helpers that skip
 * quietly when a view is unbound.
 */
package com.melsadex.join.homed.mobile.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsadex.join.homed.mobile.R;

public abstract class BaseToolBarActivity extends AbsBaseActivity {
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


    @Override
    protected void initEvent() {
        super.initEvent();
        // No null check here, unlike the helpers below, so binding must have filled
        // mTitleBackLayout before initEvent runs.
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    protected void setTitleText(String titleName) {
        if (mTitleText != null){
            mTitleText.setText(titleName);
        }
    }

    /**
     * Setting text always forces the view visible, so even an empty string leaves the right slot
     * shown.
     */
    protected void setTitleRightText(String rightText){
        if (mTitleRight != null){
            mTitleRight.setText(rightText);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }
}
