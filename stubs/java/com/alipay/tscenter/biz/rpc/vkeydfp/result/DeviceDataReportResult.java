// Stands in for the Alipay device-report RPC result, as the first-commit class
// com.alipay.security.mobile.module.a.c.b reads it. Plain stand-in: fields only.
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class DeviceDataReportResult {
    public boolean success;
    public String resultCode;
    public String apdid;
    public String token;
    public String currentTime;
    public String version;
    public String vkeySwitch;
    public String bugTrackSwitch;
    public String appListVer;
}
