/*
 * Work-time rules parsed from the answer's "worktime" key. Each WorktimeItem names one weekday or
 * every day and holds WorkperiodItem entries under "workperiod", each a start and end time. Every
 * field has a setter as well, so the rules can be built or adjusted in code, not only parsed.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GlobalRightObject extends BaseResponse {
    @SerializedName("worktime")
    private List<WorktimeItem> worktimeList;

    public List<WorktimeItem> getWorktimeList() {
        return worktimeList;
    }

    public static class WorktimeItem implements Serializable {
        /** 0 every day, else 1 Monday ... 7 Sunday. */
        @SerializedName("days")
        private int day;
        /**
         * Maps the JSON key "workperiod"; one day can hold several periods.
         */
        @SerializedName("workperiod")
        private List<WorkperiodItem> workperiodList;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public List<WorkperiodItem> getWorkperiodList() {
            return workperiodList;
        }

        public void setWorkperiodList(List<WorkperiodItem> workperiodList) {
            this.workperiodList = workperiodList;
        }
    }

    public static class WorkperiodItem implements Serializable {
        /** Minutes from midnight. */
        @SerializedName("starttime")
        private int start_time;
        @SerializedName("endtime")
        private int end_time;

        /**
         * Returns minutes, not a clock time: 540 stands for 09:00 (9 × 60).
         */
        public int getStart_time() {
            return start_time;
        }

        public void setStart_time(int start_time) {
            this.start_time = start_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }
    }
}
