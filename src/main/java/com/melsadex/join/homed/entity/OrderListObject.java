/*
 * Programs the user has booked, parsed from the answer's "list" key. Each OrderInfo names the
 * channel, the event and its start in UTC seconds. event_id and event_name have setters, so an
 * entry can be changed after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderListObject extends BaseResponse {
    /**
     * Renames the JSON key "list" to orderInfoList.
     */
    @SerializedName("list")
    private List<OrderInfo> orderInfoList;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    /**
     * One booked event on one channel.
     */
    public static class OrderInfo implements Serializable {
        private String chnl_id;
        private String chnl_name;
        private String event_id;
        private String event_name;
        /** UTC seconds. */
        private long start_time;

        public String getChnl_id() {
            return chnl_id;
        }

        public String getChnl_name() {
            return chnl_name;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public long getStart_time() {
            return start_time;
        }
    }
}
