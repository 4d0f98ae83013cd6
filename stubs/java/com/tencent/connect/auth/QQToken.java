// Stands in for the QQ SDK's QQToken (com.tencent.connect.auth). Plain stand-in: holds the
// open id that the stand-in Tencent was given.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
