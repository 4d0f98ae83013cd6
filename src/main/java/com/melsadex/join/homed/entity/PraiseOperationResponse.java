package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Counts after a praise or its cancel. They are kept as text, which the callers show as is.
 */
public class PraiseOperationResponse extends BaseResponse {
    @SerializedName("praise_num")
    public String praiseNum;
    @SerializedName("degrade_num")
    public String degradeNum;

    public long getPraiseNum() {
        return TextUtils.isEmpty(praiseNum) ? 0 : Long.parseLong(praiseNum);
    }
}
