// Stands in for the Alipay app-list RPC result, as the first-commit class
// com.alipay.security.mobile.module.a.c.b reads it. Plain stand-in: fields only.
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListResult {
    public boolean success;
    public String resultCode;
    public String appListData;
    public String appListVer;
}
