/*
 * Wraps a single 140x140 icon URL from JSON. Its getter swaps the URL's host and port for a
 * configured one, chosen from Config at call time.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.DomainUtils;

import java.io.Serializable;

public class IconUrl implements Serializable {
    /**
     * "140x140" is not a valid Java identifier, so the key is mapped onto icon_140.
     */
    @Expose
    @SerializedName("140x140")
    private String icon_140;

    /**
     * The branches are tried in order. A set POSTER_PORT rewrites with ICON_IP whatever the URL
     * holds. Otherwise ICON_IP is applied only to URLs containing "apps", then ChangePosterIp only
     * to URLs containing "slave". Anything else is returned as parsed.
     */
    public String getIcon_140() {
        if (!TextUtils.isEmpty(Config.POSTER_PORT)) {//读取了配置的海报
            return DomainUtils.replaceDomainAndPort(Config.ICON_IP, icon_140);
        } else if (!TextUtils.isEmpty(Config.ICON_IP) && !TextUtils.isEmpty(icon_140) && icon_140.contains("apps")) {
            return DomainUtils.replaceDomainAndPort(Config.ICON_IP, icon_140);
        } else if (!TextUtils.isEmpty(Config.ChangePosterIp) && !TextUtils.isEmpty(icon_140) && icon_140.contains("slave")) {
            return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp, icon_140);
        }
        return icon_140;
    }

    public void setIcon_140(String icon_140) {
        this.icon_140 = icon_140;
    }
}
