/*
 * Holds relevance requests. Each item pairs a numeric relevance_id with a user's text id and name
 * and an integer status.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class RelevanceApplyList extends BaseResponse {
    private List<ApplyListItem> apply_list;

    public List<ApplyListItem> getApply_list() {
        return apply_list;
    }

    public static class ApplyListItem implements Serializable {
        /**
         * A long, while the user_id beside it is a String.
         */
        private long relevance_id;
        /** 1: already handled. */
        private int status;
        private String user_id;
        private String user_name;

        public long getRelevance_id() {
            return relevance_id;
        }

        public int getStatus() {
            return status;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
