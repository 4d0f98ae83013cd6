package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.parent.MangerChannelListFragment;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * A member's channel settings inside ChangeInfoActivity: the hide switches of
 * MangerChannelListFragment over the channels of the channel type, for the member userid.
 */
public class ChannelSetFragment extends MangerChannelListFragment {

	public static ChannelSetFragment createFragment(ChannelListObject.ChannelListItem item, boolean member, String userid) {
		ChannelSetFragment fragment = new ChannelSetFragment();
		Bundle args = new Bundle();
		args.putSerializable("label", MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL).getId());
		args.putSerializable("userid", userid);
		fragment.setArguments(args);
		return fragment;
	}
}
