package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a list of ranks, each reduced to its integer rank_id; rank_list is null until filled.
 */
public class RankListObject extends BaseResponse {
    private List<RankListItem> rank_list;

    public List<RankListItem> getRank_list() {
        return rank_list;
    }

    public static class RankListItem implements Serializable {
        private int rank_id;

        public int getRank_id() {
            return rank_id;
        }
    }
}
