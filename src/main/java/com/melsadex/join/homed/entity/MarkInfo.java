package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarkInfo {
    private List<MarkItem> mark_list;

    public List<MarkItem> getMark_list() {
        return mark_list;
    }

    /** Marks for a program that has none, to clear the dots that an earlier program left. */
    public static MarkInfo none() {
        MarkInfo info = new MarkInfo();
        info.mark_list = new ArrayList<>();
        return info;
    }

    public static class MarkItem implements Serializable {
        private String name;
        /** Seconds from the program start; end_time "-1" for none. */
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
