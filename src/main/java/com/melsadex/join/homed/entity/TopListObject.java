package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class TopListObject extends BaseResponse {
    private List<TopListItem> list;

    public List<TopListItem> getList() {
        return list;
    }

    public static class TopListItem implements Serializable {
    }
}
