// Stands in for the QQ SDK's IUiListener (com.tencent.tauth), which no public registry serves.
// Plain stand-in: the callback interface as the app implements it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
