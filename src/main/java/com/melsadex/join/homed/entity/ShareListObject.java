/*
 * Holds items shared with the user: who shared each item, why and when, and the program's id,
 * name, description, provider, poster and count. Every getter returns its field as is, except
 * getShowTimes, which formats the count through EntityFormat.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class ShareListObject extends BaseResponse {
    private List<ShareListItem> list;

    public List<ShareListItem> getList() {
        return list;
    }

    public static class ShareListItem implements Serializable {
        private String share_id;
        private String id;
        private String name;
        private String desc;
        private String reason;
        private String sharer_name;
        /** UTC seconds. */
        private long share_time;
        private String provider_id;
        /**
         * Raw count; only getShowTimes formats it for display.
         */
        private int times;
        private PosterList poster_list;

        public String getShare_id() {
            return share_id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getReason() {
            return reason;
        }

        public String getSharer_name() {
            return sharer_name;
        }

        public long getShare_time() {
            return share_time;
        }

        public String getProvider_id() {
            return provider_id;
        }

        public int getTimes() {
            return times;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public String getShowTimes() {
            return EntityFormat.showTimes(times);
        }
    }
}
