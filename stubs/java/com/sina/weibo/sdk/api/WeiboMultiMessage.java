// Stands in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api). Plain stand-in: a
// share message made of text, image and web page.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
