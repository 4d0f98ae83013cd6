/*
 * Static shortcuts that build an ARouter route and navigate at once: news detail by id, the
 * subject page by id, and the program list.
 */
package com.melsadex.join.homed.utils;

import com.alibaba.android.arouter.launcher.ARouter;

public final class RouterHelper {
    public static void toNewsPage(String id) {
        ARouter.getInstance()
                .build("/activity/news/detail")
                .withString("news_id", id)
                .navigation();
    }

    public static void toSubjectPage(String id){
        ARouter.getInstance()
                .build("/activity/subject")
                .withString("id", id)
                .navigation();
    }

    /**
     * The argument becomes the label extra, while type is always 2.
     */
    public static void toProgramListPage(int type){
        ARouter.getInstance()
                .build("/activity/program")
                .withInt("label", type)
                .withInt("type", 2)
                .navigation();
    }

    public static void toLogin() {

    }
}
