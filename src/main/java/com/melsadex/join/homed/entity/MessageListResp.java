package com.melsadex.join.homed.entity;

public class MessageListResp {
    public static class ConsumptionMsgItem {
    }
    public static class PosterInfo {
    }
}
