package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * Fields every server answer carries: ret (0 = success) and ret_msg.
 */
public class BaseResponse implements Serializable {
    public int ret;
    public String ret_msg;

    public int getRet() {
        return ret;
    }

    public String getRet_msg() {
        return ret_msg;
    }
}
