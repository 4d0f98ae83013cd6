/*
 * Holds the detail response for a channel: naming, flags such as favorite, free, lock and purchase
 * state, counters, poster list, program info and the livetv_url and tstv_url play lists. Most
 * members are plain getters and setters; the rest format counters for display in units of 万 or
 * choose a play URL by index or scheme. The URL getters pass values through DomainUtils depending
 * on host settings read from Config, so the same object can return different URLs after Config
 * changes.
 */
package com.melsadex.join.homed.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.DomainUtils;

import java.util.List;

public class ChannelDetail extends BaseResponse {
	@Expose
	@SerializedName("abstract")
	private String abstract_Introduction;
	@Expose
	@SerializedName("rate_list")
	private List<String> rate_list;
	@Expose
	private String chnl_name;
	@Expose
	private int chnl_num;
	@Expose
	private String definition;
	@Expose
	private String desc;
	@Expose
	private int is_favorite;
	@Expose
	private int is_free;
	@Expose
	private int is_hide;
	@Expose
	private int is_lock;
	@Expose
	private int is_purchased;
	@Expose
	private int is_tstv;
	@Expose
	private String label;
	@Expose
	private String label_name;
	@Expose
	private String play_token;
	@Expose
	private PosterList poster_list;
	@Expose
	private float price;
	/**
	 * Candidate live play URLs; getLivetvUrlByPosition and getUrlByScheme both pick one, falling
	 * back to the first entry.
	 */
	@Expose
	private List<String> livetv_url;
	/**
	 * Read by getTstvUrlByPosition with the same index fallback and host rewriting as livetv_url.
	 */
	@Expose
	@SerializedName("tstv_url")
	private List<String> tstv_url;
	@Expose
	private int my_score;
	@Expose
	private List<PFinfo> pf_info;
	@Expose
	private long degrade_num;
	@Expose
	private long praise_num;
	@Expose
	private int score;
	@Expose
	private int support_playback;
	@Expose
	private int logic_num;
	@Expose
	private long times;
	@Expose
	private long comment_num;
	@Expose
	private int score_num;
	@Expose
	private int chnl_type;
	@Expose
	private int my_praise_record;
	@Expose
	private int my_score_record;
	@Expose
	private String second_lang_name;//双伴音语音
	@Expose
	private String iframe_url;//节目网页播放地址
	@Expose
	private int is_public;
	@Expose
	private String providerid; //频道提供者
	@Expose
	private String ts_id;
	@Expose
	private String provider_icon_font;
	@Expose
	public int trial_times;//试看次数
    @Expose
    public int trial_short;//试看时长
    @Expose
    public int trial_longest;//最大试看时长
    
    /**
     * Plain accessors follow; only the getShow* methods, getIframe_url and the three URL selectors
     * at the end compute anything.
     */
    public String getAbstract_Introduction(){
        return abstract_Introduction;
    }
    public void setAbstract_Introduction(String abstract_Introduction){
        this.abstract_Introduction = abstract_Introduction;
    }
    public List<String> getRate_list(){
        return rate_list;
    }
    public void setRate_list(List<String> rate_list){
        this.rate_list = rate_list;
    }
    public String getChnl_name(){
        return chnl_name;
    }
    public void setChnl_name(String chnl_name){
        this.chnl_name = chnl_name;
    }
    public int getChnl_num(){
        return chnl_num;
    }
    public void setChnl_num(int chnl_num){
        this.chnl_num = chnl_num;
    }
    public String getDefinition(){
        return definition;
    }
    public void setDefinition(String definition){
        this.definition = definition;
    }
    public String getDesc(){
        return desc;
    }
    public void setDesc(String desc){
        this.desc = desc;
    }
    public int getIs_favorite(){
        return is_favorite;
    }
    public void setIs_favorite(int is_favorite){
        this.is_favorite = is_favorite;
    }
    public int getIs_free(){
        return is_free;
    }
    public void setIs_free(int is_free){
        this.is_free = is_free;
    }
    public int getIs_hide(){
        return is_hide;
    }
    public void setIs_hide(int is_hide){
        this.is_hide = is_hide;
    }
    public int getIs_lock(){
        return is_lock;
    }
    public void setIs_lock(int is_lock){
        this.is_lock = is_lock;
    }
    public int getIs_purchased(){
        return is_purchased;
    }
    public void setIs_purchased(int is_purchased){
        this.is_purchased = is_purchased;
    }
    public int getIs_tstv(){
        return is_tstv;
    }
    public void setIs_tstv(int is_tstv){
        this.is_tstv = is_tstv;
    }
    public String getLabel(){
        return label;
    }
    public void setLabel(String label){
        this.label = label;
    }
    public String getLabel_name(){
        return label_name;
    }
    public void setLabel_name(String label_name){
        this.label_name = label_name;
    }
    public String getPlay_token(){
        return play_token;
    }
    public void setPlay_token(String play_token){
        this.play_token = play_token;
    }
    public PosterList getPoster_list(){
        return poster_list;
    }
    public void setPoster_list(PosterList poster_list){
        this.poster_list = poster_list;
    }
    public float getPrice(){
        return price;
    }
    public void setPrice(float price){
        this.price = price;
    }
    public long getDegrade_num() {
        return degrade_num;
    }
    /**
     * Unlike the other counters, this prints without rounding and includes exactly 10000: 10000
     * becomes "1.0万", 12345 becomes "1.2345万", while 9999 stays "9999".
     */
    public String getShowDegrade_num(){
        String stringTimes = "" + degrade_num;
        if(this.degrade_num >= 10000){
            // Multiplying by 1.0 forces floating-point division, so 15000 gives 1.5 rather than
            // the integer 1.
            stringTimes = degrade_num * 1.0 / 10000 + "万";
        }
        return stringTimes;
    }
	public List<String> getLivetv_url() {
		return livetv_url;
	}

	public void setLivetv_url(List<String> livetv_url) {
		this.livetv_url = livetv_url;
	}

	public int getMy_score() {
		return my_score;
	}

	public void setMy_score(int my_score) {
		this.my_score = my_score;
	}

	public List<PFinfo> getPf_info() {
		return pf_info;
	}

	public void setPf_info(List<PFinfo> pf_info) {
		this.pf_info = pf_info;
	}

	public long getPraise_num() {
		return praise_num;
	}
	
	/**
	 * Uses >= 10000 with two decimals, so 10000 shows as "1.00万" and 12345 as "1.23万";
	 * String.format uses the default locale, so the decimal mark follows it.
	 */
	public String getShowPraise_num(){
	    String stringTimes = "" + this.praise_num;
        if(this.praise_num >= 10000){
            stringTimes = String.format("%.2f", this.praise_num * 1.0 / 10000) + "万";
        }
        return stringTimes;
    }

	public void setPraise_num(long praise_num) {
		this.praise_num = praise_num;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSupport_playback() {
		return support_playback;
	}

	public void setSupport_playback(int support_playback) {
		this.support_playback = support_playback;
	}

	public List<String> getTstv_url() {
		return tstv_url;
	}

	public void setTstv_url(List<String> tstv_url) {
		this.tstv_url = tstv_url;
	}

	public int getLogic_num() {
		return logic_num;
	}

	public void setLogic_num(int logic_num) {
		this.logic_num = logic_num;
	}

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public long getTimes() {
		return times;
	}
	
	/**
	 * Same format as getShowPraise_num, but the threshold is strictly greater, so exactly 10000
	 * stays "10000" while 10001 becomes "1.00万".
	 */
	public String getShowTimes(){
	    String stringTimes = "" + this.times;
        if(this.times > 10000){
            stringTimes = String.format("%.2f", this.times * 1.0 / 10000) + "万";
        }
        return stringTimes;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public long getComment_num() {
		return comment_num;
	}

	public void setComment_num(long comment_num) {
		this.comment_num = comment_num;
	}

	public int getScore_num() {
		return score_num;
	}

	public void setScore_num(int score_num) {
		this.score_num = score_num;
	}

	public int getMy_praise_record() {
		return my_praise_record;
	}

	public void setMy_praise_record(int my_praise_record) {
		this.my_praise_record = my_praise_record;
	}

	public int getMy_score_record() {
		return my_score_record;
	}

	public void setMy_score_record(int my_score_record) {
		this.my_score_record = my_score_record;
	}

	public int getChnl_type() {
		return chnl_type;
	}

	public void setChnl_type(int chnl_type) {
		this.chnl_type = chnl_type;
	}

    public String getSecond_lang_name() {
        return second_lang_name;
    }

    public void setSecond_lang_name(String second_lang_name) {
        this.second_lang_name = second_lang_name;
    }
    
    /**
     * Chooses the host override in order: Config.Iframe_IP if non-empty, otherwise
     * Config.ChangePosterIp if non-empty, otherwise the stored iframe_url unchanged; both
     * overrides go through DomainUtils.replaceDomainAndPort.
     */
    public String getIframe_url() {
        if(!TextUtils.isEmpty(Config.Iframe_IP)){
            return DomainUtils.replaceDomainAndPort(Config.Iframe_IP,iframe_url);
        }else{
            if(!TextUtils.isEmpty(Config.ChangePosterIp)){
                return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp,iframe_url);
            }
        }
        return iframe_url;
    }

    public void setIframe_url(String iframe_url) {
        this.iframe_url = iframe_url;
    }
    
    public String getProviderid() {
        return providerid;
    }
    public void setProviderid(String providerid) {
        this.providerid = providerid;
    }
    
    public String getProvider_icon_font() {
        return provider_icon_font;
    }
    public void setProvider_icon_font(String provider_icon_font) {
        this.provider_icon_font = provider_icon_font;
    }
    
    public String getTs_id() {
        return ts_id;
    }
    
    public void setTs_id(String ts_id) {
        this.ts_id = ts_id;
    }

    /**
     * Returns the entry at position when position is below the list size, otherwise the first
     * entry, so position 3 on a two-item list gives item 0; returns null when the list is null or
     * empty.
     */
    public String getLivetvUrlByPosition(int position) {
        if(livetv_url != null && livetv_url.size()> 0){
            String url;
            if(position < livetv_url.size()){
                url =  livetv_url.get(position);
            }else{
                // Index 0 is sure to exist here because of the non-empty check above.
                url =  livetv_url.get(0);
            }
            // The rewrite is skipped when Config.SERVER_IP is null or empty, leaving the stored
            // URL as received.
            if(!TextUtils.isEmpty(Config.SERVER_IP)){
                url = DomainUtils.replaceDomain(url);
            }
        
            return url;
        }else{
            return null;
        }
    }

    /**
     * Same selection and rewriting as getLivetvUrlByPosition, applied to tstv_url.
     */
    public String getTstvUrlByPosition(int position) {
        if(tstv_url != null && tstv_url.size()> 0){
            String url;
            if(position < tstv_url.size()){
                url =  tstv_url.get(position);
            }else{
                url =  tstv_url.get(0);
            }
            if(!TextUtils.isEmpty(Config.SERVER_IP)){
                url = DomainUtils.replaceDomain(url);
            }
        
            return url;
        }else{
            return null;
        }
    }

    /**
     * Returns the first livetv_url entry whose parsed scheme equals scheme ignoring case, so
     * asking for "http" matches an entry starting with "HTTP:"; with no match it returns the first
     * entry, and null only for a null or empty list. Unlike getLivetvUrlByPosition, the returned
     * URL is not passed through DomainUtils.
     */
    public String getUrlByScheme(String scheme) {
        if(livetv_url == null || livetv_url.size() == 0){
            return null;
        }
        
        for(String obj : livetv_url){
            Uri uri = Uri.parse(obj); 
            if(scheme.equalsIgnoreCase(uri.getScheme())){
                return obj;
            }
        }
        
        return livetv_url.get(0);
    }
}
