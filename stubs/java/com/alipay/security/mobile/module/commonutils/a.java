// Stands in for the Alipay security module's string helper that the first-commit class a.c.b
// passes each report field through. Plain stand-in: the value is passed on as given.
package com.alipay.security.mobile.module.commonutils;

public class a {
    public static String c(String s) {
        return s;
    }
}
