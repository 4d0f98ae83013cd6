package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class HistoryListObject extends BaseResponse {
    private int total;
    @SerializedName("list")
    private List<HistoryListItem> historyList;

    public int getTotal() {
        return total;
    }

    public List<HistoryListItem> getHistoryList() {
        return historyList;
    }

    public static class HistoryListItem implements Serializable {
    }
}
