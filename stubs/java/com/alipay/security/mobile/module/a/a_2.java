// Stands in for the Alipay security module's device-report RPC service, as the first-commit
// class a.c.b calls it. Plain stand-in: see b_2, which hands out a service that is not there.
package com.alipay.security.mobile.module.a;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface a_2 {
    boolean a(String aDid);

    AppListResult a(String apdid, String pubApdid, String priApdid, String token);

    DeviceDataReportResult a(DeviceDataReportRequest request);
}
