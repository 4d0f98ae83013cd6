package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class ShareListObject extends BaseResponse {
    private List<ShareListItem> list;

    public List<ShareListItem> getList() {
        return list;
    }

    public static class ShareListItem implements Serializable {
    }
}
