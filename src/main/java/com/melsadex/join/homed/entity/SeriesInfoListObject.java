package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class SeriesInfoListObject extends BaseResponse {
    private int series_num;
    private String series_name;
    private int is_favourite;
    private String last_viewed_idx;
    private int content_type;
    private String providerid;
    /** Posters of the episodes: its list is keyed by video_id. */
    private PosterList video_poster_list;
    private List<SeriesInfoListItem> video_list;

    public int getSeries_num() {
        return series_num;
    }

    public String getSeries_name() {
        return series_name;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public String getLast_viewed_idx() {
        return last_viewed_idx;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getProviderid() {
        return providerid;
    }

    public PosterList getVideo_poster_list() {
        return video_poster_list;
    }

    public List<SeriesInfoListItem> getVideo_list() {
        return video_list;
    }

    public static class SeriesInfoListItem implements Serializable {
    }
}
