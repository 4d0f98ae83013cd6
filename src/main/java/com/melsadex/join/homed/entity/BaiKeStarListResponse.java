/*
 * Holds a page of person entries plus the overall total, each item with a name, subLemmaId,
 * description and poster list; the poster helpers return the 142x172 poster by default and an
 * empty string when no poster list came back.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaiKeStarListResponse extends BaseResponse {
	public long total;
	public List<BaiKeStarItem> list;

	public static class BaiKeStarItem {
		public String name;
		@Expose
		@SerializedName("sublemmaid")
		public String subLemmaId;
		public String desc;
		@Expose
        @SerializedName("poster_list")
        public PosterList posterList;
        
        public String getPosterUrl(){
            return getPosterUrlBySize("142x172");
        }
        
        public String getPosterUrlBySize(String size){
            if(posterList != null){
                return posterList.getPostUrlBySize(size);
            }
            return "";
        }
	}
}
