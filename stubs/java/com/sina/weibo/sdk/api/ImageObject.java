// Stands in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api). Plain stand-in: the
// image part of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
