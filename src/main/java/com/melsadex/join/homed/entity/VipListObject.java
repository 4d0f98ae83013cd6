package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class VipListObject extends BaseResponse {
    private List<VipInfo> rank_list;

    public List<VipInfo> getRank_list() {
        return rank_list;
    }

    public static class VipInfo implements Serializable {
    }
}
