// Stands in for the Alipay security module's app-list info, as the first-commit class a.c.b
// builds it. Plain stand-in: fields only.
package com.alipay.security.mobile.module.a.b;

public class a {
    public String a;
    public String b;
    public boolean c;
    public String d;

    public a(String appListData, String appListVer) {
        this.a = appListData;
        this.b = appListVer;
    }
}
