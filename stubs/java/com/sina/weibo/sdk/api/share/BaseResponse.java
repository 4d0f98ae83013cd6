// Stands in for the Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share). Plain stand-in:
// errCode 0 success, 1 cancel, 2 failure.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
