/*
 * Implements the module's interface as a lazily created singleton whose operations each forward to
 * an RPC helper obtained from the first Context passed in. The app-list query copies the RPC
 * reply's data, version, success flag and result code into a new result object. The device report
 * builds a DeviceDataReportRequest from the argument's fields and copies the reply's fields back.
 * Both return null when the RPC gives no reply.
 */
package com.alipay.security.mobile.module.a.c;

import android.content.Context;

import com.alipay.security.mobile.module.a.a_2;
import com.alipay.security.mobile.module.a.b.c;
import com.alipay.security.mobile.module.a.b.d;
import com.alipay.security.mobile.module.a.b_2;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import java.util.HashMap;

/**
 * com.alipay.security.mobile.module.a.c的Default实现
 * 
 *
 */
public final class b implements com.alipay.security.mobile.module.a.c.a {
	// 单例模式
    private static com.alipay.security.mobile.module.a.c.a instance = null;
    private static a_2 rpcService = null;
	
	/**
	 * 获取单例实例
	 * @param context
	 */
	public static a a(Context context) {
        // A null context yields null and leaves the singleton unset, so a later call with a real
        // context can still create it.
        if(context == null) {
            return null;
        }

		// The helper is bound only on first creation; later calls with another Context reuse the
		// instance and the helper from the first one.
		if(instance == null) {
			rpcService = context != null ? b_2.a(context) : null;
			instance = new b();
		}	
		return instance;
	}

	@Override
	public boolean a(String aDid) {
		return rpcService.a(aDid);
	}

	@Override
	public com.alipay.security.mobile.module.a.b.a a(String apdid, String pubApdid, String priApdid, String token) {
		AppListResult ret = rpcService.a(apdid, pubApdid, priApdid, token);
		if (ret == null) {
			return null;
		}
		com.alipay.security.mobile.module.a.b.a defauInfo = new com.alipay.security.mobile.module.a.b.a(ret.appListData, ret.appListVer);
		defauInfo.c = ret.success;
		defauInfo.d = ret.resultCode;
		return defauInfo;
		
	}

	@Override
	public c a(d args) {
		DeviceDataReportRequest request = new DeviceDataReportRequest();

		request.os = com.alipay.security.mobile.module.commonutils.a.c(args.a_3);

		request.apdid = com.alipay.security.mobile.module.commonutils.a.c(args.b);
		request.pubApdid = com.alipay.security.mobile.module.commonutils.a.c(args.c);
		request.priApdid = com.alipay.security.mobile.module.commonutils.a.c(args.d);
		request.token = com.alipay.security.mobile.module.commonutils.a.c(args.e);
		request.umidToken = com.alipay.security.mobile.module.commonutils.a.c(args.f);

		request.version = com.alipay.security.mobile.module.commonutils.a.c(args.g);
		request.lastTime = com.alipay.security.mobile.module.commonutils.a.c(args.h);
		// A missing data map is sent as an empty HashMap, so the request always carries a non-null
		// map.
		request.dataMap = args.i == null ? new HashMap<String,String>() : args.i;

		DeviceDataReportResult ret = rpcService.a(request);
		c result = new c();
		// When the RPC gives no reply the caller gets null rather than an empty result, so callers
		// must check for null before reading the flags.
		if (ret == null) {
			return null;
		}
		result.c = ret.success;
		result.d = ret.resultCode;
		result.a = ret.apdid;
		result.b = ret.token;
		result.e = ret.currentTime;
		result.f = ret.version;
		result.g = ret.vkeySwitch;
		result.h = ret.bugTrackSwitch;
		result.i = ret.appListVer;
		return result;
	}
}
