package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Periods in which a channel may not be played, and what is forbidden in each.
 */
public class LimitInfo extends BaseResponse {
    private List<Limit_list> limit_list;

    public List<Limit_list> getLimit_list() {
        return limit_list;
    }

    public static class Limit_list implements Serializable {
        /** UTC seconds. */
        private String start_time;
        private String end_time;
        private List<Forbit_info> forbit_info;

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public List<Forbit_info> getForbit_info() {
            return forbit_info;
        }
    }

    public static class Forbit_info implements Serializable {
        /** "0" live, "1" time shift, "2" look-back. */
        private String service;
        /** "0" all devices, "3" phones. */
        private String device_type;
        /** Seconds after the period's end until which it still holds. */
        private String playback_delay;

        public String getService() {
            return service;
        }

        public String getDevice_type() {
            return device_type;
        }

        public String getPlayback_delay() {
            return playback_delay;
        }
    }
}
