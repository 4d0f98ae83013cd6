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
    }

    public static class WorkperiodItem implements Serializable {
    }
}
