package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class SearchListObject extends BaseResponse {
    private List<SearchProgItem> list;

    public List<SearchProgItem> getList() {
        return list;
    }

    public static class SearchProgItem implements Serializable {
    }
}
