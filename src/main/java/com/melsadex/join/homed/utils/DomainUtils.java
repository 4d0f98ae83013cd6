package com.melsadex.join.homed.utils;

import android.text.TextUtils;

import com.melsadex.join.homed.Config;

/**
 * Rewrites the host of a URL that the server handed out, for a client that reaches the same
 * content under another address.
 */
public class DomainUtils {

    /**
     * Puts domainAndPort ("host" or "host:port") in place of the host and port of url. An empty
     * domainAndPort, or a url without "scheme://", gives url unchanged.
     */
    public static String replaceDomainAndPort(String domainAndPort, String url) {
        if (TextUtils.isEmpty(domainAndPort) || TextUtils.isEmpty(url)) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        start += 3;
        return url.substring(0, start) + domainAndPort + url.substring(authorityEnd(url, start));
    }

    /**
     * Puts Config.SERVER_IP in place of the host of url; the port of url stays.
     */
    public static String replaceDomain(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf("://") < 0) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        String authority = url.substring(start, authorityEnd(url, start));
        int colon = authority.lastIndexOf(':');
        String port = colon < 0 ? "" : authority.substring(colon);
        return replaceDomainAndPort(Config.SERVER_IP + port, url);
    }

    private static int authorityEnd(String url, int start) {
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end;
    }
}
