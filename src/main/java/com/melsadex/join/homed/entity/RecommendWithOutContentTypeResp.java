/*
 * Maps a recommend_list that holds ProgramListItem entries directly, with no grouping by label or
 * name as in RecommendResponse.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;

import java.util.List;

public class RecommendWithOutContentTypeResp extends BaseResponse {
    private static final long serialVersionUID = 3312451118861095606L;
    @Expose
    @SerializedName(value = "recommend_list")
    private List<ProgramListItem> recommendInfoList;

    public List<ProgramListItem> getRecommendInfoList() {
        return recommendInfoList;
    }

    public void setRecommendInfoList(List<ProgramListItem> recommendInfoList) {
        this.recommendInfoList = recommendInfoList;
    }

}
