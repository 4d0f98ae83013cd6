/*
 * Parses recommendations grouped by content type and can flatten all groups into one RecommendInfo
 * list.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RecommendByContentGroupResponse extends BaseResponse{

	@SerializedName(value = "recommend_list")
	public List<RecommendList> recommendList;

	/**
	 * Builds a new list on each call, keeping group order. Null or empty groups are skipped, so
	 * the result is never null and is empty when nothing was parsed.
	 */
	public List<RecommendData.RecommendInfo> getTotalList() {
		List<RecommendData.RecommendInfo> tempList = new ArrayList<>();
		if (recommendList != null && recommendList.size() > 0) {
			for (RecommendList r : recommendList) {
				if (r.list != null && r.list.size() > 0) {
					tempList.addAll(r.list);
				}
			}
		}
		return tempList;
	}
	
	public class RecommendList{
		
		@SerializedName(value = "content_type")
		public String contentType;
		
		public List<RecommendData.RecommendInfo> list;
		
		/**
		 * Boxed Long, so it stays null when the key is absent rather than defaulting to 0.
		 */
		public Long num;
	}

}
