/*
 * Holds recommendations as a list of groups, each group a list of items. Gson annotations map the
 * JSON keys recommend_list, list and pf_info to camel-case fields. getListByIndex checks the index
 * range before reading a group and hands back a fresh empty list for a group that does not exist.
 * Each RecommendInfo is a program item with extra fields for release time, comment count, labels
 * and live shows. Its display getters format counts and indexes through EntityFormat.
 */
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
        // All three tests are needed: a null list, a negative index, or one at or past the size
        // would otherwise throw. For example, with 2 groups, index 2 fails the last test and gets
        // an empty list.
        if (recommendList != null && index >= 0 && index < recommendList.size()) {
            // This can still be null if the group's own list is absent; only the missing-group
            // case becomes an empty list.
            return recommendList.get(index).getRecommendInfoList();
        }
        // A new ArrayList on each call, so a caller that adds to it does not change this object.
        return new ArrayList<>();
    }

    /**
     * One group; its items arrive under the key list.
     */
    public static class RecommendList implements Serializable {
        @SerializedName("list")
        private List<RecommendInfo> recommendInfoList;

        public List<RecommendInfo> getRecommendInfoList() {
            return recommendInfoList;
        }
    }

    /**
     * One recommended entry. It has the usual program fields plus release time, comment count,
     * labels, and public fields for singers and live shows.
     */
    public static class RecommendInfo implements Serializable {
        private String id;
        private String name;
        private int type;
        private int content_type;
        private String series_id;
        /**
         * getShowEvent_idx formats this field, while getShowCurrent_idx formats current_idx.
         */
        private String series_idx;
        private PosterList poster_list;
        @SerializedName("pf_info")
        private List<PfInfo> pfInfoList;
        private int is_purchased;
        private int score;
        private long duration;
        private String current_idx;
        private int series_total;
        private int times;
        private String desc;
        private String source;
        /** UTC seconds. */
        private long release_time;
        private int comment_num;
        private List<LabelListItem> label_list;
        private String tag;
        private int link_type;
        /**
         * singer_name, creater_id and status are public and read directly; they have no getters.
         */
        public String singer_name;
        /** The anchor of a live show, and its room status. */
        public String creater_id;
        public int status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getSeries_idx() {
            return series_idx;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public List<PfInfo> getPfInfoList() {
            return pfInfoList;
        }

        public int getIs_purchased() {
            return is_purchased;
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

        public String getDesc() {
            return desc;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public long getRelease_time() {
            return release_time;
        }

        public int getComment_num() {
            return comment_num;
        }

        public List<LabelListItem> getLabel_list() {
            return label_list;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public boolean isAddLookbackCorner() {
            // The literal is the receiver, so a null source gives false.
            return "playback".equals(source);
        }

        public String getShowTimes() {
            return EntityFormat.showTimes(times);
        }

        public String getShowCurrent_idx() {
            return EntityFormat.showIdx(current_idx);
        }

        public String getShowEvent_idx() {
            // Unlike ProgramListItem, which formats current_idx here, this takes the event index
            // from series_idx.
            return EntityFormat.showIdx(series_idx);
        }
    }

    /**
     * A guide entry: a name with start and end times. end_time is text like start_time, so callers
     * parse both before comparing them.
     */
    public static class PfInfo implements Serializable {
        private String name;
        /** UTC seconds, as text. */
        private String start_time;
        private String end_time;

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
