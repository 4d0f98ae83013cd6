package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The search filters of a content type: list[0].filter_info holds one row per filter type.
 */
public class ConfigFilterObject extends BaseResponse {
    public List<FilterList> list;

    public boolean isSuccess() {
        return ret == 0;
    }

    public static class FilterList implements Serializable {
        public List<FilterItem> filter_info;
    }

    public static class FilterItem implements Serializable {
        public FilterType type;
        public List<Filter> items;
    }

    public static class FilterType implements Serializable {
        /** 1 subtype, 2 region, 3 years, 4 age, 5 actor, 6 director. */
        public int id;
    }

    public static class Filter implements Serializable {
        public int id;
        public String name;
    }
}
