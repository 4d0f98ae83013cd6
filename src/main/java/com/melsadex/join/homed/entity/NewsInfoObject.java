package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class NewsInfoObject extends BaseResponse {
    private NewsInfo info;

    public NewsInfo getInfo() {
        return info;
    }

    public static class NewsInfo implements Serializable {
    }
}
