/*
 * Holds a top list of programs, each with an id, name, type codes, series id, count and poster.
 * The content_type key is mapped to contentType by annotation. getShowTimes is the only derived
 * value, formatted through EntityFormat.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TopListObject extends BaseResponse {
    private List<TopListItem> list;

    public List<TopListItem> getList() {
        return list;
    }

    public static class TopListItem implements Serializable {
        private String id;
        private String name;
        private int type;
        @SerializedName("content_type")
        private int contentType;
        private String series_id;
        /**
         * Raw int count with no plain getter; read it through getShowTimes.
         */
        private int times;
        private PosterList poster_list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getContentType() {
            return contentType;
        }

        public String getSeries_id() {
            return series_id;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public String getShowTimes() {
            return EntityFormat.showTimes(times);
        }
    }
}
