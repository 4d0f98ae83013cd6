package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class ProgramListObject extends BaseResponse {
    private int total;
    private List<ProgramListItem> list;

    public int getTotal() {
        return total;
    }

    public List<ProgramListItem> getList() {
        return list;
    }

    public static class ProgramListItem implements Serializable {
    }
}
