package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class OrderRecordListObject extends BaseResponse {
    @SerializedName("list")
    private List<OrderRecordInfo> orderInfoList;

    public List<OrderRecordInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public static class OrderRecordInfo implements Serializable {
    }
}
