/*
 * Holds an entry describing a person, with a profile card (names, birth, height, career and so
 * on), counters, flags and a poster list, and builds display strings from them. Poster URLs come
 * from PosterList at size 142x172 unless another size is given. The card's career, masterpiece and
 * master lists are joined with the 、 separator.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaiKeInfoResponse extends BaseResponse {
	public String id;
	public String name;
	public String subLemmaId;
	public String desc;
	/**
	 * abstract is a Java keyword, so the JSON key of that name is mapped onto abstractX.
	 */
	@SerializedName("abstract")
	public String abstractX;
	public String importTime;
	public String tab;
	public List<Integer> subtype;
	public CardBean card;
	public int content_type;
	public Long praise_num; //点赞数量
	public Long follow_num; //关注数量
	public int my_praise_record; //点赞记录
	public int comment_num;  //评论数量
	public int is_favorite; //是否收藏
    public int is_follow;   //关注记录
    public String provider;
	public String interests;
	public String music;
	public String movies;
	public String series;
    @Expose
    @SerializedName("poster_list")
    public PosterList posterList;
    public int status;
    public int times;//浏览次数
	
	public static class CardBean {
		public String nameC;
		public String nameE;
		public String nameOther;
		public String gender;
		public String nation;
		public String bornDay;		
		public String constellation;
		public String bornPlace;
		public String bloodtype;
		public String height;
		public String weight;
		public String school;
		public int region;
		public String company;
		public String ethnic;
		public List<String> career;
		public List<String> masterpiece;
		public List<String> master;
		
		public String getCareerString(){
		    return listToString(career);
		}
		
		public String getMasterPieceString(){
		    return listToString(masterpiece);
		}
		
		public String getMasterString(){
		    return listToString(master);
		}
		
		/**
		 * Each element is prefixed with 、 and then the first character is dropped, so
		 * ["actor","singer"] gives "actor、singer"; a null or empty list gives an empty string.
		 */
		public String listToString(List<String> list){
		    String str  = "";
	        if(list == null || list.size() == 0){
                return str;
            }
	        for(String temp : list){
	            str += "、" + temp;
	        }
            return str.substring(1, str.length());
		}
	}
	
	public String getPosterUrl(){
	    return getPosterUrlBySize("142x172");
	}
	
	/**
	 * Delegates to PosterList.getPostUrlBySize and returns an empty string rather than null when
	 * no poster list came back.
	 */
	public String getPosterUrlBySize(String size){
	    if(posterList != null){
	        return posterList.getPostUrlBySize(size);
	    }
	    return "";
	}
	
	/**
	 * Counts above 10000 are shown in units of 10000 with two decimals and the 万 suffix, e.g.
	 * 12345 becomes "1.23万"; exactly 10000 stays "10000".
	 */
	public String getFollowNum(){
	    String stringTimes = "" + this.follow_num;
        if(this.follow_num > 10000){
            stringTimes = String.format("%.2f", (double)this.follow_num * 1 / 10000) + "万";
        }
        return stringTimes;
	}
}
