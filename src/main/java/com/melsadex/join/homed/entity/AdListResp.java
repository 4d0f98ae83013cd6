/*
 * Holds an ad list response with helpers over its items: sortAdByInsertTime reorders list in place
 * by insert_time, hasVideoAd reports whether any item has type 0, and getAdItemById finds an item
 * by adid. The sort clears and refills the same list object, so anyone holding a reference to list
 * sees the new order.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

public class AdListResp extends BaseResponse {
	public int total;
	public int ad_type;
	public int version;
	public int is_vip;
	public List<AdItem> list;

	public static class AdItem {
		public String ad_url;
		public String adsoltid;
		public String adid;
		public String insert_time;
        public int type;
		public int[] url_times;
		public int link_type;
		public int[] link_types;
		public String clk_url;
		public String imp_url;
		public String duration;
		public String roll_dir;
		public String bg_color;
		public String bg_trans;
		public String size;
		public String url;
		public String[] urls;
		public String show_time;
		public String color;
		public String fly;
		public int is_vip;
		
		/**
		 * ad_url goes through DomainUtils.replaceDomainAndPort with Config.ChangePosterIp on every
		 * call, so the result follows the current Config value.
		 */
		public String getAdUrl(){
            return DomainUtils.replaceDomainAndPort(Config.ChangePosterIp, ad_url);
        }
	}

	/**
	 * Three passes over list build the new order: insert_time "0" first, then any other non-empty
	 * value except "-1", then "-1" last, keeping the original order inside each group; times 5,
	 * -1, 0 become 0, 5, -1.
	 */
	public void sortAdByInsertTime() {
	    List<AdItem> adlist = new ArrayList<AdItem>();
	    for (int i = 0; i <  list.size(); i ++) {
            if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("0")) {
                adlist.add(list.get(i));
            }
        }
	    for (int i = 0; i <  list.size(); i ++) {
            if (!TextUtils.isEmpty(list.get(i).insert_time) && !list.get(i).insert_time.equals("0")
                    && !list.get(i).insert_time.equals("-1")) {
                adlist.add(list.get(i));
            }
        }
	    for (int i = 0; i <  list.size(); i ++) {
            if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("-1")) {
                adlist.add(list.get(i));
            }
        }
        // The list is replaced only when some item had a non-empty insert_time, and items with a
        // null or empty insert_time are not carried into the rebuilt list.
        if (adlist.size()>0) {
            list.clear();
            list.addAll(adlist);
        }
	}
	
	public boolean hasVideoAd(){
	    for (int i = 0; i <  list.size(); i ++) {
            if (list.get(i).type == 0) {
                return true;
            }
        }
	    return false;
	}
	
	public AdItem getAdItemById(String id){
	    if(list == null || list.size() == 0){
	        return null;
	    }
	    for(AdItem obj : list){
	        if(!TextUtils.isEmpty(obj.adid) && obj.adid.equals(id)){
	            return obj;
	        }
	    }
	    return null;
	}
}
