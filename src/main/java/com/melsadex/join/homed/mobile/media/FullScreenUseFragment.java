/*
 * Toolbar fragment that shows a fixed layout and sets a fixed title string. It holds no state and
 * loads no data.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

public class FullScreenUseFragment extends BaseToolBarFragment {
    public final String TAG = FullScreenUseFragment.class.getSimpleName();

    @Override
    protected int getLayout() {
        return R.layout.fragment_fullscreenuse;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("全屏播放手势");
    }

}
