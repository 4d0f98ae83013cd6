package com.melsadex.join.homed.entity;

import java.util.List;

/**
 * A monitor (camera) channel and the URLs it plays from.
 */
public class MonitorInfo extends BaseResponse {
    public String chnl_name;
    public String play_token;
    public List<String> rate_list;
    private List<String> demand_url;

    /** The URL at position, the first one past the end, null when there is none. */
    public String getDemandUrlByPosition(int position) {
        if (demand_url == null || demand_url.size() == 0) {
            return null;
        }
        return position < demand_url.size() ? demand_url.get(position) : demand_url.get(0);
    }
}
