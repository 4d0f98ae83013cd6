// Stands in for the Alipay security module's factory of its device-report RPC service.
// Plain stand-in: that service is not there, so the one handed out answers no result.
package com.alipay.security.mobile.module.a;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public final class b_2 {

    public static a_2 a(Context context) {
        return new a_2() {
            @Override
            public boolean a(String aDid) {
                return false;
            }

            @Override
            public AppListResult a(String apdid, String pubApdid, String priApdid, String token) {
                return null;
            }

            @Override
            public DeviceDataReportResult a(DeviceDataReportRequest request) {
                return null;
            }
        };
    }
}
