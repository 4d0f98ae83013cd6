// Stands in for ARouter's @Route (com.alibaba:arouter-annotation). Working replacement: kept at
// run time, so the stand-in ARouter can read each activity's path (the served annotation is
// kept only in class files and needs ARouter's annotation processor and dex scan).
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
