package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class RankDetailObject extends BaseResponse {
    private Condition condition;

    public Condition getCondition() {
        return condition;
    }

    public static class Condition implements Serializable {
    }
}
