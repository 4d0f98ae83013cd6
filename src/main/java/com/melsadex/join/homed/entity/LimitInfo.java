package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class LimitInfo extends BaseResponse {
    private List<Limit_list> limit_list;

    public List<Limit_list> getLimit_list() {
        return limit_list;
    }

    public static class Limit_list implements Serializable {
    }

    public static class Forbit_info implements Serializable {
    }
}
