// Stands in for the Weibo SDK's TextObject (com.sina.weibo.sdk.api), which no public registry
// serves. Plain stand-in: the text part of a share message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
