/*
 * Holds the full detail of one event as Gson maps it from a JSON response, mostly through @Expose
 * fields with plain getters and setters. A few getters format values for display instead of
 * returning them raw. Counts over a threshold become a number of ten-thousands with a 万 suffix.
 * The numeric event_idx is reshaped by length, and iframe and demand URLs get their host rewritten
 * from Config values read on each call. None of these display getters change the stored fields, so
 * the raw getters still return what was parsed or set.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class EventDetail extends BaseResponse {
    @Expose
    private int my_praise_record;
    @Expose
    private long degrade_num;
    @Expose
    private String desc;
    @Expose
    private String series_id;
    @Expose
    private String event_name;
    @Expose
    private String event_idx;
    @Expose
    private int definition;
    @Expose
    private int my_score;
    @Expose
    private int is_purchased;
    @Expose
    @SerializedName("rate_list")
    private ArrayList<String> rate_list;

    @Expose
    @SerializedName("mark_info")
    private String mark_info;
    @Expose
    @SerializedName("abstract")
    private String abstract_Introduction;
    @Expose
    private List<String> demand_url;
    @Expose
    private PosterList poster_list;
    @Expose
    private String actors;
    @Expose
    private String director;
    @Expose
    private String label;
    @Expose
    private String label_name;
    @Expose
    private String iframe_dir;
    @Expose
    private String iframe_url;
    @Expose
    private List<String> ad_list;

    @Expose
    private long end_time;

    @Expose
    private int is_favourite;
    @Expose
    private String play_token;
    @Expose
    private String is_order;
    @Expose
    private long off_time;
    @Expose
    private long praise_num;
    @Expose
    private int ad_needed;

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getIs_purchased() {
        return is_purchased;
    }

    public void setIs_purchased(int is_purchased) {
        this.is_purchased = is_purchased;
    }

    public String getAbstract_Introduction() {
        return abstract_Introduction;
    }

    public void setAbstract_Introduction(String abstract_Introduction) {
        this.abstract_Introduction = abstract_Introduction;
    }

    public int getAd_needed() {
        return ad_needed;
    }

    public void setAd_needed(int ad_needed) {
        this.ad_needed = ad_needed;
    }

    public int getMy_praise_record() {
        return my_praise_record;
    }

    public void setMy_praise_record(int my_praise_record) {
        this.my_praise_record = my_praise_record;
    }

    public ArrayList<String> getRate_list() {
        return rate_list;
    }

    public void setRate_list(ArrayList<String> rate_list) {
        this.rate_list = rate_list;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getMark_info() {
        return mark_info;
    }

    public void setMark_info(String mark_info) {
        this.mark_info = mark_info;
    }

    @Expose
    private String score;
    @Expose
    private String original_start_time;
    @Expose
    private String original_end_time;
    @Expose
    private String status;

    @Expose
    private long start_time;
    @Expose
    private int times;
    @Expose
    private String last_id;
    @Expose
    private String next_id;

    public int getMy_score() {
        return my_score;
    }

    public void setMy_score(int my_score) {
        this.my_score = my_score;
    }

    /**
     * Below 10000 this returns the plain digits. From 10000 up it divides by 10000 as a double
     * with no rounding, so 12345 gives "1.2345万" and 10000 gives "1.0万".
     */
    public String getShowDegrade_num() {
        String degradeNum = degrade_num + "";
        if (degrade_num >= 10000) {
            degradeNum = (double) ((1.0 * degrade_num) / 10000) + "万";
        }
        return degradeNum;
    }

    public long getDegrade_num() {
        return degrade_num;
    }

    public void setDegrade_num(long degrade_num) {
        this.degrade_num = degrade_num;
    }

    /**
     * Only digit-only indexes are reshaped; any other string comes back unchanged. Under 8 digits
     * the index is kept as is. Exactly 8 digits keeps characters 4–5 and 6–7 joined by a dash, so
     * "12345678" gives "56-78". Longer digit strings are parsed as a long and formatted by
     * TimeHelper.getDate_f, and a digit string too large for a long makes Long.parseLong throw
     * NumberFormatException.
     */
    public String getPlayShowEvent_idx() {
        String tempString;
        if (TextUtils.isDigitsOnly(event_idx)) {
            if (getEvent_idx().length() < 8) {
                tempString = event_idx;
            } else if (getEvent_idx().length() == 8) {
                tempString = event_idx.substring(4, 6) + "-" + event_idx.substring(6);
            } else {
                long ntpTime = Long.parseLong(event_idx);
                tempString = TimeHelper.getDate_f(ntpTime);
            }
        } else {
            tempString = event_idx;
        }
        return tempString;
    }

    /**
     * Unlike getPlayShowEvent_idx, an index of exactly 8 digits is returned unchanged here. Only
     * longer digit strings are parsed and passed to TimeHelper.getDateString_g, with the same
     * NumberFormatException on values beyond the long range.
     */
    public String getShowEvent_idx() {
        String tempString;
        if (TextUtils.isDigitsOnly(event_idx)) {
            if (getEvent_idx().length() <= 8) {
                tempString = event_idx;
            } else {
                long ntpTime = Long.parseLong(event_idx);
                tempString = TimeHelper.getDateString_g(ntpTime);
            }
        } else {
            tempString = event_idx;
        }
        return tempString;
    }

    public String getEvent_idx() {
        return event_idx;
    }

    public void setEvent_idx(String event_idx) {
        this.event_idx = event_idx;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public List<String> getDemand_url() {
        return demand_url;
    }

    public void setDemand_url(List<String> demand_url) {
        this.demand_url = demand_url;
    }

    public PosterList getPoster_list() {
        return poster_list;
    }

    public void setPoster_list(PosterList poster_list) {
        this.poster_list = poster_list;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public List<String> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<String> ad_list) {
        this.ad_list = ad_list;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getPlay_token() {
        return play_token;
    }

    public void setPlay_token(String play_token) {
        this.play_token = play_token;
    }

    public String getIframe_dir() {
        return iframe_dir;
    }

    public void setIframe_dir(String iframe_dir) {
        this.iframe_dir = iframe_dir;
    }

    /**
     * Config.Iframe_IP wins over Config.ChangePosterIp when both are set. With neither set, the
     * parsed URL is returned untouched. The rewrite happens on every call, so changing Config
     * later changes what this returns.
     */
    public String getIframe_url() {
        if (!TextUtils.isEmpty(Config.Iframe_IP)) {
            return DomainUtils.replaceDomainAndPort(Config.Iframe_IP, iframe_url);
        } else if (!TextUtils.isEmpty(Config.ChangePosterIp)) {
            return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp, iframe_url);
        }
        return iframe_url;
    }

    public void setIframe_url(String iframe_url) {
        this.iframe_url = iframe_url;
    }

    public String getIs_order() {
        return is_order;
    }

    public void setIs_order(String is_order) {
        this.is_order = is_order;
    }

    public long getOff_time() {
        return off_time;
    }

    public void setOff_time(long off_time) {
        this.off_time = off_time;
    }

    public String getOriginal_end_time() {
        return original_end_time;
    }

    public void setOriginal_end_time(String original_end_time) {
        this.original_end_time = original_end_time;
    }

    public String getOriginal_start_time() {
        return original_start_time;
    }

    public void setOriginal_start_time(String original_start_time) {
        this.original_start_time = original_start_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The threshold here is strictly above 10000, so 10000 stays "10000", unlike the degrade and
     * praise counts. Larger values get two decimals, so 15000 gives "1.50万". String.format uses
     * the default locale, which decides the decimal separator.
     */
    public String getShowTimes() {
        String timesString = times + "";
        if (times > 10000) {
            double d = times;
            timesString = String.format("%.2f", (1.0 * d) / 10000) + "万";
        }
        return timesString;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public String getNext_id() {
        return next_id;
    }

    public void setNext_id(String next_id) {
        this.next_id = next_id;
    }

    /**
     * Same rule as getShowDegrade_num: from 10000 up the value is divided by 10000 with no
     * rounding, so 25000 gives "2.5万".
     */
    public String getShowPraise_num() {
        String showPraiseNum = praise_num + "";
        if (praise_num >= 10000) {
            showPraiseNum = (1.0 * praise_num) / 10000 + "万";
        }
        return showPraiseNum;
    }

    public long getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(long praise_num) {
        this.praise_num = praise_num;
    }

    /**
     * Returns null when demand_url is null or empty. A position past the end falls back to the
     * first URL, so with three URLs, position 5 yields entry 0. Only the upper bound is checked,
     * so callers must pass a non-negative position.
     */
    public String getDemandUrlByPosition(int position) {
        if (demand_url != null && demand_url.size() > 0) {
            String url;
            if (position < demand_url.size()) {
                url = demand_url.get(position);

            } else {
                url = demand_url.get(0);
            }
            // The host is rewritten only when Config.SERVER_IP is non-empty. replaceDomain takes
            // no target host here, so the replacement host is chosen inside DomainUtils.
            if (!TextUtils.isEmpty(Config.SERVER_IP)) {
                url = DomainUtils.replaceDomain(url);
            }
            return url;
        }
        return null;
    }

    public String chnl_id;
    public String country;
}
