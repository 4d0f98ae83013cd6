package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MessageListResp {

    /**
     * A consumption message: content with ${key} placeholders that value fills in, and posters
     * per platform.
     */
    public static class ConsumptionMsgItem implements Serializable {
        public String content;
        public Map<String, String> value;
        public List<PosterInfo> poster_info;
    }

    public static class PosterInfo implements Serializable {
        /** 2: the phone. */
        public int platform;
        public String poster;
    }
}
