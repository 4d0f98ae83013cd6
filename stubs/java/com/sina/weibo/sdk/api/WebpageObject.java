// Stands in for the Weibo SDK's WebpageObject (com.sina.weibo.sdk.api). Plain stand-in: the
// web-page part of a share message. No message leaves this machine (see WeiboShareSDK), and
// callers recycle the thumbnail right after handing it over, so it is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    public void setThumbImage(Bitmap bitmap) {
    }
}
