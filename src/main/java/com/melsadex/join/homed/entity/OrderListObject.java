package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class OrderListObject extends BaseResponse {
    @SerializedName("list")
    private List<OrderInfo> orderInfoList;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public static class OrderInfo implements Serializable {
    }
}
