/*
 * The user's watch history: the server's total and a page of HistoryListItem under the answer's
 * "list" key. Each item records the program, the episode watched in idx, the seconds watched in
 * offtime and its posters. getShowEvent_idx turns idx into display text through EntityFormat, and
 * isAddLookbackCorner derives a flag from source.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HistoryListObject extends BaseResponse {
    private int total;
    /**
     * Renames the JSON key "list" so the field reads as historyList.
     */
    @SerializedName("list")
    private List<HistoryListItem> historyList;

    public int getTotal() {
        return total;
    }

    public List<HistoryListItem> getHistoryList() {
        return historyList;
    }

    public static class HistoryListItem implements Serializable {
        private String id;
        private String name;
        private int type;
        public String series_id;
        /** The episode watched. */
        private String idx;
        /** Seconds watched. */
        private int offtime;
        private long duration;
        private int is_purchased;
        private String source;
        @SerializedName("poster_list")
        private PosterList posterList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getIdx() {
            return idx;
        }

        public int getOfftime() {
            return offtime;
        }

        public long getDuration() {
            return duration;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public PosterList getPosterList() {
            return posterList;
        }

        /**
         * True only for the exact text "playback"; a null source gives false.
         */
        public boolean isAddLookbackCorner() {
            return "playback".equals(source);
        }

        /**
         * Delegates to EntityFormat.showIdx: an 8-digit idx such as "12345678" comes back
         * unchanged, a longer all-digit value is read as UTC seconds and becomes a date string,
         * and null stays null.
         */
        public String getShowEvent_idx() {
            return EntityFormat.showIdx(idx);
        }
    }
}
