package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class ConfigFilterObject extends BaseResponse {
    public List<Filter> list;

    public boolean isSuccess() {
        return ret == 0;
    }

    public static class Filter implements Serializable {
    }

    public static class FilterItem implements Serializable {
    }
}
