package com.melsadex.join.homed.entity;

public class RespDevList {
    public static class Device {
    }
}
