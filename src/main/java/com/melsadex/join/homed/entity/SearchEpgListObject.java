/*
 * Maps EPG search results as public fields with no getters. Results are nested from channels,
 * through service lists, down to events and trailer events.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchEpgListObject extends BaseResponse {
    @SerializedName(value="list")
    public List<SearchEpgItem> list;

    public class SearchEpgItem implements Serializable{
        public String chnl_id;
        public String chnl_name;
        public String show_tag;
        /**
         * Each channel may hold several services, and each service holds its own event lists.
         */
        @SerializedName(value="service_list")
        public List<SearchServiceItem> service_list;
        @SerializedName(value="poster_list")
        public PosterList poster_list;
    }

    public class SearchServiceItem implements Serializable{
        @SerializedName(value="event_list")
        public List<SearchEventItem> event_list;
        /**
         * Uses the same item type as event_list, so trailers and regular events share one shape.
         */
        @SerializedName(value="event_trailer_list")
        public List<SearchEventItem> event_trailer_list;
    }

    public class SearchEventItem implements Serializable{
        public long end_time;
        public String event_id;
        public String event_idx;
        public String event_name;
        public int is_order;
        /**
         * An int here, whereas EventDetail and EventListItem keep status as a String.
         */
        public int status;
        public long start_time;

    }
}
