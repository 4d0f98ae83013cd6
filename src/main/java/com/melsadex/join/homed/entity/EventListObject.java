/*
 * Maps a JSON list of events, with an overall total, into EventListItem objects for list screens.
 * Each item is a lighter, Serializable cousin of EventDetail. Its fields are only parsed values,
 * apart from a formatted play-count getter.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("rawtypes")
public class EventListObject extends BaseResponse {
    /**
     * The serialized name equals the field name, so renaming the Java field keeps it bound to the
     * event_list key.
     */
    @Expose
    @SerializedName(value = "event_list")
    private List<EventListItem> event_list;

    /**
     * Read from the JSON on its own, not counted from event_list; nothing here keeps the two in
     * step.
     */
    @Expose
    private int total;

    public List<EventListItem> getEvent_list() {
        return event_list;
    }

    public void setEvent_list(List<EventListItem> event_list) {
        this.event_list = event_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested and Serializable, so an item can be created and passed around without an
     * EventListObject. Some field types differ from EventDetail: is_order is an int here but a
     * String there, and labels/labels_name replace label/label_name.
     */
    public static class EventListItem implements Serializable {
        @Expose
        private String desc;
        @Expose
        private long end_time;
        @Expose
        private String series_id;
        @Expose
        private String event_id;
        @Expose
        private String event_idx;
        @Expose
        private String event_name;
        @Expose
        private int is_order;
        @Expose
        private String labels;
        @Expose
        private String labels_name;
        @Expose
        private PosterList poster_list;
        @Expose
        private long start_time;
        @Expose
        private String status;
        @Expose
        private int times;
        /**
         * "abstract" is a reserved word in Java, hence the mapping to a different field name.
         */
        @Expose
        @SerializedName(value = "abstract")
        private String abstract_Introduction;

        public String getSeries_id() {
            return series_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getEvent_idx() {
            return event_idx;
        }

        public void setEvent_idx(String event_idx) {
            this.event_idx = event_idx;
        }

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public int getIs_order() {
            return is_order;
        }

        public void setIs_order(int is_order) {
            this.is_order = is_order;
        }

        public String getLabels() {
            return labels;
        }

        public void setLabels(String labels) {
            this.labels = labels;
        }

        public String getLabels_name() {
            return labels_name;
        }

        public void setLabels_name(String labels_name) {
            this.labels_name = labels_name;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public void setPoster_list(PosterList poster_list) {
            this.poster_list = poster_list;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Same formatting as EventDetail.getShowTimes: only counts above 10000 are scaled, to two
         * decimals, so 15000 gives "1.50万" while 10000 stays "10000".
         */
        public String getShowTimes() {
            String timesString = times + "";
            if (times > 10000) {
                double d = times;
                timesString = String.format("%.2f", (1.0 * d) / 10000) + "万";
            }
            return timesString;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public String getAbstract_Introduction() {
            return abstract_Introduction;
        }

        public void setAbstract_Introduction(String abstract_Introduction) {
            this.abstract_Introduction = abstract_Introduction;
        }
    }
}
