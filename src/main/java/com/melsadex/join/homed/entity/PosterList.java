package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.DomainUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The posters of a program, as the server sends them in poster_list:
 * {"dir": "http://host:port/img/", "list": {"246x138": "a.jpg", ...}, "realtime_list": {...}}.
 * A URL is dir + file name, with its host:port replaced by Config.ChangePosterIp when that is
 * set. list holds the regular posters by size ("WxH"); realtime_list the live snapshots of a
 * channel, which change while it plays.
 */
public class PosterList implements Serializable {
    /** The size every list call asks for; the default poster. */
    private static final String DEFAULT_SIZE = "246x138";

    private String dir;
    private LinkedHashMap<String, String> list;
    private LinkedHashMap<String, String> realtime_list;

    /** The default-size poster, else the first one; null when there is none. */
    public String getPostUrl() {
        return defaultUrl(list);
    }

    /** The poster stored under key (a size, or a video_id in a series' video_poster_list). */
    public String getPostUrl(String key) {
        return url(list, key);
    }

    /** The poster of this size, null when there is none. */
    public String getPostUrlBySize(String size) {
        return url(list, size);
    }

    public boolean containsPostUrlBySize(String size) {
        return list != null && !TextUtils.isEmpty(list.get(size));
    }

    /**
     * The poster of this size, else the one whose width/height ratio is nearest to it; null when
     * there is none.
     */
    public String getFitPostUrl(String size) {
        if (containsPostUrlBySize(size)) {
            return getPostUrlBySize(size);
        }
        double want = ratio(size);
        String best = null;
        double bestDiff = Double.MAX_VALUE;
        if (list != null) {
            for (String key : list.keySet()) {
                double r = ratio(key);
                if (want > 0 && r > 0 && Math.abs(r - want) < bestDiff) {
                    bestDiff = Math.abs(r - want);
                    best = key;
                }
            }
        }
        return best != null ? getPostUrlBySize(best) : getPostUrl();
    }

    public String getRealtimePostUrl() {
        return defaultUrl(realtime_list);
    }

    public String getRealtimePostUrlBySize(String size) {
        return url(realtime_list, size);
    }

    public boolean containsRealTimePostUrlBySize(String size) {
        return realtime_list != null && !TextUtils.isEmpty(realtime_list.get(size));
    }

    private String defaultUrl(LinkedHashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return map.containsKey(DEFAULT_SIZE) ? url(map, DEFAULT_SIZE) : url(map, map.keySet().iterator().next());
    }

    private String url(LinkedHashMap<String, String> map, String key) {
        if (map == null || TextUtils.isEmpty(map.get(key))) {
            return null;
        }
        String name = map.get(key);
        String url = dir == null ? name : dir + name;
        return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp, url);
    }

    /** width / height of "WxH", 0 when it isn't one. */
    private static double ratio(String size) {
        String[] wh = size == null ? new String[0] : size.split("x");
        try {
            return wh.length == 2 ? Double.parseDouble(wh[0]) / Double.parseDouble(wh[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
