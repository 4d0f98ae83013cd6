/*
 * Toolbar activity that shows one of two fragments for a channel, chosen by the "type" intent
 * extra: EpgFragment for EPG_LIST or EventListFragment for EVENT_LIST. The channel name from the
 * extras becomes the title when it is non-empty.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

public class EpgActivity extends BaseToolBarActivity {

    public static final int EPG_LIST = 0;
    public static final int EVENT_LIST = 1;

    private int type = EPG_LIST;

    private String channel_id;
    private String channel_name;

    @Override
    protected int getLayout() {
        return R.layout.activity_channeltype;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // A missing extra falls back to EPG_LIST, and a value matching neither constant leaves the
        // container empty.
        type = getIntent().getIntExtra("type", EPG_LIST);
        channel_id = getIntent().getStringExtra("channel_id");
        channel_name = getIntent().getStringExtra("channel_name");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (!TextUtils.isEmpty(channel_name)) {
            setTitleText(channel_name);
        }
        if (type == EPG_LIST) {
            // replace, rather than add, keeps only one fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype,
                    EpgFragment.createFragment(channel_id, channel_name)).commit();
        } else if (type == EVENT_LIST) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype,
                    EventListFragment.createFragment(channel_id)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
