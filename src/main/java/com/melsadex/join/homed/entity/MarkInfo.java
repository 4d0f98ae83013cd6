package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class MarkInfo {
    private List<MarkItem> mark_list;

    public List<MarkItem> getMark_list() {
        return mark_list;
    }

    public static class MarkItem implements Serializable {
    }
}
