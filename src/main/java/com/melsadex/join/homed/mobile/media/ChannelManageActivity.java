package com.melsadex.join.homed.mobile.media;

import com.melsadex.join.homed.mobile.parent.AddChannelActivity;

/**
 * The channel management that a member's info screen opens: AddChannelActivity, which shows the
 * channels of the "userid" extra by type and hides or shows each one.
 */
public class ChannelManageActivity extends AddChannelActivity {
}
