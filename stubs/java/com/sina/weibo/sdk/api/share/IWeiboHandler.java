// Stands in for the Weibo SDK's IWeiboHandler (com.sina.weibo.sdk.api.share). Plain stand-in:
// the share-answer callback an activity implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse resp);
    }
}
