// Stands in for the missing interface of the Alipay security module that the first-commit
// class b in this package implements. Plain stand-in: members are the ones b implements.
package com.alipay.security.mobile.module.a.c;

import com.alipay.security.mobile.module.a.b.c;
import com.alipay.security.mobile.module.a.b.d;

public interface a {
    boolean a(String aDid);

    com.alipay.security.mobile.module.a.b.a a(String apdid, String pubApdid, String priApdid, String token);

    c a(d args);
}
