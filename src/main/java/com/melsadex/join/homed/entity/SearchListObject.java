/*
 * Holds search results, one item per program. Each item has a poster, credits (actors, director,
 * country, year, language), score, duration, series position, purchase flag, follower count and
 * guide entries. Two JSON keys are renamed by annotation: abstract, a Java keyword, becomes
 * abstract_Introduction, and follow_num becomes followNum. Getters return raw values, except
 * getShowCurrent_idx, which formats through EntityFormat, and isAddLookbackCorner, which tests
 * source and tolerates null.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchListObject extends BaseResponse {
    private List<SearchProgItem> list;

    public List<SearchProgItem> getList() {
        return list;
    }

    public static class SearchProgItem implements Serializable {
        private String id;
        private String name;
        /** 3: an app, left out of the results. */
        private int type;
        private int content_type;
        private String series_id;
        private PosterList poster_list;
        private String desc;
        @SerializedName("abstract")
        private String abstract_Introduction;
        private String actors;
        private String director;
        private String country;
        /**
         * The year and the other credit fields are kept as text, just as sent; nothing here parses
         * or checks them.
         */
        private String year;
        private String language;
        /**
         * Raw integer score; any scaling for display is left to the caller.
         */
        private int score;
        private long duration;
        private String current_idx;
        private int series_total;
        private int is_purchased;
        private String source;
        @SerializedName("follow_num")
        private int followNum;
        private List<PFinfo> pf_info;
        /**
         * creater_id and status are public and read directly; they have no getters.
         */
        public String creater_id;
        public int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getContent_type() {
            return content_type;
        }

        public String getSeries_id() {
            return series_id;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public String getDesc() {
            return desc;
        }

        public String getAbstract_Introduction() {
            return abstract_Introduction;
        }

        public String getActors() {
            return actors;
        }

        public String getDirector() {
            return director;
        }

        public String getCountry() {
            return country;
        }

        public String getYear() {
            return year;
        }

        public String getLanguage() {
            return language;
        }

        public int getScore() {
            return score;
        }

        public long getDuration() {
            return duration;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        public int getSeries_total() {
            return series_total;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public String getSource() {
            return source;
        }

        public int getFollowNum() {
            return followNum;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public boolean isAddLookbackCorner() {
            // The literal is the receiver, so a null source gives false.
            return "playback".equals(source);
        }

        public String getShowCurrent_idx() {
            return EntityFormat.showIdx(current_idx);
        }
    }
}
