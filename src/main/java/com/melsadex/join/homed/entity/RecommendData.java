package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendData extends BaseResponse {
    @SerializedName("recommend_list")
    private List<RecommendList> recommendList;

    public List<RecommendList> getRecommendList() {
        return recommendList;
    }

    /**
     * The items of group index; an empty list when there is no such group.
     */
    public List<RecommendInfo> getListByIndex(int index) {
        if (recommendList != null && index >= 0 && index < recommendList.size()) {
            return recommendList.get(index).getRecommendInfoList();
        }
        return new ArrayList<>();
    }

    public static class RecommendList implements Serializable {
        @SerializedName("list")
        private List<RecommendInfo> recommendInfoList;

        public List<RecommendInfo> getRecommendInfoList() {
            return recommendInfoList;
        }
    }

    public static class RecommendInfo implements Serializable {
    }

    public static class PfInfo implements Serializable {
    }
}
