// Stands in for the Alipay security module's device-report result, as the first-commit class
// a.c.b fills it. Plain stand-in: fields only.
package com.alipay.security.mobile.module.a.b;

public class c {
    public String a;
    public String b;
    public boolean c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
