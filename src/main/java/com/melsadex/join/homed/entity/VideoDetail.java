/*
 * Holds the play detail of one video: names and text, playable URLs with a play token, purchase
 * state and free trial length, rates, mark, favourite and praise data, frame images and posters.
 * Two getters rewrite hosts from Config. getDemandUrlByPosition picks a URL by position and maps
 * its domain through DomainUtils. getIframe_url swaps domain and port for the first configured
 * address. The other getters return fields as sent; the praise record alone has a setter.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDetail extends BaseResponse {
    private String video_name;
    private String video_idx;
    private String series_id;
    private String desc;
    @SerializedName("abstract")
    private String abstract_Introduction;
    /**
     * May be null or empty; read it through getDemandUrlByPosition to get the fallback and the
     * host rewrite.
     */
    private List<String> demand_url;
    private String play_token;
    private int is_purchased;
    /** Seconds that may be watched without buying. */
    private int free_trial_time;
    private ArrayList<String> rate_list;
    private String mark_info;
    private int is_favourite;
    private long off_time;
    /** Seconds. */
    private int duration;
    private String iframe_dir;
    private String iframe_url;
    private PosterList poster_list;
    private long praise_num;
    private int times;
    private int my_praise_record;
    private int ad_needed;
    private int video_source;

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_idx() {
        return video_idx;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getDesc() {
        return desc;
    }

    public String getAbstract_Introduction() {
        return abstract_Introduction;
    }

    public List<String> getDemand_url() {
        return demand_url;
    }

    /**
     * As EventDetail.getDemandUrlByPosition: null without URLs, the first URL for a position past
     * the end, the host rewritten when Config.SERVER_IP is set.
     */
    public String getDemandUrlByPosition(int position) {
        // Both tests are needed: size() on null throws, and get(0) on an empty list throws.
        if (demand_url != null && demand_url.size() > 0) {
            // For example, with 2 URLs, position 1 gives the second and position 5 gives the
            // first. The position must not be negative, since only the upper bound is tested.
            String url = position < demand_url.size() ? demand_url.get(position) : demand_url.get(0);
            // The URL is rewritten only when a server IP is configured; otherwise it is returned
            // as received.
            if (!TextUtils.isEmpty(Config.SERVER_IP)) {
                url = DomainUtils.replaceDomain(url);
            }
            return url;
        }
        return null;
    }

    public String getPlay_token() {
        return play_token;
    }

    public int getIs_purchased() {
        return is_purchased;
    }

    public int getFree_trial_time() {
        return free_trial_time;
    }

    public ArrayList<String> getRate_list() {
        return rate_list;
    }

    public String getMark_info() {
        return mark_info;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public long getOff_time() {
        return off_time;
    }

    public int getDuration() {
        return duration;
    }

    public String getIframe_dir() {
        return iframe_dir;
    }

    /**
     * As EventDetail.getIframe_url: Config.Iframe_IP first, then Config.ChangePosterIp, else the
     * stored URL.
     */
    public String getIframe_url() {
        // Iframe_IP wins over ChangePosterIp when both are set; TextUtils.isEmpty treats null as
        // empty.
        if (!TextUtils.isEmpty(Config.Iframe_IP)) {
            return DomainUtils.replaceDomainAndPort(Config.Iframe_IP, iframe_url);
        } else if (!TextUtils.isEmpty(Config.ChangePosterIp)) {
            return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp, iframe_url);
        }
        // When neither is set, the stored URL is returned unchanged, even if it is null.
        return iframe_url;
    }

    public PosterList getPoster_list() {
        return poster_list;
    }

    public long getPraise_num() {
        return praise_num;
    }

    public int getTimes() {
        return times;
    }

    public int getMy_praise_record() {
        return my_praise_record;
    }

    public void setMy_praise_record(int my_praise_record) {
        this.my_praise_record = my_praise_record;
    }

    public int getAd_needed() {
        return ad_needed;
    }

    public int getVideo_source() {
        return video_source;
    }
}
