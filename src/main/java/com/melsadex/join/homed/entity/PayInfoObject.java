package com.melsadex.join.homed.entity;

public class PayInfoObject extends BaseResponse {
    private String pay_url;
    /** A JSON object written out as a string. */
    private String pay_info;

    public String getPay_url() {
        return pay_url;
    }

    public String getPay_info() {
        return pay_info;
    }
}
