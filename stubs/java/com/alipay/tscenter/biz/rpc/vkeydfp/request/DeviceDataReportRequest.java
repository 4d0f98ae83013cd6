// Stands in for the Alipay device-report RPC request, as the first-commit class
// com.alipay.security.mobile.module.a.c.b fills it. Plain stand-in: fields only.
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

import java.util.Map;

public class DeviceDataReportRequest {
    public String os;
    public String apdid;
    public String pubApdid;
    public String priApdid;
    public String token;
    public String umidToken;
    public String version;
    public String lastTime;
    public Map<String, String> dataMap;
}
