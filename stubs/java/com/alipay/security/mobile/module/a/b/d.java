// Stands in for the Alipay security module's device-report arguments, as the first-commit class
// a.c.b reads them. Plain stand-in: fields only.
package com.alipay.security.mobile.module.a.b;

import java.util.Map;

public class d {
    public String a_3;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public Map<String, String> i;
}
